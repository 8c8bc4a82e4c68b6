/*
 * Start and stop contract that MockServerLauncher loads by reflection.
 */
package app.mockserver

interface MockServer {
    fun start()
    fun stop()
}
