/*
 * Binds HotMessage search results into zhishiku_item rows through a ViewHolder cached in each
 * row's tag. Thumbnails load through the application's downloadImg. The adapter keeps the caller's
 * list reference, so size and content reflect that list at bind time.
 */
package com.solnofen.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.HotMessage;

import java.util.List;

/**
 * 知识库搜索结果：缩略图、标题、简介。持有调用方的列表，调用方修改后 notifyDataSetChanged 即可。
 */
public class ZhiShiKuAdapter extends BaseAdapter {

	private List<HotMessage> list;
	private LayoutInflater inflater;
	private MyApplication app;

	public ZhiShiKuAdapter(Context context, List<HotMessage> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The application context must be a MyApplication, or this cast throws ClassCastException
		// when the adapter is built.
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HotMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the messages' own ids, not their positions.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is inflated. Recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zhishiku_item, parent, false);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.item_img);
			holder.mTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.mMessage = (TextView) convertView.findViewById(R.id.item_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotMessage message = list.get(position);
		holder.mTitle.setText(message.title);
		holder.mMessage.setText(message.description);
		// Called on every bind so a recycled row does not keep an earlier item's picture.
		// zhishiku_item_img is the image used while nothing else is shown.
		app.downloadImg(message.snapshot, holder.mImg, R.drawable.zhishiku_item_img, true);
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
		TextView mTitle;
		TextView mMessage;
	}
}
