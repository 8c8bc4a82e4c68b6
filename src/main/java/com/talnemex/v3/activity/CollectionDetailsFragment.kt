/*
 * Collection details page. The presenter loads a collection by id, and the view shows it in a grid
 * with loading, offline and empty-stub states, a filter dialog and a router. Layout inflation goes
 * through AdsAwareInflater, which first tries to wrap the layout in an ad banner. The filter
 * dialog holder sends chosen options back to the presenter, and the view's title callback updates
 * the fragment and activity titles together.
 */
package com.talnemex.v3.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.advertisement.AdsBanner
import com.talnemex.advertisement.AdsPlace
import com.talnemex.mvp.activity.InflaterLayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.fragment.PageItemFragment
import com.talnemex.v3.holders.FilterDialogHolder
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CollectionDetailsPresenter
import com.talnemex.v3.view.CollectionDetailsView

class CollectionDetailsFragment : PageItemFragment<CollectionDetailsPresenter, CollectionDetailsView>() {
    private lateinit var dialogHolder: FilterDialogHolder
    override val layoutId = LayoutIds.collectionDetails

    override fun createViewBinding(inflater: LayoutInflater): InflaterLayoutProvider = AdsAwareInflater(inflater)

    /**
     * The id comes from a serialized ShortCollectionItem under "item". If that is absent or of
     * another type, the "id" string is used, and an empty string if neither exists.
     */
    override fun createMvpPresenter() = CollectionDetailsPresenter(
        (arguments?.getSerializable("item") as? ShortCollectionItem)?.id ?: arguments?.getString("id").orEmpty(),
        null
    )

    override fun createViewWithActivity(view: View, activity: FragmentActivity): CollectionDetailsView {
        // The holder is built once per fragment instance, so re-created views reuse it and its
        // callback, which reads presenter only when an option is chosen.
        if (!::dialogHolder.isInitialized) {
            dialogHolder = FilterDialogHolder(activity, activity) { filter, newOptions ->
                presenter?.applyOptionsSelection(filter, newOptions)
            }
        }

        return CollectionDetailsView(
            dialogHolder,
            view.findViewById(ResourceIds.grid),
            view.findViewById(ResourceIds.loadingIndicator),
            view.findViewById(ResourceIds.offlineLabel),
            RouterImpl(activity),
            view.findViewById(ResourceIds.emptyStubLabel)
        ) {
            // Keeps the fragment title and the host activity title the same.
            setTitle(it)
            activity.title = it
        }
    }

    /**
     * Passes configuration changes to the current view; the nullable cast skips this when no view
     * exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (mvpLifecycle.getView() as CollectionDetailsView?)?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar is forced unless "hide_back" is true; a missing argument counts as false.
        setForceToolbar(arguments?.getBoolean("hide_back", false) != true)
    }

    private class AdsAwareInflater(private val inflater: LayoutInflater) : InflaterLayoutProvider(inflater) {
        override fun inflate(layoutRes: Int): View {
            // Clears the root first so repeated inflation does not stack layouts.
            rootView.removeAllViews()
            // If AdsBanner.inflate returns null, the plain layout is attached straight to the
            // root.
            return AdsBanner.inflate(rootView, layoutRes, AdsPlace.CollectionDetails, null, inflater)
                ?: inflater.inflate(layoutRes, rootView, true)
        }
    }
}
