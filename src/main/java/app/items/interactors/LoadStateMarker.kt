/*
 * Declares an empty marker interface with no members.
 */
package app.items.interactors

interface LoadStateMarker
