/*
 * Shared base for list adapters. It holds the caller's list by reference together with an inflater
 * and the application object. refresh swaps in a new list and redraws, and subclasses supply
 * getItemId and getView.
 */
package com.solnofen.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.solnofen.MyApplication;

import java.util.List;

/**
 * TodayAdapter、CommentAdapter 共用：持有调用方的列表（refresh 换成新列表），行由子类填写。
 */
abstract class BaseListAdapter<T> extends BaseAdapter {

	List<T> list;
	LayoutInflater inflater;
	MyApplication app;

	BaseListAdapter(Context context, List<T> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Subclasses use the application object to call downloadImg.
		app = (MyApplication) context.getApplicationContext();
	}

	public void refresh(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}
}
