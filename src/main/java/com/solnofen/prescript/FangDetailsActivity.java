/*
 * Shows the items of one category as a horizontal row of numbered radio buttons, with a fragment
 * area below that holds either the JieZheng fragment or the FangFragment for the checked item.
 * onCreate reads the id, title, categoryItemId and rootCategory extras. Without an id it shows the
 * JieZheng fragment and loads one list through getFangZi. With an id it shows FangFragment and
 * fetches that item through getFangData, which then pages its neighbours through getOtherFang.
 * Scrolling to either edge pages in more items, and leftId and rightId track the outermost loaded
 * ids; checking a button stores its id in nowId.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.FangJieZheng;
import com.solnofen.entity.Records;
import com.solnofen.util.Http;
import com.solnofen.util.Util;
import com.solnofen.view.ScrollViewCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FangDetailsActivity extends BaseActivity {
	/**
	 * Cleared whenever a category button is checked; while true, checking an item button asks
	 * fangFragment to reload its data before showing it.
	 */
	public boolean fangCreate;
	private FragmentManager manager;
	private FangFragment fangFragment;
	private JieZhengFragment jieZhengFragment;
	private LayoutInflater inflater;
	private RadioGroup group;
	private View mLoadingLeft, mLoadingRight;
	/**
	 * Paging direction for the next getOtherFang call: true loads items before leftId, false loads
	 * items after rightId.
	 */
	private boolean positive = false;
	public int nowId, categoryItemId, rootCategory;
	private int leftId, rightId;
	/**
	 * Five backgrounds that the item buttons cycle through by their index.
	 */
	private int[] radioBgs = { R.drawable.selector_fang_1,R.drawable.selector_fang_2,R.drawable.selector_fang_3,R.drawable.selector_fang_4,R.drawable.selector_fang_5};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fang_details);
		// Must run before any setChecked below, because the checked-change listener it installs is
		// what swaps the fragments.
		initView();
		Intent intent = this.getIntent();
		inflater = LayoutInflater.from(this);
		manager = this.getSupportFragmentManager();
		fangFragment = new FangFragment();
		jieZhengFragment = new JieZhengFragment();
		if (intent != null) {
			// -88 is the sentinel for "no item passed"; every later branch that chooses between
			// list mode and single-item mode compares against it.
			nowId = intent.getIntExtra("id", -88);
			String title = intent.getStringExtra("title");
			categoryItemId = intent.getIntExtra("categoryItemId", -1);
			rootCategory = intent.getIntExtra("rootCategory", -1);
			// Both paging edges start at the opened item, so the first page is fetched relative to
			// it.
			leftId = rightId = nowId;
			if (!TextUtils.isEmpty(title)) {
				TextView mTitle = (TextView) findViewById(R.id.zheng_detail_title);
				mTitle.setText(title);
			}
			RadioButton mJie = (RadioButton) findViewById(R.id.radio0_jie);
			RadioButton mZheng = (RadioButton) findViewById(R.id.radio0_zheng);
			// Only the button for the matching root category is made visible, and it is checked
			// only when no item id came in; checking it fires the listener, which replaces the
			// area with jieZhengFragment.
			if (rootCategory == 1) {
				mZheng.setVisibility(View.VISIBLE);
				if (nowId == -88)
					mZheng.setChecked(true);
			} else if (rootCategory == 2) {
				mJie.setVisibility(View.VISIBLE);
				if (nowId == -88)
					mJie.setChecked(true);
			}

			if (nowId == -88) {// 还没有选择方子
				// The listener has already queued a replace with this fragment when the category
				// button was checked; show flushes that transaction first, finds the fragment
				// added and skips a second replace.
				show(jieZhengFragment);
				// 获得方子
				getFangZi();
			} else {
				manager.beginTransaction()
						.replace(R.id.fang_fragment, fangFragment).commit();
				// 点击了一个方子
				getFangData();
			}
		}

	}

	/**
	 * 显示 fragment。support-v4 r7 的 replace 遇到容器里已是同一个 fragment 时先移除再加上，移除清掉了
	 * 它的容器 id，它就不再显示；所以已加上（或已提交）的不再 replace。
	 */
	private void show(Fragment fragment) {
		manager.executePendingTransactions();
		// Example: after the first replace has been flushed, isAdded is true, so repeated checks
		// of item buttons leave fangFragment in place rather than detaching it.
		if (!fragment.isAdded()) {
			manager.beginTransaction().replace(R.id.fang_fragment, fragment).commit();
		}
	}

	/**
	 * 获取经方列表
	 */
	private void getFangZi() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryItemId", String.valueOf(categoryItemId));
		Http.post(this, "227", params, new JsonHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Util.e("227：" + response.toString());
				try {
					if (response.getInt("errorcode") == 0) {// 成功
						String entity = response.getString("entity");
						if (!TextUtils.isEmpty(entity)) {
							List<Records> fangIds = JSON.parseArray(entity,
									Records.class);
							if (fangIds != null && !fangIds.isEmpty()) {
								for (int i = 0; i < fangIds.size(); i++) {
									Records records = fangIds.get(i);
									RadioButton radioButton = (RadioButton) inflater
											.inflate(R.layout.fang_radio, null);
									// The button's view id is the record id, and the
									// checked-change listener later reads it back into nowId.
									radioButton.setId(records.id);
									// Here the record index is shown plus one, so index 0 is
									// labelled "1" and gets radioBgs[0].
									radioButton.setText(records.index + 1 + "");
									int index = records.index % 10;
									// Reducing mod 10 and then subtracting 5 amounts to mod 5; for
									// example, index 7 becomes 2.
									if (index >= 5) {// 颜色循环使用五种背景
										index -= 5;
									}
									radioButton
											.setBackgroundResource(radioBgs[index]);
									View v = new View(FangDetailsActivity.this);
									// A 5-pixel full-height spacer View goes in before each button
									// to separate it from its neighbour.
									RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(5, RadioGroup.LayoutParams.MATCH_PARENT);
									group.addView(v, lp);
									group.addView(radioButton);
								}
							}
						}
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Util.e("227：onFailure");
			}

		});
	}

	/**
	 * 获取方子信息
	 */
	private void getFangData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", String.valueOf(nowId));
		params.put("categoryItemId", String.valueOf(categoryItemId));
		Http.post(this, "230", params, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Util.e("230：" + response.toString());
				try {
					if (response.getInt("errorcode") == 0) {// 成功
						String entity = response.getString("entity");
						// getString returns the text "null" for a JSON null entity, so that case
						// is excluded along with the empty one.
						if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
							FangJieZheng fang = JSON.parseObject(entity,
									FangJieZheng.class);
							RadioButton radioButton = (RadioButton) inflater
									.inflate(R.layout.fang_radio, null);
							radioButton.setId(nowId);
							radioButton.setText(fang.index + "");
							// This path treats index as the displayed number, so the background
							// uses index minus one; for example, index 8 gives (8-1)%10 = 7, then
							// 2, and so radioBgs[2].
							int index = (fang.index - 1) % 10;
							if (index >= 5) {// 颜色循环使用五种背景
								index -= 5;
							}
							radioButton.setBackgroundResource(radioBgs[index]);
							// Checking the button fires the listener, which sets nowId to the same
							// id and calls show; FangFragment was already committed in onCreate,
							// so no new replace happens.
							radioButton.setChecked(true);

							View v = new View(FangDetailsActivity.this);
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(5, RadioGroup.LayoutParams.MATCH_PARENT);
							group.addView(v, lp);
							group.addView(radioButton);

							// 获取经方列表，为了实现向两个方向的拉出
							getOtherFang();
						}
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Util.e("230：onFailure");
			}
		});
	}

	/**
	 * 获取前后的经方列表数据 进行了两个操作，在选择了一个经方后，获取前后的经方数据
	 * 在点击了一个经方后围绕这个经方 获取前后的经方数据
	 **/
	private void getOtherFang() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The direction is copied so that the callback inserts on the side that was requested,
		// even if a later scroll flips the field before the reply arrives.
		final boolean positive = this.positive;
		params.put("positive", positive);// 代表向前查找
		if (positive) {
			params.put("prescriptionId", leftId);
			Util.e("227：左拉，所传id：" + leftId);
		} else {
			params.put("prescriptionId", rightId);
			Util.e("227：右拉，所传id：" + rightId);
		}
		params.put("categoryItemId", categoryItemId);
		// Each page asks for up to 8 items.
		params.put("pageSize", 8);
		Http.post(this, "231", params, new JsonHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Util.e("227：" + response.toString());
				try {
					if (response.getInt("errorcode") == 0) {// 成功
						String entity = response.getString("entity");
						if (!TextUtils.isEmpty(entity)) {
							List<Records> fangIds = JSON.parseArray(entity,
									Records.class);
							if (fangIds != null && !fangIds.isEmpty()) {
								RadioButton radioButton;
								Records records;
								if (positive) {// 在向前
									// Each item is inserted at child position 2, so the first two
									// children of the group stay in front. Walking from the tail
									// means every earlier item pushes the later ones right, so the
									// final order matches the list order.
									for (int i = fangIds.size() - 1; i >= 0; i--) {// 从尾部向前插入
										radioButton = (RadioButton) inflater
												.inflate(R.layout.fang_radio,
														null);
										records = fangIds.get(i);
										radioButton.setId(records.id);
										radioButton.setText(records.index + "");
										int index = (records.index - 1) % 10;
										if (index >= 5) {// 颜色循环使用五种背景
											index -= 5;
										}
										radioButton.setBackgroundResource(radioBgs[index]);
										View v = new View(
												FangDetailsActivity.this);
										RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(5,
												RadioGroup.LayoutParams.MATCH_PARENT);
										group.addView(radioButton, 2);
										// The spacer is inserted at position 2 after the button,
										// which puts it just before that button.
										group.addView(v, 2, lp);
									}
									// After a left page, the new leftmost item becomes the anchor
									// for the next left pull.
									leftId = fangIds.get(0).id;
								} else {// 在向后添加
									for (int i = 0; i < fangIds.size(); i++) {// 依次追加到末尾
										radioButton = (RadioButton) inflater
												.inflate(R.layout.fang_radio,
														null);
										records = fangIds.get(i);
										radioButton.setId(records.id);
										radioButton.setText(records.index + "");
										int index = (records.index - 1) % 10;
										if (index >= 5) {// 颜色循环使用五种背景
											index -= 5;
										}
										radioButton
												.setBackgroundResource(radioBgs[index]);
										View v = new View(
												FangDetailsActivity.this);
										RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(5,
												RadioGroup.LayoutParams.MATCH_PARENT);
										group.addView(v, lp);
										group.addView(radioButton);
									}
									// After a right page, the last appended item becomes the
									// anchor for the next right pull.
									rightId = fangIds.get(fangIds.size() - 1).id;
								}
							}
						}
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
				// Both loading views are hidden after every reply, including an error code or a
				// JSON exception, and also on failure.
				mLoadingLeft.setVisibility(View.GONE);
				mLoadingRight.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Util.e("227：onFailure");
				mLoadingLeft.setVisibility(View.GONE);
				mLoadingRight.setVisibility(View.GONE);
			}

		});
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.fang_group);
		mLoadingRight = findViewById(R.id.pro_more_right);
		mLoadingLeft = findViewById(R.id.pro_more_left);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Either category button puts jieZhengFragment back in the area and clears
				// fangCreate. Any other id is taken to be an item button whose id is a record id.
				if (arg1 == R.id.radio0_zheng) {
					fangCreate = false;
					manager.beginTransaction()
							.replace(R.id.fang_fragment, jieZhengFragment)
							.commit();
				} else if (arg1 == R.id.radio0_jie) {
					fangCreate = false;
					manager.beginTransaction()
							.replace(R.id.fang_fragment, jieZhengFragment)
							.commit();
				} else {
					nowId = arg1;
					if (fangCreate) {
						fangFragment.getFangData();
					}
					show(fangFragment);
				}

			}
		});
		findViewById(R.id.fang_detail_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		ScrollViewCustom scrollView = (ScrollViewCustom) findViewById(R.id.fang_group_h);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// When the finger lifts, the scroll view starts its own task that detects when
				// scrolling stops and which edge was reached.
				if (event.getAction() == MotionEvent.ACTION_UP) {// 如果手指离开屏幕则开始进行滚动逻辑
					scrollView.startScrollerTask();
				}

				// Returning false leaves the touch to the scroll view, so normal scrolling still
				// works.
				return false;
			}
		});
		scrollView.setOnScrollStopListner(new ScrollViewCustom.OnScrollStopListner() {

			@Override
			public void onScrollToRightEdge() {
				// Reaching the right edge loads the page after rightId, and reaching the left edge
				// loads the page before leftId.
				positive = false;
				getOtherFang();
			}

			@Override
			public void onScrollToMiddle() {
			}

			@Override
			public void onScrollToLeftEdge() {
				positive = true;
				getOtherFang();
			}

			@Override
			public void onScrollStoped() {
			}
		});

	}
}
