/*
 * Hosts one page fragment at a time in a single container, picking it by a page key that
 * subclasses map in createFragment. Launch intents, new intents and router page events all go
 * through onPageShow, with the intent action as the key and its extras as the fragment arguments.
 * On create, the intent's page is shown only when the container is empty, so a fragment restored
 * by the system is kept.
 */
package com.talnemex.smartphone.host

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.PageRouter
import com.talnemex.activity.TvBaseActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds

abstract class FragmentHostActivity : TvBaseActivity(), PageRouter.PageListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityFragmentHost)
        if (!hasFragment()) {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        handleIntent(intent)
    }

    protected abstract fun createFragment(page: String): Fragment?

    private fun findFragment(page: String, arguments: Bundle): Fragment? {
        return createFragment(page).apply {
            // Arguments are set only on a non-null fragment; a null result stays null and
            // onPageShow shows nothing.
            this?.arguments = arguments
        }
    }

    private fun handleIntent(intent: Intent?) {
        onPageShow(intent?.action, intent?.extras)
    }

    private fun hasFragment() = currentFragment != null

    protected val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(ResourceIds.container)

    override fun onPageShow(url: String?, arguments: Bundle?) {
        val newFragment = findFragment(url.orEmpty(), arguments ?: Bundle())
        // Nothing is shown when no fragment matches or when the state is already saved, because
        // committing after that throws.
        if (newFragment != null && !supportFragmentManager.isStateSaved) {
            val transaction = supportFragmentManager
                .beginTransaction()
                .replace(ResourceIds.container, newFragment)
            // The first page is shown at once; later pages go to the back stack.
            if (hasFragment()) {
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                transaction.commitNow()
            }
        }
    }
}
