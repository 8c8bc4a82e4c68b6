// Replaces com.google.firebase.appindexing.Indexable (firebase-appindexing, not served): only what
// com.talnemex.indexer calls.
package com.google.firebase.appindexing;

/** A piece of content put into the on-device index: its name and URL. */
public final class Indexable {
  private final String name;
  private final String url;

  public Indexable(String name, String url) {
    this.name = name;
    this.url = url;
  }

  public String getName() { return name; }

  public String getUrl() { return url; }

  @Override
  public String toString() {
    return "Indexable{" + name + ", " + url + "}";
  }
}
