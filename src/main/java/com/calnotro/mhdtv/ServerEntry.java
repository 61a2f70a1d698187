package com.calnotro.mhdtv;

public final class ServerEntry {
    public long count;
    public final String name;
    public final int iconRes;
    public final String label;

    public ServerEntry(int iconRes, String name, String label) {
        this.name = name;
        this.label = label;
        this.iconRes = iconRes;
        // count starts at zero and is the only field that can change.
        this.count = 0;
    }
}
