// Replaces com.google.firebase.appindexing.builders.Indexables (firebase-appindexing, not served):
// only what com.talnemex.indexer calls.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

/** Factory of simple indexables. */
public final class Indexables {
  private Indexables() {}

  public static Indexable newSimple(String name, String url) {
    return new Indexable(name, url);
  }
}
