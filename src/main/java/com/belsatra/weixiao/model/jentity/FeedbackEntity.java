package com.belsatra.weixiao.model.jentity;

/**
 * A change of the account's feedback, as the feedback listeners are told of it.
 */
public class FeedbackEntity {
}
