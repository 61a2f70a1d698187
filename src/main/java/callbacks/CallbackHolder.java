/*
 * A mutable holder whose owner field is public and untyped, set by whichever code creates it.
 */
package callbacks;

/** Holds the screen that a dialog callback acts on. */
public class CallbackHolder {
    public Object owner;
}
