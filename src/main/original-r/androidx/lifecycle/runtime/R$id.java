/*
 * Exposes one view id resource value as a non-final static int.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131231736;
}
