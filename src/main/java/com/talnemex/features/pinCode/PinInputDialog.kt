/*
 * Hosts a PinCodeLayout in a dialog fragment with no title, a transparent background and a
 * full-screen window. It passes layout events out through function fields that do nothing by
 * default and are set by the caller before show. The layout is exposed only between onCreateView
 * and onDestroyView.
 */
package com.talnemex.features.pinCode

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.common.res.R
import com.talnemex.pininput.PinCodeLayout

class PinInputDialog : DialogFragment() {
    /**
     * Non-null only while the view exists; callers must treat null as no view to update.
     */
    var layout: PinCodeLayout? = null
    var onDismissListener: () -> Unit = {}
    var onInputCompletedListener: (String) -> Unit = {}
    var onForgetPinCodeListener: () -> Unit = {}
    var onViewReadyListener: () -> Unit = {}

    override fun onDestroyView() {
        layout = null
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestFeature has to be called before the dialog's content is set, which is why it
            // runs here on the newly created dialog.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart(), when the dialog window is shown, so this size and background
        // replace the theme's defaults.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires on every dismissal, whether the user cancels or code calls dismiss().
        onDismissListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        val layout = PinCodeLayout(context).apply {
            setMessage(getString(R.string.enter_pin_code))
            // These lambdas read the fields each time an event fires, so listeners replaced after
            // the view is created still take effect.
            setOnInputCompletedListener { onInputCompletedListener(it) }
            setOnForgotPinCodeButtonClickListener { onForgetPinCodeListener() }
        }
        this.layout = layout
        // The layout is stored first, so the listener can already reach it through `layout`.
        onViewReadyListener()
        return layout
    }
}
