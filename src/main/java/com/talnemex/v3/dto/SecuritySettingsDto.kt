package com.talnemex.v3.dto

import java.io.Serializable

/** The account's security settings: parental control and whether a PIN is set. */
data class SecuritySettingsDto(
    val parentalControlEnabled: Boolean = false,
    val pinEnabled: Boolean = false
) : Serializable
