package app.settings

import app.android.preferences.StringPreference

/**
 * The backend's base URL: one setting that every API facade reads, under the names its callers
 * use. It points at this machine, where the backend stand-in (app.mockserver) listens; another
 * value can be stored in the setting (key "backend_url").
 */
object SettingsHolder {
    const val DEFAULT_BACKEND_URL = "http://localhost:8765/"

    private val backendUrl = StringPreference("backend_url", DEFAULT_BACKEND_URL)

    /** Content API (Api). */
    fun apiUrl(): StringPreference = backendUrl

    /** Auth API (ApiAuth). */
    val baseUrl: StringPreference get() = backendUrl

    /** Subscriptions and payments (ApiSubscriptions). */
    fun serverUrl(): StringPreference = backendUrl

    /** User and account API (ApiUser). */
    fun getUserServiceHost(): StringPreference = backendUrl

    /** Pages API (ApiModule). */
    fun getInstance(): StringPreference = backendUrl

    /** Social sign-in page (SocialSignInPresenter). */
    val serverSettings: StringPreference get() = backendUrl
}
