// Replaces com.google.firebase.appindexing.FirebaseAppIndex (firebase-appindexing, not served):
// a local index that records what was indexed; only what com.talnemex.indexer calls.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The on-device content index, kept in memory, keyed by URL. */
public final class FirebaseAppIndex {
  private static FirebaseAppIndex instance;

  private final Map<String, Indexable> indexed = new LinkedHashMap<>();

  private FirebaseAppIndex() {}

  public static synchronized FirebaseAppIndex getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAppIndex();
    }
    return instance;
  }

  /** Adds or replaces the given entries. */
  public synchronized void update(Indexable... indexables) {
    for (Indexable indexable : indexables) {
      indexed.put(indexable.getUrl(), indexable);
    }
  }

  public synchronized void remove(String... urls) {
    for (String url : urls) {
      indexed.remove(url);
    }
  }

  public synchronized void removeAll() {
    indexed.clear();
  }

  /** What is indexed now, in the order it was first added. */
  public synchronized List<Indexable> getIndexed() {
    return Collections.unmodifiableList(new ArrayList<>(indexed.values()));
  }
}
