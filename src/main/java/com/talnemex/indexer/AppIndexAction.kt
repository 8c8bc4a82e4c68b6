package com.talnemex.indexer

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.builders.Indexables

/**
 * Индексированное действие на превью экрана
 *
 * @param appUrl Адрес в приложении
 * @param webUrl Адрес на веб-сайте
 * @param title Заголовок элемента в поиске
 * @param context Контекст приложения
 */
class AppIndexAction(
    private val appUrl: Uri?,
    private val webUrl: Uri?,
    private val title: String,
    private val context: Context
) {
    /**
     * Действие добавления/удаления в индексацию
     */
    private val action = Action.Builder(Action.Builder.VIEW_ACTION).apply {
        // Built once in the constructor, so index() and remove() work with the same Action object.
        // Through Builder, setPath sets appUrl and webUrl together, so neither is null here.
        setObject(title, appUrl.toString(), webUrl.toString())
    }.build()

    /**
     * Добавить индексацию
     */
    fun index() {
        with(context) {
            with(FirebaseAppIndex.getInstance(this)) {
                // The index update is built from the title and the web address only; the action
                // below carries both addresses.
                update(Indexables.newSimple(title, webUrl.toString()))
            }
            with(FirebaseUserActions.getInstance(this)) {
                start(action)
            }
        }
    }

    /**
     * Удалить индексацию
     */
    fun remove() {
        // Only the user action is passed here; nothing is done with FirebaseAppIndex.
        with(context) {
            with(FirebaseUserActions.getInstance(this)) {
                end(action)
            }
        }
    }

    /**
     * Создатель индексированого действия
     *
     * @param context Контекст приложения
     */
    class Builder(private val context: Context) {
        /** Заголовок */
        private var title: String? = null

        /** Внутренняя ссылка */
        private var appUrl: Uri? = null

        /** Внешняя ссылка */
        private var webUrl: Uri? = null

        /**
         * Построить внутреннюю ссылку на текущий контент
         *
         * @param path Пьуть сайта
         *
         * @return Ссылка
         */
        private fun buildAppUri(path: String): Uri {
            val scheme = context.getString(R.string.deeplink_scheme)

            return Uri.parse("android-app://${context.applicationContext.packageName}/$scheme/$path")
        }

        /**
         * Построить адрес сайта для текущего контента
         *
         * @param path Путь на сайте
         *
         * @return Адрес сайта
         */
        private fun buildWebUri(path: String): Uri {
            val schema = context.getString(R.string.deeplink_web_scheme)
            val site = context.getString(R.string.deeplink_web_host)

            // An empty path gives the bare site root "<schema>://<site>" with no trailing slash;
            // otherwise "<schema>://<site>/<path>".
            return if (TextUtils.isEmpty(path)) Uri.parse("$schema://$site")
            else Uri.parse("$schema://$site/$path")
        }

        fun build(): AppIndexAction {
            val folder = title
            val appUri = appUrl

            // Title and path are both required, and setPath is the only setter of appUrl. The
            // properties are copied into locals so the null check smart-casts them.
            if(appUri == null || folder == null) throw IllegalStateException("Deeplink url is empty!")

            return AppIndexAction(appUri, webUrl, folder, context)
        }

        /**
         * Задать путь
         *
         * @param path Путь до контента
         */
        fun setPath(path: String) = apply {
            // Both addresses come from the same path, so they always change together.
            appUrl = buildAppUri(path)
            webUrl = buildWebUri(path)
        }

        /**
         * Задать заголовок контента
         *
         * @param title Заголовок
         */
        fun setTitle(title: String) = apply { this.title = title }
    }
}
