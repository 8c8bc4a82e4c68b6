/*
 * Player launch parameters read from a StreamPlayerDto, with the player kind reduced to a
 * two-value enum. fromDto copies the DTO's fields mostly one to one, renaming k1 and k2, and
 * returns null for a null DTO. equals and hashCode cover all thirteen properties, while toString
 * prints only the first nine.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.StreamPlayerDto

class StreamPlayerItem(
    val type: PlayerType?,
    val session: String?,
    val key: String?,
    val keyOne: String?,
    val keyTwo: String?,
    val contentId: String?,
    val trailerId: String?,
    val vodType: String?,
    val appVersion: Int?,
    val adId: String? = null,
    val name: String? = null,
    val categoryId: String? = null,
    val partnerId: String? = null
) {

    companion object {
        fun fromDto(dto: StreamPlayerDto?): StreamPlayerItem? = dto?.let {
            StreamPlayerItem(
                type = if (it.type == "ivi") PlayerType.IVI_PLAYER else PlayerType.UNDEFINED,
                session = it.session,
                key = it.key,
                keyOne = it.k1,
                keyTwo = it.k2,
                contentId = it.contentId,
                trailerId = "",
                vodType = it.vodType,
                appVersion = it.appVersion,
                adId = it.adId,
                name = it.name,
                categoryId = it.categoryId,
                partnerId = it.partnerId
            )
        }
    }

    /**
     * Compares all fields, including trailerId, so keep this list in step with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StreamPlayerItem) return false

        if (type != other.type) return false
        if (session != other.session) return false
        if (key != other.key) return false
        if (keyOne != other.keyOne) return false
        if (keyTwo != other.keyTwo) return false
        if (contentId != other.contentId) return false
        if (trailerId != other.trailerId) return false
        if (vodType != other.vodType) return false
        if (appVersion != other.appVersion) return false
        if (adId != other.adId) return false
        if (name != other.name) return false
        if (categoryId != other.categoryId) return false
        if (partnerId != other.partnerId) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the hash of type, or 0 when it is null, then folds each field with 31 in the
        // same order equals checks them, so equal items hash alike.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (session?.hashCode() ?: 0)
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (keyOne?.hashCode() ?: 0)
        result = 31 * result + (keyTwo?.hashCode() ?: 0)
        result = 31 * result + (contentId?.hashCode() ?: 0)
        result = 31 * result + (trailerId?.hashCode() ?: 0)
        result = 31 * result + (vodType?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (partnerId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // adId, name, categoryId and partnerId are not printed, so two unequal items can produce
        // the same string.
        return "StreamPlayerItem(type=$type, session=$session, key=$key, k1=$keyOne, k2=$keyTwo, contentId=$contentId, trailerId=$trailerId, vodType=$vodType, appVersion=$appVersion)"
    }

    /**
     * UNDEFINED is the fallback for any player string other than the single one mapped in fromDto.
     */
    enum class PlayerType {
        UNDEFINED,
        IVI_PLAYER
    }
}
