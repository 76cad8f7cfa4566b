/*
 * Keeps app settings and per-year minute totals as key/value pairs in one properties file in a
 * folder on external storage. There is no cache: get reads the file fresh on each call, and put
 * reads it, sets one key and writes the whole set back. The typed getters and update methods build
 * key names and convert between int and String around those two calls.
 */
package com.briteren.work15.utils;

import android.os.Environment;

import com.briteren.work15.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public class PropertiesUtil {
	
	private static final String APP_DATA_PATH = "com.yotoo.focus15";   
	private static final String PROP_FILE = "focus15.properties";   
	
	public static String getSDCardPath(){  
        return Environment.getExternalStorageDirectory() + File.separator;    
    }   
	
	/**
	 * Creates the data folder when it is absent and returns its path without a trailing separator,
	 * so callers add File.separator before the file name.
	 */
	public static String getAppPath(){
    	String appPath = getSDCardPath();
    	appPath += APP_DATA_PATH;
    	File appDir = new File(appPath);
	    if (!appDir.exists()) {
	        appDir.mkdirs();
	    }
    	
    	return appPath;
    }
    
    /**
     * A missing or unreadable file gives defaultValue, and so does a file that lacks the key.
     */
    public static String get(String attributeName,String defaultValue){
    	String resourcePath = getAppPath() + File.separator + PROP_FILE;
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(resourcePath);
            props.load(in);
            in.close();
        } catch (IOException e) {
        	return defaultValue;
        }
     
        
        defaultValue = props.getProperty(attributeName,defaultValue);
        return defaultValue;
    }
 
    public static void put(String key, String value){
    	// Backslashes in every stored value become forward slashes, so C:\x is saved as C:/x.
    	value = value.replace('\\', '/');
    	String resourcePath = getAppPath() + File.separator + PROP_FILE;
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(resourcePath);
            props.load(in);
            in.close();
        } catch (IOException e) {
             // a missing or unreadable file starts from empty properties
        }
         
        // Other keys survive because the file was loaded first; a failed write is thrown as a
        // RuntimeException wrapping the cause.
        props.setProperty(key, value);
 
        try {
                  FileOutputStream fos = new FileOutputStream(resourcePath);
                  props.store(fos, null);
                  fos.close();
             } catch (Exception e) {
                  throw new RuntimeException(e);
             }
    }
    
    public static boolean existsProperties(){
    	String propertyPath = getAppPath() + File.separator + PROP_FILE;
    	File file = new File(propertyPath);
    	
    	return file.exists() && file.isFile();
    }
    
    /**
     * Does the same lookup as the two-argument get, but on any file path rather than the app's own
     * file.
     */
    public static String get(String filePath,String attributeName,String defaultValue){
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(filePath);
            props.load(in);
            in.close();
        } catch (IOException e) {
        	return defaultValue;
        }
     
        
        defaultValue = props.getProperty(attributeName,defaultValue);
        return defaultValue;
    }
    
    /**
     * Prefixes the key with CommonUtil.getYear() and an underscore, so updateMinutes("workMins",
     * 30) stores 30 under the key that getWorkMins reads when it is passed that same year string.
     */
    public static void updateMinutes(String key, int minutes){
    	PropertiesUtil.put(CommonUtil.getYear() + "_" + key, minutes + "");
    }
    
    /**
     * An absent key gives 0; a stored value that is not a whole number makes parseInt throw
     * NumberFormatException.
     */
    public static int getWorkMins(String year){
    	return Integer.parseInt(PropertiesUtil.get(year + "_" + "workMins", "0"));
    }
    
    public static int getReadingMins(String year){
    	return Integer.parseInt(PropertiesUtil.get(year + "_" + "readingMins", "0"));
    }
    
    public static int getWritingMins(String year){
    	return Integer.parseInt(PropertiesUtil.get(year + "_" + "writingMins", "0"));
    }
    
    public static int getRestingMins(String year){
    	return Integer.parseInt(PropertiesUtil.get(year + "_" + "restingMins", "0"));
    }
    
    public static int getStudyingMins(String year){
    	return Integer.parseInt(PropertiesUtil.get(year + "_" + "studyingMins", "0"));
    }
    
    public static int getTimeType(){
    	return Integer.parseInt(PropertiesUtil.get("timeType", "15"));
    }
    
    public static String getAlertType(){
    	return PropertiesUtil.get("alertType", Constant.AT_BOTH);
    }
    
    public static String getSkinName(){
    	return PropertiesUtil.get("skinName", "default");
    }
    
    public static int getBgIndex(){
    	return Integer.parseInt(PropertiesUtil.get(Constant.preBgIndex, "0"));
    }
    
    public static void updateBgIndex(int index){
    	PropertiesUtil.put(Constant.preBgIndex, index + "");
    }
    
    public static void updateAlertType(String alertType){
    	PropertiesUtil.put("alertType", alertType);
    }
    
    public static void updateTimeType(int timeType){
    	PropertiesUtil.put("timeType", timeType + "");
    }
    
    public static void addToDoList(String startTime, String endTime, int timeType, int workType){
    	String workTypeValue = startTime + "|" + endTime + "|" + timeType + "|" + workType;
    	PropertiesUtil.put("todo_" + CommonUtil.formatDateTime(new Date(), "yyyyMMddHHmmss"), workTypeValue);
    }
}
