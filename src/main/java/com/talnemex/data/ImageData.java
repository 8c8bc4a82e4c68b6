/*
 * Represents a remote image with an original URL and an optional URI template. The template is
 * expanded with width, height and crop values to request a sized copy. getImageUrl falls back to
 * the original URL when there is no template. Otherwise it caches the URL built for the latest
 * size and scale type in a transient holder, so repeated requests at that size skip expansion. The
 * cache is excluded from equals, hashCode and serialization.
 */
package com.talnemex.data;

import android.text.TextUtils;
import android.widget.ImageView;

import com.damnhandy.uri.template.MalformedUriTemplateException;
import com.damnhandy.uri.template.UriTemplate;
import com.damnhandy.uri.template.VariableExpansionException;
import com.talnemex.utils.DebugLog;
import com.talnemex.widgets.RemoteImage;

import java.io.Serializable;

public class ImageData implements RemoteImage, Serializable {
    /**
     * Transient, so it is dropped on serialization and rebuilt on the next sized request; it holds
     * a single entry, replaced on each miss.
     */
    private transient UrlData mUrlData;

    String original_url;
    String type;
    String url_template;
    int original_width;
    int original_height;

    /**
     * Stores the given URL as the template, not as original_url. For such an image, getImageUrl()
     * and getOriginalUrl() return null, while sized requests expand the string.
     */
    public ImageData(String originalUrl) {
        this.url_template = originalUrl;
    }

    public ImageData(String type, String originalUrl, String sizedUrl, int width, int height) {
        this.type = type;
        this.original_url = originalUrl;
        this.url_template = sizedUrl;
        this.original_width = width;
        this.original_height = height;
    }

    public String getSizedUrl() {
        return url_template;
    }

    public String getOriginalUrl() {
        return original_url;
    }

    public String getImageType() {
        return type;
    }

    public int getOriginalWidth() {
        return original_width;
    }

    public int getOriginalHeight() {
        return original_height;
    }

    public int getWidth() {
        return original_width;
    }

    public int getHeight() {
        return original_height;
    }

    @Override
    public String getImageUrl() {
        return original_url;
    }

    @Override
    public int getRefreshRate() {
        // Images typed "live_preview" report a refresh rate of 10; every other type, including
        // null, reports 0.
        if ("live_preview".equals(getImageType())) {
            return 10;
        }
        return 0;
    }

    public String getImageUrl(int width, int height) {
        // Defaults to CENTER_INSIDE, which expands crop to the empty string.
        return getImageUrl(width, height, ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public String getImageUrl(int width, int height, ImageView.ScaleType scaleType) {
        // A null or empty template returns original_url directly, and nothing is cached in that
        // case.
        if (TextUtils.isEmpty(url_template)) {
            return original_url;
        } else {
            // reuse the URL built for the last requested size
            if (mUrlData != null) {
                final String requestedUrl = mUrlData.getUrl(width, height, scaleType);
                // An empty cached URL counts as a miss, so a size whose expansion failed is tried
                // again on the next call.
                if (requestedUrl != null && !requestedUrl.isEmpty()) {
                    return requestedUrl;
                }
            }
            // Only CENTER_CROP sets crop to "c"; every other scale type gives an empty crop value.
            final String mode = scaleType == ImageView.ScaleType.CENTER_CROP ? "c" : "";
            String url = null;
            try {
                // For example, a template with width, height and crop variables, requested at 320
                // by 180 with CENTER_CROP, expands with width=320, height=180 and crop=c.
                url = UriTemplate.fromTemplate(url_template)
                        .set("width", width)
                        .set("height", height)
                        .set("crop", mode)
                        .expand();
            } catch (VariableExpansionException | MalformedUriTemplateException e) {
                DebugLog.logException(this, e);
            }
            // A failed expansion is logged and turned into an empty string, which is still cached
            // and returned, so callers get "" rather than null.
            if (url == null) {
                url = "";
            }
            // Overwrites the single cached entry, so switching back and forth between two sizes
            // rebuilds the URL on every call.
            mUrlData = new UrlData(width, height, scaleType, url);
            return url;
        }
    }

    @Override
    public String toString() {
        return "Image{" +
                "original_url='" + original_url + '\'' +
                ", type='" + type + '\'' +
                ", sized_url='" + url_template + '\'' +
                ", original_width=" + original_width +
                ", original_height=" + original_height +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashing and equality cover type, both URLs and both dimensions but not the transient
        // cache, so two images that differ only in their last sized request are equal.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (original_url != null ? original_url.hashCode() : 0);
        result = 31 * result + (url_template != null ? url_template.hashCode() : 0);
        result = 31 * result + original_width;
        result = 31 * result + original_height;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageData)) return false;

        ImageData imageData = (ImageData) o;

        if (original_width != imageData.original_width) return false;
        if (original_height != imageData.original_height) return false;
        if (type != null ? !type.equals(imageData.type) : imageData.type != null) return false;
        if (original_url != null ? !original_url.equals(imageData.original_url) : imageData.original_url != null)
            return false;
        return url_template != null ? url_template.equals(imageData.url_template) : imageData.url_template == null;

    }

    private static class UrlData {
        int width;
        int height;
        ImageView.ScaleType scaleType;
        String requestedUrl;

        UrlData(final int width, final int height, final ImageView.ScaleType scaleType, final String requestedUrl) {
            this.width = width;
            this.height = height;
            this.scaleType = scaleType;
            this.requestedUrl = requestedUrl;
        }

        /**
         * Returns the stored URL only when width, height and scale type all match the last
         * request, and null otherwise to signal a miss.
         */
        String getUrl(int width, int height, final ImageView.ScaleType scaleType) {
            if (this.width == width && this.height == height && this.scaleType.equals(scaleType)) {
                return this.requestedUrl;
            } else {
                return null;
            }
        }
    }
}
