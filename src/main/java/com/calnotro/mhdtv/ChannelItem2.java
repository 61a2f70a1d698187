package com.calnotro.mhdtv;

import java.io.Serializable;

/**
 * Serializable data holder. getUrl returns streamUrl.
 */
public final class ChannelItem2 implements Serializable {

    public String streamUrl;

    public String name;


    public String getName() {
        return this.name;
    }


    public String getUrl() {
        return this.streamUrl;
    }
}
