/*
 * Stand-in for the utility class of the same name, which no registry serves.
 */
package org.melravel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Call statistics. Nothing records calls here, so the summary is empty.
 */
public class CallAnalyse {

    public static class CallStatisticsSummary {
    }

    public static class CallStatistics extends CallStatisticsSummary {

        protected long avgTime;

        public long getAvgTime() {
            return avgTime;
        }
    }

    public static Map<String, CallStatisticsSummary> getSummary() {
        return new HashMap<String, CallStatisticsSummary>();
    }
}
