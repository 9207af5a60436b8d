/*
 * Shows one news article, chosen by the "recommendId" intent extra, and lets a logged-in user
 * like, favorite, comment on and share it. onCreate runs initData, then initViews, then getData,
 * in that order: getData needs the params map, the image loader and the bound views that the first
 * two create. The detail response fills the title, time, source and tag, the body and the like and
 * favorite states, and then configures the share panel. The later favorite and like requests reuse
 * the same params map and depend on the "newsid" that getData put into it. Scrolling switches
 * between an inline action bar and floating buttons, and a flag keeps animations from overlapping.
 */
package com.solnofen.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Content;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.MyScrollView;
import com.solnofen.view.ToastIntegral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 资讯详情 **/

public class ArticleActivity extends BaseActivity {
	/**
	 * Inline bottom-bar action icons. They are visible while the page is near the top, and
	 * statusVisible/statusGone swap them with the floating article_* buttons.
	 */
	private ImageView share_btn, collect_btn, discuss_btn;
	/**
	 * Filled from the detail response before initShare runs. initShare uses it as the share text
	 * and falls back to a fixed slogan when it is empty.
	 */
	private String briefContent = ""; // 概述--用于分享的简介
	private ImageView article_share_btn, article_collect_btn,article_discuss_btn;
	private TextView share_text, collect_text, discuss_text;
	private MyScrollView scrollView;
	private RelativeLayout today_title;
	private LinearLayout article_layout_content,today_bottom;
	private ImageView article_back_btn;
	private TextView tvTitle, tvTime;
	private LinearLayout today_article_zan, today_article_writediscuss;
	private TextView today_article_zan_btn;
	private Button today_title_back,today_article_tag;
	private TextView today_article_from;
	/**
	 * URL of the first non-empty image in the article body. initShare uses it as the share
	 * thumbnail, and the launcher icon is used when no image exists.
	 */
	private String shareImage;
	
	// 填写评论
	private WriteCommentDialog commentDialog;
	/**
	 * Used only to hide the soft keyboard when the comment dialog sends the "#close" content.
	 */
	private InputMethodManager imm;
	
	/**
	 * Paired in-and-out animations for the two button sets. Odd-numbered ones run on the inline
	 * icons and even-numbered ones on the floating icons.
	 */
	private AnimationSet anim, anim2,anim3,anim4,anim5,anim6;
	/**
	 * True when no guarded transition animation is running. The scroll listener only switches
	 * button sets while it is true, and onAnimationEnd of anim or anim2 sets it back.
	 */
	private Boolean isOver = true;
	
	// 分享
	private UMSocialService mController;

	
	/**
	 * initData must run before initViews and getData, because both use the params map, the loader
	 * options and the animations that it creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		initData();
		initViews();
		getData();

	};
	
	/**
	 * Request map shared by getData and the favorite and like calls. getData stores "newsid" here,
	 * and the other calls only overwrite "userid". Those calls therefore send whatever newsid is
	 * left from the detail load.
	 */
	private Map<String, Object> params;
	// 资讯id
	private int  newid;
	
	// 获取资讯详情
	private void getData() { 
		// 网络请求
		newid = getIntent().getIntExtra("recommendId", -100);
		// -100 is the default when the extra is absent. In that case no request is sent, "newsid"
		// never enters params, and the progress indicator is dismissed here instead of in
		// onResult.
		if(newid == -100){
			hintPro();
			toast("获取数据失败");
		}else{
			params.put("userid", app.mUser.userid);
			params.put("newsid", String.valueOf(newid));
			// On success the handler fills the header fields, sets both favorite buttons and the
			// like button from the server flags, and then rebuilds the body. initShare runs only
			// after the body loop, so shareImage already holds the first image URL.
			HttpInterface.post(this, RequestMethod.newsQuery_newsInfo,params,new HttpResponseHandler(this, RequestMethod.newsQuery_newsInfo.toString()) {
				public void onSuccessOk(JSONObject response) throws JSONException {
					super.onSuccessOk(response);
					JSONObject jsonEntity = response.getJSONObject("value");
					tvTitle.setText(jsonEntity.getString("title"));
					briefContent = jsonEntity.getString("briefContent");
					tvTime.setText(jsonEntity.getString("createtime"));
					String source = jsonEntity.getString("source");
					// The source line is only set when the server sends a non-empty source.
					// Otherwise the layout's default text stays.
					if(source!= null && !"".equals(source)){
						today_article_from.setText("来自："+source);
					}
					// The inline and floating favorite icons are kept in the same selected state.
					// initToastShow reads article_collect_btn to decide whether the next tap
					// cancels or adds the favorite.
					boolean favorited = jsonEntity.getBoolean("favorited");
					if (favorited) {
						collect_btn.setSelected(true);
						article_collect_btn.setSelected(true);
						collect_text.setText("已收藏");
					} else {
						collect_btn.setSelected(false);
						article_collect_btn.setSelected(false);
						collect_text.setText("收藏");
					}
					// 是否点赞
					boolean isSelected = jsonEntity.getBoolean("liked");
					// The selected state of the like button decides whether the next tap calls
					// zanCancle or zanSure.
					if (isSelected) {
						today_article_zan_btn.setSelected(true);
						today_article_zan_btn.setText("已赞");
					} else {
						today_article_zan_btn.setSelected(false);
						today_article_zan_btn.setText("赞一下");
					}
					// The "content" field is a JSON array string of text and image blocks, parsed
					// with fastjson into Content objects. The old body is cleared only when the
					// parsed list is non-empty.
					List<Content> contents = JSON.parseArray(jsonEntity.getString("content"), Content.class);
					Util.e("contents："+(contents == null));
					if(contents != null && !contents.isEmpty()){
						article_layout_content.removeAllViews();
						for(Content content2 : contents){
							Util.e("content2："+content2.toString());
							// A single block may add both a text view and an image view. Text is
							// added first, so a block with both shows its text above the image.
							if(content2.text != null && !"".equals(content2.text)){
								TextView tv = (TextView) LayoutInflater.from(ArticleActivity.this).inflate(R.layout.mytext, null);
								tv.setText(content2.text);
								article_layout_content.addView(tv);
							}
							if(!TextUtils.isEmpty(content2.img)){
								// Only the first image found is kept for sharing. For example,
								// with blocks [text, img A, img B], shareImage becomes A.
								if(TextUtils.isEmpty(shareImage)){
									shareImage = content2.img;
								}
								// 动态添加控件 
								ImageView iv = new  ImageView(ArticleActivity.this);
								// setAdjustViewBounds keeps the image's aspect ratio as the loader
								// scales it to the layout width.
								iv.setAdjustViewBounds(true);
								article_layout_content.addView(iv);
								imageLoader.displayImage(content2.img, iv, options);
							}
						}
					}
					// 初始化分享
					initShare(jsonEntity.getString("shareUrl"));
					// 获取栏目
					String tagname = jsonEntity.getString("tagname");
					// The tag button stays hidden, as laid out, unless the server sends a
					// non-empty tag name.
					if(!TextUtils.isEmpty(tagname)){
						today_article_tag.setText(tagname);
						today_article_tag.setVisibility(View.VISIBLE);
					}
					
				};
				
				// onResult closes the progress indicator whether the request succeeded or failed.
				public void onResult() {
					super.onResult();
					hintPro();
				}
			});
		}
	}
	

	// 收藏的点击
	private void initToastShow() {
		// An empty token counts as not logged in. The login screen is opened and no request is
		// sent.
		if (TextUtils.isEmpty(app.mUser.token)) {
			startActivity(new Intent(this, LoginActivity.class));
			toast("登录后才可以继续哦");
		} else {
			// The floating button's selected state is the source of truth. Selected means the
			// article is already favorited, so the tap removes it.
			if (article_collect_btn.isSelected()) {
				getCollectCancel();
			} else {
				getCollectSure();
			}
		}
	}
	// 取消收藏
	private void getCollectCancel() {
		showPro();
		params.put("userid", app.mUser.userid);
		// Relies on the "newsid" that getData left in the shared params map. The response's
		// actualSubedExp string is shown with mode -1, the deduction case.
		HttpInterface.post(this, RequestMethod.newsOperate_unFavoriteNews, params, new HttpResponseHandler(this, RequestMethod.newsOperate_unFavoriteNews.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				JSONObject jsonValue = response.getJSONObject("value");
				integral.showIntegral(jsonValue.getString("actualSubedExp"), -1);//减
				collect_btn.setSelected(false);
				article_collect_btn.setSelected(false);
				collect_text.setText("收藏");
			};
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	// 确定收藏
	private void getCollectSure() {
		showPro();
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.newsOperate_favoriteNews, params,new HttpResponseHandler(this, RequestMethod.newsOperate_favoriteNews.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// When the server grants 0 points, a text label is shown with mode 1 instead of
				// the number. For example, 5 shows "5" with mode 0, and 0 shows the favorite
				// label.
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				if(actualAddedExp == 0){
					integral.showIntegral("收藏资讯", 1);
				}else{
					integral.showIntegral(String.valueOf(actualAddedExp), 0);//增
				}
				// The button state changes only inside onSuccessOk, so a failed request leaves it
				// as it was.
				collect_btn.setSelected(true);
				article_collect_btn.setSelected(true);
				collect_text.setText("已收藏");
			};
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	// 点赞确定
	public void zanSure() {
		showPro();
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.newsOperate_likeNews, params,new HttpResponseHandler(this, RequestMethod.newsOperate_likeNews.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				if(actualAddedExp == 0){
					integral.showIntegral("资讯点赞", 1);
				}else{
					integral.showIntegral(String.valueOf(actualAddedExp), 0);
				}
				today_article_zan_btn.setSelected(true);
				today_article_zan_btn.setText("已赞");
			};
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	// 点赞取消
	public void zanCancle() {
		showPro();
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.newsOperate_unLikeNews, params,new HttpResponseHandler(this, RequestMethod.newsOperate_unLikeNews.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				JSONObject jsonValue = response.getJSONObject("value");
				integral.showIntegral(jsonValue.getString("actualSubedExp"), -1);//减
				today_article_zan_btn.setSelected(false);
				today_article_zan_btn.setText("赞一下");
			};
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});				
	}
	

	// 为了图片加载使用的UNIVERSAL-IMAGE-LOADER
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Popup that shows point gains or losses after favorite, like and comment actions.
	 */
	private ToastIntegral integral;

	// 初始化数据
	private void initData() {
		
		params = new HashMap<String, Object>();
		integral = new ToastIntegral(this);
		
		// 图片加载相关
		imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton. It is given a default configuration here
		// before any displayImage call in getData.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Images are cached in memory, so body images that repeat are not decoded again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		
        // 动画设置
		anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_anim);
		anim2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_title_anim);
		anim3 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_anim_two);
		anim4 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_title_anim_two);
		anim5 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_anim_three);
		anim6 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.today_title_anim_three);
		// The animation listeners are attached once here, before the scroll listener can start any
		// animation.
		initAnimationOver();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initViews() {
		today_article_tag = (Button) findViewById(R.id.today_article_tag);
		today_article_from = (TextView) findViewById(R.id.today_article_from);
		article_layout_content = (LinearLayout) findViewById(R.id.article_layout_content);
		tvTitle = (TextView) findViewById(R.id.today_article_title);
		tvTime = (TextView) findViewById(R.id.today_article_time);

		today_article_zan = (LinearLayout) findViewById(R.id.today_article_zan);
		today_article_zan_btn = (TextView) findViewById(R.id.today_article_zanbtn);
		today_article_writediscuss = (LinearLayout) findViewById(R.id.today_article_writediscuss);
		today_title = (RelativeLayout) findViewById(R.id.today_title);
		today_bottom = (LinearLayout) findViewById(R.id.today_bottom_layout);
		today_title_back = (Button) findViewById(R.id.today_title_back);

		collect_text = (TextView) findViewById(R.id.collect_text);
		discuss_text = (TextView) findViewById(R.id.discuss_text);
		share_text = (TextView)findViewById(R.id.share_text);
		
		collect_btn = (ImageView) findViewById(R.id.collect_btn);
		discuss_btn = (ImageView) findViewById(R.id.discuss_btn);
		share_btn = (ImageView)findViewById(R.id.share_btn);
		article_back_btn = (ImageView) findViewById(R.id.today_article_back);
		
		// 设置整体透明度
		article_back_btn.getBackground().setAlpha(220);
		article_collect_btn = (ImageView) findViewById(R.id.today_article_collect);
		article_collect_btn.getBackground().setAlpha(220);
		article_discuss_btn = (ImageView) findViewById(R.id.today_article_discuss);
		article_discuss_btn.getBackground().setAlpha(220);
		article_share_btn = (ImageView)findViewById(R.id.today_article_share);
		article_share_btn.getBackground().setAlpha(220);
		

		scrollView = (MyScrollView) findViewById(R.id.today_scrollview);
		// 设置点击事件
		MyListener listener = new MyListener();
		today_article_zan.setOnClickListener(listener);
		today_article_writediscuss.setOnClickListener(listener);
		today_title_back.setOnClickListener(listener);
		collect_btn.setOnClickListener(listener);
		discuss_btn.setOnClickListener(listener);
		share_btn.setOnClickListener(listener);
		article_back_btn.setOnClickListener(listener);
		article_collect_btn.setOnClickListener(listener);
		article_discuss_btn.setOnClickListener(listener);
		article_share_btn.setOnClickListener(listener);
		// ScrollView的监听
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			public void onScroll(int scrollY) {
					// 100 is the pixel threshold. For example, at scrollY 150, with the floating
					// favorite button gone and no guarded animation running, the header is hidden
					// and the floating buttons slide in. Back at scrollY 40, the reverse happens
					// once.
					if(scrollY >= 100){
						if(article_collect_btn.getVisibility() ==View.GONE && isOver){
							// Clearing isOver before the animations start blocks repeated triggers
							// from the many scroll callbacks that arrive while the transition is
							// running.
							isOver = false;
							statusVisible();
							today_title.setVisibility(View.GONE);
							article_back_btn.setVisibility(View.VISIBLE);
							today_bottom.setVisibility(View.VISIBLE);
							article_collect_btn.startAnimation(anim2);
							article_discuss_btn.startAnimation(anim4);
							article_share_btn.startAnimation(anim6);
						}
					}else if(scrollY < 100 && article_collect_btn!= null){
						// Hiding the floating set is guarded on the inline icon being gone, so it
						// only fires when the floating set is currently showing.
						if(collect_btn.getVisibility() ==View.GONE && isOver){
							isOver = false;
							statusGone();
							today_title.setVisibility(View.VISIBLE);
							article_back_btn.setVisibility(View.GONE);
							today_bottom.setVisibility(View.GONE);
							collect_btn.startAnimation(anim);
							discuss_btn.startAnimation(anim3);
							share_btn.startAnimation(anim5);
						}
					}
				
			}
		});
	}
	// 动画结束动作
	private void initAnimationOver() {
		// Only anim and anim2 reset isOver. These are the first animations started in each
		// direction, and the other four run alongside them without listeners.
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				isOver = true;
			}
		});
		anim2.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				isOver = true;
			}
		});
	}
	// 显示悬浮按钮
	private void statusVisible() {
		article_collect_btn.setVisibility(View.VISIBLE);
		article_discuss_btn.setVisibility(View.VISIBLE);
		article_share_btn.setVisibility(View.VISIBLE);
		
		collect_btn.setVisibility(View.GONE);
		discuss_btn.setVisibility(View.GONE);
		share_btn.setVisibility(View.GONE);
		
		collect_text.setVisibility(View.GONE);
		discuss_text.setVisibility(View.GONE);
		share_text.setVisibility(View.GONE);
	}
	// 隐藏悬浮按钮
	private void statusGone(){
		article_collect_btn.setVisibility(View.GONE);
		article_discuss_btn.setVisibility(View.GONE);
		article_share_btn.setVisibility(View.GONE);
		
		collect_btn.setVisibility(View.VISIBLE);
		discuss_btn.setVisibility(View.VISIBLE);
		share_btn.setVisibility(View.VISIBLE);
		
		collect_text.setVisibility(View.VISIBLE);
		discuss_text.setVisibility(View.VISIBLE);
		share_text.setVisibility(View.VISIBLE);
	}

	// 发布评论
	public void postComment(String string) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsid", String.valueOf(newid));
		params.put("userid", app.mUser.userid);
		params.put("content", string);
		HttpInterface.post(this, RequestMethod.newsOperate_addNewsComment,params,new HttpResponseHandler(this,RequestMethod.newsOperate_addNewsComment.toString(),"操作失败") {
			public void onSuccessOk(JSONObject response)throws JSONException {
				super.onSuccessOk(response);
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				if(actualAddedExp == 0){
					integral.showIntegral("评论资讯", 1);
				}else{
					integral.showIntegral(String.valueOf(actualAddedExp), 0);//增
				}
				// The dialog is cleared and closed only on success, so a failed post keeps the
				// typed text for a retry.
				commentDialog.clearEdit();
				commentDialog.dismiss();
			};
			public void onResult() {
				super.onResult();
				hintPro();
				};
			});
	}

	/**
	 * Configures the social share service with the article text, title, image and link, built from
	 * fields that the detail response has already filled. openShare is only allowed once this has
	 * set mController.
	 */
	private void initShare(String shareUrl){
		String content = "伊健康-主打妇科产科经期养生的女性健康卫士！";
		if(!TextUtils.isEmpty(briefContent)){
			content = briefContent;
		}
		UMImage shareImg = null;
		if(!TextUtils.isEmpty(shareImage)){
			shareImg = new UMImage(this, shareImage);
		}else{
			shareImg = new UMImage(this, R.drawable.ic_launcher);
		}
		// The title is read back from the already-set TextView, which is why initShare is called
		// after tvTitle.setText.
		String title = tvTitle.getText().toString();
		if(TextUtils.isEmpty(title)){
			title = "伊健康";
		}
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		mController.setShareContent(content);
		// 设置分享图片
		mController.setShareImage(shareImg);
		// Removes these three platforms from the share panel, so the panel lists only the
		// platforms configured below.
		mController.getConfig().removePlatform( SHARE_MEDIA.RENREN,  SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT);
		
		// 添加微信平台
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信好友
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();
		// 微信分享--新的分享API的使用
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setShareImage(shareImg);
		mController.setShareMedia(weixinContent);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 朋友圈--新的分享API的使用
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(shareImg);
		circleMedia.setTargetUrl(shareUrl);
		mController.setShareMedia(circleMedia);

		// 添加QQ平台
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ArticleActivity.this , appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 分享到QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(shareImg);
		qqShareContent.setTargetUrl(shareUrl);
		mController.setShareMedia(qqShareContent);
		
		// 添加QQ空间平台
		QZoneSsoHandler qq = new QZoneSsoHandler(ArticleActivity.this,appId, appKey);
		qq.addToSocialSDK();
		// 分享到qq空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(shareUrl);
		qzone.setTitle(title);
		qzone.setShareImage(shareImg);
		mController.setShareMedia(qzone);
		
		//设置新浪sso handler   
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 分享到新浪
		SinaShareContent sinaShareContent = new SinaShareContent();
		// The Weibo text adds a suffix that contains the link, because that platform's share text
		// carries the URL inline.
		sinaShareContent.setShareContent(content + "......来自伊健康-女性健康卫士！点击链接查看全文：" + shareUrl);
		sinaShareContent.setTargetUrl(shareUrl);
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareImage(shareImg);
		mController.setShareMedia(sinaShareContent);
	}

	// 按钮的监听
	private class MyListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.today_article_back:
			case R.id.today_title_back:
				finish();
				break;
			case R.id.collect_btn:
			case R.id.today_article_collect:
				initToastShow();
				break;
			case R.id.share_btn:
			case R.id.today_article_share:
				// mController is null until the detail request succeeds, so a tap before then, or
				// after a failed load, only shows a toast.
				if(mController == null){
					toast("分享失败，请稍后再试");
				}else{
					// 弹出分享框
					mController.openShare(ArticleActivity.this, false);
				}
				break;
			case R.id.discuss_btn:
			case R.id.today_article_discuss:
				// The comment list screen gets the id under the key "newid", which differs from
				// the "recommendId" key this screen reads.
				Intent intent_discuss1 = new Intent(ArticleActivity.this,CommentActivity.class);
				intent_discuss1.putExtra("newid", newid);
				startActivity(intent_discuss1);
				break;
			case R.id.today_article_zan:
				if (TextUtils.isEmpty(app.mUser.token)) {
					startActivity(new Intent(ArticleActivity.this,LoginActivity.class));
					toast("登录后才可以继续哦");
				} else {
					if (today_article_zan_btn.isSelected()) {
						zanCancle();
					} else {
						zanSure();
					}
				}
				break;
			case R.id.today_article_writediscuss:
				if (TextUtils.isEmpty(app.mUser.token)) {
					startActivity(new Intent(ArticleActivity.this,LoginActivity.class));
					toast("登录后才可以继续哦");
				} else {
					// The dialog is created lazily on the first tap and reused afterward, so its
					// callback is registered only once.
					if (commentDialog == null) {
						commentDialog = new WriteCommentDialog(ArticleActivity.this,new WriteCommentDialog.onOkClick() {
									public void onClick(String content, EditText mEdit) {
										if (TextUtils.isEmpty(content)) {
											toast("要先填写评论哦");
										} else if ("#close".equals(content) && mEdit!=null) {// 关闭软键盘
											imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
										} else {
											postComment(content);
										}
									}
								});
					}
					commentDialog.show();
				}
				break;
			}
		}
	}
	
	// SSO授权回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
