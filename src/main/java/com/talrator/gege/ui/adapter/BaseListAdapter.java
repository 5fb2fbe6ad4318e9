/*
 * Keeps a list adapter's rows in one ArrayList that subclasses read in getView and callers change
 * through the add, insert, remove and set methods. Row ids are just positions. None of the
 * mutators call notifyDataSetChanged, so a caller must do that after changing the items for the
 * list to redraw.
 */
package com.talrator.gege.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter 基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final List<T> items = new ArrayList<>();
	
	/**
	 * 获取所有数据
	 */
	public List<T> getItems() {
		// Returns the live list, so changes made through it change the adapter too.
		return items;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 判断是否有数据
	 */
	@Override
	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}
	
	public void clear() {
		if(items != null) {
			items.clear();
		}
	}
	
	public void setItems(List<? extends T> items) {
		// Passing this adapter's own list from getItems empties it first, so nothing is added
		// back.
		clear();
		addAll(items);
	}
	
	public boolean addAll(List<? extends T> items) {
		return this.items.addAll(items);
	}
	
	public T removeAt(int index) {
		return items.remove(index);
	}
	
	public boolean remove(T t) {
		return this.items.remove(t);
	}
	
	public void add(T t){
		this.items.add(t);
	}

	public void insert(int index, T item) {
		this.items.add(index, item);
	}

	public int getTypeCount() {
		return 1;
	}
}
