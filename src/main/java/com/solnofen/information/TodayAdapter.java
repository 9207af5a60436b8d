package com.solnofen.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Information;

import java.util.List;

/**
 * 今日推荐（资讯列表）：图片、标题、简介。行 id 为文章 id，点击时作为 recommendId 打开文章。
 * 持有调用方的列表，调用方修改后 notifyDataSetChanged 即可。
 */
public class TodayAdapter extends BaseAdapter {

	private List<Information> list;
	private LayoutInflater inflater;
	private MyApplication app;

	public TodayAdapter(Context context, List<Information> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		app = (MyApplication) context.getApplicationContext();
	}

	public void refresh(List<Information> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Information getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recommen_today, parent, false);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.today_img);
			holder.mTitle = (TextView) convertView.findViewById(R.id.today_title);
			holder.mMessage = (TextView) convertView.findViewById(R.id.today_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Information information = list.get(position);
		holder.mTitle.setText(information.getTitle());
		holder.mMessage.setText(information.getBriefcontent());
		app.downloadImg(information.image, holder.mImg, R.drawable.image_default, true);
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
		TextView mTitle;
		TextView mMessage;
	}
}
