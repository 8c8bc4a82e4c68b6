/*
 * Holds a fixed scale factor of 1 in a private field.
 */
package com.talnemex.adapters;

public class DefaultScaleConfig {
    final private float scale = 1;
}
