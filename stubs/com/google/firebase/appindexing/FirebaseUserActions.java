// Replaces com.google.firebase.appindexing.FirebaseUserActions (firebase-appindexing, not served):
// records the actions started and not yet ended; only what com.talnemex.indexer calls.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The user actions in progress, kept in memory. */
public final class FirebaseUserActions {
  private static FirebaseUserActions instance;

  private final List<Action> started = new ArrayList<>();

  private FirebaseUserActions() {}

  public static synchronized FirebaseUserActions getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseUserActions();
    }
    return instance;
  }

  public synchronized void start(Action action) {
    started.add(action);
  }

  public synchronized void end(Action action) {
    started.remove(action);
  }

  /** The actions started and not yet ended. */
  public synchronized List<Action> getStarted() {
    return Collections.unmodifiableList(new ArrayList<>(started));
  }
}
