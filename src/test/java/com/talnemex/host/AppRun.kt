package com.talnemex.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The run command (see README): starts the app from its launcher and takes the steps given in
 * -Drun.steps (or the file in -Drun.file, "-" for standard input), one a line or separated by ';':
 * `tap TEXT-OR-ID`, `type FIELD=TEXT`, `back`, `open URI`, `wait MILLIS`. After each step it
 * prints what the user sees.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val file = System.getProperty("run.file")
        val script = when {
            file == "-" -> System.`in`.bufferedReader().readText()
            file != null -> File(file).readText()
            else -> System.getProperty("run.steps").orEmpty()
        }
        // The run command's device has Play's billing service (where the user cancels every purchase).
        PlayBilling().install(RuntimeEnvironment.getApplication())
        val host = Host().launch()
        println(host.screen())
        for (line in script.split('\n', ';').map(String::trim).filter(String::isNotEmpty)) {
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            println("> $line")
            when (verb) {
                "tap" -> host.tap(arg)
                "type" -> host.type(arg.substringBefore('='), arg.substringAfter('='))
                "back" -> host.back()
                "open" -> host.open(arg)
                "wait" -> host.waitFor(arg.toLong())
                else -> error("unknown step '$line'")
            }
            println(host.screen())
        }
    }
}
