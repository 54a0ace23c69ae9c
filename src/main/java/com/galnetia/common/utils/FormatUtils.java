package com.galnetia.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式转换工具类
 */
public class FormatUtils {
	/** The form Date.toString() writes, e.g. "Tue Jan 02 03:04:05 GMT 2024". */
	private static final String DATE_TO_STRING_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

	/**
	 * Reads a date from its string form: either milliseconds since 1970 (how an INTEGER date
	 * column holds it) or the text Date.toString() gives.
	 */
	public static Date string2Date(String str) throws ParseException {
		if (str.matches("-?\\d+")) {
			return new Date(Long.parseLong(str));
		}
		return new SimpleDateFormat(DATE_TO_STRING_FORMAT, Locale.US).parse(str);
	}
}
