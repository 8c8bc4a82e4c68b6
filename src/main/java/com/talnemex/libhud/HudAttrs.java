package com.talnemex.libhud;

/** Theme attribute ids read by the HUD. */
public final class HudAttrs {
    public static final int buttonBackground = R.attr.buttonBackground;

    private HudAttrs() {
    }
}
