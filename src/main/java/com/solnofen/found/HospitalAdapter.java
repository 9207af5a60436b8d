/*
 * Binds hospital entries to list rows showing name, address, distance, a star rating and a
 * snapshot image. The list reference comes from the caller, so rows follow that list's changes
 * after notifyDataSetChanged. Images are loaded through Universal Image Loader, with memory and
 * disk caching.
 */
package com.solnofen.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.Hospital;

import java.util.List;

/**
 * 医院列表
 * 
 */
public class HospitalAdapter extends BaseAdapter{

	private List<Hospital> hospitals;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public HospitalAdapter(Context context, List<Hospital> hospitals) {
		this.hospitals = hospitals;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is set up with default settings each time an adapter is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnLoading(R.drawable.img_loading)
		.showImageOnFail(R.drawable.image_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	
	/**
	 * Replaces the list reference instead of copying it; null gives an empty list.
	 */
	public void refresh(List<Hospital> hospitals) {
		this.hospitals = hospitals;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return hospitals == null ? 0 : hospitals.size();
	}

	@Override
	public Hospital getItem(int position) {
		return hospitals == null ? null : hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the hospital's id, not its position.
		return hospitals == null ? 0 : hospitals.get(position).id;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		ViewHolder holder;
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = inflater.inflate(R.layout.item_hospital_list, null);
			holder.item_img = (ImageView) convertview.findViewById(R.id.item_img);
			holder.item_name = (TextView) convertview.findViewById(R.id.item_name);
			holder.item_level = (RatingBar) convertview.findViewById(R.id.item_star);
			// The rating bar's max is set to 100 before each sumScore is applied.
			holder.item_level.setMax(100);
			holder.item_address = (TextView) convertview.findViewById(R.id.item_address);
			holder.item_distance = (TextView) convertview.findViewById(R.id.item_distance);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		Hospital data = hospitals.get(position);
		holder.item_name.setText(data.name);
		holder.item_address.setText(data.address);
		// An empty distance shows a full-width space so the text view still has content; otherwise
		// the value is shown with a "km" suffix.
		if (TextUtils.isEmpty(data.distance)) holder.item_distance.setText("\u3000");
		else holder.item_distance.setText(data.distance + "km");
		holder.item_level.setRating(data.sumScore);
		// The loading image is set before displayImage so a reused row does not briefly show the
		// previous hospital's picture.
		holder.item_img.setImageResource(R.drawable.img_loading);
		imageLoader.displayImage(data.snapshot, holder.item_img, options);
		return convertview;
	}
	private class ViewHolder {
		TextView item_name,item_address,item_distance;
		ImageView item_img;
		RatingBar item_level;
	}
	
}
