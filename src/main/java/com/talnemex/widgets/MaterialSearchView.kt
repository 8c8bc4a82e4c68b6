/*
 * Starts hidden. showSearch makes it visible, hides the attached toolbar and focuses the field;
 * closeSearch reverses that, clears the text and hides the keyboard. Both return early when
 * already in the target state, so listeners hear each open and close once. Typed text goes to
 * onQueryTextChange, while text set through setQuery is not reported. Submitting from the keyboard
 * or from a voice result goes to onQueryTextSubmit.
 */
package com.talnemex.widgets

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import com.talnemex.smartphone.R

/**
 * A search bar shown over the toolbar: a text field with voice and close buttons, reporting
 * typing, submit, voice and open/close through [OnSearchViewListener].
 */
class MaterialSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnSearchViewListener {
        fun onQueryTextChange(newText: String?)
        fun onQueryTextSubmit(query: String?)
        fun onSearchViewShown()
        fun onSearchViewClosed()
        fun onVoiceClicked()
    }

    /**
     * Single line with the search action, so the keyboard shows a search key that triggers the
     * editor action listener below.
     */
    private val searchText = EditText(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setHint(R.string.search)
    }
    private val voiceButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_btn_speak_now)
        // Colour 0 is fully transparent, which removes the button background.
        setBackgroundColor(0)
    }
    private val closeButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        setBackgroundColor(0)
    }

    private var listener: OnSearchViewListener? = null
    private var toolbar: View? = null
    /**
     * Set only while setQuery writes the field, so programmatic text is not reported as typing.
     */
    private var ignoreTextChange = false

    var isSearchOpen = false
        private set

    init {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 lets the field take all the space the two buttons leave.
            addView(searchText, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(voiceButton)
            addView(closeButton)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reported after every edit, so each keystroke reaches the listener.
                if (!ignoreTextChange) listener?.onQueryTextChange(s?.toString())
            }
        })
        searchText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                listener?.onQueryTextSubmit(searchText.text?.toString())
                hideKeyboard()
                true
            } else false
        }
        voiceButton.setOnClickListener { listener?.onVoiceClicked() }
        closeButton.setOnClickListener { closeSearch() }
        // Hidden until showSearch.
        visibility = View.GONE
    }

    fun setOnSearchViewListener(listener: OnSearchViewListener?) {
        this.listener = listener
    }

    /** The toolbar this view covers while open. */
    fun attachToolbar(toolbar: View?) {
        this.toolbar = toolbar
    }

    /** Opening the menu item opens the search. */
    fun setMenuItem(item: MenuItem) {
        // Returning true marks the menu click as handled.
        item.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    fun setQuery(query: String?) {
        // setText fires the text watcher synchronously, so the flag must be set around it.
        ignoreTextChange = true
        searchText.setText(query)
        // The cursor is moved to the end of the new text, or to 0 when the text is empty.
        searchText.setSelection(searchText.text?.length ?: 0)
        ignoreTextChange = false
    }

    fun showSearch() {
        if (isSearchOpen) return
        isSearchOpen = true
        visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the toolbar's space, so the surrounding layout does not
        // shift.
        toolbar?.visibility = View.INVISIBLE
        searchText.requestFocus()
        listener?.onSearchViewShown()
    }

    fun closeSearch() {
        if (!isSearchOpen) return
        isSearchOpen = false
        hideKeyboard()
        // Clearing goes through setQuery, so closing reports no text change, only
        // onSearchViewClosed.
        setQuery(null)
        visibility = View.GONE
        toolbar?.visibility = View.VISIBLE
        listener?.onSearchViewClosed()
    }

    /** Puts the first recognised phrase of a voice search result into the field and submits it. */
    fun onVoiceSearchResult(data: Intent?) {
        // Does nothing when there is no intent, no result list or an empty one.
        val text = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: return
        // Opens the search first if it is closed. setQuery then fills the field without a change
        // report before the submit.
        showSearch()
        setQuery(text)
        listener?.onQueryTextSubmit(text)
    }

    /**
     * Hides the keyboard for the field's window. Nothing happens if the service is not an
     * InputMethodManager.
     */
    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(searchText.windowToken, 0)
    }
}
