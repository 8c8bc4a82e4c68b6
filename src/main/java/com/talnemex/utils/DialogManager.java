/*
 * Decides by priority whether a dialog may be shown. Builders from createBuilder ask the shared
 * manager in show(). If allowed, they first dismiss the tracked dialog, then show the new one and
 * record it with its priority.
 */
package com.talnemex.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class DialogManager {
	private static DialogManager instance;
	private int priority;
	private WeakReference<AlertDialog> dialogRef;

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public AlertDialog.Builder createBuilder(Context context, int priority) {
		return new OnceDialogBuilder(context, priority);
	}

	/**
	 * Example: a priority 5 dialog is showing; a new priority 5 or 7 dismisses it and is shown,
	 * while a priority 3 is refused. A hidden or garbage-collected dialog never blocks.
	 */
	private boolean canShowDialog(int priority) {
		boolean canShow = true;
		if (dialogRef != null) {
			AlertDialog dialog = dialogRef.get();
			if (dialog != null && dialog.isShowing()) {
				// a shown dialog with priority 100 is never replaced
				if (this.priority != 100 && this.priority <= priority) {
					dialog.dismiss();
				} else {
					canShow = false;
				}
			}
		}
		return canShow;
	}

	private void rememberDialog(AlertDialog dialog, int priority) {
		dialogRef = new WeakReference<AlertDialog>(dialog);
		this.priority = priority;
	}

	private final class OnceDialogBuilder extends AlertDialog.Builder {
		private int priority;

		public OnceDialogBuilder(Context context, int priority) {
			super(context);
			this.priority = priority;
		}

		/**
		 * Returns null when refused, so callers must check the result. Only show() is gated;
		 * create() followed by a direct show() is neither checked nor remembered.
		 */
		@Override
		public AlertDialog show() {
			AlertDialog dialog = null;
			if (canShowDialog(priority)) {
				dialog = super.show();
				rememberDialog(dialog, priority);
			}
			return dialog;
		}
	}
}
