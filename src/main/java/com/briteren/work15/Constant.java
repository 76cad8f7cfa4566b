/*
 * Shared constants: millisecond units, a sound id, string alert-type codes, numbered habit types,
 * preset minute choices and SharedPreferences key names.
 */
package com.briteren.work15;

/** <p>
 *  常量
 *  <br>
 *  </p>
 */
public class Constant {
	//1s=1000ms
	public final static int SECOND=1000;
	//1min=60s
	public final static int MINUTE=60*SECOND;
	
	public final static int SOUND_ID=1;
	
	//提醒方式
	public final static String AT_BOTH="1";
	/**
	 * Alert-type codes are strings "1" to "3" rather than ints, unlike the habit codes below.
	 */
	public final static String AT_RING="2";
	public final static String AT_VIBRATE="3";
	
	// 习惯名称
	public final static int WT_WORKING = 1; // 工作
	/**
	 * Habit codes run from 1 to 5, so none of them is zero.
	 */
	public final static int WT_READING = 2; // 阅读
	public final static int WT_WRITING = 3; // 写作
	public final static int WT_RESTING = 4; // 休息
	public final static int WT_STUDYING = 5; // 学习
	
	//选择时间
	public final static int MINS_15=15;
	/**
	 * These presets are in minutes; MINS_25*MINUTE gives 25*60000 = 1,500,000 ms.
	 */
	public final static int MINS_25=25;
	public final static int MINS_45=45;
	public final static int MINS_60=60;
	
	//SharedPreferences参数
	public final static String preTimeType="timeType";
	/**
	 * Key names under which values are read and written in SharedPreferences.
	 */
	public final static String preTodo="todo";
	public final static String preWorkMins="workMins";
	public final static String preReadingMins="readingMins";
	public final static String preWritingMins="writingMins";
	public final static String preStudyingMins="studyingMins";
	public final static String preRestingMins="restingMins";
	public final static String preTotalMinutes="totalMinutes";
	public final static String preAlertType="alertType";
	public final static String preSkinName="skinName";
	
	public final static String preBgIndex="0";

}
