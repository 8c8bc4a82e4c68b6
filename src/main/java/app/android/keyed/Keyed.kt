/*
 * Declares a type exposing a string key, its only member.
 */
package app.android.keyed

interface Keyed {
    val key: String
}
