package com.talnemex.v3.items

import android.content.Context
import com.google.gson.Gson
import com.talnemex.app.TvApplication
import com.talnemex.data.ProfileData
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * A profile of the account; the current one is kept on the device between starts.
 */
data class ProfileItem(
    val id: String,
    val name: String?,
    val avatar: AvatarItem? = null,
    val gender: Gender? = null,
    val year: BirthYear? = null,
    val ageRestriction: ContentAgeRestriction? = null,
    val isKid: Boolean = false,
    val isCurrent: Boolean = false,
    val isAdmin: Boolean = false,
    val switchCode: String? = null,
    val trackingId: String? = null,
    val username: String? = null,
    val isAdsEnabled: Boolean = true
) : Serializable {

    /** A birth year; the API takes it as the first day of that year. */
    data class BirthYear(val year: Int) : Serializable {
        override fun toString(): String = year.toString()

        companion object {
            fun of(year: Int) = BirthYear(year)
        }
    }

    /** A profile not yet created on the server has no id. */
    val isNew: Boolean
        get() = id.isEmpty()

    val isCurrentUser: Boolean
        get() = isCurrent

    val birthday: String?
        get() = year?.let { "${it.year}-01-01" }

    val birthDate: Date?
        get() = year?.let { Calendar.getInstance().apply { clear(); set(it.year, Calendar.JANUARY, 1) }.time }

    /** A kid profile limited below adult content. */
    fun isRestrictedAsKid(): Boolean = isKid && ageRestriction != ContentAgeRestriction.ADULT

    fun withIsCurrent(isCurrent: Boolean) = copy(isCurrent = isCurrent)

    fun defaultName(): String = username.orEmpty()

    /** The name to show: the profile's own, else the login. */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: defaultName()

    /** The login (a phone number or an e-mail) of the account. */
    val phoneOrEmail: String?
        get() = username

    fun saveLocally() {
        prefs().edit().putString(KEY_PROFILE, Gson().toJson(this)).apply()
    }

    companion object {
        private const val PREFS_NAME = "current_profile"
        private const val KEY_PROFILE = "profile"
        private const val SWITCH_CODE = "profile_switch_code"

        private fun prefs() = TvApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        fun empty() = ProfileItem(id = "", name = null)

        fun fromData(data: ProfileData) = ProfileItem(
            id = data.id,
            name = data.name,
            avatar = data.avatar?.let { AvatarItem.fromData(it) },
            gender = Gender.values().find { it.key == data.gender },
            year = data.birthdate?.take(4)?.toIntOrNull()?.let { BirthYear(it) },
            ageRestriction = ContentAgeRestriction.values().find { it.key == data.allowedContent },
            isKid = data.kids == true,
            isCurrent = data.current == true,
            isAdmin = data.main == true,
            switchCode = data.metadata?.get(SWITCH_CODE),
            username = data.username
        )

        /** The profile saved by saveLocally, or null when none is stored or it cannot be read. */
        fun loadStored(): ProfileItem? = prefs().getString(KEY_PROFILE, null)?.let {
            try {
                Gson().fromJson(it, ProfileItem::class.java)
            } catch (e: Exception) {
                null
            }
        }

        fun clearStored() {
            prefs().edit().remove(KEY_PROFILE).apply()
        }
    }
}
