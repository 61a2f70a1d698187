/*
 * Holds one match as a serializable record of names, logos, start time, status fields and stream
 * links, and decides when two records describe the same match. equals treats two items as one
 * match when their team names agree in either order, ignoring case, and their start times lie at
 * most two hours apart; hashCode keys only on the order-free, lowercased team names, so items that
 * are equal always share a hash.
 */
package com.calnotro.mhdtv;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class MatchItem implements Serializable {
    private String id;
    private String category;
    private String matchName;
    private String team1Name;
    private String team1Logo;
    private String team2Name;
    private String team2Logo;
    private String startTime;
    private String status;
    private String state;
    private String source;
    private int isActive;
    private List<MatchLink> streamLinks;

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private static final long TIME_TOLERANCE_MILLIS = 2 * 60 * 60 * 1000;

    public MatchItem(String id, String category, String matchName, String team1Name, String team1Logo, String team2Name, String team2Logo, String startTime, String status, String state, String source, int isActive, List<MatchLink> streamLinks) {
        this.id = id;
        this.category = category;
        this.matchName = matchName;
        this.team1Name = team1Name;
        this.team1Logo = team1Logo;
        this.team2Name = team2Name;
        this.team2Logo = team2Logo;
        this.startTime = startTime;
        this.status = status;
        this.state = state;
        this.source = source;
        this.isActive = isActive;
        // A null list becomes an empty one, so getStreamLinks never returns null; it returns this
        // same list, so callers that change it change the item.
        this.streamLinks = streamLinks != null ? streamLinks : new ArrayList<>();
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getMatchName() {
        return matchName;
    }

    public String getSource() {
        return source;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public List<MatchLink> getStreamLinks() {
        return streamLinks;
    }

    public String getTeam1Logo() {
        return team1Logo;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getTeam2Logo() {
        return team2Logo;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    @Override
    public int hashCode() {
        // Example: "Lions" and "eagles" compare above zero ignoring case, giving "eaglesLions" and
        // then "eagleslions"; the swapped pair yields the same string.
        String normalizedTeams = "";
        // hashCode uses only the team names, ordered ignoring case then lowercased, never the
        // time, so names that differ only in case hash alike. If either name is null, the hash
        // is that of "".
        if (team1Name != null && team2Name != null) {
            if (team1Name.compareToIgnoreCase(team2Name) < 0) {
                normalizedTeams = team1Name + team2Name;
            } else {
                normalizedTeams = team2Name + team1Name;
            }
        }
        return Objects.hash(normalizedTeams.toLowerCase());
    }

    /**
     * source, state and status play no part in equals or hashCode, so changing them does not move
     * an item in a hash set.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MatchItem other = (MatchItem) obj;
        // An item with a missing team name or start time equals no other item.
        if (team1Name == null || team2Name == null || startTime == null || other.startTime == null) return false;

        // A null name on the other item makes equalsIgnoreCase return false, so that pairing just
        // fails.
        boolean teamsMatch = (team1Name.equalsIgnoreCase(other.team1Name) && team2Name.equalsIgnoreCase(other.team2Name)) ||
                             (team1Name.equalsIgnoreCase(other.team2Name) && team2Name.equalsIgnoreCase(other.team1Name));

        if (teamsMatch) {
            try {
                // Both strings are parsed in the same zone, so only their gap counts. For example,
                // start times of 20:00:00 and 21:30:00 on the same day are 90 minutes apart and
                // are equal, while 20:00:00 and 22:30:00 are not. Text not in yyyy-MM-dd HH:mm:ss
                // form throws ParseException and yields false.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                Date thisTime = sdf.parse(this.startTime);
                Date otherTime = sdf.parse(other.startTime);
                return Math.abs(thisTime.getTime() - otherTime.getTime()) <= TIME_TOLERANCE_MILLIS;
            } catch (ParseException e) {
                return false;
            }
        }
        return false;
    }
}
