package com.talnemex.v3.dto

import java.io.Serializable

/** A FAQ question with its answer and section. */
data class QuestionDto(
    val id: String = "",
    val question: String = "",
    val answer: String = "",
    val section: String? = null,
    val platforms: List<String>? = null
) : Serializable
