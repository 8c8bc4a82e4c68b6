/*
 * Empty class with no fields or methods.
 */
package com.talnemex.adapters;

public class HeaderPlaceholder {
}
