/*
 * Built once through the constructor and never changed afterwards: four final strings read through
 * getters. Any of them may be null, and a null group keeps an entry out of the group chips.
 */
package com.calnotro.mhdtv;

import java.io.Serializable;

/**
 * One entry of a custom playlist: an M3U channel, or a portal channel whose url is the portal cmd.
 * Gson stores the list of these in SharedPreferences.
 */
public class PlaylistModel implements Serializable {
    private final String name;
    private final String url;
    private final String logo;
    private final String group;

    public PlaylistModel(String name, String url, String logo, String group) {
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getGroup() {
        return group;
    }
}
