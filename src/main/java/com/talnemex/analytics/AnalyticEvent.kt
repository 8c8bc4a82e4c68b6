/*
 * Travels inside intents as a Parcelable. writeToParcel writes the category by its enum constant
 * name, then the name, then the params, and createFromParcel reads them back in that order, so the
 * two must change together.
 */
package com.talnemex.analytics

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** One analytics event: its category, its name and its parameters; sent in a local broadcast. */
data class AnalyticEvent(
    val category: Category,
    val name: String,
    val params: HashMap<String, Serializable>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(category.name)
        dest.writeString(name)
        // The whole HashMap goes as one serialized object, not entry by entry.
        dest.writeSerializable(params)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AnalyticEvent> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): AnalyticEvent = AnalyticEvent(
            Category.valueOf(source.readString()!!),
            source.readString()!!,
            source.readSerializable() as HashMap<String, Serializable>
        )

        override fun newArray(size: Int): Array<AnalyticEvent?> = arrayOfNulls(size)
    }
}
