package com.talnemex.utils

import android.app.Activity
import android.app.SearchManager
import android.net.Uri
import com.talnemex.v3.entities.TvSuggestionProvider
import rx.Single
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * A weak reference to the screen's activity; reads the recent search queries matching a query
 * from the app's suggestion provider through the activity's content resolver.
 */
class ActivityRef(activity: Activity) : SuggestionHelper {
    private val ref = WeakReference(activity)

    override fun getLocalSuggestions(query: String): Single<List<SuggestionHelper.Suggestion>> = Single.fromCallable {
        val resolver = ref.get()?.contentResolver ?: return@fromCallable emptyList<SuggestionHelper.Suggestion>()
        val uri = Uri.parse("content://${TvSuggestionProvider.authority}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        resolver.query(uri, null, null, arrayOf(query), null)?.use { cursor ->
            val column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)
            val result = mutableListOf<SuggestionHelper.Suggestion>()
            while (column >= 0 && cursor.moveToNext()) {
                result.add(SuggestionHelper.Suggestion(cursor.getString(column)))
            }
            result
        } ?: emptyList()
    }.subscribeOn(Schedulers.io())
}
