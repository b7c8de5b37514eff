package com.ralneza.jojo.ui.adapter;

/**
 * Wheel adapter over an array. Each item shows as its toString().
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items != null ? items.length : 0;
	}

	/** Returns null for an index outside the array; a null element shows as "". */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		return item != null ? item.toString() : "";
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
