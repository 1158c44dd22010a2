/*
 * Turns epoch milliseconds into display strings in the default time zone and locale: a full
 * timestamp, a two-digit day of month or a short month name. Each call builds its own formatter.
 */
package com.example.phramacomm.ctu.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHandler {
	public static String getyyyyMMddDate(long epoch){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss a");
		return simpleDateFormat.format(new Date(epoch));
	}

	public static String getDayFromEpoch(long epoch){
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return sdf.format(new Date(epoch));
	}

	public static String getMonthFromEpoch(long epoch){
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");
		return sdf.format(new Date(epoch));
	}
}
