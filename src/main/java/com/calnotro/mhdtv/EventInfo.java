/*
 * Plain data holder for one sports event: its name, date and time, both teams with their logos, an
 * event logo and its stream links, each read through a getter.
 */
package com.calnotro.mhdtv;

import java.util.ArrayList;
import java.util.List;

public final class EventInfo {

    public String eventName;

    public String matchDate;

    public String matchTime;

    public String team1;

    public String team2;

    public String team1Logo;

    public String team2Logo;

    public String eventLogo;

    /**
     * getStreamLinks returns this same list typed as List<StreamLink>, so any element read through
     * it must be a StreamLink.
     */
    public ArrayList streamLinks;


    public String getEventLogo() {
        return this.eventLogo;
    }


    public String getEventName() {
        return this.eventName;
    }


    public String getMatchDate() {
        return this.matchDate;
    }


    public String getMatchTime() {
        return this.matchTime;
    }


    public List<StreamLink> getStreamLinks() {
        return this.streamLinks;
    }


    public String getTeam1() {
        return this.team1;
    }


    public String getTeam1Logo() {
        return this.team1Logo;
    }


    public String getTeam2() {
        return this.team2;
    }


    public String getTeam2Logo() {
        return this.team2Logo;
    }
}
