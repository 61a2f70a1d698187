/*
 * Abstract base whose four int and Object fields serve two roles. In a(), c is a limit and d a
 * ByteBuffer read from offset b. In d(), b is an SDK level, d a Class, a a view tag key and c a
 * value passed on. Subclasses supply b, c and e to read, write and compare a view property.
 */
package d1;

import a7.k_2;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;

import q0.l0;

public abstract class c_2 {
    public int c;
    public Object d;
    public int a;
    public int b;

    public abstract Object b(final View view);

    public abstract void c(final View view, final Object value);

    public abstract boolean e(final Object current, final Object value);

    // Reads a short at offset i past b, or 0 when i is not below c.
    public int a(int i) {
        // Example: with c = 4 and b = 10, a(2) reads the two bytes at absolute index 12, while
        // a(4) returns 0 without touching the buffer.
        if (i < this.c) {
            return (short) ((ByteBuffer) this.d).getShort(this.b + i);
        }
        return 0;
    }

    /**
     * At SDK levels at or above b the subclass's c writes the value directly; below that, the
     * value is kept in the view's tag under key a.
     */
    public void d(final View view, final Object value) {
        if (Build.VERSION.SDK_INT >= this.b) {
            c(view, value);
            return;
        }
        final Object current;
        if (Build.VERSION.SDK_INT >= this.b) {
            current = b(view);
        } else {
            final Object tag = view.getTag(this.a);
            // A tag that is not an instance of class d counts as no current value.
            if (((Class) this.d).isInstance(tag)) {
                current = tag;
            } else {
                current = null;
            }
        }
        // Only when e reports a change is the view touched, so an unchanged value adds no
        // delegate, tag or l0.i call.
        if (e(current, value)) {
            q0.b_2 compat;
            final View.AccessibilityDelegate delegate = l0.d(view);
            if (delegate == null) {
                compat = null;
            } else if (delegate instanceof q0.a_2) {
                compat = ((q0.a_2) delegate).a;
            } else {
                compat = new q0.b_2(delegate);
            }
            if (compat == null) {
                // A view without a delegate gets a fresh q0.b_2, so l0.n is never handed null
                // here.
                compat = new q0.b_2();
            }
            l0.n(view, compat);
            view.setTag(this.a, value);
            l0.i(view, this.c);
        }
    }

    /**
     * Lazily creates the shared k_2.u with argument 6 on first construction; the int constructor
     * skips this.
     */
    public c_2() {
        if (k_2.u == null) {
            k_2.u = new k_2(6);
        }
    }

    public c_2(int i) {
    }
}
