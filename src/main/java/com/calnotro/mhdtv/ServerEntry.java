package com.calnotro.mhdtv;

public final class ServerEntry {
    public long lastUsed;
    public final String name;
    public final int position;
    public final String url;

    public ServerEntry(int position, String name, String url) {
        this.name = name;
        this.url = url;
        this.position = position;
        // lastUsed starts at zero and is the only field that can change.
        this.lastUsed = 0;
    }
}
