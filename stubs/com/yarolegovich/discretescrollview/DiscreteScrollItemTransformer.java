// Replaces com.yarolegovich:discrete-scrollview (not served): item transformer interface.
package com.yarolegovich.discretescrollview;

import android.view.View;

/**
 * Transforms an item by its position relative to the centre: 0 is centred, -1/1 one item away.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
