/*
 * Turns a timestamp into a short Chinese "time ago" label and also formats the current time.
 * getComputeDateAndTime parses a yyyy-MM-dd HH:mm:ss string and passes the Date to format. format
 * measures the gap to now in milliseconds and picks the first bucket it fits: seconds, minutes,
 * hours, a fixed one-day label, days, weeks, months, then years. Each count comes from chained
 * integer divisions in the to* helpers, and a count of zero or less is raised to 1.
 */
package com.dormerex.licaiapp.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint("all")
public class UtilDate {
	/** 分钟 */
	private static final long ONE_MINUTE = 60000L;
	/** 小时 */
	private static final long ONE_HOUR = 3600000L;
	/** 天 */
	private static final long ONE_DAY = 86400000L;
	/** 周 */
	private static final long ONE_WEEK = 604800000L;
	/**
	 * These suffixes are appended directly to the computed count, for example 5 + "分钟前".
	 */
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_WEEK_AGO = "周前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";

	/**
	 *
	 * 计算距今的时间描述
	 * @param datetime 时间字符串
	 * @return  已经格式化后的字符串
	 */
	public static String getComputeDateAndTime(String datetime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date sendDate = null;
		try {
			// Parsing uses the default locale and time zone; on failure the input string is
			// returned unchanged.
			sendDate = simpleDateFormat.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			return datetime;
		}
		return format(sendDate);
	}

	public static String format(Date date) {
		// A date in the future gives a negative delta, which falls into the first branch and is
		// shown as 1秒前 because of the floor to 1.
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }else if (delta < ONE_HOUR) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < ONE_DAY) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        // Any gap from 24 to just under 48 hours gets the fixed label; for example, 30 hours gives
        // 1天前.
        if (delta < 48 * ONE_HOUR) {
            return "1天前";
        } else if (delta < ONE_WEEK) {
            // For example, 3.5 days is 302,400,000 ms, which becomes 302,400 s, 5,040 min and 84
            // h; dividing 84 by 24 gives 3, so the label is 3天前.
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }else if (delta < 4 * ONE_WEEK) {
            long weeks = toWeeks(delta);
            return (weeks <= 0 ? 1 : weeks) + ONE_WEEK_AGO;
        }else if (delta < 12 * 4 * ONE_WEEK) {
            // A month here is 30 days from toDays, and this bucket runs up to 48 weeks (336 days);
            // for example, 100 days gives 3月前.
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            long years = toYears(delta);
            // Years are days/30/12. For example, 337 days gives 11 months and 0 years, which the
            // floor raises to 1年前, and 400 days gives 13 months, which is 1年前.
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
	}

    /**
     * 传入毫秒转换成秒
     * @param date 毫秒
     * @return 秒
     */
    private static long toSeconds(long date) {
        // Integer division truncates, so 59,999 ms counts as 59 seconds.
        return date / 1000L;
    }

    /**
     * 传入毫秒转换成分钟
     * @param date 毫秒
     * @return 分钟
     */
    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    /**
     * 传入毫秒转换成小时
     * @param date 毫秒
     * @return 小时
     */
    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toWeeks(long date) {
        return toDays(date) / 7L;
    }

    private static long toMonths(long date) {
        // Months are fixed at 30 days, which makes toYears count 360-day years.
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }

    /**
     * 通用方式获得当前系统时间方法
     * @param format 格式
     * @return
     */
    public static String getCurrentTime(String format){

        Date currentDate = new Date();

        // Month and day names in the pattern follow the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

        return simpleDateFormat.format(currentDate);
    }

    public static String getCurrentTime(){
        // The default pattern stops at minutes, so seconds are dropped.
        return getCurrentTime("yyyy-MM-dd HH:mm");
    }
}
