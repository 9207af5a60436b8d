/*
 * Binds hospital comments to list rows with a masked nickname, the creation time, the text and a
 * score. Rows are reused through a ViewHolder stored in each view's tag.
 */
package com.solnofen.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.entity.HosComment;
import com.solnofen.util.Util;

import java.util.List;

/**
 * 医院评价Adapter
 * 
 */
public class HospitalCommentAdapter extends BaseAdapter {

	private List<HosComment> comments;
	private LayoutInflater inflater;
	
	public HospitalCommentAdapter(Context context, List<HosComment> comments) {
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference; a null list shows no rows.
	 */
	public void refresh(List<HosComment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public HosComment getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position.
		return comments == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hospital_commit, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.item_hos_comment_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.item_hos_comment_time);
			holder.mComment = (TextView) convertView.findViewById(R.id.item_hos_comment_content);
			holder.mScore = (RatingBar) convertView.findViewById(R.id.item_hos_comment_star);
			// The rating bar's max is set to 100 before sumScore is applied.
			holder.mScore.setMax(100);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HosComment data = comments.get(position);
		// Used when the nickname is null or empty.
		String name = "*****";
		Util.e("yih", "nickname = "+data.nickName);
		if (!TextUtils.isEmpty(data.nickName)) {
			// Keeps only the first and last characters, e.g. "Alice" becomes "A**e"; a
			// one-character name "A" becomes "A**A".
			name = data.nickName.charAt(0) + "**" + data.nickName.charAt(data.nickName.length()-1);
		}
		holder.mName.setText(name);
		// The creation time is shown as the string Util.millisecond2String returns for createtime.
		holder.mTime.setText(Util.millisecond2String(data.createtime));
		holder.mComment.setText(data.content);
		holder.mScore.setRating(data.sumScore);
		holder.mScore.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView mName, mTime, mComment;
		RatingBar mScore;
	}
	
}
