/*
 * Immutable record of one channel: database id, name, logo URL, category and stream URL, all set
 * once by the constructor. Implementing Serializable lets instances travel in Intent extras or
 * Bundles, and because every field is a String, nothing more is needed for that.
 */
package com.calnotro.mhdtv;

import java.io.Serializable;

public class ChannelItem implements Serializable {
    private final String dbId;
    private final String name;
    private final String logoUrl;
    private final String category;
    private final String streamUrl;

    public ChannelItem(String dbId, String name, String logoUrl, String category, String streamUrl) {
        this.dbId = dbId;
        this.name = name;
        this.logoUrl = logoUrl;
        this.category = category;
        this.streamUrl = streamUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDbId() {
        return dbId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
