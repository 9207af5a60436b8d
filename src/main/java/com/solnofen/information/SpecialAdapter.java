/*
 * A TodayAdapter with the special layout. Passing View.NO_ID as the message id makes findViewById
 * return null, so no brief text is bound.
 */
package com.solnofen.information;

import android.content.Context;
import android.view.View;

import com.solnofen.R;
import com.solnofen.entity.Information;

import java.util.List;

/**
 * 专题列表：专题图片和标题。行 id 为文章 id，点击时作为 recommendId 打开文章。
 * 持有调用方的列表，调用方修改后 notifyDataSetChanged 即可。同 TodayAdapter，只换行布局，没有简介。
 */
public class SpecialAdapter extends TodayAdapter {

	public SpecialAdapter(Context context, List<Information> list) {
		super(context, list, R.layout.item_information_special, R.id.special_img, R.id.item_title, View.NO_ID);
	}
}
