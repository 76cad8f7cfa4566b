/*
 * Builds a Dialog with the app's Dialog style from a layout. The builder only stores the title,
 * the message, the button texts and the listeners. create() builds on popup_win through
 * create(int), which fills the title and binds both buttons, and then fills the message.
 * Subclasses call create(int) with their own layout, which must hold views with the title,
 * positiveButton and negativeButton ids. A button tap only forwards to its listener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so closing the dialog is up to the listener.
 */
package com.briteren.work15.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briteren.work15.R;

/**
 * A dialog in the app's own look: a title, a message and two buttons.
 */
public class CustomDialog {

	/**
	 * Each setter returns this, so calls can be chained; nothing is read until create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Dialog create() {
			// The message is filled here rather than in create(int), so a layout without a message
			// view can still use the shared part.
			Dialog dialog = create(R.layout.popup_win);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			return dialog;
		}

		/**
		 * Builds the dialog on the given layout, which holds title, positiveButton and
		 * negativeButton.
		 */
		protected Dialog create(int layoutId) {
			Dialog dialog = new Dialog(context, R.style.Dialog);
			dialog.setContentView(layoutId);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			bindButton(dialog, R.id.positiveButton, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.negativeButton, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final Dialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialog and which are captured as finals, so the listener learns which dialog
					// and which button were hit.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
