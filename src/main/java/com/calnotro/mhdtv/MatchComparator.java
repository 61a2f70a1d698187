package com.calnotro.mhdtv;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public final class MatchComparator implements Comparator {
    /**
     * SimpleDateFormat keeps internal state, so one comparator instance must not be used by
     * threads sorting at the same time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public final int compare(Object o1, Object o2) {
        MatchItem m1 = (MatchItem) o1;
        MatchItem m2 = (MatchItem) o2;
        // Null matches sort after all non-null ones.
        if (m1 == null && m2 == null) {
            return 0;
        }
        if (m1 == null) {
            return 1;
        }
        if (m2 == null) {
            return -1;
        }

        String status1 = m1.getStatus() != null ? m1.getStatus().toUpperCase(Locale.US).trim() : "";
        String status2 = m2.getStatus() != null ? m2.getStatus().toUpperCase(Locale.US).trim() : "";

        // A status counts as live if it contains "LIVE" or any digit, e.g. "45'" or "2ND HALF".
        boolean isLive1 = status1.contains("LIVE") || status1.matches(".*\\d+.*");
        boolean isLive2 = status2.contains("LIVE") || status2.matches(".*\\d+.*");

        // Order: live with isActive 2 first, then other live matches, then by start time, earliest
        // first.
        boolean activeLive1 = (m1.getIsActive() == 2) && isLive1;
        boolean activeLive2 = (m2.getIsActive() == 2) && isLive2;


        if (activeLive1 && !activeLive2) {
            return -1;
        }
        if (!activeLive1 && activeLive2) {
            return 1;
        }

        if (isLive1 && !isLive2) {
            return -1;
        }
        if (!isLive1 && isLive2) {
            return 1;
        }

        try {
            if (m1.getStartTime() != null && m2.getStartTime() != null) {
                Date date1 = dateFormat.parse(m1.getStartTime());
                Date date2 = dateFormat.parse(m2.getStartTime());

                if (date1 != null && date2 != null) {
                    return date1.compareTo(date2);
                }
            }
            // A null start time on either side makes the two matches equal. Only a parse failure
            // falls back to names.
            return 0;
        } catch (ParseException e) {
            // Unparseable start times fall back to comparing names
            String name1 = m1.getMatchName() != null ? m1.getMatchName() : "";
            String name2 = m2.getMatchName() != null ? m2.getMatchName() : "";
            return name1.compareTo(name2);
        }
    }
}
