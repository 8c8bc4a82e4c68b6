/*
 * Contract for reporting an exception and a message, tagged with a user id.
 */
package com.talnemex.utils.logging

interface ErrorLogger {
    fun log(userId: String, ex: Exception, msg: String)
}
