package com.talnemex.v3.items

import com.talnemex.v3.dto.UserAvailabilityDto
import java.io.Serializable

/**
 * Whether a login is free, taken, or taken but not confirmed, and whether it is a phone or e-mail.
 */
data class UserAvailabilityItem(
    val isAvailable: Boolean,
    val isConfirmed: Boolean,
    val type: Type,
    /** The login as the server knows it, when it sends one. */
    val phoneOrEmail: String? = null
) : Serializable {

    /** No account uses this login. */
    val isNotExist: Boolean
        get() = isAvailable

    /** Kind of login; MSISDN is a phone number. */
    enum class Type {
        MSISDN,
        EMAIL,
        UNKNOWN
    }

    companion object {
        fun fromDto(dto: UserAvailabilityDto) = UserAvailabilityItem(
            isAvailable = dto.available,
            isConfirmed = dto.confirmed ?: false,
            type = when (dto.usernameType) {
                "msisdn", "phone" -> Type.MSISDN
                "email" -> Type.EMAIL
                else -> Type.UNKNOWN
            }
        )
    }
}
