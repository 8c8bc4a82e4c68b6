/*
 * Shows one question and its answer, both rendered from HTML, taken from a serialized QuestionItem
 * in the intent's "item" extra.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.android.html.htmlToSpanned
import com.talnemex.activity.DrawerActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.QuestionItem

class AnswerActivity : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.answer)

        // The non-null cast throws if the extra is missing or of another type.
        val item = intent.getSerializableExtra("item") as QuestionItem
        // The title joins the platform names with the default ", " separator; if platforms is
        // null, the title becomes null.
        title = item.platforms?.joinToString { resources.getString(it.titleRes) }

        findViewById<TextView>(ResourceIds.question).text = htmlToSpanned(item.question)
        findViewById<TextView>(ResourceIds.answer).apply {
            text = htmlToSpanned(item.answer)
            // Makes links inside the answer text clickable.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
