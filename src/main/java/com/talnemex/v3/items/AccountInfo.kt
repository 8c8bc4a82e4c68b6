/*
 * Holds a user's email, country, postcode, street address and city as plain strings, each
 * defaulting to empty, with value equality across all five fields.
 */
package com.talnemex.v3.items

class AccountInfo(
    val email: String = "",
    val country: String = "",
    val postcode: String = "",
    val address: String = "",
    val city: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountInfo) return false

        if (email != other.email) return false
        if (country != other.country) return false
        if (postcode != other.postcode) return false
        if (address != other.address) return false
        if (city != other.city) return false

        return true
    }

    /**
     * Combines the five field hashes in the order equals compares them, multiplying by 31 at each
     * step, so equal instances always get the same hash.
     */
    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + postcode.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + city.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountInfo(email=$email, country=$country, postcode=$postcode, address=$address, city=$city)"
    }
}
