// Stand-in for the maker's utility library, written from its callers here.
package com.emergentideas.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtils {

	public static DateFormat newDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}
}
