package com.calnotro.mhdtv;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MatchComparator implements Comparator {
    /**
     * SimpleDateFormat keeps internal state, so one comparator instance must not be used by
     * threads sorting at the same time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    {
        // Start times are Asia/Dhaka wall-clock times.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
    }

    /**
     * The start time, or null when it is missing or cannot be parsed.
     */
    public final Date startDate(MatchItem m) {
        try {
            return m.getStartTime() != null ? dateFormat.parse(m.getStartTime()) : null;
        } catch (ParseException e) {
            return null;
        }
    }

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

        // Missing or unparseable start times sort after all others and tie among themselves, so
        // the order stays transitive.
        Date start1 = startDate(m1);
        Date start2 = startDate(m2);
        if (start1 == null || start2 == null) {
            return start1 != null ? -1 : (start2 != null ? 1 : 0);
        }

        try {
            if (m1.getStartTime() != null && m2.getStartTime() != null) {
                Date date1 = dateFormat.parse(m1.getStartTime());
                Date date2 = dateFormat.parse(m2.getStartTime());

                if (date1 != null && date2 != null) {
                    return date1.compareTo(date2);
                }
            }
            // Not reached: null and unparseable start times are ordered above.
            return 0;
        } catch (ParseException e) {
            // Not reached either: unparseable start times are ordered above.
            String name1 = m1.getMatchName() != null ? m1.getMatchName() : "";
            String name2 = m2.getMatchName() != null ? m2.getMatchName() : "";
            return name1.compareTo(name2);
        }
    }
}
