/*
 * Error listener bound to a c_2 owner. On a load error it counts how many playlist entries are
 * still held past their z time, builds m2.g_2 options from that count, and lets t9.c_2.k decide
 * whether the failing URL's entry should be passed to b_2.a. a() unregisters the listener from
 * owner.w.
 */
package d2;

import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;

import r1.y_2;

public final class a_2
        implements t_2 {

    public final c_2 s;

    public a_2(c_2 s) {
        this.s = s;
    }

    @Override
    public final void a() {
        this.s.w.remove(this);
    }

    @Override
    public final boolean c(Uri originalUrl, b8.e_2 loadErrorInfo, boolean forceRetry) {
        c_2 owner = this.s;
        HashMap entriesByUrl = owner.v;
        // Nothing is done while owner.D is set.
        if (owner.D == null) {
            long now = SystemClock.elapsedRealtime();
            o_2 playlist = owner.B;
            String staticValue = y_2.a_3;
            List items = playlist.e;
            int excludedCount = 0;
            for (int i = 0; i < items.size(); ++i) {
                b_2 entry = (b_2) entriesByUrl.get(((n_2) items.get(i)).a);
                // An entry counts only while the current elapsed time is before its z value; URLs
                // with no entry are not counted.
                if (entry != null && now < entry.z) {
                    ++excludedCount;
                }
            }

            // Example: 5 playlist items with 2 still counted give options (1, 0, 5, 2).
            m2.g_2 options = new m2.g_2(1, 0, owner.B.e.size(), excludedCount);
            owner.u.getClass();

            m2.h_2 result = t9.c_2.k(options, loadErrorInfo);

            // Only a result whose a equals 2 passes result.b to b_2.a, and only if the failing URL
            // has an entry.
            if (result != null && result.a == 2) {
                b_2 entry = (b_2) entriesByUrl.get(originalUrl);
                if (entry != null) {
                    b_2.a(entry, result.b);
                }
            }
        }
        // Returns false whatever the outcome.
        return false;
    }
}
