/*
 * Holds one cast entry, a person plus a role string, with helpers that pick the usable person
 * names for one role from a nullable list.
 */
package com.talnemex.v3.dto

import java.io.Serializable

/** A cast member: a person and the role ("actor", "director", "writer", "author") they had. */
data class CastMemberDto(
    val id: String = "",
    val role: String? = null,
    val person: PersonDto? = null
) : Serializable {
    /**
     * Each helper passes a fixed lowercase role, and roles are compared exactly, so "Actor" would
     * not match "actor".
     */
    companion object {
        fun actors(castMembers: List<CastMemberDto>?) = namesOf(castMembers, "actor")
        fun directors(castMembers: List<CastMemberDto>?) = namesOf(castMembers, "director")
        fun writers(castMembers: List<CastMemberDto>?) = namesOf(castMembers, "writer")
        fun authors(castMembers: List<CastMemberDto>?) = namesOf(castMembers, "author")

        /**
         * A null list counts as empty. Entries with another role, no person, or a null or blank
         * name are dropped and order is kept, e.g. actors named "A" and " " give ["A"].
         */
        private fun namesOf(castMembers: List<CastMemberDto>?, role: String): List<String> =
            castMembers.orEmpty()
                .filter { it.role == role }
                .mapNotNull { it.person?.name?.takeIf { name -> name.isNotBlank() } }
    }
}
