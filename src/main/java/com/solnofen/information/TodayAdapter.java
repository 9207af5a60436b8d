/*
 * Binds Information items into rows of a configurable layout. The public constructor uses the
 * today layout, and the package-private one lets subclasses pass their own layout and view ids.
 * getView caches the image, title and message views in a holder.
 */
package com.solnofen.information;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.entity.Information;

import java.util.List;

/**
 * 今日推荐（资讯列表）：图片、标题、简介。行 id 为文章 id，点击时作为 recommendId 打开文章。
 * 持有调用方的列表，调用方修改后 notifyDataSetChanged 即可。
 * EverydayAdapter（每日一篇）、SpecialAdapter（专题）也这样显示资讯，只换行布局。
 */
public class TodayAdapter extends BaseListAdapter<Information> {

	/** 行布局，其中图片、标题、简介的 id（View.NO_ID：没有简介） */
	private int layout, imgId, titleId, messageId;

	public TodayAdapter(Context context, List<Information> list) {
		this(context, list, R.layout.item_recommen_today, R.id.today_img, R.id.today_title, R.id.today_message);
	}

	TodayAdapter(Context context, List<Information> list, int layout, int imgId, int titleId, int messageId) {
		super(context, list);
		this.layout = layout;
		this.imgId = imgId;
		this.titleId = titleId;
		this.messageId = messageId;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the article id rather than the position, so click listeners receive the
		// article's id directly.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(imgId);
			holder.mTitle = (TextView) convertView.findViewById(titleId);
			holder.mMessage = (TextView) convertView.findViewById(messageId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Information information = list.get(position);
		holder.mTitle.setText(information.getTitle());
		// Null when messageId is View.NO_ID or the layout has no such view; those rows show only
		// the image and title.
		if (holder.mMessage != null) {
			holder.mMessage.setText(information.getBriefcontent());
		}
		// image_default is the placeholder. The last argument is true here but false for comment
		// avatars.
		app.downloadImg(information.image, holder.mImg, R.drawable.image_default, true);
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
		TextView mTitle;
		TextView mMessage;
	}
}
