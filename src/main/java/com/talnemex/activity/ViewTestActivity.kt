/*
 * Applies themeRes, then builds an object of viewClass through Di in a view scope made from the
 * activity module, and exposes it as view.
 */
package com.talnemex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.di.Di
import com.talnemex.utils.createActivityModule

class ViewTestActivity : AppCompatActivity() {
    private var viewClass: Class<*>? = null
    private var themeRes: Int = 0
    lateinit var view: Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(themeRes)

        view = Di.createInViewScope(viewClass!!, createActivityModule())
    }
}
