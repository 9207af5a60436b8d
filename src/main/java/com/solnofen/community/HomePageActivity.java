/*
 * Shows another user's profile page: avatar, name, level, signature and counters, fetched on every
 * `onResume` from `userInfoQuery_findUserMainPage`. A logged-in viewer can follow or unfollow the
 * user. `followersCount` is kept locally so the fan label updates without a reload. Each tappable
 * counter opens a list screen with this page's user id. A progress indicator is shown in
 * `onCreate` and hidden in each request's `onResult`.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.ask.AttentionActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.view.RoundImageView;
import com.solnofen.view.ToastIntegral;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomePageActivity extends BaseActivity{

	private TextView mSign,mAttention,mTaCommunity,mTaAttention,mTaFans,mTaDoctors,mFaTie,mHuiTie,mZanTie,mZanZiXun,mTitle;
	private LinearLayout mJuBaoLayout;
	private RoundImageView mIcon;
	private TextView mName,mLevel;
	private ImageLoader imageLoader;
	/**
	 * Replaced from the intent in `onCreate`; `onResume` treats both null and empty as missing and
	 * does not send a request.
	 */
	private String userId = "";
	private ToastIntegral integral;
	private int followersCount = 0;//辅助粉丝数利用算式修改
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_page);
		// The progress indicator shown here is hidden either by `onResume`'s missing-id branch or
		// by `getData`'s `onResult`.
		showPro();
		initView();
		userId = getIntent().getStringExtra("userId");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(TextUtils.isEmpty(userId)){
			hintPro();
			toast("获取数据失败");
		}else{
			getData();
		}
	}

	private void initView() {
		// Set here, before any click or request reads `app.mUser`.
		app = (MyApplication) getApplicationContext();
		integral = new ToastIntegral(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mIcon = (RoundImageView) findViewById(R.id.community_home_uericon);
		mName = (TextView) findViewById(R.id.community_home_username);
		mLevel = (TextView) findViewById(R.id.community_home_level);
		mAttention = (TextView) findViewById(R.id.community_home_attention);
		mSign = (TextView) findViewById(R.id.community_home_usersign);
		
		mTaCommunity = (TextView) findViewById(R.id.community_home_community);
		mTaAttention = (TextView) findViewById(R.id.community_home_attentions);
		mTaFans = (TextView) findViewById(R.id.community_home_fans);
		mTaDoctors = (TextView) findViewById(R.id.community_home_doctors);
		
		mFaTie = (TextView) findViewById(R.id.community_home_fatie);
		mHuiTie = (TextView) findViewById(R.id.community_home_huitie);
		mZanTie = (TextView) findViewById(R.id.community_home_zantie);
		mZanZiXun = (TextView) findViewById(R.id.community_home_zanzixun);
		
		mTitle = (TextView) findViewById(R.id.community_home_title);
		
		mJuBaoLayout = (LinearLayout) findViewById(R.id.community_home_jblayout);
		// One listener serves every tappable view and chooses the action by view id.
		MyListener listener = new MyListener();
		mAttention.setOnClickListener(listener);
		mTaCommunity.setOnClickListener(listener);
		mTaAttention.setOnClickListener(listener);
		mTaDoctors.setOnClickListener(listener);
		mTaFans.setOnClickListener(listener);
		mZanTie.setOnClickListener(listener);
		mHuiTie.setOnClickListener(listener);
		mZanZiXun.setOnClickListener(listener);
		mFaTie.setOnClickListener(listener);
		findViewById(R.id.community_home_back).setOnClickListener(listener);
		findViewById(R.id.community_home_jubao).setOnClickListener(listener);
	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.community_home_back:
				HomePageActivity.this.finish();
				break;
			case R.id.community_home_attention:
				// An empty token means the viewer is not logged in, so the login screen opens
				// instead of a follow request.
				if(TextUtils.isEmpty(app.mUser.token)){
					toast("登录后才可以继续哦");
					startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
				}else{
					// Selected state mirrors the follow state set by `getData`, `attentSure` and
					// `attentCancel`: selected means already followed, so a tap unfollows.
					if(mAttention.isSelected()){
						attentCancel();
					}else{
						attentSure();
					}	
				}
			    break;
			case R.id.community_home_community:
				Intent intent = new Intent(HomePageActivity.this, UserCommunityListActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", mName.getText().toString());
				startActivity(intent);
				break;
			case R.id.community_home_doctors:
				Intent att4 = new Intent(HomePageActivity.this, AttentionActivity.class);
				att4.putExtra("userid", userId);
				startActivity(att4);
				break;
			case R.id.community_home_attentions:
				// The same list screen serves both relations: `typeCode` 2 lists who this user
				// follows, and 1 (below) lists their fans.
				Intent att = new Intent(HomePageActivity.this, UserAttentionListActivity.class);
				att.putExtra("userid", userId);
				att.putExtra("typeCode", 2);
				startActivity(att);
				break;
			case R.id.community_home_fans:
				Intent att2 = new Intent(HomePageActivity.this, UserAttentionListActivity.class);
				att2.putExtra("userid", userId);
				att2.putExtra("typeCode", 1);
				startActivity(att2);
				break;
			case R.id.community_home_fatie:
				Intent intentFa = new Intent(HomePageActivity.this,HomeListActivity.class);
				// Type codes 2 posted, 1 replied and 3 liked match the title switch in
				// `HomeListActivity`.
				intentFa.putExtra("type", 2);
				intentFa.putExtra("userId", userId);
				startActivity(intentFa);
				break;
			case R.id.community_home_huitie:
				Intent intentHui = new Intent(HomePageActivity.this,HomeListActivity.class);
				intentHui.putExtra("type", 1);
				intentHui.putExtra("userId", userId);
				startActivity(intentHui);
				break;
			case R.id.community_home_zantie:
				Intent intentZan = new Intent(HomePageActivity.this,HomeListActivity.class);
				intentZan.putExtra("type", 3);
				intentZan.putExtra("userId", userId);
				startActivity(intentZan);
				break;
			case R.id.community_home_zanzixun:
				Intent intentZixun = new Intent(HomePageActivity.this,HomeZixunActivity.class);
				intentZixun.putExtra("userId", userId);
				startActivity(intentZixun);
				break;
			case R.id.community_home_jubao:
				Intent jubao = new Intent(HomePageActivity.this,JuBaoActivity.class);
				jubao.putExtra("userid", userId);
				startActivity(jubao);
				break;
			default:
				break;
			}
		}
	}
	
	private void getData(){
		Map<String, Object> params = new HashMap<String, Object>();
		// `userid` is the viewer and `targetUserid` is the profile owner; the server uses the pair
		// to report `followed`.
		params.put("userid", app.mUser.userid);
		params.put("targetUserid", userId);
		HttpInterface.post(this, HttpInterface.RequestMethod.userInfoQuery_findUserMainPage, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userInfoQuery_findUserMainPage.toString()) {
			public void onSuccessOk(JSONObject response) throws org.json.JSONException {
				super.onSuccessOk(response);
				JSONObject entity = response.getJSONObject("value");
				if(entity != null){
					String snapshot = entity.getString("snapshot");
					if (!TextUtils.isEmpty(snapshot)) {
						imageLoader.displayImage(snapshot, mIcon);
					}
					String nick = entity.getString("nickName");
					mName.setText(nick);
					mTitle.setText(nick+"的主页");
					// The follow button and report row are shown only on someone else's page; on
					// the viewer's own page they keep their layout visibility.
					if(!app.mUser.userid.equals(userId)){
						boolean follwed = entity.getBoolean("followed");
						if(follwed){
							mAttention.setSelected(true);
							mAttention.setText("取消关注");
						}else{
							mAttention.setSelected(false);
							mAttention.setText("关注");
						}
						mAttention.setVisibility(View.VISIBLE);
						mJuBaoLayout.setVisibility(View.VISIBLE);
					}
					mLevel.setText("LV." + entity.getString("level"));
					String signature = entity.getString("signature");
					// A null signature is replaced with empty text before it is set on the view.
					if(signature == null){
						signature = "";
					}
					mSign.setText(signature);
					String community = entity.getString("communitiesCount");
					// `<br/>` puts the count above its label, so "5<br/>订阅社区" renders as two
					// lines.
					mTaCommunity.setText(Html.fromHtml(community+"<br/>订阅社区"));
					String favPostCount = entity.getString("friendsCount");
					mTaAttention.setText(Html.fromHtml(favPostCount+"<br/>关注好友"));
					// Read as an int, unlike the other counters, so `attentSure` and
					// `attentCancel` can add to or subtract from it.
					followersCount = entity.getInt("followersCount");
					mTaFans.setText(Html.fromHtml(followersCount+"<br/>粉丝"));
					String followDoctorCount = entity.getString("followDoctorCount");
					mTaDoctors.setText(Html.fromHtml(followDoctorCount+"<br/>关注医生"));
					String mainpostCount = entity.getString("mainpostCount");
					// The count is wrapped in a red font tag inside the sentence.
					mFaTie.setText(Html.fromHtml("发表过 <font color=\"#FB3F3F\">"+mainpostCount+"</font> 篇帖子"));
					String postCount = entity.getString("postCount");
					mHuiTie.setText(Html.fromHtml("回复过 <font color=\"#FB3F3F\">"+postCount+"</font> 篇帖子"));
					String likedPostCount = entity.getString("likedPostCount");
					mZanTie.setText(Html.fromHtml("赞过 <font color=\"#FB3F3F\">"+likedPostCount+"</font> 篇帖子"));
					String likedNewsCount = entity.getString("likedNewsCount");
					mZanZiXun.setText(Html.fromHtml("赞过 <font color=\"#FB3F3F\">"+likedNewsCount+"</font> 篇资讯"));
				}
			}; 	
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	private void attentSure(){
		// Following oneself is blocked locally, with a toast and no request.
		if(app.mUser.userid.equals(userId)){
			toast("你不能关注自己哦");
		}else{
			showPro();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", app.mUser.userid);
			params.put("targetUserid", userId);
			HttpInterface.post(this, HttpInterface.RequestMethod.userRelation_followUser, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userRelation_followUser.toString(),"操作失败") {
				public void onSuccessOk(JSONObject response) throws org.json.JSONException {
					super.onSuccessOk(response);
					mAttention.setSelected(true);
					mAttention.setText("取消关注");
					toast("关注成功");
					// Pre-increment on success only; for example, a count of 12 is shown as 13
					// after a follow succeeds.
					mTaFans.setText(Html.fromHtml((++followersCount)+"<br/>粉丝"));
				}; 	
				public void onResult() {
					super.onResult();
					hintPro();
				}
			});
		}
	}
	
	/**
	 * Unlike `attentSure`, there is no self check here; the button is visible only on other users'
	 * pages.
	 */
	private void attentCancel(){
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("targetUserid", userId);
		HttpInterface.post(this, HttpInterface.RequestMethod.userRelation_unFollowUser, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userRelation_unFollowUser.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response) throws org.json.JSONException {
				super.onSuccessOk(response);
				mAttention.setSelected(false);
				mAttention.setText("关注");
				toast("取消成功");
				// Pre-decrement on success only; for example, 13 becomes 12 after an unfollow.
				mTaFans.setText(Html.fromHtml((--followersCount)+"<br/>粉丝"));
			}; 	
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

}
