/*
 * Extension functions that turn a SubscriptionItem's paid, free, active, auto-renew and one-time
 * flags and its dates and prices into display text. Each one takes the application context from
 * TvApplication.AppContextWrapper to read resources. Each returns null, or a generic string, when
 * the flags mean nothing specific should be shown.
 */
package com.talnemex.v3.utils

import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.format.DateFormat
import android.text.style.ImageSpan
import com.talnemex.smartphone.DimenRes as Dimens
import com.talnemex.smartphone.DrawableRes as Drawables
import com.talnemex.smartphone.ResourceIds
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.getContextDrawable
import com.talnemex.kotlin.extensions.view.getContextString
import com.talnemex.kotlin.extensions.view.getContextStringFormatted
import com.talnemex.kotlin.extensions.view.getDimensionPixelSize
import com.talnemex.v3.items.SubscriptionItem
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Creates text for subscription renew view
 */
fun SubscriptionItem.describeRenewal(): String? {
    // Unpaid items get no renewal text at all.
    if (!isPaid) return null
    val context = TvApplication.AppContextWrapper.get()
    // A missing subscription or period counts as a finite period.
    val isInfinitePeriod = subscription?.period?.isUnlimited ?: false

    // Only a finite, auto-renewing item that has a renewAt gets the dated text; an unlimited
    // period, a missing date or auto-renew off all fall back to the plain active string.
    return if (isInfinitePeriod || renewAt == null || !isAutoRenew) {
        context.getContextString(ResourceIds.subscription_active)
    } else {
        // Uses the device's locale date format, unlike the fixed pattern in describeValidityDate.
        val date = DateFormat.getDateFormat(context).format(renewAt)
        context.getContextStringFormatted(ResourceIds.subscription_renews_at, date)
    }
}

/**
 * Builds a subscription label with a leading icon
 */
fun SubscriptionItem.buildIconPriceSpan(): CharSequence? {
    // Unpaid or free items get null, so callers can hide the label.
    if (!isPaid || isFree) {
        return null
    }

    val context = TvApplication.AppContextWrapper.get()
    val size = context.getDimensionPixelSize(Dimens.subscription_icon_size)
    // ImageSpan draws the drawable within its bounds, so the bounds are set to a square of the
    // icon dimension before the span is created.
    val drawable = context.getContextDrawable(Drawables.subscription_icon).apply {
        setBounds(0, 0, size, size)
    }
    val imageSpan = ImageSpan(drawable)

    val builder = SpannableStringBuilder()
    // This first space is a placeholder character that the image span covers, from index 0 to 1.
    builder.append(" ")
    builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // The second space separates the icon from the label text.
    builder.append(" ")
    builder.append(context.getContextString(ResourceIds.subscription_label))

    // Wraps the builder in an immutable SpannedString.
    return SpannedString(builder)
}

/**
 * Returns formatted description of the renewal or expiration date
 */
fun SubscriptionItem.describeValidityDate(): CharSequence? = if (isActive && isFree) {
    // With auto-renew, renewAt is preferred and expiresAt is the fallback; without it, only
    // expiresAt is shown, under the expiration string.
    val (descriptionRes, date) = if (isAutoRenew) ResourceIds.next_payment_date to (renewAt ?: expiresAt)
    else ResourceIds.expiration_date to expiresAt
    // A null date makes the whole result null.
    date?.let {
        // A fixed pattern with Locale.US always gives zero-padded day.month.year digits, whatever
        // the device locale.
        val formattedDate = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(it)
        TvApplication.AppContextWrapper.get().getContextStringFormatted(descriptionRes, formattedDate)
    }
} else null

/**
 * Returns formatted price
 */
fun SubscriptionItem.describePrice(): CharSequence? {
    val context = TvApplication.AppContextWrapper.get()
    // A one-time price is shown inside the one_time_price string; a price of zero or below gives
    // null.
    return if (isOneTime) {
        oneTimePrice
            ?.takeIf { it.money.value > 0 }
            ?.let { it.format(context.resources).text }
            ?.let { context.getContextStringFormatted(ResourceIds.one_time_price, it) }
    } else {
        // The recurring price is shown only when it is positive and hasPaidPeriod is false;
        // otherwise the result is null.
        subscription
            ?.takeIf { it.money.value > 0 && !hasPaidPeriod }
            ?.let { it.format(context.resources).text }
    }
}
