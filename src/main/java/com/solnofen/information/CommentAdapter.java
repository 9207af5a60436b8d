/*
 * Fills comment rows from the inherited list using a view holder. On first inflation it looks up
 * the four child views and stores them as the view's tag, and recycled views reuse them.
 */
package com.solnofen.information;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.entity.Comment;
import com.solnofen.util.Util;

import java.util.List;

/**
 * 评论列表（资讯评论、方子的使用心得）：头像、昵称、时间、内容。
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

	public CommentAdapter(Context context, List<Comment> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		// 评论没有 id，用位置
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_comment_img);
			holder.mNick = (TextView) convertView.findViewById(R.id.item_comment_nick);
			holder.mTime = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.mMessage = (TextView) convertView.findViewById(R.id.item_comment_message);
			// Storing the tag is what lets the else branch skip findViewById on recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row fields are set again on every call, so a recycled view shows only this comment's
		// data.
		Comment comment = list.get(position);
		holder.mNick.setText(comment.nickName);
		holder.mTime.setText(Util.millisecond2String(comment.createtime));
		holder.mMessage.setText(comment.content);
		// usericon_defult is passed as the fallback image. The last argument is false here but
		// true in TodayAdapter.
		app.downloadImg(comment.snapshot, holder.mIcon, R.drawable.usericon_defult, false);
		return convertView;
	}

	private class ViewHolder {
		ImageView mIcon;
		TextView mNick;
		TextView mTime;
		TextView mMessage;
	}
}
