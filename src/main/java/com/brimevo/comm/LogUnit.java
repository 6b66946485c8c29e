/*
 * Wraps android.util.Log so that an exception from a logging call is swallowed, and adds helpers
 * that append the time or write lines to Log.txt under KtvConfig.sdcard_res_path.
 */
package com.brimevo.comm;

import android.util.Log;

import com.brimevo.core.KtvConfig;

public class LogUnit {
	/**
	 * When true, printLog and printLogToFile add the current time to the message.
	 */
	private static boolean logTime=true;
	public static void i(String tag, String msg) {
		try {
			Log.i(tag, msg);
		} catch (Exception e) {

		}
	}
	
	public static void i(String tag, String msg, Exception e) {
		try {
			Log.i(tag, msg, e);
		} catch (Exception ex) {

		}
	}	
	
	public static void w(String tag, String msg) {
		try {
			Log.w(tag, msg);
		} catch (Exception e) {

		}
	}
	
	public static void e(String tag, String msg) {
		try {
			Log.e(tag, msg);
		} catch (Exception e) {

		}
	}	
	/**
	 * Logs the exception message when there is one, otherwise falls back to printStackTrace.
	 */
	public static void e(String tag, Exception e) {
		try {
			String smsg=null;
			if(e!=null)
				smsg=e.getMessage();
			
			if(smsg!=null)
				Log.e(tag, smsg);
			else
				printStackTrace(e);
		} catch (Exception ex) {

		}
	}	
	
	public static void printLog(String s)
	{
		if(logTime)
			s+="  ;time="+System.currentTimeMillis();
		
		 Log.i("BdSpeech",s);
	}
	
	public static void v(String tag, String msg) {
		Log.v("BdSpeech",tag+":"+ msg);
	}
	private static long lastPrintTime;
	/**
	 * Prints at most one trace per second: a trace within 1000 ms of the last printed one, by
	 * TimeHelper.getSysTime, is dropped.
	 */
	public static void printStackTrace(Exception e) {
		try {			
			long systime = TimeHelper.getSysTime();
			if (systime - lastPrintTime > 1000) {
				Log.e("LOG", Log.getStackTraceString(e));
				lastPrintTime = systime;
			}
		} 
		catch (Exception ex) {
			
		}		
	}
	public static void printLogToFile(String s)
	{
		try{
			if(logTime)
				s+="\r\ntime="+TimeHelper.getFormat("yyyy-MM-dd HH:mm:ss", null);
			
			FileHelper.appendFile(KtvConfig.sdcard_res_path+"Log.txt", s+"\r\n");
		}
		catch(Exception e){}
	}
}
