/*
 * Exposes one attribute resource id as a non-final static int.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static int recyclerViewStyle = 2130903976;
}
