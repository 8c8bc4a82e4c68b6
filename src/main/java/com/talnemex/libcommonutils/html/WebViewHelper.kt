/*
 * Shows HTML text in a WebView, styled from the theme and from dimension resources.
 */
package com.talnemex.libcommonutils.html

import android.util.Base64
import android.webkit.WebView
import com.talnemex.libcommonutils.Dimens
import com.talnemex.libcommonutils.theme.getThemeColor

fun WebView.loadHtml(text: String) {
    settings?.apply {
        defaultTextEncodingName = "UTF-8"
        setSupportZoom(false)
        builtInZoomControls = false
    }
    val density = resources.displayMetrics.density
    // Pixel sizes are divided by density to give CSS px, so 32 px at density 2 gives 16.
    val margin = context.resources.getDimensionPixelSize(Dimens.margin) / density
    val fontSize = context.resources.getDimensionPixelSize(Dimens.textSize) / density
    val fontColor = context.theme.getThemeColor(android.R.attr.textColorSecondary, 0xFFFFFF)
    val linkColor = context.theme.getThemeColor(android.R.attr.textColorLink, 0)
    // Base64 keeps characters such as '#' in the hex colors from being read as URL syntax by
    // loadData.
    HtmlFormatter.buildHtml(text, fontSize.toInt(), fontColor, margin.toInt(), linkColor)
        .toByteArray()
        .let { Base64.encodeToString(it, Base64.DEFAULT) }
        .also { loadData(it, "text/html; charset=UTF-8", "base64") }

    setBackgroundColor(context.theme.getThemeColor(android.R.attr.colorBackground, 0xFFFFFF))
}
