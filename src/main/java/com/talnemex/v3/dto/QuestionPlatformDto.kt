package com.talnemex.v3.dto

import java.io.Serializable

/** A platform the FAQ has questions for. */
data class QuestionPlatformDto(
    val id: String = "",
    val name: String = ""
) : Serializable
