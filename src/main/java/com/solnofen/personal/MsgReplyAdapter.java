/*
 * Binds like and reply notifications to list rows. The fragment owns the data list and changes it
 * in place, then calls notifyDataSetChanged; getItemId hands back the related post id for opening
 * it. Each row reads the sender from a JSON string in the record and picks its text from the
 * notification type.
 */
package com.solnofen.personal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnofen.R;
import com.solnofen.community.HomePageActivity;
import com.solnofen.entity.User;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;

import java.util.List;

public class MsgReplyAdapter extends BaseAdapter {

	private List<MsgReplay> data;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MsgReplyAdapter(Context context, List<MsgReplay> data,
						   ImageLoader imageLoader, DisplayImageOptions options) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The post the notification is about, which the fragment's click listener uses as the post
		// to open.
		return data.get(position).mainpostId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_reply, parent,
					false);
			holder = new ViewHolder();
			holder.mIcon = (RoundImageView) convertView
					.findViewById(R.id.item_msg_reply_usericon);
			holder.mName = (TextView) convertView
					.findViewById(R.id.item_msg_reply_username);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.item_msg_reply_content);
			holder.mReContent = (TextView) convertView
					.findViewById(R.id.item_msg_reply_yuan);
			holder.mFrom = (TextView) convertView
					.findViewById(R.id.item_msg_reply_from);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.item_msg_reply_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MsgReplay replay = data.get(position);
		// sourceUser is stored as a JSON string, so it is parsed again on every bind.
		final User user = JSON.parseObject(replay.sourceUser,
				User.class);
		if (!TextUtils.isEmpty(user.snapshot)) {
			imageLoader.displayImage(user.snapshot, holder.mIcon, options);
		} else {
			// Cancelling the pending load stops an image requested earlier for this recycled row
			// from replacing the default icon.
			imageLoader.cancelDisplayTask(holder.mIcon);
			holder.mIcon.setImageResource(R.drawable.usericon_defult);
		}
		holder.mIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomePageActivity.class);
				intent.putExtra("userId", user.userid);
				context.startActivity(intent);
			}
		});
		holder.mName.setText(user.nickName);
		// Types 1 and 2 are likes and show only the quoted text; types 3 and 4 are replies and
		// also show the reply content.
		switch (replay.type) {
			case 1://1.赞了我的评论
				holder.mContent.setVisibility(View.GONE);
				holder.mReContent.setText("赞了我的评论："+replay.description);
				break;
			case 2://2.赞了我的帖子
				holder.mContent.setVisibility(View.GONE);
				holder.mReContent.setText("赞了我的帖子："+replay.description);
				break;
			case 3://3.回复我的帖子
				holder.mContent.setVisibility(View.VISIBLE);
				holder.mContent.setText(replay.content);
				holder.mReContent.setText("回复我的帖子："+replay.description);
				break;
			case 4://4.回复我的评论
				holder.mContent.setVisibility(View.VISIBLE);
				holder.mContent.setText(replay.content);
				holder.mReContent.setText("回复我的评论："+replay.description);
				break;
		}
		holder.mFrom.setText("来自" + replay.source);
		holder.mTime.setText(Util.millisecond2String(replay.time));
		return convertView;
	}

	private class ViewHolder {
		RoundImageView mIcon;
		TextView mName;
		TextView mContent;
		TextView mReContent;
		TextView mFrom;
		TextView mTime;
	}
}
