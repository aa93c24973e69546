/*
 * Two immutable event objects, each carrying one counter: one for unread newsletters and one for
 * open photo-control tasks.
 */
package com.cynorio.news;

/**
 * Counters of unread newsletters and open photo-control tasks.
 */
public class NewsEvents {

    public static class NewsEventCounter {
        public final int newsCounter;

        public NewsEventCounter(int count) {
            newsCounter = count;
        }
    }

    public static class PCTasksEventCounter {
        public final int pcTasksCounter;

        public PCTasksEventCounter(int count) {
            pcTasksCounter = count;
        }
    }
}
