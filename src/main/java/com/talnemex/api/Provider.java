/*
 * Supplies a value of T on demand; RetrofitApiClient builds its value lazily.
 */
package com.talnemex.api;

public interface Provider<T> {
    T get();
}
