/*
 * Declares a single request for loading the next chunk of items.
 */
package app.items.interactors

interface NextChunkRequester {
    fun requestNextChunk()
}
