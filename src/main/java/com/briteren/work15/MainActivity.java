/*
 * Runs a focus countdown screen. Flipping the switch or picking a work type starts a one-second
 * Timer that counts seconds down on the UI thread. At zero it adds the session length to that
 * type's yearly minute tally, saves the tally and the session through PropertiesUtil, alerts by
 * vibration and/or sound, and shows a completion dialog. onCreate loads the settings and tallies
 * before init derives the countdown length from timeType. The countdown, the length pickers and
 * the autoChange animation all share the seconds, maxSeconds, timer and task fields, and all three
 * change them on the UI thread.
 */
package com.briteren.work15;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.briteren.work15.utils.CommonUtil;
import com.briteren.work15.utils.PlaySoundPool;
import com.briteren.work15.utils.PropertiesUtil;
import com.briteren.work15.view.CustomDialog;
import com.briteren.work15.view.InfoDialog;
import com.briteren.work15.view.SelectDialog;
import com.briteren.work15.view.SlideSwitchView;
import com.briteren.work15.view.SplashActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks on the time text and the info and alert buttons, and listens to the accelerometer
 * to detect shakes.
 */
public class MainActivity extends Activity implements View.OnClickListener, SensorEventListener {
	final String TAG = MainActivity.class.getSimpleName();
	int maxMinutes = Constant.MINS_15;
	int maxSeconds = maxMinutes * 60;
	int minutes = maxMinutes;
	int seconds = maxSeconds;
	/**
	 * True while a countdown runs. onClick refuses to open the length picker while it is set, and
	 * onKeyDown uses it to decide whether to keep or clear the notification.
	 */
	boolean working = false;
	/**
	 * Set only from the sound pool's load-complete callback. Until then vibrateAndRing skips
	 * playback, so an early alert is silent.
	 */
	boolean soundReady=false;
	View main;
	RelativeLayout title;
	Button btnInfo;
	Button btnAlertType;
	LinearLayout circles;
	Button circle1,circle2,circle3,circle4,circle5;
	SlideSwitchView mSlideSwitchView;
	TextView txtTitle;
	TextView txtMinsSecs;
	TextView txtSelectTime;
	Timer timer = null;
	TimerTask task = null;
	TextView txtWorkType;
	RadioGroup rgWorkType;
	/**
	 * Chooses which of the five tallies gets the session minutes when the countdown reaches zero.
	 */
	int workType=Constant.WT_WORKING; // 1Working, 2 Reading, 3 Writing, 4 Resting, 5 Studying
	/**
	 * Starts as the sum of the five loaded tallies and grows by the session length after each
	 * completed countdown.
	 */
	int totalMinutes = 0;
	int workMins=0;
	int readingMins=0;
	int writingMins=0;
	int restingMins=0;
	int studyingMins=0;
	
	/**
	 * Chosen session length in minutes, persisted through PropertiesUtil; maxSeconds and seconds
	 * are derived from it.
	 */
	int timeType;
	/**
	 * startTime and endTime use CommonUtil.now's default format and go to addToDoList. The
	 * s-prefixed pair uses yyyy-MM-dd HH:mm:ss and only feeds the completion message.
	 */
	String startTime = "";
	String sStartTime = "";
	String endTime = "";
	String sEndTime = "";
	private Vibrator vibrator;
	PlaySoundPool playSoundPool = null;
	String alertType = Constant.AT_BOTH;
	SensorManager sensorManager;
	/**
	 * A fixed notification id, so each addNotification replaces the same entry and
	 * clearNotification removes it.
	 */
	private final static int ID = 1213;
	SharedPreferences preferences;
	
	String skinName = null;
	
	private final static int UPDATE_MINS_SECS = 0x4be;
	/**
	 * Draws the autoChange animation's current value. start holds minutes, so start 20 is shown as
	 * 1200 seconds formatted by CommonUtil.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_MINS_SECS:
				txtMinsSecs.setText(CommonUtil.formatMinSecs(start*60));
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSplash();
		// Every setting except the tallies goes through PropertiesUtil; only clearData touches
		// this preferences file.
		preferences = this.getSharedPreferences("com.yotoo.focus15", Context.MODE_PRIVATE);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		
		Window win = this.getWindow();
		// Lets the activity show over the lock screen and dismiss the keyguard, so a finished
		// session can be seen without unlocking.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// 点亮屏幕并解锁
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);		
		
		setContentView(R.layout.activity_main);
		
		main = this.findViewById(R.id.mainactivity);

		Log.d(TAG, "worked total : " + totalMinutes + " minutes");
		
		title = (RelativeLayout) this.findViewById(R.id.title);
		btnInfo = (Button) this.findViewById(R.id.btnInfo);
		btnAlertType = (Button) this.findViewById(R.id.btnAlertType);
		circles = (LinearLayout) this.findViewById(R.id.circles);
		circle1 = (Button) this.findViewById(R.id.circle1);
		circle2 = (Button) this.findViewById(R.id.circle2);
		circle3 = (Button) this.findViewById(R.id.circle3);
		circle4 = (Button) this.findViewById(R.id.circle4);
		circle5 = (Button) this.findViewById(R.id.circle5);
		
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtMinsSecs = (TextView) this.findViewById(R.id.txtMinsSecs);
		txtSelectTime = (TextView) this.findViewById(R.id.txtSelectTime);
		mSlideSwitchView = (SlideSwitchView) this.findViewById(R.id.mSlideSwitchView);
		txtWorkType = (TextView) this.findViewById(R.id.txtWorkType);
		rgWorkType = (RadioGroup) this.findViewById(R.id.workType);
		
		// Runs before addListener attaches the change listener, so this toggle starts no
		// countdown.
		mSlideSwitchView.toggle();
		
		// Must follow the view lookups, because loadProperties calls updateBgResource, which uses
		// main. Must also precede init, which reads timeType and alertType loaded here.
		this.loadProperties(CommonUtil.getYear());
		
		this.loadSkins();
		
		this.init();
		
		this.addListener();
		
		// Builds the sound pool two seconds after creation. soundReady stays false until the
		// sample finishes loading.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playSoundPool = new PlaySoundPool(MainActivity.this);
				playSoundPool.loadSfx(R.raw.tip, Constant.SOUND_ID);
				playSoundPool.getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundReady = true;
					}
				});
			}
		}, 2000);
		
		
	}
	
	private void showSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Background choice from 0 to 3; updateBgResource persists every change.
	 */
	int bgIndex=0;
	/**
	 * Reads the settings and the five minute tallies for the given year. For example, tallies of
	 * 30, 15, 0, 0 and 45 give a totalMinutes of 90. It then applies the saved background with
	 * blur.
	 */
	private void loadProperties(String year){
		timeType = PropertiesUtil.getTimeType();
		alertType = PropertiesUtil.getAlertType();
		bgIndex = PropertiesUtil.getBgIndex();
		workMins = PropertiesUtil.getWorkMins(year);
		readingMins = PropertiesUtil.getReadingMins(year);
		writingMins = PropertiesUtil.getWritingMins(year);
		restingMins = PropertiesUtil.getRestingMins(year);
		studyingMins = PropertiesUtil.getStudyingMins(year);
		skinName = PropertiesUtil.getSkinName();
		totalMinutes = workMins + readingMins + writingMins + restingMins +studyingMins;
		
		updateBgResource(bgIndex, true);
	}
	
	/**
	 * Drawables taken from the skin package, keyed by resource name.
	 */
	private Map stylesMap = new HashMap();
	/**
	 * skinName is set to "wood" just before the test, so the branch always runs. If the skin
	 * package is not installed, NameNotFoundException is caught and logged, and stylesMap stays
	 * empty.
	 */
	private void loadSkins(){
		try {
			skinName = "wood";
			if(skinName.equals("wood")){
				Context myContext = createPackageContext("com.briteren.skins.wood", 
						Context.CONTEXT_IGNORE_SECURITY);
				Resources myResources = myContext.getResources();
				stylesMap.put("main_bg", myResources.getDrawable(R.drawable.main_bg));
				stylesMap.put("alert_type_both", myResources.getDrawable(R.drawable.alert_type_both));
				stylesMap.put("alert_type_ring", myResources.getDrawable(R.drawable.alert_type_ring));
				stylesMap.put("alert_type_vibrate", myResources.getDrawable(R.drawable.alert_type_vibrate));
				stylesMap.put("background_with_shadow", myResources.getDrawable(R.drawable.background_with_shadow));
				stylesMap.put("btn_cancel_selector", myResources.getDrawable(R.drawable.btn_cancel_selector));
				stylesMap.put("btn_ok_selector", myResources.getDrawable(R.drawable.btn_ok_selector));
				stylesMap.put("dialog_bottom_bg", myResources.getDrawable(R.drawable.dialog_bottom_bg));
				stylesMap.put("round_button", myResources.getDrawable(R.drawable.round_button));
				stylesMap.put("round_button_frame", myResources.getDrawable(R.drawable.round_button_frame));
				stylesMap.put("round_corner_bg", myResources.getDrawable(R.drawable.round_corner_bg));
				stylesMap.put("round_corners", myResources.getDrawable(R.drawable.round_corners));
				stylesMap.put("round_green_bg", myResources.getDrawable(R.drawable.round_green_bg));
				stylesMap.put("round_green_selected", myResources.getDrawable(R.drawable.round_green_selected));
				stylesMap.put("tab_selector_checked_bg", myResources.getDrawable(R.drawable.tab_selector_checked_bg));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void addListener(){
		// Shows the sharp background while a finger is down and the blurred one on release.
		// Returning true consumes the gesture, which is what lets the ACTION_UP event arrive.
		main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateBgResource(bgIndex, false);
					break;
				case MotionEvent.ACTION_UP:
					updateBgResource(bgIndex, true);
					break;
				}
				return true;
			}
		});
		txtMinsSecs.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnAlertType.setOnClickListener(this);
		// Turning the switch on starts a fresh countdown. Turning it off resets the countdown and
		// removes the notification.
		mSlideSwitchView.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				working = isChecked;
				if(isChecked){
					startDoing();
				}else{
					stopCountDown();
					clearNotification();
				}
			}
		});
		
		// Each work-type choice sets workType, swaps the switch icon, flashes a circle and
		// restarts the countdown. The index maps circles out of order: 0 to circle1, 1 to circle3,
		// 2 to circle4, 3 to circle5 and 4 to circle2.
		rgWorkType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String iconName = "";
				int index = -1;
			     switch (checkedId) {
	                case R.id.rbWorking:
	                    iconName = getString(R.string.res_working);
	                    workType = Constant.WT_WORKING;
	                    index = 0;
	                    break;
	                case R.id.rbStudying:
	                    iconName = getString(R.string.res_studying);
	                    workType = Constant.WT_STUDYING;
	                    index = 4;
	                    break;
	                case R.id.rbReading:
	                    iconName = getString(R.string.res_reading);
	                    workType = Constant.WT_READING;
	                    index = 1;
	                    break;
	                case R.id.rbWriting:
	                    iconName = getString(R.string.res_writing);
	                    workType = Constant.WT_WRITING;
	                    index = 2;
	                    break;
	                case R.id.rbResting:
	                    iconName = getString(R.string.res_resting);
	                    workType = Constant.WT_RESTING;
	                    index = 3;
	                    break;
	            }
			     // The drawable name comes from a string resource and is resolved to an id at
			     // runtime; the drawable is then used as the switch's bitmap.
			     int id = getResources().getIdentifier(getPackageName() + ":drawable/" + iconName, null, null);
			     Drawable icon = getResources().getDrawable(id);
			     mSlideSwitchView.setSwitchBottom(((BitmapDrawable) icon).getBitmap());
				 mSlideSwitchView.setChecked(true);
				 zoomAndFade(index);
				 // startDoing first stops any running countdown, so changing type mid-session
				 // restarts from the full length.
				 startDoing();
			}
		});
		
	}
	
	/**
	 * Calls stopCountDown first, which cancels any old timer and resets seconds to maxSeconds, so
	 * every start counts down from the full length. The first tick comes one Constant.SECOND after
	 * scheduling, then one comes every Constant.SECOND.
	 */
	private void startDoing(){
		stopCountDown();
		txtMinsSecs.setTextColor(getResources().getColor(R.color.lightColor));
		working = true;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread, so the decrement and every view change
				// are posted to the UI thread.
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
							seconds--;
							txtMinsSecs.setText(CommonUtil.formatMinSecs(seconds));
							// Reposts the notification each tick so it shows the remaining time.
							addNotification();
							if (seconds <= 0) {
								working = false;
								switch (workType) {
								case Constant.WT_WORKING:
									// Adds timeType, the chosen length in minutes; for example, a
									// 25-minute session adds 25 to the tally before saving it.
									workMins += timeType;
									PropertiesUtil.updateMinutes("workMins", workMins);
									break;
								case Constant.WT_READING:
									readingMins += timeType;
									PropertiesUtil.updateMinutes("readingMins", readingMins);
									break;
								case Constant.WT_WRITING:
									writingMins += timeType;
									PropertiesUtil.updateMinutes("writingMins", writingMins);
									break;
								case Constant.WT_RESTING:
									restingMins += timeType;
									PropertiesUtil.updateMinutes("restingMins", restingMins);
									break;
								case Constant.WT_STUDYING:
									studyingMins += timeType;
									PropertiesUtil.updateMinutes("studyingMins", studyingMins);
									break;
								}
								if(!CommonUtil.isAppOnForeground(MainActivity.this)){
									moveTask2Front();
								}
								// Must come before addToDoList: stopCountDown stamps endTime and
								// sEndTime, which the record and the message use.
								stopCountDown();
								clearNotification();
								vibrateAndRing();
								PropertiesUtil.addToDoList(startTime, endTime, timeType,workType);
								
								// Adds maxSeconds/60, which equals timeType when the length was
								// set by a picker or by init.
								totalMinutes += maxSeconds/60;
								updateTotalText();
								Log.d(TAG, "worked total : " + totalMinutes + " minutes");
								String message = getString(R.string.congratulation);
								message += getString(R.string.start_time) + sStartTime;
								message += getString(R.string.completed_time) + sEndTime;
								alert(getString(R.string.title_alert),
										message);
							}
					
					}
				});
			}
		};
		timer.schedule(task, Constant.SECOND, Constant.SECOND);
		txtSelectTime.setVisibility(View.GONE);
		mSlideSwitchView.setChecked(true);
		// The start stamps are taken after scheduling and are overwritten by every restart.
		startTime = CommonUtil.now();
		sStartTime = CommonUtil.now("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Cancels the task and the timer and nulls both, so a later start or onDestroy sees no stale
	 * timer. It then restores the full-length display, shows the select hint, unchecks the switch
	 * and stamps the end time. startDoing also calls it, so the end stamps change at each start
	 * too.
	 */
	private void stopCountDown(){
		txtMinsSecs.setTextColor(getResources().getColor(R.color.darkColor));
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		seconds = maxSeconds;
		updateMinSecs(maxSeconds);
		txtSelectTime.setVisibility(View.VISIBLE);
		mSlideSwitchView.setChecked(false);
		endTime = CommonUtil.now();
		sEndTime = CommonUtil.now("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Derives the countdown length from the loaded timeType; for example, 25 gives a maxSeconds of
	 * 1500. It sets the alert button's image from alertType, with any value other than both or
	 * ring shown as vibrate, and writes alertType back.
	 */
	private void init(){
		int id;
		maxMinutes = timeType;
		maxSeconds = maxMinutes*60;
		seconds = maxSeconds;
		updateTotalText();
		updateMinSecs(seconds);
		
		if(alertType.equals(Constant.AT_BOTH)){
			btnAlertType.setBackgroundResource(R.drawable.alert_type_both);
		}else if(alertType.equals(Constant.AT_RING)){
			btnAlertType.setBackgroundResource(R.drawable.alert_type_ring);
		}else{
			btnAlertType.setBackgroundResource(R.drawable.alert_type_vibrate);
		}
		// The switch icon starts as the working icon, matching the default workType.
		String iconName = getString(R.string.res_working);
	    id = getResources().getIdentifier(getPackageName() + ":drawable/" + iconName, null, null);
	    Drawable icon = getResources().getDrawable(id);
	    mSlideSwitchView.setSwitchBottom(((BitmapDrawable) icon).getBitmap());
	    
	    PropertiesUtil.updateAlertType(alertType);
	}
	
	/**
	 * move task to front
	 */
	public void moveTask2Front() {
		// Brings the existing activity forward from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP reuses the top instance instead of stacking a new
		// one.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getApplication().startActivity(intent);
	}
	
	/**
	 * txtWorkType shows whole minutes; for example, 1500 seconds shows "25". The title uses its
	 * own wording only when the length equals MINS_25.
	 */
	private void updateMinSecs(int seconds) {
		txtMinsSecs.setText(CommonUtil.formatMinSecs(seconds));
		txtWorkType.setText(seconds /60 + "");
		if(maxSeconds/60 == Constant.MINS_25)
			txtTitle.setText(getString(R.string.tomato_way));
		else
			txtTitle.setText(maxSeconds / 60 + " " + getString(R.string.work_way));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * The pattern alternates off and on times in milliseconds: wait 100 ms, then vibrate 600 ms,
	 * five times, with -1 meaning no repeat. Sound is passed pattern.length/2, which is 5, as its
	 * second argument.
	 */
	private void vibrateAndRing() {
		CommonUtil.wakeUpAndUnlock(this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 600, 100, 600, 100, 600, 100, 600, 100, 600 };
		
		if(alertType.equals(Constant.AT_BOTH)){
			vibrator.vibrate(pattern, -1);
			if(soundReady)
				playSoundPool.play(Constant.SOUND_ID, pattern.length/2);
		}else if(alertType.equals(Constant.AT_RING)){
			if(soundReady)
				playSoundPool.play(Constant.SOUND_ID, pattern.length/2);
		}else{
			vibrator.vibrate(pattern, -1);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a running alert vibration when the activity leaves the screen.
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels only the countdown timer and its notification; the sound pool is released next.
		super.onDestroy();
		// A session's timer and the sound pool would outlive this activity.
		if (timer != null) {
			timer.cancel();
			clearNotification();
		}
		if (playSoundPool != null) {
			playSoundPool.getSoundPool().release();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home send the task to the background instead of finishing the activity, so a
        // running countdown keeps ticking. Its notification is kept while working and removed
        // otherwise.
        boolean isIntercept = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            	// 转为后台运行
                moveTaskToBack(true);
                if(working){
    				addNotification();            	
                }else{
                	clearNotification();
                }
                break;
            default:
                isIntercept = false;
                break;
        }
        if (!isIntercept) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
	
	/**
	 * A four-item AlertDialog length picker. Lengths without a matching case preselect the first
	 * item. Choosing an item persists the new length, resets seconds and maxSeconds, and animates
	 * the display from the old length to the new one.
	 */
	private void showMinutes(){
		final String TITLE = getResources().getString(R.string.select_minutes);
		String MINS_15 = getResources().getString(R.string.mins_15);
		String MINS_25 = getResources().getString(R.string.mins_25);
		String MINS_45 = getResources().getString(R.string.mins_45);
		String MINS_60 = getResources().getString(R.string.mins_60);
		String MINS_1 = getResources().getString(R.string.mins_1);
		String CANCEL = getResources().getString(R.string.cancel);
		int index = 0;
		switch (timeType) {
		case Constant.MINS_15:
			index = 0;
			break;
		case Constant.MINS_25:
			index = 1;
			break;
		case Constant.MINS_45:
			index = 2;
			break;
		case Constant.MINS_60:
			index = 3;
			break;
		}
		new AlertDialog.Builder(this)
				.setTitle(TITLE)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { MINS_15, MINS_25, MINS_45, MINS_60 }, index,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								int oldTimeType = timeType;
								switch (which) {
								case 0:
									timeType = Constant.MINS_15;
									seconds = timeType * 60;
									break;
								case 1:
									timeType = Constant.MINS_25;
									seconds = timeType * 60;
									break;
								case 2:
									timeType = Constant.MINS_45;
									seconds = timeType * 60;
									break;
								case 3:
									timeType = Constant.MINS_60;
									seconds = timeType * 60;
									break;
								case 4:
									timeType = 1;
									seconds = timeType * 60;
									break;
								}
								PropertiesUtil.updateTimeType(timeType);
								maxSeconds = seconds;
								updateMinSecs(maxSeconds);
								autoChange(oldTimeType, timeType);
								dialog.dismiss();
							}
						}).setNegativeButton(CANCEL, null).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtMinsSecs:
			// The length can be changed only while no countdown runs.
			if(!working){
				showSelect();
			}	
			break;
		case R.id.btnInfo:
			// Builds the statistics text from string pieces, then fills placeholders [0] to [6]
			// with the year and the tallies. For example, totalMinutes 40 replaces [1] with "40".
			StringBuilder msg1 = new StringBuilder(
					getString(R.string.msg01)
					);
			if(totalMinutes == 0)
				msg1.append(getString(R.string.msg02));
			else
				msg1.append(getString(R.string.msg03));
			int size = 0;
			if(workMins > 0){
				size++;
				msg1.append(getString(R.string.msg04));
			}
			if(studyingMins > 0){
				size++;
				msg1.append(getString(R.string.msg05));
			}
			if(readingMins > 0){
				size++;
				msg1.append(getString(R.string.msg06));
			}
			if(writingMins > 0){
				size ++;
				msg1.append(getString(R.string.msg07));
			}
			// The resting piece uses the "and" wording when at least one of the other four tallies
			// is nonzero, and the "only" wording when none is.
			if(restingMins > 0){
				if(size>0)
					msg1.append(getString(R.string.msg08));//and
				else
					msg1.append(getString(R.string.msg09));//only
			}
			
			if(totalMinutes == 0)
				msg1.append(getString(R.string.msg10));
			else
				msg1.append(getString(R.string.msg11));
			
			String result = msg1.toString();
			
			result = result.replace("[0]", CommonUtil.formatDateTime(new Date(), "yyyy"));
			result = result.replace("[1]", totalMinutes + "");
			
			result = result.replace("[2]", workMins + "");
			result = result.replace("[3]", studyingMins + "");
			result = result.replace("[4]", readingMins + "");
			result = result.replace("[5]", writingMins + "");
			result = result.replace("[6]", restingMins + "");
			showInfo(result);
			break;
		case R.id.btnAlertType:
			String tip = "";
			// Each tap cycles the alert type from both to ring, ring to vibrate, and vibrate back
			// to both. Each change is persisted and confirmed with a toast.
			if(alertType.equals(Constant.AT_BOTH)){
				btnAlertType.setBackgroundResource(R.drawable.alert_type_ring);
				alertType = Constant.AT_RING;
				tip = getString(R.string.ring);
			}else if(alertType.equals(Constant.AT_RING)){
				btnAlertType.setBackgroundResource(R.drawable.alert_type_vibrate);
				alertType = Constant.AT_VIBRATE;
				tip = getString(R.string.vibrate);
			}else{
				btnAlertType.setBackgroundResource(R.drawable.alert_type_both);
				alertType = Constant.AT_BOTH;
				tip = getString(R.string.vibrate_ring);
			}
			PropertiesUtil.updateAlertType(alertType);
			Toast.makeText(MainActivity.this,
					tip, Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	/**
	 * Removes every entry in the activity's preferences file and commits synchronously.
	 */
	private void clearData(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	private void updateTotalText(){
		if(totalMinutes == 0)
			btnInfo.setText(getString(R.string.not_start));
		else
			btnInfo.setText(totalMinutes + " " + getString(R.string.minutes));
	}

	/**
	 * Both buttons only dismiss the dialog.
	 */
	private void alert(String title,String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * The custom-dialog length picker, preselected the same way as showMinutes. On OK it reads the
	 * checked radio button, persists the length, resets seconds and maxSeconds, and starts the
	 * autoChange animation.
	 */
	private void showSelect(){
		int index = 0;
		switch (timeType) {
		case Constant.MINS_15:
			index = 0;
			break;
		case Constant.MINS_25:
			index = 1;
			break;
		case Constant.MINS_45:
			index = 2;
			break;
		case Constant.MINS_60:
			index = 3;
			break;
		}
		final SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setTitle(getString(R.string.select_minutes))
		.setSelectedIndex(index)
		.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int oldTimeType = timeType;
				RadioGroup rgMinutes = builder.getRgMinutes();
				switch (rgMinutes.getCheckedRadioButtonId()) {
				case R.id.rbMin15:
					timeType = Constant.MINS_15;
					seconds = timeType * 60;
					break;
				case R.id.rbMin25:
					timeType = Constant.MINS_25;
					seconds = timeType * 60;
					break;
				case R.id.rbMin45:
					timeType = Constant.MINS_45;
					seconds = timeType * 60;
					break;
				case R.id.rbMin60:
					timeType = Constant.MINS_60;
					seconds = timeType * 60;
					break;
				}
				PropertiesUtil.updateTimeType(timeType);
				maxSeconds = seconds;
				updateMinSecs(maxSeconds);
				autoChange(oldTimeType, timeType);
				dialog.dismiss();
			}
		});
		// 点击取消按钮取消对话框
		builder.setNegativeButton(getString(R.string.cancel), 
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void showInfo(String statisticsString){
		new InfoDialog(this).show(btnInfo, statisticsString);
	}
	
	/**
	 * Reposting under the fixed ID replaces the earlier notification. FLAG_UPDATE_CURRENT
	 * refreshes the existing pending intent, which reopens this activity with its launch intent.
	 * FLAG_INSISTENT repeats the notification's sound until it is cancelled.
	 */
	public void addNotification() {
		// create the notification
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) this.getSystemService(ns);

		int icon = R.drawable.icon32;
		CharSequence tickerText = this.getString(R.string.focus_power);
		long when = System.currentTimeMillis();
		PendingIntent pi = PendingIntent.getActivity(this, 0, this.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText)
				.setWhen(when).setContentTitle(this.getString(R.string.focus_power))
				.setContentText(CommonUtil.formatMinSecs(seconds)).setContentIntent(pi).build();
		notification.flags |= Notification.FLAG_INSISTENT;
		nm.notify(ID, notification);
	}
	
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(ID);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The accelerometer is registered only between onResume and onPause, so shakes change the
		// background only while the screen is in front.
		sensorManager.unregisterListener(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Over one Constant.SECOND, the chosen circle doubles in size about its centre while fading
	 * from opaque to clear. The circle is made visible when the animation starts and hidden when
	 * it ends.
	 */
	private void zoomAndFade(final int index){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		Animation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet s=new AnimationSet(true);
		s.addAnimation(scaleAnimation);
		s.addAnimation(alphaAnimation);
		
		s.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				switch (index) {
				case 0:
					circle1.setVisibility(View.VISIBLE);
					break;
				case 1:
					circle3.setVisibility(View.VISIBLE);
					break;
				case 2:
					circle4.setVisibility(View.VISIBLE);
					break;
				case 3:
					circle5.setVisibility(View.VISIBLE);
					break;
				case 4:
					circle2.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				switch (index) {
				case 0:
					circle1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					circle3.setVisibility(View.INVISIBLE);
					break;
				case 2:
					circle4.setVisibility(View.INVISIBLE);
					break;
				case 3:
					circle5.setVisibility(View.INVISIBLE);
					break;
				case 4:
					circle2.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		s.setDuration(Constant.SECOND);
		switch (index) {
		case 0:
			circle1.startAnimation(s);
			break;
		case 1:
			circle3.startAnimation(s);
			break;
		case 2:
			circle4.startAnimation(s);
			break;
		case 3:
			circle5.startAnimation(s);
			break;
		case 4:
			circle2.startAnimation(s);
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Time of the last accepted shake, in milliseconds; it spaces out background changes.
	 */
	long lastShake = 0;
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if(sensorType == Sensor.TYPE_ACCELEROMETER){
			// 17 m/s² on any axis is roughly 1.7 times gravity, so only a firm shake changes the
			// background. Each shake moves the index 0 to 1 to 2 to 3 and back to 0, and any other
			// index is left as it is. The readings of one shake, within a second, count once.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)
					&& System.currentTimeMillis() - lastShake > Constant.SECOND) {
				lastShake = System.currentTimeMillis();
				switch (bgIndex) {
				case 0:
					bgIndex = 1;
					break;
				case 1:
					bgIndex = 2;
					break;
				case 2:
					bgIndex = 3;
					break;
				case 3:
					bgIndex = 0;
					break;
				}
				updateBgResource(bgIndex, true);
			}
		}
	}
	
	/**
	 * An index outside 0 to 3 leaves the background as it is, but that index is still stored and
	 * persisted. With blur, the current background is replaced by a blurred copy, so the sharp
	 * resource is set again before each blur.
	 */
	public void updateBgResource(int bgIndex, boolean blur) {
		switch (bgIndex) {
		case 0:
			main.setBackgroundResource(R.drawable.main_bg);
			break;
		case 1:
			main.setBackgroundResource(R.drawable.bg_wood);
			break;
		case 2:
			main.setBackgroundResource(R.drawable.bg_grass);
			break;
		case 3:
			main.setBackgroundResource(R.drawable.bg_flower);
			break;
		}
		this.bgIndex = bgIndex;
		if(blur){
			Drawable drawable = CommonUtil.res2BlurDrawable(this, main.getBackground());
			main.setBackground(drawable);
		}
		PropertiesUtil.updateBgIndex(this.bgIndex);
	}
	
	/**
	 * Minute values that autoChange steps between; the handler shows start.
	 */
	int start,end;
	boolean autoFinished = false;
	/**
	 * Steps start one minute at a time toward end, posting a redraw at each step, and stops when
	 * they meet. For example, going from 15 to 25 counts up from 16 to 25 on a 60 - 10 = 50 ms
	 * period after a 100 ms delay. Equal values schedule nothing.
	 */
	private void autoChange(int startMins,int endMins){
		autoFinished = false;
		this.start = startMins;
		this.end = endMins;
		if(this.start != this.end){
			// True when moving to a shorter length, so start counts down.
			final boolean countingDown = this.start > this.end;
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// Ticks already queued on the UI thread before the cancel do nothing
							// once the target is reached.
							if(!autoFinished){
								if(countingDown){
									start --;
								}else{
									start ++;
								}
								if(start == MainActivity.this.end){
									timer.cancel();
									timer = null;
									task.cancel();
									task = null;
									start = MainActivity.this.end;
									handler.sendEmptyMessage(UPDATE_MINS_SECS);
									autoFinished = true;
								}else{
									handler.sendEmptyMessage(UPDATE_MINS_SECS);
								}
							}
						}
					});
				}
			};
			// A wider gap gives a shorter period, so bigger jumps run faster; going from 15 to 60
			// ticks every 15 ms.
			timer.schedule(task, 100, 60-Math.abs(start-end));
		}
	}
}
