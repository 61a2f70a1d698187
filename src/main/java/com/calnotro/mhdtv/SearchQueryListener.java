/*
 * Callback receiving the trimmed search text each time it changes.
 */
package com.calnotro.mhdtv;

public interface SearchQueryListener {
    void onQueryChanged(String q);
}
