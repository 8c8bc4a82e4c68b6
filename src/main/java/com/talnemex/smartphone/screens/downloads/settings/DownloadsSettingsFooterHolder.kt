/*
 * Binds the footer row of the downloads settings list. It shows the quality and preferred storage
 * titles, sets the Wi-Fi-only switch with its two labels, and hides the storage row when it is not
 * needed. Clicks and switch changes leave through the constructor callbacks, which are wired once
 * in init. bindItem only refreshes the views for each newly bound item.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

class DownloadsSettingsFooterHolder(
    itemView: View,
    onQualitySelectionClick: () -> Unit,
    selectWiFiOnly: (Boolean) -> Unit,
    onStorageSelectionClicked: () -> Unit
) : ItemViewHolder<DownloadsSettingsFooter>(itemView) {

    private val qualityContainer: LinearLayout = itemView.findViewById(R.id.qualityContainer)
    private val qualityValue: TextView = itemView.findViewById(R.id.qualityValue)
    private val wifiOnlyLabelDisabled: TextView = itemView.findViewById(R.id.wifiOnlyDisabledLabel)
    private val wifiOnlyLabelEnabled: TextView = itemView.findViewById(R.id.wifiOnlyEnabledLabel)
    private val wifiOnlySwitch: SwitchCompat = itemView.findViewById(R.id.wifiOnlySwitch)
    private val selectedStorageContainer: LinearLayout = itemView.findViewById(R.id.storageContainer)
    private val storageValue: TextView = itemView.findViewById(R.id.storageValue)

    init {
        qualityContainer.setOnClickListener { onQualitySelectionClick() }

        // Setting isChecked in bindItem also fires this listener. Comparing against the bound
        // item's value suppresses the callback in that case, and nothing is reported before an
        // item is bound.
        wifiOnlySwitch.setOnCheckedChangeListener { _, enabled ->
            val wifiOnly = item?.wifiOnly ?: return@setOnCheckedChangeListener
            if (enabled != wifiOnly) {
                selectWiFiOnly(enabled)
            }
        }

        selectedStorageContainer.setOnClickListener { onStorageSelectionClicked() }
    }

    override fun bindItem(item: DownloadsSettingsFooter) {
        // Exactly one of the two labels is visible, matching wifiOnly.
        wifiOnlyLabelDisabled.setVisible(!item.wifiOnly)
        wifiOnlyLabelEnabled.setVisible(item.wifiOnly)
        wifiOnlySwitch.isChecked = item.wifiOnly

        qualityValue.setText(item.quality.titleRes)

        selectedStorageContainer.setVisible(item.shouldShowStorageOptions)
        storageValue.setText(item.preferredStorageType.getTitleRes())
    }
}
