/*
 * CustomPlaylistFragment creates this token for both saving and loading, so the two agree on the
 * element type.
 */
package com.calnotro.mhdtv;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the full ArrayList<PlaylistModel> type at runtime so Gson can build typed elements.
 */
class PlaylistListType extends TypeToken<ArrayList<PlaylistModel>> {
    public PlaylistListType() {}
}
