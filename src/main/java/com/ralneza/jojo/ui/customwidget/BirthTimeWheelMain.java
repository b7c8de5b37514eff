/*
 * Drives a year, month and day picker made of three WheelView widgets found inside a given view,
 * and formats the chosen date as yyyy-MM-dd. initDateTimePicker, or initDateTimePicker2, which
 * first sets the static year range, must run before any setter or getTime, because it looks up the
 * wheels and gives them NumericWheelAdapter ranges. Wheel positions are offsets: the year index is
 * the year minus START_YEAR, and the month and day indexes are the month and day minus one. When
 * day selection is on, scroll listeners on the year and month wheels rebuild the day range for
 * month length and leap years, and they cap the range at today's date when the current year and
 * month are picked.
 */
package com.ralneza.jojo.ui.customwidget;

import android.view.View;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.ui.adapter.NumericWheelAdapter;
import com.brinovel.JoJoStory.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 时间滑轮，分类：日期
 * 
 */
public class BirthTimeWheelMain {
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	public int screenheight;
	private boolean hasSelectDay;
	/**
	 * Static, so a range set by initDateTimePicker2 or the setters is shared by every instance and
	 * used by all later index conversions.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2015;
    /**
     * Month numbers as strings, matched against String.valueOf(index + 1); a month found in
     * neither list is February.
     */
    String months_big[]={"1","3","5","7","8","10","12"};
    String months_little[]={"4","6","9","11"};
    final List<String> list_big=Arrays.asList(months_big);
    final List<String> list_little=Arrays.asList(months_little);
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * @Description: 默认构造方法
	 * @param v
	 */
	public BirthTimeWheelMain(View v) {
		super();
		this.view = v;
		// With days off, the day wheel is hidden and getTime always reports day 01.
		hasSelectDay=false;
		setView(view);
	}

	/**
	 * @Description: 可选择日的构造方法
	 * @param v
	 * @param hasSelectDay
	 */
	public BirthTimeWheelMain(View v, boolean hasSelectDay) {
		super();
		this.view = v;
		this.hasSelectDay = hasSelectDay;
		setView(view);
	}
	/**
	 * 暴露出去的初始化API
	 * @param year
	 * @param month
	 * @param day
	 */
	public void initDateTimePicker2( int year, int month, int day,int endyear_year,int textsize,int startyear_year) {
		// The range is set first because initDateTimePicker builds the year wheel from START_YEAR
		// and END_YEAR.
		END_YEAR=endyear_year;
		START_YEAR=startyear_year;
		initDateTimePicker(year, month, day, 0, 0, textsize);
	}

	/**
	 * @Description: 日期时间弹出选择框初始化
	 * @param year
	 *            年起始值
	 * @param month
	 *            月起始值
	 * @param day
	 *            日起始值
	 * @param h
	 *            时起始值
	 * @param m
	 *            分起始值
	 * textsize 
	 */
	public void initDateTimePicker(int year, int month, int day, int h,
			int m,int textsize) {
		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(false);// 不循环滚动
		wv_year.setLabel("年");// 添加文字
		// The year must lie within START_YEAR..END_YEAR; e.g. 2000 with START_YEAR 1990 gives
		// index 10.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(false);
		wv_month.setLabel("月");
		// month is already a zero-based index, e.g. 0 for January, whereas day is 1-based.
		wv_month.setCurrentItem(month);
		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		// 判断是否精确到日
		if (hasSelectDay) {
			wv_day.setCyclic(false);
			wv_day.setVisibility(View.VISIBLE);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_day.setLabel("日");
			wv_day.setCurrentItem(day - 1);
			// 添加"年"监听
			OnWheelChangedListener_year wheelListener_year = new OnWheelChangedListener_year();
            // Both listeners act only when a scroll finishes, and they are added only when days
            // are selectable.
            wv_year.addScrollingListener(wheelListener_year);
            
			// 添加"月"监听
			OnWheelScrollListener_month wheelListener_month = new OnWheelScrollListener_month();
			wv_month.addScrollingListener(wheelListener_month);			
	} else {
			wv_day.setVisibility(View.GONE);
		}
		
		// TEXT_SIZE is static, so this size applies to every WheelView, not just these three.
		WheelView.TEXT_SIZE=textsize;
		WheelView.TEXT_SIZE=textsize;
		WheelView.TEXT_SIZE=textsize;
		WheelView.TEXT_SIZE=textsize;
		WheelView.TEXT_SIZE=textsize;
  }




	
	/**
	 * @Description: 设置当前显示的年
	 */
	public void setCurrentYear(int year){
    	 // Like the other setters, this needs initDateTimePicker to have run first, or the wheel
    	 // field is still null.
    	 wv_year.setCurrentItem(year-START_YEAR);	
	}
	
	public void setCurrentMonth(int month){
    	  wv_month.setCurrentItem(month);
	}
	
	public void setCurrentDay(int day){
		  wv_day.setCurrentItem(day-1);
	}

	/**
	 * Uses the same month-length rule as initDateTimePicker; daysOf(2016, 1) is 29 and
	 * daysOf(2015, 3) is 30.
	 */
	private int daysOf(int year, int monthIndex) {
		if (list_big.contains(String.valueOf(monthIndex + 1))) return 31;
		if (list_little.contains(String.valueOf(monthIndex + 1))) return 30;
		return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
	}
	
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		DecimalFormat format=new DecimalFormat("00");
		if (hasSelectDay) {
			// With START_YEAR 1990, year index 10, month index 2 and day index 4 give 2000-03-05;
			// DecimalFormat pads the month and day to two digits.
			sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
					.append(format.format(wv_month.getCurrentItem() + 1)).append("-")
					.append(format.format((wv_day.getCurrentItem() + 1)));
		} else {
			sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
					.append(format.format((wv_month.getCurrentItem() + 1))).append("-")
					.append(format.format( 1));
		}
		return sb.toString();
	}
	
	
	/**
     * 添加"年"监听
     */
	public class OnWheelChangedListener_year implements OnWheelScrollListener {
    	/**
    	 * oldValue is captured when a scroll starts, so a scroll that ends on the same item
    	 * changes nothing.
    	 */
    	private int oldValue;
    	private int newValue;
        
        public OnWheelChangedListener_year() {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			newValue=wheel.getCurrentItem();
			Log.d("test", "newValue------"+newValue); 
			if(oldValue!=newValue){
				final int year_num = newValue+ START_YEAR;
				Log.d("test", "year_num----"+year_num); 
				Calendar calendar = Calendar.getInstance();
				 
		        //年
		        final int _year = calendar.get(Calendar.YEAR);
		        //月
		        final int _month=calendar.get(Calendar.MONTH);
		        //日
		        final int _day =calendar.get(Calendar.DATE);
		        
		        // The current year limits months to January through this month, and days to today
		        // once the selected month is this month or later; on 14 May a selected June index
		        // of 5 gets 14 days and is moved back to May.
		        if(year_num == _year){
		        	Log.i("birthselect", "当前年："+year_num);
		        	wv_month.setAdapter(new NumericWheelAdapter(1, (_month+1))); //当前月+1
		        	final int maxDay = wv_month.getCurrentItem() >= _month ? _day : daysOf(year_num, wv_month.getCurrentItem());
		        	wv_day.setAdapter(new NumericWheelAdapter(1, maxDay)); //当前日
		        	Log.i("birthselect", "当前日："+wv_day.getCurrentItem()+"===="+_day);
		        	// maxDay already assumed the current month when the month index was past it,
		        	// so resetting the month below keeps the clamped day valid.
		        	if(wv_day.getCurrentItem() >=maxDay){
		        		wv_day.setCurrentItem(maxDay-1);
		        	}
		        	if(wv_month.getCurrentItem()>_month){
		        		wv_month.setCurrentItem(_month);
		        	}
		        }else{
		        	// Any other year restores all twelve months and sizes the days by the month
		        	// still selected; a day past the new length is clamped, e.g. the 31st becomes
		        	// the 30th for April.
		        	wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		        	if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
		        	{
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					}else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))){
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
						if(wv_day.getCurrentItem()>29)
							wv_day.setCurrentItem(29);
					}else{
						// 闰年
						if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0){
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
								if(wv_day.getCurrentItem()>28)
									wv_day.setCurrentItem(28);
						}else{
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						    if(wv_day.getCurrentItem()>27)
							  wv_day.setCurrentItem(27);
						}
					}
		        }
			}
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
			oldValue=wheel.getCurrentItem();
		}

     
	}
    
    /**
     * 添加"月"监听
     */
    public class OnWheelScrollListener_month implements OnWheelScrollListener {
    	private int oldValue;
    	private int newValue;
		public OnWheelScrollListener_month() {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			newValue=wheel.getCurrentItem();
			Log.d("test", "newValue------"+newValue); 
			if(oldValue!=newValue){
				// month_num is 1-based, and the leap-year test uses the year shown on the year
				// wheel at that moment.
				int month_num =newValue +1;
				
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					if(wv_day.getCurrentItem()>29)
						wv_day.setCurrentItem(29);
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0)&& (wv_year.getCurrentItem() + START_YEAR) % 100 != 0
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					    if(wv_day.getCurrentItem()>28)
						   wv_day.setCurrentItem(28);
				   }else{
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					if(wv_day.getCurrentItem()>27)
						wv_day.setCurrentItem(27);
				   }
			    }
				// After the month-length range is set, the current year and month override it with
				// today as the last day, e.g. only days 1 to 14 remain on 14 May.
				Calendar calendar = Calendar.getInstance();
				if (wv_year.getCurrentItem() + START_YEAR == calendar.get(Calendar.YEAR)
						&& newValue == calendar.get(Calendar.MONTH)) {
					int _day = calendar.get(Calendar.DATE);
					wv_day.setAdapter(new NumericWheelAdapter(1, _day));
					if(wv_day.getCurrentItem()>=_day)
						wv_day.setCurrentItem(_day-1);
				}
			}
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
			oldValue=wheel.getCurrentItem();
			Log.d("test", "oldValue------"+oldValue); 
		}
	}
}
