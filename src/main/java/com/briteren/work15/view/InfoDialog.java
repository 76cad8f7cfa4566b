/*
 * Shows a popup sized from the screen, with an info text, a button that closes it and a radio
 * group that picks one of four backgrounds. The popup is built on the first show and reused
 * afterwards. The context must be MainActivity, because the screen size and the background change
 * are both reached through that cast.
 */
package com.briteren.work15.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briteren.work15.MainActivity;
import com.briteren.work15.R;

public class InfoDialog implements View.OnClickListener {

	private PopupWindow popupWindow = null;
	private Context context = null;
	private View popupWindowView;
	private int screenWidth;
	private int screenHeight;
	private TextView txtInfo;
	private Button btnShare;
	private RadioGroup bgImage;
	String info;
	private LinearLayout bg;

	public InfoDialog(Context context) {
		this.context = context;
	}

	public InfoDialog show(View parent, String info) {
		this.info = info;
		getPopupWindow();
		popupWindow.showAsDropDown(parent, 0, 0); // 设置layout在PopupWindow中显示的位置
		// Focus is set again after showing, and update() applies it to the window already on
		// screen.
		popupWindow.setFocusable(true);
		popupWindow.update();
		return this;
	}

	/**
	 * The first call builds the window. Later calls dismiss the existing one and reuse it with the
	 * new text.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			// Only the text changes on reuse; the size taken from the screen at the first build is
			// kept.
			txtInfo.setText(info);
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		((MainActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// These values size the popup to 3/4 of the width and 3/7 of the height with integer
		// division, so a 1080x1920 screen gives 810x822.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// 获取自定义布局文件info_win.xml的视图
		popupWindowView = LayoutInflater.from(context).inflate(
				R.layout.info_win, null);
		// 创建PopupWindow实例,宽度为屏幕的3/4,高度为屏幕的3/7
		popupWindow = new PopupWindow(popupWindowView,
				screenWidth * 3 / 4, screenHeight * 3 / 7, true);
		
		Drawable bg = context.getResources().getDrawable(R.drawable.popup_bg);
		popupWindow.setBackgroundDrawable(bg);
		popupWindow.setOutsideTouchable(true);
		txtInfo = (TextView) popupWindowView.findViewById(R.id.txtInfo);
		txtInfo.setText(info);
		btnShare = (Button) popupWindowView.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		bgImage = (RadioGroup) popupWindowView.findViewById(R.id.bgImage);
		bgImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the four radio ids to background indexes 0 to 3; any other id does nothing.
				switch(checkedId){
				case R.id.rbDefault:
					((MainActivity) context).updateBgResource(0, true);
					break;
				case R.id.rbWood:
					((MainActivity) context).updateBgResource(1, true);
					break;
				case R.id.rbGrass:
					((MainActivity) context).updateBgResource(2, true);
					break;
				case R.id.rbFlower:
					((MainActivity) context).updateBgResource(3, true);
					break;
				}
			}
			
		});
		
		
		
	}

	@Override
	public void onClick(View v) {
		// The share button only dismisses the popup; no sharing happens here.
		switch (v.getId()) {	
		case R.id.btnShare:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
