/*
 * Models a device alarm built either from a colon-separated device string or from a JSON object,
 * and exposes its hour, minute, second and seven weekday flags as display strings. The string
 * constructor precomputes those strings with an eight-hour shift and sets isFlag. After the JSON
 * constructor the getters instead re-derive them from TimeValue and Day on every call, without the
 * shift.
 */
package com.ralneza.jojo.device.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Log;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlarmModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public DeviceAlarmModel(String alarminfo) {
		isFlag = true;

		// Text that is non-empty, contains "NULL" and is not exactly "NULL" is replaced by a
		// default four-field string before parsing.
		if ((alarminfo != null) && (!alarminfo.isEmpty())
				&& !alarminfo.equals("NULL") && alarminfo.contains("NULL")) {
			alarminfo = "0:000000:0000000:5";// 初始化默认开关是关的
		}

		// Null becomes empty text. Both empty text and exactly "NULL" split into a single field,
		// so they end up unset.
		alarminfo = (alarminfo == null) ? "" : alarminfo.replace("\n", "");

		String[] alarm = alarminfo.split(":");
		if (alarm.length < 4) {
			isSetted = false;
		} else {
			isSetted = true;
			if (alarm[0].equals("0")) {
				Operation = 0;
			} else {
				Operation = 1;
			}
			
			TimeValue = alarm[1];
			
			// Field 1 must start with six digits, or this throws out of the constructor; e.g.
			// "163000" gives raw hour 16, shifted hour (16 + 8) % 24 = 0 and minute 30.
			int hour_normal=  	Integer.valueOf(alarm[1].substring(0, 2));
			int hour = 			(hour_normal + 8 ) % 24;
			int minute = 		Integer.valueOf(alarm[1].substring(2, 4));
			int second = 		Integer.valueOf(alarm[1].substring(4, 6));
			alarmhour = 		new DecimalFormat("00").format(hour);
			alarmminute =		new DecimalFormat("00").format(minute);
			alarmsecond = 		new DecimalFormat("00").format(second);
			
			// An empty day field, as in "1:080000::5", defaults to seven zero flags; split never
			// yields null here.
			if (alarm[2] == null || alarm[2].equals("")) {
				alarm[2] = "0000000";
			}
			Day = alarm[2];
			// The raw, unshifted hour is passed so that the flags rotate by one day when the shift
			// crosses midnight.
			alarmweekday = getWeekDay(hour_normal, alarm[2]);
			if (alarm.length >= 5) {
				String alarm_tone = alarm[4];
				RingUrl = alarm_tone;
			}
		}
	}

	
	/**
	 * Each key is read only if it is present, so missing keys and a null object leave the
	 * defaults. A value that cannot be read as the requested type throws JSONException.
	 */
	public DeviceAlarmModel(JSONObject jsonObj) throws JSONException {

		if (jsonObj != null) {
			
			if(jsonObj.has("Operation")){
				Operation = jsonObj.getInt("Operation");
			}
			if(jsonObj.has("TrigMode")){
				TrigMode = jsonObj.getInt("TrigMode");
			}
			if(jsonObj.has("Day")){
				Day = jsonObj.getString("Day");
			}
			if(jsonObj.has("TimeValue")){
				TimeValue = jsonObj.getString("TimeValue");
			}
			if(jsonObj.has("RingUrl")){
				RingUrl = jsonObj.getString("RingUrl");
			}

		}
	}

	public int getOperation() {
		return Operation;
	}

	public void setOperation(int operation) {
		this.Operation = operation;
	}

	public int getTrigMode() {
		return TrigMode;
	}

	public void setTrigMode(int trigMode) {
		this.TrigMode = trigMode;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		this.Day = day;
	}

	public String getTimeValue() {
		return TimeValue;
	}

	public void setTimeValue(String timeValue) {
		this.TimeValue = timeValue;
	}

	public String getRingUrl() {
		return RingUrl;
	}

	public void setRingUrl(String ringUrl) {
		this.RingUrl = ringUrl;
	}

	/**
	 * After the JSON constructor the hour is recomputed on each call from the first two digits of
	 * TimeValue. Parse failures are printed, and the previous value, possibly null, is returned.
	 */
	public String getAlarmhour() {
		try {
			if (!isFlag) {

				if (TimeValue != null && TimeValue.length() >= 2) {
					int hour = Integer.valueOf(TimeValue.substring(0, 2));
					alarmhour = new DecimalFormat("00").format(hour);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmhour;
	}

	public void setAlarmhour(String alarmhour) {

		this.alarmhour = alarmhour;
	}

	public String getAlarmminute() {
		try {
			if (!isFlag) {
				if (TimeValue != null && TimeValue.length() >= 4) {
					int minute = Integer.valueOf(TimeValue.substring(2, 4));
					alarmminute = new DecimalFormat("00").format(minute);
					// Reading the minute in JSON mode also marks the alarm as set.
					isSetted = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return alarmminute;
	}

	public String getAlarmsecond() {
		try {
			if (!isFlag) {
				if (TimeValue != null && TimeValue.length() >= 6) {
					int second = 			Integer.valueOf(TimeValue.substring(4, 6));
					alarmsecond = 			new DecimalFormat("00").format(second);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmsecond;
	}

	public void setAlarmsecond(String alarmsecond) {
		this.alarmsecond = alarmsecond;
	}

	public void setAlarmminute(String alarmminute) {

		this.alarmminute = alarmminute;
	}

	public String[] getAlarmweekday() {
		// Hour 0 is below the rotation threshold, so JSON mode returns Day's flags in their given
		// order and overwrites the stored array.
		if (!isFlag)
			alarmweekday = getWeekDay(0, Day);

		return alarmweekday;
	}

	public void setAlarmweekday(String[] alarmweekday) {
		this.alarmweekday = alarmweekday;
	}

	/**
	 * 7:week
	 * 
	 * @param weekinfo
	 */
	private String[] getWeekDay(int hour_normal,String weekinfo) {
		// From raw hour 16 the +8 shift crosses midnight, so the last flag moves to the front;
		// e.g. "1000000" becomes 0,1,0,0,0,0,0. Null or short text throws inside the try, and the
		// unfilled slots stay "0".
		String[] weeks = new String[]{"0","0","0","0","0","0","0"};
		try {
			Log.i("alarm", "======hour==========" + hour_normal);
					if (hour_normal >= 16) // 遇到16时，  最后一个星期转移到第一个星期
					{
						weeks[0] = weekinfo.substring(6, 7);
						weeks[1] = weekinfo.substring(0, 1);
						weeks[2] = weekinfo.substring(1, 2);
						weeks[3] = weekinfo.substring(2, 3);
						weeks[4] = weekinfo.substring(3, 4);
						weeks[5] = weekinfo.substring(4, 5);
						weeks[6] = weekinfo.substring(5, 6);

					} else {
						weeks[0] = weekinfo.substring(0, 1);
						weeks[1] = weekinfo.substring(1, 2);
						weeks[2] = weekinfo.substring(2, 3);
						weeks[3] = weekinfo.substring(3, 4);
						weeks[4] = weekinfo.substring(4, 5);
						weeks[5] = weekinfo.substring(5, 6);
						weeks[6] = weekinfo.substring(6, 7);
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeks;
	}

	public boolean isSetted() {

		// This call may refresh alarmweekday. In JSON mode it never returns null, so any non-null
		// TimeValue sets the flag, and nothing here clears it.
		if (TimeValue != null && getAlarmweekday() != null)
			isSetted = true;

		return isSetted;
	}

	public void setSetted(boolean isSetted) {
		this.isSetted = isSetted;
	}

	/**
	 * 获取当前时间偏移 周几  11:00
	 * @param date 周几预约的 0-6
	 * @param hour  时
	 * @param second 分
	 */
	public static long getTemp(int date, int hour, int second) {
	    // Computes the seconds from now until hour:second on today's clock, with second taken as
	    // minutes (×60); e.g. 11:00 at 10:30 gives 1800, and a time already past gives a negative
	    // value. The day offset temp_1 is only printed.
	    Calendar cal = Calendar.getInstance();
	    Date d = new Date();
	    cal.setTime(d);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat secondFormat = new SimpleDateFormat("mm");
		int current_hour = Integer.valueOf(hourFormat.format(d));
		int current_second = Integer.valueOf(secondFormat.format(d));

		long temp_1 = ((date  % 7 ) - 2) * 24 * 3600;
		
		int alarm_time = hour * 3600 + second * 60;
		int current_time = current_hour * 3600 + current_second * 60;
		long temp2 = alarm_time - current_time;
		
		System.out.println(temp_1 + temp2 + "====" + date);
		return temp2;
	}
	
	private boolean isSetted = false;

	@Expose
	private int Operation;

	@Expose
	private int TrigMode;

	@Expose
	private String Day;

	@Expose
	private String TimeValue;

	@Expose
	private String RingUrl;

	private String alarmhour;

	private String alarmminute;

	private String alarmsecond;

	private String[] alarmweekday;

	/**
	 * True only after the string constructor; it switches the getters between returning
	 * precomputed values and re-deriving them.
	 */
	private boolean isFlag = false;
}
