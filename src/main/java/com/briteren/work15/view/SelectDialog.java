/*
 * A CustomDialog builder on the select_popup layout that also checks one button of the rgMinutes
 * radio group by its position. setTitle and setPositiveButton are overridden only to return this
 * subclass, so a chain can still reach setSelectedIndex after them. setNegativeButton is not
 * overridden, so in a chain it has to come after setSelectedIndex.
 */
package com.briteren.work15.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.briteren.work15.R;

/**
 * A dialog in the app's own look that offers the session lengths, one of them checked.
 */
public class SelectDialog {

	public static class Builder extends CustomDialog.Builder {
		private int selectedIndex;
		/**
		 * Null until create() runs; after that, callers read the chosen button from it.
		 */
		private RadioGroup rgMinutes;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		public Builder setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		public RadioGroup getRgMinutes() {
			return rgMinutes;
		}

		@Override
		public Dialog create() {
			Dialog dialog = create(R.layout.select_popup);
			rgMinutes = (RadioGroup) dialog.findViewById(R.id.rgMinutes);
			// selectedIndex is a child position counted from 0 and must be below the group's child
			// count; this layout gets no message.
			rgMinutes.check(rgMinutes.getChildAt(selectedIndex).getId());
			return dialog;
		}
	}
}
