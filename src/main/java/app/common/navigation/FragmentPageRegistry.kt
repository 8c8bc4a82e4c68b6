package app.common.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Page keys mapped to the fragment classes that show them inside a page host.
 */
class FragmentPageRegistry<T : Fragment> private constructor() {
    private val fragments = HashMap<String, Class<out T>>()

    fun register(page: String, fragmentClass: Class<out T>) {
        fragments[page] = fragmentClass
    }

    fun hasPage(page: String) = fragments.containsKey(page)

    /**
     * A new fragment for [page] with [arguments], or null when no fragment is registered for it.
     */
    fun createFragment(page: String, arguments: Bundle?): T? =
        fragments[page]?.getDeclaredConstructor()?.newInstance()?.apply { this.arguments = arguments }

    companion object {
        private val instance = FragmentPageRegistry<Fragment>()

        @JvmStatic
        fun getInstance(): FragmentPageRegistry<Fragment> = instance
    }
}
