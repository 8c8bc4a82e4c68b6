// Replaces me.tatarka.bindingcollectionadapter v1 (not served by any registry): a small replacement
// written from the callers, only the members they use, built on RecyclerView + androidx.databinding.
package me.tatarka.bindingcollectionadapter;

/**
 * The binding variable and layout one item is shown with; filled in by an {@link ItemViewSelector}.
 */
public final class ItemView {
    public static final int BINDING_VARIABLE_NONE = 0;

    private int bindingVariable;
    private int layoutRes;

    public static ItemView of(int bindingVariable, int layoutRes) {
        return new ItemView().set(bindingVariable, layoutRes);
    }

    public ItemView set(int bindingVariable, int layoutRes) {
        this.bindingVariable = bindingVariable;
        this.layoutRes = layoutRes;
        return this;
    }

    public int bindingVariable() {
        return bindingVariable;
    }

    public int layoutRes() {
        return layoutRes;
    }
}
