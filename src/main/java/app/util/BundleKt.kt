/*
 * Converts key/value pairs into a Bundle by checking each value's runtime type and calling the
 * matching put method. createIntent and withArguments build on it to fill an Intent's extras or a
 * fragment's arguments.
 */
package app.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * The intent carries only an action and has no target component.
 */
fun createIntent(action: String, vararg extras: Pair<String, Any?>) = Intent(action).apply {
    putExtras(toBundle(*extras))
}

@Suppress("UNCHECKED_CAST")
fun toBundle(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    // The first matching branch wins, so a String is stored with putString rather than
    // putCharSequence. A value with no matching type throws an Exception that names its class.
    params.forEach { (key, value) ->
        when (value) {
            // A null value still creates the key, stored as a null Serializable.
            null -> putSerializable(key, null)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Short -> putShort(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is Array<*> -> when {
                value.isArrayOf<Parcelable>() -> putParcelableArray(key, value as Array<Parcelable>)
                value.isArrayOf<CharSequence>() -> putCharSequenceArray(key, value as Array<CharSequence>)
                value.isArrayOf<String>() -> putStringArray(key, value as Array<String>)
                else -> throw Exception("Unsupported bundle component (${value.javaClass})")
            }
            is ShortArray -> putShortArray(key, value)
            is Bundle -> putBundle(key, value)
            else -> throw Exception("Unsupported bundle component (${value.javaClass})")
        }
    }
}

/**
 * Replaces any existing arguments with the new bundle and returns the same fragment, so calls can
 * be chained.
 */
fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = apply {
    val bundle = toBundle(*params)
    arguments = bundle
}
