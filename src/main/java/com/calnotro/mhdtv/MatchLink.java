/*
 * Holds a link's name and stream address in public fields; because it is Serializable, it can
 * travel in an Intent extra.
 */
package com.calnotro.mhdtv;

import java.io.Serializable;

/**
 * One stream link of a match: its name and URL. getUrl returns streamUrl.
 */
public final class MatchLink implements Serializable {

    public String streamUrl;

    public String name;


    public String getName() {
        return this.name;
    }


    public String getUrl() {
        return this.streamUrl;
    }
}
