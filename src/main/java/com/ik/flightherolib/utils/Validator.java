/*
 * Static helpers for a half-hour date comparison, regex checks on strings, a class-name equality
 * test, default values for null or empty arrays, collections and strings, and digit filtering.
 */
package com.ik.flightherolib.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

public class Validator {

    // dates closer than half an hour
    public static boolean isDateSimilar(Date d1, Date d2) {
        // The test is strict, so two dates exactly 30 minutes apart are not similar; a null date
        // throws.
        return Math.abs(d1.getTime() - d2.getTime()) < 1800000L;
    }

    public static final Pattern nonCyrillicPattern = Pattern.compile("[^а-я]+");
	public static boolean checkIsCode(final String code) {
        // True only when the whole string is one or more characters and none of them falls in the
        // lowercase range а–я; "" gives false.
        return nonCyrillicPattern.matcher(code).matches();
	}

    public static final Pattern nonWordPattern = Pattern.compile("\\W+");
    public static boolean checkNum(final String num) {
    	// Tests digitsPattern, not nonWordPattern: the whole string must be one or more digits, so
    	// "" and "12a" both give false.
    	return digitsPattern.matcher(num).matches();
	}

    public static <T> boolean isSimilarClassses(T t1, T t2) {
        // Compares runtime class names, so a subclass and its parent are not similar; either
        // argument null gives false.
        return t1 != null && t2 != null
                ? t1.getClass().getName().equals(t2.getClass().getName())
                : false;
    }

    public static <T> T[] getDefaultIfEmpty(T[] value, T[] defaultValue) {
		// Returns the argument itself, not a copy.
		return value == null || value.length == 0 ? defaultValue : value;
	}

	public static int[] getDefaultIfEmpty(int[] value, int[] defaultValue) {
		return value == null || value.length == 0 ? defaultValue : value;
	}

	public static long[] getDefaultIfEmpty(long[] value, long[] defaultValue) {
		return value == null || value.length == 0 ? defaultValue : value;
	}

	public static <T> Collection<T> getDefaultIfEmpty(Collection<T> value, Collection<T> defaultValue) {
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	public static String getDefaultIfEmpty(String value, String defaultValue) {
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	public static final Pattern digitsPattern = Pattern.compile("\\d+");
	public static String getValidDouble(String input) {
		// Keeps only digit characters, so "12.5" becomes "125".
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			if (digitsPattern.matcher(String.valueOf(input.charAt(i))).matches()) {
				result.append(input.charAt(i));
			}
		}
		return result.toString();
	}
}
