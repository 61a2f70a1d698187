// Library part of com.calnotro.mhdtv.PlayerCallbacks: the Guava Supplier (c9.k_2 in its implements list)
// whose get() built ExoPlayer.Builder components (media3). Cut out word for word, in order. Not compiled.

public final class PlayerCallbacks implements c9.k_2 {

    /**
     * kind picks what get() builds: 3, 4 and 5 each have their own branch, and every other value
     * gets the shared default instance.
     */

    /**
     * Each call builds a new object, except the default branch, which always returns the one
     * process-wide m2.f.v.
     */
    @Override
    public Object get() {
        switch (kind) {
            case 3:
                // Cases 3 and 5 build a new object around the activity on every call, so nothing
                // is shared between calls.
                return new w1.j_2(activity);
            case 4: {
                Context context = activity;
                new q2.l_2();
                new r6.g_2(10);
                context.getApplicationContext();
                // Only result leaves this branch.
                t9.c_2 result = new t9.c_2(11);
                HashMap<Object, Object> firstMap = new HashMap<>();
                HashMap<Object, Object> secondMap = new HashMap<>();
                firstMap.clear();
                secondMap.clear();
                return result;
            }
            case 5:
                return new l2.q_2(activity);
            default: {
                Context context = activity;
                m2.f instance;
                // The null check and the assignment happen under the class lock, so concurrent
                // callers all get the same instance. It is built from the application context, so
                // it does not keep this activity alive.
                synchronized (m2.f.class) {
                    if (m2.f.v == null) {
                        // This value is Long.MIN_VALUE + 1. The existing comment names it unset.
                        Long unset = -9223372036854775807L;
                        Context applicationContext = context.getApplicationContext();
                        // The map starts with capacity 8. Under HashMap's default 0.75 load factor
                        // it resizes once while the eight keys below are added.
                        HashMap<Integer, Long> map = new HashMap<>(8);
                        // Only key 0 gets its own value; every other key maps to the same `unset`
                        // value.
                        map.put(0, 1000000L);
                        map.put(2, unset);
                        map.put(3, unset);
                        map.put(4, unset);
                        map.put(5, unset);
                        map.put(10, unset);
                        map.put(9, unset);
                        map.put(7, unset);
                        // The instance is created only on the first call. Every later call skips
                        // this block and returns the stored m2.f.v.
                        m2.f.v = new m2.f(applicationContext, map);
                    }
                    // The field is read inside the lock, so a caller never sees it before the
                    // instance is constructed.
                    instance = m2.f.v;
                }
                return instance;
            }
        }
    }
}
