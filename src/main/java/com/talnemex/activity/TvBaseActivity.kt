package com.talnemex.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.app.TvApplication

/**
 * Base activity which wraps its base context through [TvApplication]
 */
open class TvBaseActivity : AppCompatActivity() {
    /**
     * The base context is wrapped before attaching, so this activity's resources and configuration
     * come from the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(TvApplication.AppContextWrapper.wrap(newBase))
    }
}
