package com.belsatra.weixiao.model.jentity;

/**
 * One news item of a class: its thread id and subject.
 */
public class ClassPreviewNewListEntity {

    public long tid;
    public String subject;
}
