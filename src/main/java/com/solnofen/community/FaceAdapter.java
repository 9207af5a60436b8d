/*
 * Gives an AdapterView a fixed set of 53 face drawables and shows each one as a bare ImageView.
 * The array position is the only key: count, item, item id and view all read the same `faces`
 * array.
 */
package com.solnofen.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnofen.R;

public class FaceAdapter extends BaseAdapter {

	
	private Context context;

	/**
	 * Array order sets each face's position: 20 named faces come first, then face_emoji_1 through
	 * face_emoji_33. Adding or reordering entries shifts every later position.
	 */
	private int[] faces = new int[] {
			R.drawable.face_daku, R.drawable.face_gaoxing, R.drawable.face_guzhang, R.drawable.face_haixiu,
			R.drawable.face_han, R.drawable.face_huaixiao, R.drawable.face_huoda, R.drawable.face_jingdaile,
			R.drawable.face_keai,R.drawable.face_kelian, R.drawable.face_koubizi, R.drawable.face_nuzan,
			R.drawable.face_qinqin, R.drawable.face_qiudale, R.drawable.face_se, R.drawable.face_shengqi,
			R.drawable.face_shui, R.drawable.face_weiqu, R.drawable.face_weixiao, R.drawable.face_yun,
			R.drawable.face_emoji_1, R.drawable.face_emoji_2,R.drawable.face_emoji_3,R.drawable.face_emoji_4, R.drawable.face_emoji_5,
			R.drawable.face_emoji_6,R.drawable.face_emoji_7,R.drawable.face_emoji_8,R.drawable.face_emoji_9,R.drawable.face_emoji_10,
			R.drawable.face_emoji_11,R.drawable.face_emoji_12,R.drawable.face_emoji_13,R.drawable.face_emoji_14,R.drawable.face_emoji_15, 
			R.drawable.face_emoji_16, R.drawable.face_emoji_17, R.drawable.face_emoji_18, R.drawable.face_emoji_19, R.drawable.face_emoji_20,
			R.drawable.face_emoji_21, R.drawable.face_emoji_22, R.drawable.face_emoji_23, R.drawable.face_emoji_24, R.drawable.face_emoji_25, 
			R.drawable.face_emoji_26, R.drawable.face_emoji_27, R.drawable.face_emoji_28, R.drawable.face_emoji_29, R.drawable.face_emoji_30,
			R.drawable.face_emoji_31, R.drawable.face_emoji_32, R.drawable.face_emoji_33
	};

	public FaceAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return faces.length;
	}

	/**
	 * Returns the drawable resource id, boxed as an Integer, rather than a separate model object.
	 */
	public Object getItem(int position) {
		return faces[position];
	}

	/**
	 * The item id is the drawable id itself, so a click listener can read the chosen face straight
	 * from its id argument.
	 */
	public long getItemId(int position) {
		return faces[position];
	}

	/**
	 * A recycled convertView is reused as it is; a new ImageView is made only when none is passed
	 * in. The cast relies on every recycled view being an ImageView made here.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(context);
		}
		((ImageView) convertView).setImageResource(faces[position]);
		return convertView;
	}

}
