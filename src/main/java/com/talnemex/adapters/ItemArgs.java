/*
 * Holds one binding variable id and its value; the default id 0 tells BoundItemAdapter to set no
 * variable.
 */
package com.talnemex.adapters;

public class ItemArgs {
    int bindingId = 0;
    Object value;

    public ItemArgs() {
    }

    private ItemArgs(int bindingId, Object value) {
        this.bindingId = bindingId;
        this.value = value;
    }

    public static ItemArgs of(int bindingId, Object value) {
        return new ItemArgs(bindingId, value);
    }
}
