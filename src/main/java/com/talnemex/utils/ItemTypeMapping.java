/*
 * Picks a list item layout for each item from the item's runtime class. ViewTypeBuilder collects
 * class-to-layout pairs, and build wraps them in a ViewTypeResolver. The resolver binds each item
 * to BindingVariables.item with the layout mapped to its class. itemTypeAdapter is the shared
 * instance for the two profile item classes.
 */
package com.talnemex.utils;

import com.talnemex.smartphone.BindingVariables;
import com.talnemex.smartphone.LayoutIds;

import me.tatarka.bindingcollectionadapter.ItemView;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.ItemViewSelector;

import java.util.HashMap;

public class ItemTypeMapping {
    public static final ItemViewArg<Object> itemTypeAdapter = new ViewTypeBuilder<>()
            .register(com.talnemex.v3.items.ProfileItem.class, LayoutIds.itemProfile)
            .register(com.talnemex.v3.items.ProfileExtraItem.class, LayoutIds.itemProfileExtra)
            .build();

    private final static class ViewTypeResolver<T> implements ItemViewSelector<T> {

        private final HashMap<Class, Integer> typeToViewType;
        private int defaultViewType;

        private ViewTypeResolver(HashMap<Class, Integer> typeToViewType, int defaultViewType) {
            this.typeToViewType = typeToViewType;
            this.defaultViewType = defaultViewType;
        }

        @Override
        public void select(ItemView adapterAndViewTypes, int adapterPosition, T itemData) {
            // Lookup uses the exact runtime class, so a subclass of a registered class does not
            // match. itemData must be non-null.
            final Class itemClass = itemData.getClass();
            if (typeToViewType.containsKey(itemClass)) {
                final int viewType = typeToViewType.get(itemClass);
                adapterAndViewTypes.set(BindingVariables.item, viewType);
            } else if (defaultViewType != -1) {
                adapterAndViewTypes.set(BindingVariables.item, defaultViewType);
            }
        }
    }

    public final static class ViewTypeBuilder<T> {
        private final HashMap<Class, Integer> mapping = new HashMap<>();
        private int defaultType;

        public ViewTypeBuilder() {
            defaultType = -1;
        }

        public ItemViewArg<T> build() {
            // The resolver keeps the builder's own map, not a copy, so later register calls on the
            // same builder still change it.
            return ItemViewArg.of(new ViewTypeResolver<T>(
                    this.mapping,
                    defaultType));
        }

        /**
         * Registering a class twice keeps the last layout id.
         */
        public ViewTypeBuilder<T> register(Class type, int layoutResId) {
            mapping.put(type, layoutResId);
            return this;
        }
    }
}
