package com.talnemex.tools.dev.console

import com.talnemex.tools.dev.console.rcu.Command
import com.talnemex.utils.DebugLog

/**
 * The developer console: commands registered by name, run from input of the form
 * "#name arguments".
 */
class ConsoleCommands private constructor() {
    private val commands = LinkedHashMap<String, Command>()

    @Synchronized
    fun register(name: String, command: Command) {
        commands[name] = command
    }

    /** The registered command names, in registration order. */
    @Synchronized
    fun names(): List<String> = commands.keys.toList()

    /** Runs the command the input names; false when the input is not a known command. */
    fun handleInput(input: String?): Boolean {
        val text = input?.trim()?.takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX) ?: return false
        val name = text.substringBefore(' ')
        val command = synchronized(this) { commands[name] } ?: return false
        DebugLog.d(this, "console command", name)
        command.run(text.substringAfter(' ', "").trim())
        return true
    }

    companion object {
        private const val PREFIX = "#"
        private val shared by lazy { ConsoleCommands() }

        @JvmStatic
        fun getInstance(): ConsoleCommands = shared
    }
}
