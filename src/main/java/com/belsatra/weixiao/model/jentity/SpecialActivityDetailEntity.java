package com.belsatra.weixiao.model.jentity;

/**
 * One special activity: shown while its dateline lies inside its interval (seconds).
 */
public class SpecialActivityDetailEntity {

    public long id;
    public long dateline;
    public Interval interval;
    public String note;
    public String url;

    /**
     * E.g. start 100, end 200: a dateline of 150 shows it, 250 does not.
     */
    public static class Interval {
        public long start;
        public long end;
    }
}
