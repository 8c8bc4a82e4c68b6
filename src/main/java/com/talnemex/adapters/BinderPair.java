/*
 * Carries the ItemArgs and ItemBinder that BoundItemAdapter.setBinding installs; of() pairs args
 * with the do-nothing binder, so only the fixed variable is applied.
 */
package com.talnemex.adapters;

public class BinderPair<T> {
    public static final ItemBinder NO_OP_BINDER = new ItemBinder() {
        @Override
        public void bind(ItemArgs args, int index, Object item) {

        }
    };
    final ItemArgs args;
    final ItemBinder<T> binder;

    public BinderPair(ItemArgs args, ItemBinder<T> binder) {
        this.args = args;
        this.binder = binder;
    }

    public static <T> BinderPair<T> of(ItemArgs args) {
        return new BinderPair<>(args, NO_OP_BINDER);
    }
}
