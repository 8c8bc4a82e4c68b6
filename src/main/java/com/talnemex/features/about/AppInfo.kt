package com.talnemex.features.about

import android.content.Context
import com.talnemex.libapplication.utils.AppVersions
import com.talnemex.v3.R
import java.util.Calendar
import java.util.GregorianCalendar

data class AppInfo(
    val name: String,
    val version: String,
    val build: String,
    val copyright: String
) {
    companion object {
        fun create(context: Context) = AppInfo(
            name = context.getString(R.string.app_name),
            version = AppVersions.getVersionName(context),
            build = AppVersions.getVersionCode(context).toString(),
            copyright = context.getString(
                R.string.copyright,
                GregorianCalendar().get(Calendar.YEAR).toString(),
                context.getString(R.string.copyright_vendor)
            )
        )
    }
}
