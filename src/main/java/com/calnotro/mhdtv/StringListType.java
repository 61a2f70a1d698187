/*
 * Gives Gson the generic List<String> type, so it can build a list of strings.
 */
package com.calnotro.mhdtv;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps the List<String> element type at runtime so Gson can deserialize the list.
 */
class StringListType extends TypeToken<List<String>> {
    public StringListType() {}
}
