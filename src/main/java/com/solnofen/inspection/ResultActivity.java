/*
 * Result screen for a symptom test. It reads the numeric score and test label from the intent and
 * maps the score to one of three severity levels with matching text. From here the user can open
 * detail pages, share, or bookmark the result. onCreate configures sharing before building views,
 * and initViews fills the text through initResult before initTextBtn waits for the first layout to
 * collapse long text. Bookmarking toggles the collect button and writes or removes a Collect row
 * through DaoCollect, keeping the inserted row id in a field.
 */
package com.solnofen.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.db.DaoCollect;
import com.solnofen.entity.Collect;
import com.solnofen.util.Util;

/**
 * 测试结果
 *
 */
public class ResultActivity extends BaseActivity {
	private TextView back_btn;
	private TextView result_title;
	private Button collect_btn;
	private ImageView detail_btn;
	private TextView detail_text;
	private RelativeLayout inspection_result_detail;
	private RelativeLayout inspection_result_duice;
	private RelativeLayout inspection_result_tishi;
	private RelativeLayout inspection_share_ceshi;
	private RelativeLayout inspection_share_result;
	/**
	 * Score sent by Test1Activity; it selects the severity level and is forwarded to the detail
	 * pages.
	 */
	private int result=0;
	private int lines;
	private String type;
	/**
	 * Row id returned by the last insert in collected(). It starts at 0 and is the row that a
	 * later un-collect deletes.
	 */
	private int id=0;
	// 友盟
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_result);
		Bundle bundle = getIntent().getExtras();

		// Here "type" is a String label, unlike the int "type" this screen sends to
		// ResultDetailsActivity.
		type = bundle.getString("type");
		result= bundle.getInt("result");
		initShare();
		initViews();
	}

	private void initViews() {
		back_btn = (TextView) findViewById(R.id.inspection_result_back);
		back_btn.setOnClickListener(new MyListener());
		collect_btn = (Button) findViewById(R.id.inspection_collect);
		collect_btn.setOnClickListener(new MyListener());
		detail_btn = (ImageView) findViewById(R.id.inspection_result_detail_btn);
		detail_text = (TextView) findViewById(R.id.inspection_result_detail_text);
		result_title=(TextView) findViewById(R.id.result_title);
		initResult();
		inspection_result_detail = (RelativeLayout) findViewById(R.id.inspection_result_detail);
		inspection_result_duice = (RelativeLayout) findViewById(R.id.inspection_result_duice);
		inspection_result_tishi = (RelativeLayout) findViewById(R.id.inspection_result_tishi);
		inspection_result_detail.setOnClickListener(new MyListener());
		inspection_result_duice.setOnClickListener(new MyListener());
		inspection_result_tishi.setOnClickListener(new MyListener());
		inspection_share_ceshi = (RelativeLayout) findViewById(R.id.inspection_share_ceshi);
		inspection_share_result = (RelativeLayout) findViewById(R.id.inspection_share_result);
		inspection_share_ceshi.setOnClickListener(new MyListener());
		inspection_share_result.setOnClickListener(new MyListener());
		initTextBtn();
	}
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent1,intent2,intent3;

			switch (v.getId()) {
			case R.id.inspection_result_back:
				onBackPressed();
				break;
			case R.id.inspection_collect:
				collected();
				break;
			// Page types 0 and 1 both need the score to pick the level text.
			case R.id.inspection_result_detail:
				intent1 = new Intent(ResultActivity.this, ResultDetailsActivity.class);
				intent1.putExtra("result", result);
				intent1.putExtra("type", 0);
				startActivity(intent1);
				break;
			case R.id.inspection_result_duice:
				intent2 = new Intent(ResultActivity.this, ResultDetailsActivity.class);
				intent2.putExtra("result", result);
				intent2.putExtra("type", 1);
				startActivity(intent2);
				break;
			// The tips page does not use the score, so none is sent and the receiver reads the
			// Bundle default of 0.
			case R.id.inspection_result_tishi:
				intent3 = new Intent(ResultActivity.this, ResultDetailsActivity.class);
				intent3.putExtra("type", 2);
				startActivity(intent3);
				break;
			// Both share rows open the same share panel configured in initShare.
			case R.id.inspection_share_result:
				mController.openShare(ResultActivity.this, false);
				break;
			case R.id.inspection_share_ceshi:
				mController.openShare(ResultActivity.this, false);
				break;
			default:
				break;
			}
		}
	}
	private void collected() {
		Toast toast = new Toast(ResultActivity.this);
		DaoCollect dao = new DaoCollect(ResultActivity.this);
		// The button's selected state doubles as the bookmarked flag, so each tap flips between
		// delete and insert.
		if (collect_btn.isSelected()) {
			collect_btn.setSelected(false);
			View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);
			TextView tv = (TextView) layout.findViewById(R.id.toast_text);
			tv.setText("取消成功");
			// Deletes the row stored by the previous insert; id keeps its old value afterwards.
			dao.deleteById(id);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(1000);
			layout.getBackground().setAlpha(220);
			toast.setView(layout);
		} else {
			collect_btn.setSelected(true);
		View layout = getLayoutInflater().inflate(R.layout.toast_layout_cancel, null);
		TextView tv = (TextView) layout.findViewById(R.id.toast_text);
		tv.setText("收藏成功");
		Collect collect=new Collect();
			collect.setType(3);
			collect.setImage("");
			collect.setResult(result);
		Util.e("result",result+"!!!"+collect.getResult());
			collect.setFavTime(System.currentTimeMillis());
			collect.setBriefContent(detail_text.getText().toString());
			collect.setTitle(type);
		// The returned id is kept so the next tap deletes exactly this row.
		id = dao.insert(collect);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(1000);
			layout.getBackground().setAlpha(220);
		toast.setView(layout);
	}
	toast.show();
	}
	private void initResult() {
	detail_text.setTextScaleX(1.0f);
		// Scores 1 to 3 are light and 4 to 9 moderate; everything else falls to the last branch.
		// For example, a score of 12 shows detail3 and 重度三级.
		if(result>0&&result<4){
			detail_text.setText(getResources().getString(R.string.detail1));
			result_title.setText("轻度一级");

		}else if(result>=4&&result<10){
			detail_text.setText(getResources().getString(R.string.detail2));
			result_title.setText("中度二级");

		}else {
			detail_text.setText(getResources().getString(R.string.detail3));
			result_title.setText("重度三级");

		}
	}
	private void initTextBtn() {
	ViewTreeObserver vto2 = detail_text.getViewTreeObserver();
	vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself first, so it runs once, on the first layout, when
			// getLineCount reflects the real wrapped text.
			detail_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			lines = detail_text.getLineCount();// 得到行数
			// For example, text that wraps to 8 lines is clipped to 5 and the expand button
			// appears; text of 5 lines or fewer leaves the button as the layout set it.
			if (lines > 5) {// 当行数超过5的时候，设置最大行数为5行
				detail_btn.setVisibility(View.VISIBLE);
				detail_text.setMaxLines(5);// 设置最大行数
	}
			}
		});
	}
	private void initShare() {
		// Gets the Umeng social service under this descriptor and sets the default text shared on
		// platforms without their own content.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
		// Renren and Douban are removed from the share panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(ResultActivity.this, appID, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ResultActivity.this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();// QQ分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ResultActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ResultActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		// QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能 -- QQ");
		qqShareContent.setTitle("hello, title");
		qqShareContent.setTargetUrl("你的URL链接"); mController.setShareMedia(qqShareContent);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能 -- QZone");
		qzone.setTargetUrl("你的URL链接");
		qzone.setTitle("QZone title");
		mController.setShareMedia(qzone);

	}
	@Override
	protected void onResume() {
		// Umeng session analytics needs onResume and onPause to be paired in each activity so it
		// can time visits.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
