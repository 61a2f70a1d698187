/*
 * Holds one named stream address parsed from a match's stream_links array.
 */
package com.calnotro.mhdtv;

public final class StreamLink {
    public String linkName;

    public String link;

    public String getLinkName() {
        return linkName;
    }

    public String getLink() {
        return link;
    }
}
