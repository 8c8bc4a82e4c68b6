package com.talnemex.v3.dto.subscriptions

/** The same access shape as com.talnemex.v3.dto.ExtendedAccessDto, imported under this package too. */
typealias ExtendedAccessDto = com.talnemex.v3.dto.ExtendedAccessDto
