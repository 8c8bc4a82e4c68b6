package com.talnemex.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.v3.items.AuthConfigItem

/** Builds the sentences that ask to accept the user agreement and privacy policy, with both linked. */
class SentenceWithLinksFactory private constructor() {

    /** Shown before content that needs the agreement accepted. */
    fun createEulaToWatchSentence(config: AuthConfigItem): CharSequence =
        sentence(TvApplication.instance, R.string.eula_to_watch_sentence, config)

    /** Shown on the sign-up screen before the account is created. */
    fun create(config: AuthConfigItem): SpannedFactory =
        SpannedFactory { context -> sentence(context, R.string.eula_sign_up_sentence, config) }

    private fun sentence(context: Context, template: Int, config: AuthConfigItem): Spanned {
        val terms = context.getString(R.string.btn_link_user_agreement)
        val privacy = context.getString(R.string.btn_link_privacy_policy)
        return SpannableString(context.getString(template, terms, privacy)).apply {
            link(terms, config.termsUrl)
            link(privacy, config.privacyUrl)
        }
    }

    private fun SpannableString.link(part: String, url: String) {
        val start = indexOf(part)
        if (start >= 0 && url.isNotEmpty()) {
            setSpan(URLSpan(url), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        private val shared by lazy { SentenceWithLinksFactory() }

        @JvmStatic
        fun getInstance(): SentenceWithLinksFactory = shared
    }
}
