/*
 * Binds a list of Doctor entities to list rows: refresh swaps in the list and asks the attached
 * widget to redraw, and getView inflates or reuses a row, caches its child views in a ViewHolder
 * kept as the row's tag, then fills them from the doctor at that position. Photos load through the
 * shared ImageLoader singleton, which the constructor initializes with a default configuration.
 * Until refresh supplies a list, getCount reports zero, so getView is never asked for a row.
 */
package com.solnofen.ask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.Doctor;
import com.solnofen.entity.Name;

import java.io.Serializable;
import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Set only by refresh; getCount treats null as an empty list.
	 */
	private List<Doctor> doctors;
	
	public DoctorAdapter(Context context,List<Doctor> doctors){
    	inflater = LayoutInflater.from(context);
    	imageLoader = ImageLoader.getInstance();
    	// Initializes the process-wide loader singleton with a default configuration built from
    	// this context; each new adapter repeats this call.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	public void refresh(List<Doctor> doctors){
		this.doctors=doctors;
		// Makes the widget re-query getCount and rebind visible rows; the caller's list reference
		// is kept as is, so later changes to it show on the next redraw.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return doctors == null ? 0 : doctors.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list it returns the position itself, boxed as an Integer, instead of a doctor.
		return doctors == null ? position : (Serializable)doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its views
		// looked up once; recycled rows take the holder from their tag instead.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.ask_doctorlist_layout, null);
			
			holder.item_photo=(ImageView)convertView.findViewById(R.id.item_photo);
			holder.item_online=(TextView)convertView.findViewById(R.id.item_online);
			holder.item_name=(TextView)convertView.findViewById(R.id.item_name);
			holder.item_level=(TextView)convertView.findViewById(R.id.item_level);
			holder.item_yiyuan=(TextView)convertView.findViewById(R.id.item_yiyuan);
			holder.item_special=(TextView)convertView.findViewById(R.id.item_special);
			holder.item_tag=(TextView)convertView.findViewById(R.id.item_tag);
			holder.item_yuelan=(TextView)convertView.findViewById(R.id.item_yuelan);
			holder.item_zan=(TextView)convertView.findViewById(R.id.item_zan);
			holder.item_zhuanfa=(TextView)convertView.findViewById(R.id.item_zhuanfa);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		Doctor doctor=doctors.get(position);
		
		holder.item_name.setText(doctor.name);
		
		// The literal string "null" is treated the same as an empty photo URL.
		if(!TextUtils.isEmpty(doctor.snapshot)&&!"null".equals(doctor.snapshot)){
			imageLoader.displayImage(doctor.snapshot, holder.item_photo);
		}else{
			// On a recycled row, cancelling the pending load and clearing the drawable keeps the
			// previous doctor's photo from showing here.
			imageLoader.cancelDisplayTask(holder.item_photo);
			holder.item_photo.setImageDrawable(null);
		}
		
		// Only statuses 1 and 0 are handled; any other value leaves the text and selected state
		// the recycled row already had.
		if(doctor.onlineStatus==1){
			holder.item_online.setText("在　线");
			holder.item_online.setSelected(true);
		}else if(doctor.onlineStatus==0){
			holder.item_online.setText("离　线");
			holder.item_online.setSelected(false);
		}
		
		// Titles other than 1 or 2 leave the level text from the row's previous use.
		if(doctor.title==1){
			holder.item_level.setText("主治医师");
		}else if(doctor.title==2){
			holder.item_level.setText("副主任");
		}
		holder.item_yiyuan.setText("主治医院："+doctor.hospital);
		holder.item_yuelan.setText(doctor.likeCount);
		holder.item_zan.setText(doctor.fansCount);
		holder.item_zhuanfa.setText(doctor.forwardCount);
		if(!TextUtils.isEmpty(doctor.department)){
			// Department is parsed as JSON object text and its name field becomes the tag; an
			// empty department leaves the recycled row's old tag.
			JSONObject jsonObject = JSON.parseObject(doctor.department);
			if(jsonObject != null){
				holder.item_tag.setText(jsonObject.getString("name"));
			}
		}
		
		// For specialities A and B this builds the prefix plus A、B、 and then trims the last
		// separator, giving the prefix plus A、B; with no specialities only the prefix remains.
		String special="专长：";
		for(Name name : doctor.specialities){
			special+=name.name;
			special+="、";
		}
		// drop the trailing separator
		if(special.endsWith("、")){
			special=special.substring(0,special.length()-1);
		}
		holder.item_special.setText(special);
		
		
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, attached to the row with setTag.
	 */
	private class ViewHolder {
		ImageView item_photo;
		TextView item_online;
		TextView item_name;
		TextView item_level;
		TextView item_yiyuan;
		TextView item_special;
		TextView item_tag;
		TextView item_yuelan;
		TextView item_zan;
		TextView item_zhuanfa;    
	}
}
