package com.talnemex.phoneformat

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** Formats a phone number (msisdn) for display, in the international form. */
class PhoneFormatHelper(context: Context) {
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    /** The SIM's country, else the locale's; used for numbers given without a country code. */
    private val region: String = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
        ?.simCountryIso
        ?.takeIf { it.isNotBlank() }
        ?.uppercase(Locale.ROOT)
        ?: Locale.getDefault().country

    /** An msisdn of digits only carries its country code, so it is read with a leading "+". */
    fun format(msisdn: String): String {
        val number = if (msisdn.isNotEmpty() && msisdn.all { it.isDigit() }) "+$msisdn" else msisdn
        return try {
            val parsed = phoneNumberUtil.parse(number, region)
            phoneNumberUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            msisdn
        }
    }
}
