package com.talnemex.libhud

import android.os.Bundle

/**
 * The item the HUD switches to from its play queue: what to show and the extras to hand on.
 */
data class HudPlayableContent(val metadata: ContentMetadata, val extras: Bundle?)
