/*
 * Joins a presenter to its view according to the owner's lifecycle events and the setView,
 * setHidden and clearView calls. Each change goes through updateState, which attaches while
 * shouldAttach holds and detaches otherwise; the attached flag keeps both steps from repeating.
 * The presenter is built on first attach through PresenterStore, and withPresenter tasks given
 * before that wait in a queue. The observer is added at construction and removed on ON_DESTROY.
 */
package com.talnemex.mvp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.mvp.presenterstore.PresenterStore

/**
 * Setting resumeRequired to false lets attaching start before ON_RESUME, as soon as a view is set
 * and the owner is not hidden.
 */
class MvpLifecycle<Presenter : IMvpPresenter<*>, View> private constructor(
    private val lifecycleOwner: LifecycleOwner,
    private val createPresenter: () -> Presenter,
    private val resumeRequired: Boolean
) {
    private var presenter: Presenter? = null
    private var view: View? = null

    private var resumed = false
    private var hidden = false
    private var attached = false
    private var waitingForGate = false

    /**
     * Owners that are not a LifecycleGate give null here, so for them a pause detaches at once.
     */
    private val gate = lifecycleOwner as? LifecycleGate
    private val pendingTasks = ArrayList<(Presenter) -> Unit>()

    private val observer = LifecycleEventObserver { _, event ->
        onLifecycleEvent(event)
    }

    init {
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    constructor(activity: FragmentActivity, key: String = "default_presenter", createPresenter: () -> Presenter) : this(
        lifecycleOwner = activity,
        createPresenter = {
            PresenterStore.getActivityPresenter(
                activity = activity,
                key = key,
                createPresenter = createPresenter
            )
        },
        resumeRequired = true
    )

    private fun attachView() {
        if (attached) return
        val view = view ?: return
        attached = true
        getOrCreatePresenter().attachView(view)
    }

    private fun getOrCreatePresenter(): Presenter {
        // The first call runs the queued withPresenter tasks before the caller's attachView.
        return presenter ?: createPresenter().also { presenter ->
            this.presenter = presenter
            pendingTasks.forEach { it(presenter) }
            pendingTasks.clear()
        }
    }

    /**
     * Example: a resumed fragment owner that is not hidden and has a view gives true; after
     * ON_PAUSE resumed is false, so it gives false.
     */
    private fun shouldAttach(): Boolean = (resumed || !resumeRequired) && !hidden && view != null

    private fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> unobserve()
            else -> Unit
        }
    }

    private fun unobserve() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }

    private fun onPause() {
        resumed = false
        // An open gate makes updateState below return early, so the presenter stays attached
        // through the pause; a missing gate counts as closed.
        waitingForGate = gate?.isGateOpen() ?: false
        updateState()
    }

    private fun onResume() {
        resumed = true
        waitingForGate = false
        updateState()
        waitingForGate = false
    }

    private fun onStop() {
        // resumed is already false from the pause, so once the hold is cleared this detaches.
        waitingForGate = false
        updateState()
    }

    private fun detachView() {
        if (!attached) return

        attached = false
        presenter?.detach()
    }

    // State changes are deferred while the gate holds after a pause, until resume or stop
    private fun updateState() {
        if (waitingForGate) return

        if (shouldAttach()) {
            attachView()
        } else {
            detachView()
        }
    }

    fun withPresenter(task: (Presenter) -> Unit) {
        // Queued tasks run only when getOrCreatePresenter builds the presenter, which happens on
        // the first attach.
        presenter?.let {
            task(it)
        } ?: pendingTasks.add(task)
    }

    fun getPresenter(): Presenter? = presenter

    fun getView(): View? {
        return view
    }

    fun setHidden(hidden: Boolean) {
        // Equal values return early, so repeated hint callbacks cause no extra attach or detach.
        if (this.hidden != hidden) {
            this.hidden = hidden
            updateState()
        }
    }

    fun setView(view: View) {
        // Detaching first keeps the presenter from staying attached to a view that has been
        // replaced.
        detachView()
        this.view = view
        updateState()
    }

    fun clearView() {
        // There is no updateState call here; with view null, shouldAttach stays false until the
        // next setView.
        detachView()
        this.view = null
    }

    companion object {
        fun <Presenter : IMvpPresenter<*>, View> withActivityLifecycle(
            activity: FragmentActivity,
            key: Any = "default_presenter",
            resumeRequired: Boolean = true,
            createPresenter: () -> Presenter
        ): MvpLifecycle<Presenter, View> = MvpLifecycle<Presenter, View>(
            lifecycleOwner = activity,
            createPresenter = {
                PresenterStore.getActivityPresenter(
                    activity = activity,
                    key = key,
                    createPresenter = createPresenter
                )
            },
            resumeRequired = resumeRequired
        )

        fun <Presenter : IMvpPresenter<*>, View> withFragmentLifecycle(
            fragment: Fragment,
            key: Any = "default_presenter",
            createPresenter: () -> Presenter
        ): MvpLifecycle<Presenter, View> = MvpLifecycle<Presenter, View>(
            lifecycleOwner = fragment,
            createPresenter = {
                PresenterStore.getFragmentPresenter(
                    fragment = fragment,
                    key = key,
                    createPresenter = createPresenter
                )
            },
            resumeRequired = true
        )
    }
}
