package com.talnemex.widgets

/**
 * A remote image that [BaseImageView] loads; a positive refresh rate (seconds) bypasses the caches.
 */
interface ImageSource : RemoteImage
