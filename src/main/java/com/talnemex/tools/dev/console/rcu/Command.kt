package com.talnemex.tools.dev.console.rcu

/** A developer console command; gets the text typed after its name. */
interface Command {
    fun run(args: String)
}
