package com.talnemex.adapters;

/**
 * AdapterUtils keeps one shared instance; scale is fixed at 1.
 */
public class DefaultScaleConfig implements g.a.a.g.b_2 {
    final private float scale = 1;
}
