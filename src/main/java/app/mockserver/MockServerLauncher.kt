/*
 * Tries once, on first use, to create a MockServer by class name, and starts it on a new thread.
 * If creation failed, start and stop do nothing.
 */
package app.mockserver

object MockServerLauncher {
    // null when the implementation class can't be loaded or instantiated
    private val mockServer = try {
        Class
            .forName("com.talnemex.rosing.mockserver.MockServerImpl")
            .getConstructor()
            .newInstance() as MockServer
    } catch (e: Throwable) {
        null
    }

    private fun startServer() = mockServer?.start()

    fun start() {
        if (mockServer != null) {
            Thread { startServer() }.start()
        }
    }

    fun stop() = mockServer?.stop()
}
