/*
 * Builds and shows a short toast, centred on screen, from the toast_integral layout to report an
 * experience change or a completed action. The int overload maps like/unlike onto the string form.
 */
package com.solnofen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.R;

/**
 * 经验值变化的提示。
 */
public class ToastIntegral {

	private final Context mContext;

	public ToastIntegral(Context context) {
		mContext = context;
	}

	/**
	 * @param text 经验值（type 0、-1），或没加经验时的动作名（type 1，如“社区签到”）
	 * @param type 0 加经验，-1 减经验，1 只提示动作成功
	 */
	public void showIntegral(String text, int type) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.toast_integral, null);
		ImageView img = (ImageView) view.findViewById(R.id.integral_img);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		// Example: ("社区签到", 1) hides the icon and shows "社区签到成功".
		if (type == 1) {
			img.setVisibility(View.GONE);
			tv.setText(text + "成功");
		} else {
			// Any type other than 0 or 1 takes the minus icon and sign. Example: ("5", -1) shows
			// "经验-5".
			img.setImageResource(type == 0 ? R.drawable.integral_jia : R.drawable.integral_jian);
			tv.setText("经验" + (type == 0 ? "+" : "-") + text);
		}
		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 点赞（type 1）加 exp 经验，取消点赞（type 0）减 exp 经验 */
	public void showIntegral(int type, int exp) {
		// Type 1 becomes 0 (add) and every other type becomes -1. Example: (1, 5) shows "经验+5".
		showIntegral(String.valueOf(exp), type == 1 ? 0 : -1);
	}
}
