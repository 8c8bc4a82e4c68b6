/*
 * Static helpers that set view properties, listeners, visibility and layout sizes, each acting
 * directly on the view passed in.
 */
package com.talnemex.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.talnemex.kotlin.extensions.view.TextViewExtensionsKt;
import com.talnemex.libapplication.BaseApplication;
import com.talnemex.widgets.AspectFrameLayout;
import com.talnemex.widgets.MinimizableLayout;

public class ViewUtils {

	/**
	 * Reads from the application's resources, so no activity is needed; the size is rounded to
	 * whole pixels.
	 */
	public static int getDimenPixelSize(int dimenRes) {
		return BaseApplication.getInstance().getResources().getDimensionPixelSize(dimenRes);
	}

	/**
	 * Passes the flag to the DependentViewBehavior attached to the view.
	 * @param view -- view whose layout params hold a MinimizableLayout.DependentViewBehavior
	 * @param enabled -- value passed to the behavior
	 */
	public static void setBehaviorEnabled(View view, boolean enabled) {
		// The view must sit in a CoordinatorLayout and carry a DependentViewBehavior, or the casts
		// or the call throw.
		final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
		final MinimizableLayout.DependentViewBehavior behavior = (MinimizableLayout.DependentViewBehavior) lp.getBehavior();
		behavior.setFullScreen(enabled);
	}

	public static void setEditorActionHandler(EditText editText, final View.OnClickListener listener) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				listener.onClick(textView);
				// Every action id and key event reaches the listener. Returning false leaves the
				// action unconsumed, so the default handling still runs.
				return false;
			}
		});
	}

	public static void setDelayedClickListener(final View view, View.OnClickListener listener) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The listener runs 100 ms after the click, posted on the clicked view's message
				// queue.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onClick(v);
					}
				}, 100);
			}
		});
	}

	public static void setCompoundDrawable(Button button, Drawable drawable) {
		// The drawable is tinted with the button's text color state list.
		TextViewExtensionsKt.setCompoundDrawablesTinted(button, null, drawable, button.getTextColors());
	}

	public static void applyMovementMethod(TextView view, MovementMethod method) {
		view.setMovementMethod(method);
	}

	public static void setFullHeight(AspectFrameLayout layout, boolean fullHeight) {
		if (fullHeight) {
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Setting the params back makes the view request a new layout.
			layout.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layout.setLayoutParams(params);
		}
	}

	public static void setTextOrHide(TextView textView, CharSequence text) {
		// Empty or null text hides the view, and the text is set either way.
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		textView.setText(text);
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setVisibleIfNotEmpty(View progressView, CharSequence error) {
		// Shows the view only when error is non-empty; the error text itself is not displayed.
		progressView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
	}

	public static void clearTopMargin(TextInputLayout inputLayout, boolean clear) {
		// Only clearing is handled; false leaves any existing margin as it is.
		if (clear) {
			final View defaultContainer = inputLayout.getChildAt(0);
			// The first child's params are cast to MarginLayoutParams and changed in place without
			// setLayoutParams, so the change appears at the next layout pass.
			if (defaultContainer != null) {
				((ViewGroup.MarginLayoutParams)defaultContainer.getLayoutParams()).topMargin = 0;
			}
		}
	}
}
