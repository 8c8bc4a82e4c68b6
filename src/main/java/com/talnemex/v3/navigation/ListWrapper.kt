/*
 * Holds a list of Serializable items so they can be passed as a single Serializable value.
 */
package com.talnemex.v3.navigation

import java.io.Serializable

data class ListWrapper<T : Serializable>(val items: List<T>) : Serializable
