/*
 * Empty class with no fields or methods.
 */
package com.talnemex.ad;

public class AdContainer {
}
