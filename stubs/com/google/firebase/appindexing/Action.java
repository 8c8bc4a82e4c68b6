// Replaces com.google.firebase.appindexing.Action (firebase-appindexing, not served): only what
// com.talnemex.indexer calls.
package com.google.firebase.appindexing;

/** A user action on a piece of content: its type, name, app URL and web URL. */
public final class Action {
  private final String type;
  private final String name;
  private final String appUrl;
  private final String webUrl;

  Action(String type, String name, String appUrl, String webUrl) {
    this.type = type;
    this.name = name;
    this.appUrl = appUrl;
    this.webUrl = webUrl;
  }

  public String getType() { return type; }

  public String getName() { return name; }

  public String getAppUrl() { return appUrl; }

  public String getWebUrl() { return webUrl; }

  @Override
  public String toString() {
    return "Action{" + type + ", " + name + ", " + appUrl + ", " + webUrl + "}";
  }

  public static class Builder {
    public static final String VIEW_ACTION = "ViewAction";

    private final String type;
    private String name;
    private String appUrl;
    private String webUrl;

    public Builder(String type) {
      this.type = type;
    }

    public Builder setObject(String name, String url) {
      this.name = name;
      this.webUrl = url;
      return this;
    }

    public Builder setObject(String name, String appUrl, String webUrl) {
      this.name = name;
      this.appUrl = appUrl;
      this.webUrl = webUrl;
      return this;
    }

    /**
     * Builds without any checks, so when setObject was never called the name and URLs stay null;
     * the Firebase builder instead throws when setObject is missing.
     */
    public Action build() {
      return new Action(type, name, appUrl, webUrl);
    }
  }
}
