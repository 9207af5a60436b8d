/*
 * Binds a list of searched doctors to list rows, reusing row views through a holder stored as each
 * view's tag. The list is kept by reference and swapped through refresh, which tells the list view
 * to redraw. Each row shows name, title, hospital, specialities and a department badge whose
 * background comes from a fixed table. It also loads the head image asynchronously through the
 * shared image loader and shows up to two clinic addresses when address display is on.
 */
package com.solnofen.diagnose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.util.Util;

import java.util.List;

/** 搜索到的医生适配器 */
public class DoctorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DoctorAndClinic> doctors;
	private Context mContext;
	/**
	 * Defaults to true; only the three-argument constructor can turn the address rows off.
	 */
	private boolean showAddress = true;

	/**
	 * Placeholder and caching rules for head images; the two constructors pick different
	 * placeholder drawables.
	 */
	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	private SpannableString spanString;

	/**
	 * Shows all addresses and uses the doctor icon as placeholder for empty or failed image URIs,
	 * with images cached in memory and on disk.
	 */
	public DoctorAdapter(Context context, List<DoctorAndClinic> doctors) {
		mContext = context;
		this.doctors = doctors;
		showAddress = true;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_doctor_defult)
				.showImageOnFail(R.drawable.icon_doctor_defult).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Same setup as the other constructor, but the caller decides whether addresses show, and the
	 * generic default image is the placeholder.
	 */
	public DoctorAdapter(Context context, List<DoctorAndClinic> doctors, boolean showAddress) {
		mContext = context;
		this.doctors = doctors;
		this.showAddress = showAddress;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Keeps the given list by reference rather than copying it; a null list makes the adapter
	 * report zero rows.
	 */
	public void refresh(List<DoctorAndClinic> doctors) {
		this.doctors = doctors;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return doctors == null ? 0 : doctors.size();
	}

	@Override
	public DoctorAndClinic getItem(int position) {
		return doctors == null ? null : doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the doctor, across
		// refreshes.
		return doctors == null ? 0 : position;
	}

	/**
	 * Badge backgrounds indexed by the department id that Util derives from the name; that id must
	 * lie in 0 to 5 or the lookup in getView throws.
	 */
	private int[] departBg = new int[] {R.drawable.bg_item_chanke, R.drawable.bg_item_erke, R.drawable.bg_item_fuke, R.drawable.bg_item_pifuke, R.drawable.bg_item_zhengxingke, R.drawable.bg_item_zonghe};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are then looked
		// up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor_list, null);
			holder.doctor_head_img = (ImageView) convertView.findViewById(R.id.doctor_head_img);
			holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.doctor_grade = (TextView) convertView.findViewById(R.id.doctor_grade);
			holder.doctor_hospital_name = (TextView) convertView.findViewById(R.id.doctor_hospital_name);
			holder.doctor_good = (TextView) convertView.findViewById(R.id.doctor_good);
			holder.doctor_department = (TextView) convertView.findViewById(R.id.doctor_department);
			holder.address_num_bg = (TextView) convertView.findViewById(R.id.address_num_bg);
			holder.first_address = (TextView) convertView.findViewById(R.id.first_address);
			holder.second_address = (TextView) convertView.findViewById(R.id.second_address);
			holder.xu_xian_1 = convertView.findViewById(R.id.xu_xian_1);
			holder.xu_xian_2 = convertView.findViewById(R.id.xu_xian_2);
			spanString = new SpannableString(" ");
			Drawable d = mContext.getResources().getDrawable(R.drawable.tomorrow_yue);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field below is set on each call because a recycled row still holds the previous
		// doctor's values.
		DoctorAndClinic doctor = doctors.get(position);
		holder.doctor_name.setText(doctor.name);
		holder.doctor_grade.setText(doctor.titleName);
		holder.doctor_hospital_name.setText(doctor.hospital);
		holder.doctor_good.setText("擅长：" + doctor.specialitys);
		holder.doctor_department.setText(doctor.departmentName);
		holder.doctor_department.setBackgroundResource(this.departBg[Util.getDepartmentIdByName(doctor.departmentName)]);
		// The default head is set first, so a recycled row never shows the last doctor's photo
		// while loading or when this doctor has no snapshot.
		holder.doctor_head_img.setImageResource(R.drawable.icon_doctor_defult);
		if (!TextUtils.isEmpty(doctor.snapshot)) {
			imageLoader.displayImage(doctor.snapshot, holder.doctor_head_img, options);
		}

		// At most the first two clinics are shown; for example, three clinics show addresses 0 and
		// 1 with the two-address marker.
		if (showAddress && doctor.clinics != null && !doctor.clinics.isEmpty()) {
			holder.first_address.setText(doctor.clinics.get(0).address);
			holder.first_address.setVisibility(View.VISIBLE);
			holder.xu_xian_1.setVisibility(View.VISIBLE);
			holder.address_num_bg.setBackgroundResource(R.drawable.img_address_1);
			if (doctor.clinics.size() > 1) {
				holder.second_address.setText(doctor.clinics.get(1).address);
				holder.second_address.setVisibility(View.VISIBLE);
				holder.xu_xian_2.setVisibility(View.VISIBLE);
				holder.address_num_bg.setBackgroundResource(R.drawable.img_address_2);
			} else {
				// Hidden explicitly because a recycled row may have shown two addresses.
				holder.second_address.setVisibility(View.GONE);
				holder.xu_xian_2.setVisibility(View.GONE);
			}
		} else {
			holder.first_address.setVisibility(View.GONE);
			holder.xu_xian_1.setVisibility(View.GONE);
			holder.second_address.setVisibility(View.GONE);
			holder.xu_xian_2.setVisibility(View.GONE);
			// With addresses off or none present, the marker becomes plain white instead of a
			// numbered image.
			holder.address_num_bg.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		ImageView doctor_head_img;
		TextView doctor_name;
		TextView doctor_department;

		TextView doctor_hospital_name;

		TextView doctor_grade;
		TextView doctor_good;

		TextView address_num_bg;
		TextView first_address;

		TextView second_address;
		
		View xu_xian_1,xu_xian_2;

	}

}
