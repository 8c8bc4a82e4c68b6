package com.talnemex.indexer

import com.talnemex.libapplication.BaseApplication
import com.talnemex.libcommonutils.index.ContentIndex

/**
 * Индексатор контента
 */
class ContentIndexer {
    /** Текущий контент */
    private var contentIndex: ContentIndex? = null

    /** Текущее действие */
    private var currentAction: AppIndexAction? = null

    /**
     * Both setters are called, so build() does not throw for a missing title or path here.
     */
    private fun createAction(title: String, path: String): AppIndexAction? {
        return AppIndexAction.Builder(BaseApplication.instance)
            .setTitle(title)
            .setPath(path)
            .build()
    }

    private fun actionFor(index: ContentIndex): AppIndexAction? {
        // Content without a title gets no action, but update still stores it as the current
        // content.
        val title = index.title ?: return null

        return createAction(title, index.path)
    }

    /**
     * Обновить проиндексированый контент
     * Для начала убираем с индексации старый контент
     * В случае наличия нового контента для индексации,
     * проиндексировать его
     *
     * @param index Проиндексированый контент
     */
    fun update(index: ContentIndex?) {
        // Only a change of slug triggers work: the same slug with a new title or path keeps the
        // old action. Two nulls compare equal, so repeated nulls do nothing.
        if (contentIndex?.slug != index?.slug) {
            // The old action is removed before the new one is indexed, so at most one action is
            // held at a time.
            currentAction?.remove()
            contentIndex = index
            currentAction = index?.let(::actionFor)?.also(AppIndexAction::index)
        }
    }
}
