/*
 * Static helpers that group music by day and turn month numbers into English abbreviations; the
 * class cannot be instantiated.
 */
package com.brivetia.fm.tools;

import com.brivetia.fm.model.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArithmeticTool {

	private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	private ArithmeticTool() {
		throw new AssertionError("ArithmeticTool not instance");
	}

	/**
	 * 按天分组：key 为 createTime（毫秒值）所在的日期 yyyy-MM-dd，同一天的音频按原顺序追加到该天的列表。
	 */
	public static void sortMusicByTime(Map<String, List<Music>> map, List<Music> musics) {
		for (Music m : musics) {
			// createTime must be numeric millisecond text. A null or non-numeric value makes
			// Long.parseLong throw, leaving the map partly filled.
			String day = TimeTool.formatYear_Month_Day(Long.parseLong(m.getCreateTime()));
			List<Music> list = map.get(day);
			if (list == null) {
				list = new ArrayList<Music>();
				map.put(day, list);
			}
			list.add(m);
		}
	}

	/**
	 * 月份数字（如 "03"）转为英文月份缩写（"Mar"）；不是 1 到 12 时抛出异常。
	 */
	public static String numberToEnglish(String month) {
		// For example, " 12 " trims to 12, which gives index 11, "Dec".
		return MONTHS[Integer.parseInt(month.trim()) - 1];
	}
}
