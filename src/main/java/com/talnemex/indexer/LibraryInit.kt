package com.talnemex.indexer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.libcommonutils.index.ContentIndex
import com.talnemex.utils.TvLocalBroadcastManager

/**
 * Настройка контента для индексации
 *
 * Контент публикуется в событие по if_analytics_content_indexing,
 * с ключом данных "item", и это обрабатывается отдельный [BroadcastReceiver]
 */
class LibraryInit : BroadcastReceiver() {
    /** Контент индексера */
    private val indexer = ContentIndexer()

    /**
     * A missing "item" extra or one of another type becomes null, and ContentIndexer.update(null)
     * then drops the content currently indexed, if any.
     */
    private val contentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val index = intent?.extras?.getSerializable("item") as? ContentIndex
            indexer.update(index)
        }
    }

    /**
     * The incoming intent is not read; receiving it only subscribes contentReceiver to
     * "if_analytics_content_indexing" through TvLocalBroadcastManager.
     */
    override fun onReceive(context: Context, intent: Intent) {
        TvLocalBroadcastManager.get().registerReceiver(
            contentReceiver,
            IntentFilter("if_analytics_content_indexing")
        )
    }
}
