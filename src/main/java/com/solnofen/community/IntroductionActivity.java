/*
 * Shows a community's detail page for the community id in the launching intent and lets the user
 * subscribe or unsubscribe. onCreate shows a progress indicator, initViews sets up the shared
 * image loader and one click listener, and getData fetches the details. setMessage fills the text
 * fields, sets the subscribe toggle from the server's flag and builds two rows of user avatars,
 * one for admins and one for advanced fans. The toggle's selected state is the screen's record of
 * the subscription: MyListner reads it to choose between the two requests, and each request's
 * success handler sets it. Every request hides the progress indicator in onResult.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.User;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;
import com.solnofen.view.ToastIntegral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionActivity extends BaseActivity {

	private ImageLoader imageLoader;
	private ToastIntegral integral;
	private TextView title_checked;
	private String communityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_introduction);
		// The indicator shown here is hidden by the detail request's onResult.
		showPro();
		communityId = getIntent().getStringExtra("communityId");

		initViews();
		getData();
	}

	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("communityId", communityId);
		// app.mUser must already be set, since its userid is read for every request on this
		// screen.
		param.put("userid", app.mUser.userid);

		HttpInterface.post(this, RequestMethod.communityQuery_communityDetail, param,
				new HttpResponseHandler(this, RequestMethod.communityQuery_communityDetail.toString()) {

			@Override
			public void onSuccessOk(JSONObject result) throws JSONException {
				super.onSuccessOk(result);
				// getJSONObject throws JSONException when value is missing or not an object, which
				// the handler's method lets through.
				JSONObject value = result.getJSONObject("value");
				setMessage(value);
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/**
	 * Each getString or getBoolean throws JSONException on a missing key, so filling stops at the
	 * first absent field and the avatar rows below are not built.
	 */
	private void setMessage(JSONObject value) throws JSONException {
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(value.getString("name"));

		ImageView title_icon = (ImageView) findViewById(R.id.title_img);
		imageLoader.displayImage(value.getString("snapshot"), title_icon);

		TextView title_descript = (TextView) findViewById(R.id.title_descript);
		title_descript.setText(value.getString("description"));
		/*	设置类型*/
		TextView type_text = (TextView) findViewById(R.id.classname_text);
		type_text.setText(value.getString("className"));
		/*	设置粉丝数量*/
		TextView person_num = (TextView) findViewById(R.id.person_num);
		person_num.setText(value.getString("fansCount"));
		/*	设置简介*/
		TextView introduction_text = (TextView) findViewById(R.id.introduction_text);
		introduction_text.setText(value.getString("introduction"));
		/*	设置规则*/
		TextView rule_text = (TextView) findViewById(R.id.rule_text);
		rule_text.setText(value.getString("rules"));
		
		// The server's subscribed flag becomes the toggle's selected state before the toggle is
		// made visible, so its first tap already sees the right state.
		title_checked.setSelected(value.getBoolean("subscribed"));
		title_checked.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Both lists arrive as JSON arrays, read as text and parsed by fastjson into User objects.
		initManagerScrollView(JSON.parseArray(value.getString("admins"), User.class), inflater);
		initFansScrollView(JSON.parseArray(value.getString("advanceFans"), User.class), inflater);
	}

	private void initViews() {
		integral = new ToastIntegral(this);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton, so this initialisation affects the same instance that other
		// screens, such as TieAdapter, use.
		imageLoader.init(ImageLoaderConfiguration.createDefault(IntroductionActivity.this));
		title_checked = (TextView) findViewById(R.id.title_checked);
		// One listener serves both the back button and the toggle and picks the action by view id.
		MyListner listner = new MyListner(); 
		findViewById(R.id.introduct_back).setOnClickListener(listner);
		title_checked.setOnClickListener(listner);
	}

	private void initManagerScrollView(List<User> administrators, LayoutInflater inflater) {
		Util.e("initManagerScrollView");
		// With no admins, the R.id.manager view is shown instead and nothing is added to
		// manager_group.
		if(administrators==null || administrators.isEmpty()){
			findViewById(R.id.manager).setVisibility(View.VISIBLE);
			return;
		}
		LinearLayout manager_group = (LinearLayout)findViewById(R.id.manager_group);
		for (int i = 0; i < administrators.size(); i++) {
			final User administrator = administrators.get(i);
			View people_layout = inflater.inflate(R.layout.scroll_item_view, null);
			RoundImageView manager_icon = (RoundImageView) people_layout.findViewById(R.id.people_icon);
			TextView manager_name = (TextView) people_layout.findViewById(R.id.people_name);
			manager_name.setText(administrator.nickName);
			// The default avatar is set first so it stays when snapshot is empty and shows while a
			// remote image loads.
			manager_icon.setImageResource(R.drawable.usericon_defult);
			if (!TextUtils.isEmpty(administrator.snapshot)) {
				imageLoader.displayImage(administrator.snapshot, manager_icon);
			}
			manager_group.addView(people_layout);
			people_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The admin captured in this iteration is used, so each row opens its own
					// user's home page.
					Intent i = new Intent(IntroductionActivity.this, HomePageActivity.class);
					i.putExtra("userId", administrator.userid);
					startActivity(i);
				}
			});
		}
	}

	/**
	 * 粉丝表
	 * @param advanceFans
	 * @param inflater
	 */
	private void initFansScrollView(List<User> advanceFans, LayoutInflater inflater) {
		Util.e("initFansScrollView");
		// With no fans, the R.id.superman view is shown instead and nothing is added to
		// myscroll_group.
		if(advanceFans==null || advanceFans.isEmpty()){
			Util.e("advanceFans == null" );
			findViewById(R.id.superman).setVisibility(View.VISIBLE);
			return;
		}
		Util.e("advanceFans == null else" );
		LinearLayout myscroll_group = (LinearLayout)findViewById(R.id.myscroll_group);
		for (int i = 0; i < advanceFans.size(); i++) {
			// The variable is named administrator but holds one advanced fan.
			final User administrator = advanceFans.get(i);
			View people_layout = inflater.inflate(R.layout.scroll_item_view, null);
			RoundImageView people_icon = (RoundImageView) people_layout.findViewById(R.id.people_icon);
			TextView people_name = (TextView) people_layout.findViewById(R.id.people_name);
			people_name.setText(administrator.nickName);
			people_icon.setImageResource(R.drawable.usericon_defult);
			if (!TextUtils.isEmpty(administrator.snapshot)) {
				imageLoader.displayImage(administrator.snapshot, people_icon);
			}
			myscroll_group.addView(people_layout);
			people_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(IntroductionActivity.this, HomePageActivity.class);
					i.putExtra("userId", administrator.userid);
					startActivity(i);
				}
			});
		}
	}
	
	private void getDataSure() {
		// The indicator is hidden again in this request's onResult.
		showPro();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("communityId", communityId);
		param.put("userid", app.mUser.userid);
		
		HttpInterface.post(this, RequestMethod.communityOperate_subscribeCommunity, param, new HttpResponseHandler(this, RequestMethod.communityOperate_subscribeCommunity.toString(), "操作成功") {
			
			@Override
			public void onSuccessOk(JSONObject result) throws JSONException {
				super.onSuccessOk(result);
				
				JSONObject jsonValue = result.getJSONObject("value");
				int exp = jsonValue.getInt("actualAddedExp");
				// An actualAddedExp of 0 shows the fixed text with mode 1; any other value, say 5,
				// is shown as "5" with mode 0.
				if (exp == 0) {
					integral.showIntegral("订阅社区", 1);
				} else {
					integral.showIntegral(String.valueOf(exp), 0);
				}
				// The toggle changes only after a successful request, so a failed one leaves it as
				// it was.
				title_checked.setSelected(true);
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	private void getDataCancel() {
		showPro();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("communityId", communityId);
		param.put("userid", app.mUser.userid);
		
		HttpInterface.post(this, RequestMethod.communityOperate_unSubscribeCommunity, param, new HttpResponseHandler(this, RequestMethod.communityOperate_unSubscribeCommunity.toString(), "操作成功") {
			
			@Override
			public void onSuccessOk(JSONObject result) throws JSONException {
				super.onSuccessOk(result);
				
				JSONObject jsonValue = result.getJSONObject("value");
				// The subtracted amount is shown as text with mode -1, and the toggle is cleared
				// only on success.
				integral.showIntegral(jsonValue.getString("actualSubedExp"), -1);
				title_checked.setSelected(false);
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	private class MyListner implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Ids other than the two handled are ignored.
			switch (v.getId()) {
			case R.id.introduct_back:
				finish();
				break;

			case R.id.title_checked:
				// Selected means currently subscribed, so a tap sends the unsubscribe request;
				// otherwise it sends the subscribe request.
				if (title_checked.isSelected()) {
					getDataCancel();
				} else {
					getDataSure();
				}
				break;
			}
		}

	}

}
