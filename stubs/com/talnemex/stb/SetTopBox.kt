// Replaces: the set-top box on the user's network that the app sends links to (a device; there is
// none on these machines). It keeps each link it was sent, in order, for the life of the process.
package com.talnemex.stb

object SetTopBox {
    private val links = ArrayList<String>()

    /** The links the box was sent, oldest first. */
    val received: List<String>
        @Synchronized get() = ArrayList(links)

    /** The box opens [link]: here it only records it. */
    @Synchronized
    fun open(link: String) {
        links += link
    }
}
