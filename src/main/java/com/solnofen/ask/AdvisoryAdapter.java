/*
 * Feeds a ListView with advisory entries, binding each row's thumbnail through the shared
 * ImageLoader and its text from an Advisory. refresh replaces the whole list rather than editing
 * it in place. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.solnofen.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.Advisory;
import com.solnofen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询列表的适配器（当前咨询、历史咨询）：每行显示缩略图、医生姓名、咨询人信息和结束时间
 */
public class AdvisoryAdapter extends BaseAdapter {
	/**
	 * Never null: both the constructor and refresh swap a null argument for an empty list.
	 */
	private List<Advisory> data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * data 可以为 null，表示还没有数据
	 */
	public AdvisoryAdapter(Context context, List<Advisory> data) {
		this.data = data == null ? new ArrayList<Advisory>() : data;
		inflater = LayoutInflater.from(context);
		// Initialised with the default configuration here so that getView can call displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 刷新数据，null 清空列表
	 */
	public void refresh(List<Advisory> data) {
		this.data = data == null ? new ArrayList<Advisory>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * 位置超出数据范围（如列表头）时返回 null
	 */
	@Override
	public Advisory getItem(int position) {
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is refreshed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; parent supplies the layout params,
		// and false leaves attaching to the ListView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_advisory, parent, false);
			holder = new ViewHolder();
			holder.picture = (RoundImageView) convertView.findViewById(R.id.item_advisory_picture);
			holder.doctorName = (TextView) convertView.findViewById(R.id.item_advisory_doctor);
			holder.info = (TextView) convertView.findViewById(R.id.item_advisory_info);
			holder.endTime = (TextView) convertView.findViewById(R.id.item_advisory_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexed directly, without getItem's range check, because the list asks only for rows
		// below getCount.
		Advisory advisory = data.get(position);
		imageLoader.displayImage(advisory.picture, holder.picture);
		holder.doctorName.setText(advisory.doctorName);
		holder.info.setText(advisory.getUserInfo("　"));
		holder.endTime.setText(advisory.endTime);
		return convertView;
	}

	private class ViewHolder {
		RoundImageView picture;
		TextView doctorName;
		TextView info;
		TextView endTime;
	}
}
