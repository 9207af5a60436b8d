/*
 * Renders the article rows for SubscribeListActivity. The list passed in is the activity's own
 * data list, so the activity appends to it and calls notifyDataSetChanged instead of refresh. Each
 * row shows the title, the source with a formatted time, the reply and like counts, and the
 * article image.
 */
package com.solnofen.information;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.Subscribe;
import com.solnofen.util.Util;

import java.util.List;

public class SubscribeListAdapter extends BaseAdapter {

	private List<Subscribe> list;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	public SubscribeListAdapter(Context context, List<Subscribe> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void refresh(List<Subscribe> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Subscribe getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the article id, which the activity's item click passes on as "recommendId". The
		// position fallback applies only when the list is null, and getCount is 0 in that case.
		return list != null ? list.get(position).id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_subscribe_list, null);
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.subscribe_list_item_img);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.subscribe_list_item_name);
			holder.item_title = (TextView) convertView
					.findViewById(R.id.subscribe_list_item_title);
			holder.zan_count = (TextView) convertView
					.findViewById(R.id.subscribe_discuss_zan);
			holder.discuss_count = (TextView) convertView
					.findViewById(R.id.subscribe_discuss_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subscribe subscribe = list.get(position);
		holder.item_title.setText(subscribe.title);
		// A full-width space separates the source from the time formatted from likeTime.
		holder.item_name.setText(subscribe.source
				+ "　" + Util.millisecond2String(subscribe.likeTime));
		holder.discuss_count.setText(subscribe.replyCount);
		holder.zan_count.setText(subscribe.likeCount);
		// The like count view's selected state mirrors whether this article is marked as liked.
		holder.zan_count.setSelected(subscribe.liked);
		// A recycled row may still have an image load running for an earlier article, so that load
		// is cancelled before the picture is cleared.
		if (!TextUtils.isEmpty(subscribe.image))
			imageLoader.displayImage(subscribe.image,holder.item_img);
		else {
			imageLoader.cancelDisplayTask(holder.item_img);
			holder.item_img.setImageDrawable(null);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView item_img;
		TextView item_title;
		TextView item_name;
		TextView zan_count;
		TextView discuss_count;
	}
}
