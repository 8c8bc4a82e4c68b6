/*
 * Shows title and subtitle only for radio content and hides its whole root for every other content
 * type. The subtitle goes through setTextOrGone, while the title is assigned as it is.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentMetadata

class MetadataView(private val root: View) {
    private val titleView: TextView = root.findViewById(R.id.titleText)
    private val subtitleView: TextView = root.findViewById(R.id.subtitleText)

    /**
     * The type arrives as a separate argument because AudioContentMetadata has no type field.
     */
    fun bind(metadata: AudioContentMetadata, type: AudioContentExtras.Type) {
        if (type == AudioContentExtras.Type.RADIO) {
            root.setVisible(true)
            titleView.text = metadata.title
            subtitleView.setTextOrGone(metadata.subtitle)
        } else {
            root.setVisible(false)
        }
    }
}
