/*
 * Holds a weekly alarm (day number, hour, minute) and computes how many seconds remain until it
 * next fires, measured against the system clock in the default time zone.
 */
package com.ralneza.jojo.device.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Alarm {

	private int date;
	private int hour;
	private int minute;
	
	public Alarm(int date,int hour,int minute){
		this.date = date;
		this.hour = hour;
		this.minute = minute;
	}
	
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getSpaceFormCurrentTime(){
		Calendar cal = Calendar.getInstance();
		Date d = new Date();
        cal.setTime(d);
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(dayofweek<0)dayofweek = 0;
        
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat secondFormat = new SimpleDateFormat("mm");
        int current_hour = Integer.valueOf(hourFormat.format(d));
        int current_second = Integer.valueOf(secondFormat.format(d));
        
        // Whole days ahead: (date + 6) % 7 is compared with today's index, with Sunday as 0; e.g.
        // date 3 on a Monday gives (2 - 1 + 7) % 7 = 1 day, 86400 s.
        int space_day = (( (date + 6) % 7 - dayofweek % 7 ) + 7) % 7 * 24 * 3600;
        int alarm_time = hour * 3600 + minute * 60;
        int current_time = current_hour * 3600 + current_second * 60;
        int space_time = alarm_time - current_time;
        
        // An alarm due today at or before the current minute moves a full week ahead, so the
        // result is 604800 s plus the non-positive space_time.
        if(space_time <= 0 && space_day==0)
        	space_day = ((( (date + 6) % 7- dayofweek % 7) + 7) % 7 + 7) * 24 * 3600;
        return space_day + space_time;
	}
}
