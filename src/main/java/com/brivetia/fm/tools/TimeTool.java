/*
 * Date helpers built on the yyyy-MM-dd pattern. They format milliseconds, compare two date
 * strings, check a string against today and read the current time. Each call creates its own
 * SimpleDateFormat in the default time zone.
 */
package com.brivetia.fm.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeTool {

	/**
	 * 传入毫秒值，返回 yyyy-MM-dd 格式的时间
	 * @param milliseconds
	 * @return
	 */
	public static String formatYear_Month_Day(long milliseconds) {
		Date d = new Date(milliseconds);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(d);
	}

	/**
	 * 比较t1，t2
	 * @param t1
	 * @param t2
	 * @return
	 */
	public static int compare(String t1, String t2) {
		// Equal strings return 0 without parsing. Two different strings that parse to the same day
		// still return -1, and so does a parse failure.
		if (t1.equals(t2)) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long t1Long = format.parse(t1).getTime();
			long t2Long = format.parse(t2).getTime();
			if (t1Long > t2Long) {
				return 1;
			} else {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 时间字符串是否是今天
	 * @param yyMMdd
	 * @return
	 */
	public static boolean isToday(String yyMMdd){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String now=format.format(new Date());
		// This is a plain string comparison, so the input must match yyyy-MM-dd exactly, including
		// zero padding.
		if(yyMMdd.equals(now)){
			return true;
		}
		return false;
	}

	/**
	 * 得到当前时间的毫秒值
	 * @return
	 */
	public static long getMilliseconds(){
		return new Date().getTime();
	}

}
