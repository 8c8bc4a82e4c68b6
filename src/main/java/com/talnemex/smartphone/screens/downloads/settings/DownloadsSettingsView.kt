/*
 * Hosts the downloads settings screen: a list of storages followed by one footer row, rendered
 * from a State pushed in by the presenter. renderState keeps the latest state. The quality and
 * storage pickers read it to build bottom sheets with a checkmark on the current choice. Choices
 * made in the footer and the sheets go back to the presenter, and the list changes only on the
 * next renderState.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.items.ActionsBottomBarState

class DownloadsSettingsView(inflater: LayoutProvider, activity: AppCompatActivity) : MvpView<DownloadsSettingsPresenter>() {

    private val rootView: View = inflater.inflate(R.layout.downloads_settings)
    private val list: RecyclerView = rootView.findViewById(R.id.recyclerView)
    private val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    private val dialogsHolder = ScreenDialogsHolder(activity, activity)
    /**
     * This is null until the first renderState, and both pickers do nothing while it is null.
     */
    private var state: State? = null

    /**
     * One adapter serves two item types, StorageInfo rows and the footer, each mapped to its own
     * layout and holder.
     */
    private val adapter = DiffAdapter.create {
        register<StorageInfo>(R.layout.storage_item) {
            StorageInfoViewHolder(it)
        }
        register<DownloadsSettingsFooter>(R.layout.footer) {
            DownloadsSettingsFooterHolder(
                it,
                selectWiFiOnly = { enabled -> presenter?.setOption(enabled) },
                onQualitySelectionClick = { showQualitySelection() },
                onStorageSelectionClicked = { showStorageSelection() }
            )
        }
    }

    init {
        // finish is skipped when the activity is already finishing.
        toolbar.setNavigationOnClickListener { activity.takeUnless { it.isFinishing }?.finish() }
        list.adapter = adapter
        list.disableChangeAnimations()
    }

    fun renderState(state: State) {
        this.state = state
        // The footer always goes last, so two storages yield three items: storage, storage,
        // footer.
        val items = state.storages + DownloadsSettingsFooter.create(state)
        adapter.setItems(items)
    }

    private fun showQualitySelection() {
        val state = this.state ?: return
        val quality = state.quality
        // There is one action per DownloadQuality value, in enum order. If the state holds the
        // second value, only the second action carries the checkmark.
        val options = ActionsBottomBarState(
            actions = DownloadQuality.values().map { option ->
                ActionsBottomBarState.Action(
                    // only the currently selected option gets the checkmark
                    iconRes = option.takeIf { it == quality }?.let { R.drawable.checkmark },
                    text = resources.getString(option.titleRes),
                    onClick = { presenter?.selectQuality(option) }
                )
            }
        )
        // The holder gets dismissCurrent as its close callback.
        dialogsHolder.showOrUpdateBottomSheet(
            options,
            R.layout.bottom_bar,
            0,
            ActionsBottomBarState::class,
            null,
            false
        ) { view -> ActionsBottomBarHolder(view, { dialogsHolder.dismissCurrent() }) }
    }

    private fun showStorageSelection() {
        val state = this.state ?: return
        val selectedStorageType = state.preferredStorage
        // Every storage is listed, not just distinct types. The checkmark goes on each storage
        // whose type equals the preferred one, so two storages of the same type would both be
        // marked.
        val options = ActionsBottomBarState(
            actions = state.storages.map { storage ->
                ActionsBottomBarState.Action(
                    iconRes = storage.takeIf { it.type == selectedStorageType }?.let { R.drawable.checkmark },
                    text = resources.getString(storage.type.getTitleRes()),
                    onClick = { presenter?.selectStorage(storage) }
                )
            }
        )
        dialogsHolder.showOrUpdateBottomSheet(
            options,
            R.layout.bottom_bar,
            0,
            ActionsBottomBarState::class,
            null,
            false
        ) { view -> ActionsBottomBarHolder(view, { dialogsHolder.dismissCurrent() }) }
    }

    data class State(
        val storages: List<StorageInfo>,
        val preferredStorage: StorageInfo.Type,
        val quality: DownloadQuality,
        val wifiOnly: Boolean
    )
}
