package com.talnemex.v3.dto

import java.io.Serializable

/** Likes and dislikes of a resource and the user's own vote ("like", "dislike" or null). */
data class VoteDto(
    val likes: Int = 0,
    val dislikes: Int = 0,
    val userVote: String? = null
) : Serializable
