/*
 * Holds an array and gives a WheelView its length and each item's toString text.
 */
package com.melronia.wheelview;

/**
 * The items a WheelView shows, from an array.
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index].toString();
	}
}
