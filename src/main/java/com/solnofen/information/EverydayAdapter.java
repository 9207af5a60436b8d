/*
 * A TodayAdapter that passes the everyday layout and its view ids to the package-private
 * constructor. All binding logic is inherited.
 */
package com.solnofen.information;

import android.content.Context;

import com.solnofen.R;
import com.solnofen.entity.Information;

import java.util.List;

/**
 * 每日一篇（资讯列表）：图片、标题、简介。行 id 为文章 id，点击时作为 recommendId 打开文章。
 * 持有调用方的列表，调用方修改后 notifyDataSetChanged 即可。同 TodayAdapter，只换行布局。
 */
public class EverydayAdapter extends TodayAdapter {

	public EverydayAdapter(Context context, List<Information> list) {
		super(context, list, R.layout.item_information_everday, R.id.everyday_img, R.id.everyday_article_title, R.id.everyday_message);
	}
}
