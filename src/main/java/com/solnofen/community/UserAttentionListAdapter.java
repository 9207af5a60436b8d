/*
 * Binds each Fans entry of a shared list to a row showing name, location, follower and post
 * counts, avatar and a level badge. Rows are recycled through a ViewHolder kept in the view's tag,
 * so getView inflates and looks up child views only when no view is offered for reuse. Every field
 * is set on each call, so recycled rows show no stale values.
 */
package com.solnofen.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Fans;
import com.solnofen.view.RoundImageView;

import java.util.List;

public class UserAttentionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Fans> fans;
	
	private MyApplication app;
	
	public UserAttentionListAdapter(Context context, List<Fans> fans){
		this.context=context;
		this.fans=fans;
		// The context's application must be MyApplication, which getView uses to load avatars with
		// a default icon.
		app=(MyApplication) context.getApplicationContext();
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Swaps in a new list reference; after this, changes made to the list given to the constructor
	 * no longer show in the rows.
	 */
	public void refresh(List<Fans> f){
		fans=f;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, not user ids.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertview==null){
			viewHolder=new ViewHolder();
			// Inflating against parent without attaching gives the row the parent's layout params.
			convertview=inflater.inflate(R.layout.item_user_attention_list, parent, false);
			viewHolder.item_dynamic=(TextView) convertview.findViewById(R.id.item_dynamic);
			viewHolder.item_fans=(TextView) convertview.findViewById(R.id.item_fans);
			viewHolder.item_location=(TextView) convertview.findViewById(R.id.item_location);
			viewHolder.item_level_icon=(ImageView) convertview.findViewById(R.id.item_level_icon);
			viewHolder.item_level_text=(TextView) convertview.findViewById(R.id.item_level_text);
			viewHolder.item_name=(TextView) convertview.findViewById(R.id.item_name);
			viewHolder.item_icon=(RoundImageView) convertview.findViewById(R.id.item_icon);
			convertview.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertview.getTag();
		}
		final Fans f=fans.get(position);
		viewHolder.item_name.setText(f.nickName);
		viewHolder.item_location.setText(f.location);
		viewHolder.item_fans.setText("粉丝："+f.followersCount);
		viewHolder.item_dynamic.setText("帖子："+f.mainpostCount);
		app.downloadImg(f.snapshot, viewHolder.item_icon, R.drawable.usericon_defult, false);
		// Levels map to badges in bands of four: level 7 gets level5to8, 20 gets level17to20, 21
		// and above get level20up, and anything at or below 4, including 0, gets level1to4.
		if(f.level<=4){
			viewHolder.item_level_icon.setImageResource(R.drawable.level1to4);
		}else if(f.level<=8){
			viewHolder.item_level_icon.setImageResource(R.drawable.level5to8);
		}else if(f.level<=12){
			viewHolder.item_level_icon.setImageResource(R.drawable.level9to12);
		}else if(f.level<=16){
			viewHolder.item_level_icon.setImageResource(R.drawable.level13to16);
		}else if(f.level<=20){
			viewHolder.item_level_icon.setImageResource(R.drawable.level17to20);
		}else{
			viewHolder.item_level_icon.setImageResource(R.drawable.level20up);
		}
		viewHolder.item_level_text.setText("LV."+f.level);
		
		return convertview;
	}
	
	private class ViewHolder{
		TextView item_name;
		RoundImageView item_icon;
		TextView item_location;
		TextView item_fans,item_dynamic;
		
		TextView item_level_text;
		ImageView item_level_icon;
	}
	

}
