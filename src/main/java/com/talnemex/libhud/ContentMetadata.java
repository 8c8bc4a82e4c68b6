/*
 * Holds what is shown of one item: its id, texts, image URL, duration, position and media type.
 * Only the id is fixed at construction. Each setter returns the same object, so calls can be
 * chained, e.g. new ContentMetadata(id).setTitle(t).setArtist(a). MediaSessionWrapper builds its
 * queue entries from the title and artist.
 */
package com.talnemex.libhud;

/**
 * What the HUD and its media session show of an item; setters return this for chaining.
 */
public class ContentMetadata {
    /**
     * Set only by the constructor; every other field may change later.
     */
    private final String id;
    private String title;
    private String subtitle;
    private String artist;
    private String imageUrl;
    /**
     * Boxed so that null can stand for a duration that was never set.
     */
    private Long duration;
    /**
     * Null until set, like duration.
     */
    private Long position;
    /**
     * Stays 0 until setMediaType is called.
     */
    private int mediaType;

    public ContentMetadata(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ContentMetadata setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ContentMetadata setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public ContentMetadata setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ContentMetadata setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Long getDuration() {
        return duration;
    }

    public ContentMetadata setDuration(Long duration) {
        this.duration = duration;
        return this;
    }

    public Long getPosition() {
        return position;
    }

    public ContentMetadata setPosition(Long position) {
        this.position = position;
        return this;
    }

    public int getMediaType() {
        return mediaType;
    }

    public ContentMetadata setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
