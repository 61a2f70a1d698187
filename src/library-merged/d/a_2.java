/*
 * Callback interface whose single method receives an h_2 value.
 */
package d;

import c.h_2;

public interface a_2 {
    void a(h_2 value);
}
