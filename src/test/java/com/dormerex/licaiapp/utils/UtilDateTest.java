/*
 * Checks that UtilDate.getComputeDateAndTime turns a "yyyy-MM-dd HH:mm:ss" timestamp into a
 * relative age label, from seconds through weeks, months and years, using timestamps set a given
 * number of milliseconds before now.
 */
package com.dormerex.licaiapp.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class UtilDateTest {

	/**
	 * The pattern drops milliseconds, so the age UtilDate sees can be up to a second more than
	 * millis, plus however long the call takes.
	 */
	private static String ago(long millis) {
		return UtilDate.getComputeDateAndTime(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis)));
	}

	@Test
	public void describesEachRangeOfAge() {
		assertEquals("1秒前", ago(0));
		assertEquals("5分钟前", ago(5 * 60000L + 2000));
		assertEquals("3小时前", ago(3 * 3600000L + 2000));
		assertEquals("1天前", ago(30 * 3600000L));
		assertEquals("3天前", ago(3 * 86400000L + 2000));
		assertEquals("2周前", ago(15 * 86400000L));
		assertEquals("2月前", ago(61 * 86400000L));
		assertEquals("1年前", ago(400 * 86400000L));
	}
}
