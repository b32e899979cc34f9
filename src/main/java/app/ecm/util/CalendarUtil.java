/*
 * Builds short relative-time labels from timestamps, using string resources from the Context.
 * DiffDay splits a yyyyMMddHHmmss string and counts whole days to today with makeDate and diff.
 * Same-day cases go to interval, which compares only times of day. The three shared formatters use
 * the default locale and time zone.
 */
package app.ecm.util;

import android.content.Context;

import app.ecm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtil {
	
	private static SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");
	private static SimpleDateFormat formatterDate = new SimpleDateFormat ("yyyy-MM-dd");
	private static SimpleDateFormat formatterDateTime = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	
	public static String getCurrentDateTime() {
		Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
		return formatterDateTime.format(currentDate.getTime());
	}
	
	public static String getCurrentDate() {
		Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
		return formatterDate.format(currentDate.getTime());
	}
	
	public static String getCurrentTime() {
		Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
		return formatterTime.format(currentDate.getTime());
    }

	/**
	 * Characters 0–7 become the date and 8–13 the time. A shorter or unparsable string is caught
	 * and yields an empty string. Months and years truncate: 45 days gives 1 month and 800 days
	 * gives 2 years.
	 */
	public static String DiffDay(Context c, String olddate){

		try {
        	String date = olddate.substring(0,4) + "-" + olddate.substring(4,6) + "-" + olddate.substring(6,8);
        	String hour = olddate.substring(8,10) + ":" + olddate.substring(10,12) + ":" + olddate.substring(12,14);
        	String diffDay = "";
        	Date _date1 = CalendarUtil.makeDate(date);//yyyy-MM-dd
        	// Formatting and then parsing today puts it at midnight, like _date1, so only calendar
        	// days are counted.
        	Date _date2 = CalendarUtil.makeDate(CalendarUtil.getCurrentDate());//yyyy-MM-dd
        	int numDay = diff(_date1,_date2);

        	if(numDay == 0) {
        		diffDay = interval(c, hour);
        	} else if(numDay == 1) {
       			diffDay = c.getString(R.string.yesterday);
       		} else if(numDay > 1 && numDay < 30) {
        		diffDay = numDay + " " + c.getString(R.string.date_ago);
        	} else if (numDay >= 30 && numDay < 365 ) {
        		numDay=numDay/30;
        		diffDay = numDay + " " + c.getString(R.string.month_ago);
        	} else {
        		numDay=numDay/365;
        		diffDay = numDay + " " + c.getString(R.string.year_ago);
        	}
        	return diffDay;
        } catch (Exception e){
        		e.printStackTrace();
        		return "";
        }
	}
	
	public static Date makeDate (String dateString) throws Exception {
		return formatterDate.parse(dateString);
	}

	/**
	 * Orders the dates so the count is never negative, so a future date gets the same label as a
	 * past one at the same distance.
	 */
	public static int diff (Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTime(date1);
		c2.setTime(date2);

		if ( c1.before( c2 ) ) {
		    return countDiffDay(c1,c2);
		} else {
		    return countDiffDay(c2,c1);
		}
	}

	/**
	 * Steps c1 forward one day at a time until it passes c2, and c1 is changed by this. The loop
	 * overshoots by one step, hence the minus one. From day D to D+2 it steps three times and
	 * returns 2.
	 */
	public static int countDiffDay(Calendar c1, Calendar c2) {
		int returnInt = 0;

		while(!c1.after(c2)) {
		    c1.add(Calendar.DAY_OF_MONTH, 1);
		    returnInt = returnInt + 1;
		}

		if(returnInt > 0) {
		    return returnInt - 1;
	  	} else {
	  		return 0;
	  	}
	}
	
	/**
	 * Only the largest whole unit is reported: 09:30:00 to 11:15:20 is 6320 seconds, so the result
	 * is 1 hour. A later lastTime gives a negative gap and the just-now text. A parse failure
	 * returns null.
	 */
	public static String interval (Context c, String lastTime) {
	    try {	   
	        String dateStop = getCurrentTime();
	
	        //calculate the difference of minutes
	        Date d1 = null;
	        Date d2 = null;
	
	        d1 = formatterTime.parse(lastTime);
	        d2 = formatterTime.parse(dateStop);
	
	        long diff = d2.getTime() - d1.getTime();
	
	        long diffSeconds = diff / 1000;
	        long diffMinutes = diff / (60 * 1000);
	        long diffHours = diff / (60 * 60 * 1000);
	
	        if(diffHours > 0) {
	        	return diffHours + " " + c.getString(R.string.hours_ago);
	        } else if(diffMinutes > 0) {
	        	return diffMinutes + " " + c.getString(R.string.minutes_ago);
	        } else if(diffSeconds > 0) {
	        	return diffSeconds + " " + c.getString(R.string.seconds_ago);  
	        } else {
	        	return c.getString(R.string.just_now);
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }	     
	     return null; 
	}
}
