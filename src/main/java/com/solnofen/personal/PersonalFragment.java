/*
 * Builds the personal-center tab after the host activity exists, then refreshes everything that
 * depends on login each time the tab resumes. onActivityCreated finds the views and wires their
 * listeners in initViews, then sets up the shared image loader in initData. onResume calls
 * initUser and then either fetches the order counters with getData or zeroes them through
 * initNumView. isUserLogined reads the session in the application's mUser, and most click targets
 * check it before opening. initViews and initData must run before onResume, because scroll_view,
 * mPhoto, myself_login, imageLoader and options are all assigned there.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.ask.AttentionActivity;
import com.solnofen.community.HomePageActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;
import com.solnofen.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal-center tab. It shows the avatar and nickname, the order and case counters, and a fixed
 * four-row list. Every entry except settings opens the login screen when no user is logged in (the
 * red packets screen opens it itself).
 */
public class PersonalFragment extends Fragment {
	/**
	 * Avatar view: a click opens DatumActivity when logged in and LoginActivity otherwise.
	 */
	private RoundImageView mPhoto;
	private TextView myself_login;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private MyApplication app;
	/**
	 * Scrolled back to the top after the counters are filled and again on every resume.
	 */
	private ScrollView scroll_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_personal_center,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object carries mUser, the session (token, userid, nickname, snapshot)
		// read throughout this class.
		app = (MyApplication) getActivity().getApplicationContext();
		// initViews relies on getView(), which is non-null only once onCreateView has returned,
		// and onActivityCreated runs after that.
		initViews();
		initData();
	}
	/**
	 * 获取订单数量
	 */
	private void getData() {
		// Only reached from onResume after isUserLogined has passed, so userid is non-empty here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		HttpInterface.post(getActivity(),
				HttpInterface.RequestMethod.treatOperate_userOrderIndex,
				params,
				new HttpResponseHandler(getActivity(), HttpInterface.RequestMethod.treatOperate_userOrderIndex.toString()) {
					@Override
					public void onSuccessJSON(JSONObject response)
							throws JSONException {
						// Expects a "value" object with five int fields; a missing key makes
						// getInt throw JSONException out of onSuccessJSON before any counter is
						// set.
						JSONObject jsonObject = response
								.getJSONObject("value");
						initNumView(jsonObject.getInt("payWaitting"),
								jsonObject.getInt("treatWaitting"),
								jsonObject.getInt("commentWaitting"),
								jsonObject.getInt("totalOrder"),
								jsonObject.getInt("totalCase"));
					}

                    @Override
                    public void onFail(int errorcode) {
                        super.onFail(errorcode);
                        // On failure the counters show zero rather than keeping earlier values.
                        initNumView( 0,0,0,0,0);
                    }
                });
	}

	private void initNumView(int payWaiting, int finishWaiting,
			int commentWaiting, int totalOrder, int totalCase) {
		// The response can arrive after the fragment's view is destroyed; in that case nothing is
		// updated.
		View view = getView();
		if (view == null) {
			return;
		}
		TextView mToPay = (TextView) view.findViewById(R.id.fragment_personal_toPay);
		// The count and label sit on two lines, e.g. payWaiting 3 shows "3" above the label.
		mToPay.setText(payWaiting + "\n待支付");
		TextView mToFinish = (TextView) view
				.findViewById(R.id.fragment_personal_toFinish);
		mToFinish.setText(finishWaiting + "\n待完成");
		TextView mToComment = (TextView) view.findViewById(R.id.fragment_personal_toComment);
		mToComment.setText(commentWaiting + "\n待评价");
		TextView mTotalOrder = (TextView) view
				.findViewById(R.id.fragment_personal_totalOrder);
		// The total counters put the label directly after the number, with no line break.
		mTotalOrder.setText(totalOrder + "订单");
		TextView mTotalCase = (TextView) view
				.findViewById(R.id.fragment_personal_totalCase);
		mTotalCase.setText(totalCase + "病历");
        scroll_view.scrollTo(0,0);
	}

	private void initData() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		// The default avatar is shown both when loading fails and when snapshot is null or empty;
		// results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.usericon_defult)
				.showImageForEmptyUri(R.drawable.usericon_defult).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * 初始化用户
	 */
	private void initUser() {
		Util.e("yih", "userid = " + app.mUser.userid);
		// Logged out: default avatar and a tap-to-login prompt; otherwise the nickname plus the
		// snapshot URL loaded asynchronously into mPhoto.
		if (!isUserLogined()) {
			mPhoto.setImageResource(R.drawable.usericon_defult);
			myself_login.setText("点击头像登录");
		} else {
			myself_login.setText(app.mUser.nickName);
			imageLoader.displayImage(app.mUser.snapshot, mPhoto, options);
		}
	}

	private void initViews() {
		View view = getView();
        scroll_view= (ScrollView) view.findViewById(R.id.scroll_view);
		myself_login = (TextView) view.findViewById(R.id.myself_login);
		mPhoto = (RoundImageView) view.findViewById(R.id.myself_photo);
		// One listener instance serves five views and dispatches on view id in MyListener.onClick.
		MyListener listener = new MyListener();
		mPhoto.setOnClickListener(listener);
		view.findViewById(R.id.personal_set).setOnClickListener(listener);
		view.findViewById(R.id.btn_my_form).setOnClickListener(listener);
		view.findViewById(R.id.my_account).setOnClickListener(listener);
		FullListView listView = (FullListView) view
				.findViewById(R.id.personal_list);
		listView.setFocusable(false);
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of MyAdapter.names: 0 followed doctors, 1 collection,
				// 2 points and level, 3 red packets. Reordering the arrays requires changing these
				// branches.
				if (position == 0) {
					if (TextUtils.isEmpty(app.mUser.token)) {
						toLogin();
					} else {
						Intent intent = new Intent(getActivity(),
								AttentionActivity.class);
						// The extra key is lowercase "userid" here and for CollectActivity; it
						// must match what the target activity reads.
						intent.putExtra("userid", app.mUser.userid);
						startActivity(intent);

					}
				} else if (position == 1) {
					if (!isUserLogined()) {
						toLogin();
					} else {
						Intent intent = new Intent(getActivity(),
								CollectActivity.class);
						intent.putExtra("userid", app.mUser.userid);
						startActivity(intent);
					}
				} else if (position == 2) {
					if (!isUserLogined()) {
						toLogin();
					} else {
						startActivity(new Intent(getActivity(),
								CountActivity.class));
					}
				} else if (position == 3) {
					// No login check here; the red packets screen is opened in every case.
					startActivity(new Intent(getActivity(),
							MyRedPacketActivity.class));
				}
			}
		});
		view.findViewById(R.id.my_home_page).setOnClickListener(listener);
	}

	/**
	 * Both token and userid must be non-empty; TextUtils.isEmpty treats null as empty, so null
	 * fields count as logged out.
	 */
	private boolean isUserLogined() {
		return !TextUtils.isEmpty(app.mUser.token)
				&& !TextUtils.isEmpty(app.mUser.userid);
	}

	/**
	 * The login screen is started first and the toast then shows over it.
	 */
	private void toLogin() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
		Toast.makeText(getActivity(), "登录后才可以继续哦", Toast.LENGTH_SHORT)
				.show();
	}

	private class MyListener implements OnClickListener {

        @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_set:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.myself_photo:
				if (isUserLogined())
					startActivity(new Intent(getActivity(),
							DatumActivity.class));
				else {
					// Unlike toLogin, the avatar path opens login without the toast.
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}
				break;
			case R.id.btn_my_form:
				if (isUserLogined())
					startActivity(new Intent(getActivity(),
							MyOrderActivity.class));
				else
					toLogin();
				break;
			case R.id.my_account:
				if (isUserLogined())
					startActivity(new Intent(getActivity(),
							MyAccountActivity.class));
				else
					toLogin();
				break;
			case R.id.my_home_page:
				if (isUserLogined()) {
					Intent intent_home_page = new Intent(getActivity(),
							HomePageActivity.class);
					// This target uses the key "userId" with a capital I, unlike the "userid"
					// extras used elsewhere.
					intent_home_page.putExtra("userId", app.mUser.userid);
					startActivity(intent_home_page);
				} else {
					toLogin();
				}
				break;
			default:
				break;
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * icons and names are parallel arrays indexed by position; getCount uses names.length, so
		 * icons needs at least as many entries.
		 */
		private int[] icons = new int[] { R.drawable.myself_doctor,
				R.drawable.myself_collect, R.drawable.myself_level,
				R.drawable.myself_red_packet };
		private String[] names = new String[] { "我关注的医生", "我的收藏", "我的积分与等级",
				"我的红包" };
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position; the click handler in initViews decides by position
			// alone.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and text and icon are set again on every call so a
			// recycled row never shows a previous entry.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_personal_center,
						parent, false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_personal_text);
			// setBounds is required because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, draws nothing for a drawable without bounds.
			Drawable drawable = getResources().getDrawable(icons[position]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setText(names[position]);
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the tab, e.g. back from the login screen, so the avatar and
		// counters follow the current session.
		initUser();
		if (isUserLogined()) {
			getData();
		} else {
			initNumView(0, 0, 0, 0, 0);
		}
        // On the logged-in path the counters arrive later, and initNumView scrolls to the top
        // again when they do.
        scroll_view.scrollTo(0,0);
	}
}
