/*
 * Formats and parses millisecond timestamps with SimpleDateFormat and Calendar in the default time
 * zone. Most helpers are static and build a new formatter on each call. showTime instead sets the
 * time on the single shared TimeUtils instance, a Date subclass, so that instance's value changes
 * with every call.
 */
package galmevel.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * showTime relies on the inherited setTime and toLocaleString of this one shared instance.
 */
public class TimeUtils extends Date{
	
	private TimeUtils(){}
	public static TimeUtils getInstance() {
		return sTime;
	}
	private static TimeUtils sTime = new TimeUtils();

	/**
	 * 以本地格式显示时间
	 * 
	 * @param timeMill
	 *            时间转化成毫秒
	 */
	public String showTime(long timeMill)   {
	    setTime(timeMill);
	    return toLocaleString();
	}
	
	/**
	 * @param timemillis :时间戳
	 * 将时间戳转换成字符串型："09月20日"
	 */
	public static String getDateStr(long timemillis){
		// Zero and negative timestamps return null here, and also in getHourandMin, getMinAndSec
		// and getHourandMinIn12Hour.
		if(timemillis<=0){
			return null;
		}
		
		// Formats month and day in the Chinese pattern whatever the device locale is.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日",Locale.CHINA);
		Date date = new Date(timemillis);
		String dateString = dateformat.format(date);
		return dateString;
	}
	
	/**
	 * @param timemillis :时间戳
	 * 将时间戳转换成字符串型："10：20"
	 */
	public static String getHourandMin(long timemillis){
		if(timemillis<=0){
			return null;
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date date = new Date(timemillis);
		String dateString = dateformat.format(date);
		return dateString;
	}
	public static String getMinAndSec(long timemillis){
		if(timemillis<=0){
			return null;
		}
		// Formats a point in time, not a duration: 90000 gives 01:30 only where the zone offset is
		// a whole number of hours.
		SimpleDateFormat dateformat = new SimpleDateFormat("mm:ss",Locale.getDefault());
		Date date = new Date(timemillis);
		String dateString = dateformat.format(date);
		return dateString;
	}
	/**
	 * 转化为12小时时制 am/pm 这种区分
	 */
	public static String getHourandMinIn12Hour(long timemillis){
		if(timemillis<=0){
			return null;
		}
		Date date = new Date(timemillis);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timemillis);
		String pattern="KK:mm aa";
		// KK counts hours 0-11 and hh counts 1-12. So 00:15 becomes 00:15 AM, while 13:05 becomes
		// 01:05 PM and 12:30 becomes 12:30 PM.
		if(cal.get(Calendar.HOUR_OF_DAY) == 0){
			pattern="KK:mm aa";
		}else{
			pattern="hh:mm aa";
		}
		SimpleDateFormat dateformat = new SimpleDateFormat(pattern,Locale.ENGLISH);
		String dateString = dateformat.format(date);
		return dateString;
	}
	
	public static String dayForWeek(long timemillis) {
		String d = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timemillis);
		// Calendar numbers Sunday as 1 through Saturday as 7; this remaps to Monday 1 through
		// Sunday 7, so Sunday becomes 7 and Tuesday (3) becomes 2, matching the names in the
		// switch.
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		if(dayofweek ==1){
			dayofweek = 7;
		}else{
			dayofweek = dayofweek-1;
		}
		switch (dayofweek) {
		case 1:
			d = "星期一";
			break;
		case 2:
			d = "星期二";
			break;
		case 3:
			d = "星期三";
			break;
		case 4:
			d = "星期四";
			break;
		case 5:
			d = "星期五";
			break;
		case 6:
			d = "星期六";
			break;
		case 7:
			d = "星期日";
			break;
		}
		return d;
	}
	
	public static String dayForWeekShort(long timemillis) {
		String d = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timemillis);
		// Uses the same Monday-first remap as dayForWeek, with the short names.
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		if(dayofweek ==1){
			dayofweek = 7;
		}else{
			dayofweek = dayofweek-1;
		}
		switch (dayofweek) {
		case 1:
			d = "周一";
			break;
		case 2:
			d = "周二";
			break;
		case 3:
			d = "周三";
			break;
		case 4:
			d = "周四";
			break;
		case 5:
			d = "周五";
			break;
		case 6:
			d = "周六";
			break;
		case 7:
			d = "周日";
			break;
		}
		return d;
	}
	
	public static long strToLong(String timeStr,String format) {
		long timeStart = 0;
		// The pattern is applied with the default locale; an unparseable string is logged and
		// yields 0.
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			timeStart = df.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStart;
	}
	
	/**
	 * 将毫秒数转换成时间
	 */
	public static String longToStr(long timeMill,String format) {
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(format);
		Date date = new Date(timeMill);
		return bartDateFormat.format(date);
	}
	
	/**
	 * 比较当前时间，返回2-未开始 1-进行中 0-已结束
	 */
	public int compareTime(long startTime,long endTime) {
		// Both bounds count as in progress: with start 100 and end 200, a now of 100 or 200 gives
		// 1, 99 gives 2 and 201 gives 0.
		int flag = 1;
		long nowTime = System.currentTimeMillis();
		if(nowTime < startTime){
			flag = 2;
		}else if(nowTime > endTime){
			flag = 0;
		}
		return flag;
	}
	
	/**
	 * 格式化为 yyyy.MM.dd
	 */
	public static String timeConvert(long time){
		StringBuilder s = new StringBuilder();
		 
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(time);  
		int year = c.get(Calendar.YEAR) ;
		// Calendar.MONTH is zero-based, hence the +1.
		int month = c.get(Calendar.MONTH)+1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.get(Calendar.HOUR_OF_DAY);
		c.get(Calendar.MINUTE);
		c.get(Calendar.SECOND);
		c.get(Calendar.MILLISECOND);
		s.append(year);
		// Month and day are padded to two digits, so year Y, month 3, day 5 gives Y.03.05.
		if(month <10){
			s.append(".0").append(month);
		}else{
			s.append(".").append(month);
		}
		if(day <10){
			s.append(".0").append(day);
		}else{
			s.append(".").append(day);
		}
		return s.toString();
	}
}
