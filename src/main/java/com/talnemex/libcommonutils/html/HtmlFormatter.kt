/*
 * Produces a styled HTML page from text or markup, and turns HTML into spanned text. buildHtml
 * builds a CSS block from the size, color and margin values. It then either inserts that block
 * into an existing document's head through injectStyle or wraps the text in a new page. fromHtml
 * works on its own and parses HTML with an image getter.
 */
package com.talnemex.libcommonutils.html

import android.text.Html
import android.text.SpannableString
import app.android.html.linkifyWithUrlSpans
import app.android.html.removeUrlSpans

object HtmlFormatter {

    private fun injectStyle(html: String, style: String): String {
        var source = html
        var headEndIndex = source.indexOf("</head>")
        // A head end that is missing or at index 0 counts as no head, and the whole source is
        // wrapped instead.
        return if (headEndIndex > 0) {
            val styleEndIndex = source.indexOf("</style>")
            if (styleEndIndex > 0) {
                val oldStyleStartIndex = source.indexOf("<style>")
                // The page's own style block is dropped before ours is inserted
                if (oldStyleStartIndex in 0 until styleEndIndex) {
                    // The +8 is the length of "</style>", so the removed span runs from "<style>"
                    // through the closing tag; replace then drops every identical copy of that
                    // block.
                    val oldStyle = source.substring(oldStyleStartIndex, styleEndIndex + 8)
                    source = source.replace(oldStyle, "")
                }
                // Removing the old block shifts the text, so the head end is found again before
                // splicing.
                headEndIndex = source.indexOf("</head>")
            }

            val result = StringBuilder()
            result.append(source.substring(0, headEndIndex)).append(style)
                .append(source.substring(headEndIndex))
            result.toString()
        } else {
            wrapHtml(style, source)
        }
    }

    private fun wrapHtml(style: String, html: String): String {
        return StringBuilder()
            .append("<html><head>").append(style).append("</head>")
            .append("<body>").append(html).append("</body></html>")
            .toString()
    }

    private fun toHexColor(color: Int): String {
        // Masking drops the alpha byte, so 0xFF336699 becomes "#336699".
        return String.format("#%06X", 0xFFFFFF and color)
    }

    fun buildHtml(
        text: String,
        fontSize: Int,
        fontColor: Int,
        margin: Int,
        linkColor: Int
    ): String {
        val style =
            """
            <style type="text/css">
                body {
                    font-size: ${fontSize}px;
                    color: ${toHexColor(fontColor)};
                    margin: ${margin}px ${margin}px ${margin}px ${margin}px;
                }
                a { color: ${toHexColor(linkColor)}; }
                img { display: inline; height: auto; max-width: 100%; }
            </style>"""

        // Only a literal "<html>" tag marks a full document; text without one is treated as a body
        // fragment.
        val formattedHtml = if (text.indexOf("<html>") >= 0) {
            injectStyle(text, style)
        } else {
            wrapHtml(style, text)
        }

        return formattedHtml
    }

    fun fromHtml(html: String, imageLoader: Html.ImageGetter, linkifyEnabled: Boolean = true): SpannableString {
        val formatted = Html.fromHtml(html, imageLoader, null)
        return if(linkifyEnabled) formatted.linkifyWithUrlSpans() else formatted.removeUrlSpans()
    }
}
