/*
 * Holds static helpers shared across the app: Log.e logging, date formatting in the China locale,
 * external cache directories, face codes turned into image spans, version name and device id
 * lookup, and enums naming preference files and keys. Each date call builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.solnofen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.solnofen.community.FaceAdapter;
import com.solnofen.entity.Doctor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类：日志、日期格式、缓存路径、表情、设备信息，以及 SharedPreferences 的文件名和键。
 */
public class Util {

	private static final String TAG = "solnofen";

	/** 表情代码 #f + 三位序号，序号即 FaceAdapter 中的位置 */
	private static final String EXPRESSION_REGEX = "#f[0-9]{3}";

	/** SharedPreferences 文件名 */
	public enum PreferencesName {
		/**
		 * The constant names are used as the file names.
		 */
		user, config, publicData, healthAppraisal, cacheCommunity, cacheHospital, cacheInformation, cachePrescript
	}

	/** SharedPreferences 的键：键名为常量名第一个下划线之后的部分，如 user_bindStatus → "bindStatus" */
	public enum PreferencesConstant {
		user_userid, user_userId, user_usertoken, user_nickname, user_usericon,
		user_huanxinId, user_huanxinPwd, user_huanxinIsLogin, user_bindStatus,
		user_channelId, user_appid, user_newPraise, user_newReply, user_newFans, user_newReport,
		config_hasShortcut, config_sound, config_vibrate, config_recommendFirst,
		first_start, first_offline,
		data_version, data_city, data_department, data_title, data_my_city, data_my_city_id;

		public String getKey() {
			// Keeps everything after the first underscore, so "data_my_city" gives "my_city" and
			// "first_start" gives "start". user_userid and user_userId give two distinct keys,
			// "userid" and "userId".
			return name().substring(name().indexOf('_') + 1);
		}
	}

	public static void e(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	private static String format(long millis, String pattern) {
		// Locale.CHINA fixes the symbols only; times are shown in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 如 2016-01-11 14:42 */
	public static String millisecond2String(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	public static String millisecond2String(long millis, String pattern) {
		return format(millis, pattern);
	}

	/** 如 2016-01-11 */
	public static String millisecondToDateStr1(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	/** 如 "2016年01月11日 "，末尾的空格隔开后面拼接的时段（与 ClinicDetailActivity 的日期文字同形） */
	public static String millisecondToDateStr3(long millis) {
		return format(millis, "yyyy年MM月dd日 ");
	}

	/** 如 2016年01月11日 14:42 */
	public static String millisecondToDateStr4(long millis) {
		return format(millis, "yyyy年MM月dd日 HH:mm");
	}

	/** 订单列表的下单时间，如 2016-01-11 14:42 */
	public static String mOrderTimeStr(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/** end 距 now 的整天数 */
	public static long daysBetweenMilliseconds(long end, long now) {
		// Integer division truncates toward zero. End 36 hours ahead gives 129600000 / 86400000 =
		// 1, and end 36 hours behind gives -1.
		return (end - now) / (24L * 60 * 60 * 1000);
	}

	/**
	 * 外部存储下的缓存目录（绝对路径，以分隔符结尾，目录已建好）：
	 * solnofen/dir/ 或 solnofen/dir/sub/（sub 为空时不加）。
	 */
	public static String getCachePath(String dir, String sub) {
		// For example, dir "img" and sub "face" give <external root>/solnofen/img/face/.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "solnofen" + File.separator + dir + File.separator;
		if (!TextUtils.isEmpty(sub)) {
			path += sub + File.separator;
		}
		// The path is returned whether mkdirs creates it, finds it already there, or fails.
		new File(path).mkdirs();
		return path;
	}

	/** 科室名 → 0..5，与 Doctor.getClassId 相同 */
	public static int getDepartmentIdByName(String departmentName) {
		// A throwaway Doctor is built only to reuse its name-to-class mapping.
		Doctor doctor = new Doctor();
		doctor.departmentName = departmentName;
		return doctor.getClassId();
	}

	public static SpannableString getExpressionString(Context context, String text) {
		return getExpressionString(context, text, EXPRESSION_REGEX);
	}

	/** 把 text 中匹配 regex 的表情代码（#fNNN，NNN 为表情序号）换成表情图片 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		// A null text becomes an empty string, so the result is an empty span string.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		FaceAdapter faces = new FaceAdapter(context);
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			// substring(2) drops the two-character prefix, so "#f012" gives 12. A custom regex
			// must still match two characters followed by digits, or parseInt throws
			// NumberFormatException.
			int index = Integer.parseInt(matcher.group().substring(2));
			// A code past the face count, such as "#f999" when fewer faces exist, stays as plain
			// text.
			if (index < faces.getCount()) {
				// The face's item id is used as the drawable resource id for the span.
				spannable.setSpan(new ImageSpan(context, (int) faces.getItemId(index)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static String getVersionName(Context context) {
		try {
			// An unknown package name is logged and gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			printStackTrace(e);
			return "";
		}
	}

	/** 设备号；没有读取权限时用 ANDROID_ID */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw without the phone permission. Any exception is logged, and the
			// code falls through to the fallback.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e(TAG, "getImei: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			// ANDROID_ID is used whenever the device id is null or empty.
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
