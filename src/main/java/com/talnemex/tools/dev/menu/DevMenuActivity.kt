/*
 * Opens a plain list of the console's command names, in registration order; tapping one runs it
 * through the console and confirms it with a toast.
 */
package com.talnemex.tools.dev.menu

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.talnemex.tools.dev.DevToast
import com.talnemex.tools.dev.console.ConsoleCommands

/** The developer menu: lists the console commands; a tap runs the command without arguments. */
class DevMenuActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Names are read once in onCreate, so commands registered later appear only when the
        // activity is created again.
        val names = ConsoleCommands.getInstance().names()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ ->
            val name = names[position]
            // The toast appears only when handleInput finds and runs the command. The input
            // "#name" carries no arguments, so the command gets an empty string.
            if (ConsoleCommands.getInstance().handleInput("#$name")) DevToast.show(name)
        }
        setContentView(list)
    }
}
