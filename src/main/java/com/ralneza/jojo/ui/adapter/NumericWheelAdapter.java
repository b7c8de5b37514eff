package com.ralneza.jojo.ui.adapter;

import java.util.Locale;

/**
 * Wheel adapter over the integers min..max, both included. Item 0 is min, so for example
 * (1990, 2015) shows 2000 at index 10. An optional format such as "%02d" pads the values.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * @param format String.format pattern for each value, or null for plain digits
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	/** Returns null for an index outside the range. */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return formatValue(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(formatValue(maxValue).length(), formatValue(minValue).length());
	}

	private String formatValue(int value) {
		return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
	}
}
