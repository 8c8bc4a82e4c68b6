package com.talnemex.v3.contract

/**
 * The news details view, as its presenter sees it.
 */
typealias NewsDetailsView = NewsDetailsContract
