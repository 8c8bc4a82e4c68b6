/*
 * Marker interface with no methods; AdapterUtils.forSource binds such objects into rows.
 */
package com.talnemex.adapters;

public interface AdapterSource {
}
