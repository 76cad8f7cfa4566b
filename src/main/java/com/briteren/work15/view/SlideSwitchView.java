/*
 * Draws itself from fixed bitmaps: the frame track when checked and the mask track when not, the
 * optional switchBottom icon in the centre, and the pressed or unpressed knob at the right end
 * when checked and at the left when not. Its size is always the frame bitmap's size. A touch down
 * shows the pressed knob and a touch up flips the state through toggle(), which is the only path
 * that calls the listener; setChecked changes the state silently.
 */
package com.briteren.work15.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briteren.work15.R;

/**
 * An on/off slider: the work-type icon in the middle of the track and the button at the left
 * (off) or the right (on). A tap or a slide flips it and tells the listener.
 */
public class SlideSwitchView extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	private Bitmap frame;
	private Bitmap mask;
	private Bitmap btnPressed;
	private Bitmap btnUnpressed;
	private Bitmap switchBottom;
	// Starts on, so that the first toggle() shows it off.
	private boolean mChecked = true;
	private boolean pressed = false;
	private OnSwitchChangedListener listener;

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_frame);
		mask = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_mask);
		btnPressed = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_pressed);
		btnUnpressed = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_unpressed);
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	public void setSwitchBottom(Bitmap switchBottom) {
		this.switchBottom = switchBottom;
		invalidate();
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void toggle() {
		setChecked(!mChecked);
		if (listener != null) {
			// Called after the new state is set, so isChecked is the state now drawn.
			listener.onSwitchChange(this, mChecked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so layout params cannot stretch or shrink the view.
		setMeasuredDimension(frame.getWidth(), frame.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mChecked ? frame : mask, 0, 0, null);
		if (switchBottom != null) {
			canvas.drawBitmap(switchBottom, (getWidth() - switchBottom.getWidth()) / 2,
					(getHeight() - switchBottom.getHeight()) / 2, null);
		}
		Bitmap btn = pressed ? btnPressed : btnUnpressed;
		// The knob's x is the view width minus the knob width when checked, e.g. 120 - 50 = 70,
		// and 0 otherwise; it is centred vertically.
		canvas.drawBitmap(btn, mChecked ? getWidth() - btn.getWidth() : 0, (getHeight() - btn.getHeight()) / 2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so only single-touch actions match; moves fall through
		// unhandled, so any down followed by an up is one flip, however far the finger went.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			toggle();
			break;
		// A cancel clears the press without flipping the state.
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			invalidate();
			break;
		}
		// Every event is consumed; if the down were not consumed, the up would never arrive.
		return true;
	}
}
