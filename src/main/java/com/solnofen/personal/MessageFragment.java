/*
 * Shows the user's message screen as one pull-to-refresh list whose content follows a three-button
 * radio group: replies and likes, dynamic posts, or private letters. Changing the button swaps the
 * list's adapter and, except for letters, fetches data from the server through getData, sixteen
 * rows at a time. The radio and pull listeners set the shared fields page, index and isLoadMore
 * before each request, and the response handler reads them again, so a response for a tab that is
 * no longer shown is dropped. On start it also clears the locally stored new-message counts.
 */
package com.solnofen.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.community.HomePageActivity;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.entity.Image;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 我的页面消息列表
public class MessageFragment extends Fragment {
	private XListView mListView;
	private List<MsgReplay> listReplay;
	private MsgReplyAdapter adapter;
	/**
	 * Zero-based page number; getData turns it into an offset of page * 16 rows.
	 */
	private int page = 0;
	/**
	 * Last time a fresh (non load-more) request finished; shown as the refresh time on the next
	 * pull-down.
	 */
	private long lastRefreshTimeMillis;
	//动态
	private TieAdapter tieAdapter;
	private List<MsgReplay> listDynamic;
	//私信
	private SiXinAdapter sixinAdapter;
	/**
	 * Id of the checked radio button, starting on the reply tab; it picks the request code, the
	 * adapter and where a row click leads.
	 */
	private int index = R.id.personal_msg_reply;
	private View mNoData;
	/**
	 * True while the current request comes from pull-up, so onResult leaves lastRefreshTimeMillis
	 * unchanged.
	 */
	private boolean isLoadMore = false;
	private boolean isLoad = false;

	private MyApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_message, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Called first so the counts are gone as soon as the screen opens, before any list data
		// arrives.
		clearData();

		initView();
		lastRefreshTimeMillis = System.currentTimeMillis();

		app = (MyApplication) getActivity().getApplicationContext();
		// 推送打开的 MyMessageActivity 带 msg：1 回复，2 私信，3 动态（单选按钮的次序）
		int msg = getActivity().getIntent().getIntExtra("msg", 1);
		((RadioButton) ((RadioGroup) getView().findViewById(R.id.personal_msg_radiogroup)).getChildAt(msg - 1)).setChecked(true);
		// The radio group listener is already registered in initView, so checking a different
		// button above runs onCheckedChanged, which updates index; the letter tab has no server
		// request here.
		if (index != R.id.personal_msg_letter) {
			getData();
		}
	}

	/**
	 * 清空新消息计数（推送记下的赞、回复、举报数；登录信息和推送绑定留着）
	 */
	private void clearData() {
		// commit writes synchronously; only the three count keys are removed and every other key
		// in the file is kept.
		SharedPreferences sp = getActivity()
				.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
		sp.edit().remove(Util.PreferencesConstant.user_newPraise.getKey()).remove(Util.PreferencesConstant.user_newReply.getKey())
				.remove(Util.PreferencesConstant.user_newReport.getKey()).commit();
	}

	private void initView() {
		listReplay = new ArrayList<>();
		listDynamic = new ArrayList<>();
		// The options built below keep images in memory and on disk and go only to
		// MsgReplyAdapter; the post rows load images through app.downloadImg instead.
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(getActivity());
		imageLoader.init(configuration);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		// The reply and dynamic adapters hold the same list objects the fragment fills in getData,
		// so clearing and adding to those lists followed by a notify updates the rows.
		adapter = new MsgReplyAdapter(getActivity(), listReplay, imageLoader, options);
		tieAdapter = new TieAdapter(getActivity(), listDynamic);
		sixinAdapter = new SiXinAdapter(getActivity());
		mNoData = getView().findViewById(R.id.personal_msg_noData);
		mListView = (XListView) getView().findViewById(R.id.personal_msg_list);
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Letter rows are opened by position; every other tab passes the adapter's
				// getItemId, which is the post id for both dynamic rows and reply rows
				// (mainpostId).
				if (MessageFragment.this.index == R.id.personal_msg_letter) {
					Intent intent = new Intent(getActivity(), SiXiDetailActivity.class);
					// 列表带有头部，位置需减一
					intent.putExtra("index", position - 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), TieDetailsActivity.class);
					intent.putExtra("tieId", id);
					startActivity(intent);
				}
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The label is set to the previous refresh time before the new request, and page
				// goes back to 0 so the response replaces the list.
				mListView.setRefreshTime(Util
						.millisecond2String(lastRefreshTimeMillis));
				isLoadMore = false;
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				// If this page fails, onResult steps page back so the next pull-up asks for the
				// same page again.
				isLoadMore = true;
				page++;
				getData();
			}
		});
		RadioGroup rg = (RadioGroup) getView().findViewById(
				R.id.personal_msg_radiogroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// page is reset so the first response on the new tab clears that tab's list
				// instead of appending to it.
				index = checkedId;
				page = 0;
				// Letters load nothing from the server, so both pull directions are turned off and
				// the no-data view is hidden.
				if (checkedId == R.id.personal_msg_letter) {
					mListView.setAdapter(sixinAdapter);
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
					mNoData.setVisibility(View.GONE);
				} else {
					if (checkedId == R.id.personal_msg_dynamic) {
						mListView.setAdapter(tieAdapter);
						// The no-data view and pull-up state here reflect the rows cached from
						// earlier, until getData below returns.
						if (listDynamic == null || listDynamic.isEmpty()) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setPullLoadEnable(false);
						} else {
							mNoData.setVisibility(View.GONE);
							mListView.setPullLoadEnable(true);
						}
					} else if (checkedId == R.id.personal_msg_reply) {
						mListView.setAdapter(adapter);
						if (listReplay == null || listReplay.isEmpty()) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setPullLoadEnable(false);
						} else {
							mNoData.setVisibility(View.GONE);
							mListView.setPullLoadEnable(true);
						}
					}
					mListView.setSelection(0);
					mListView.setPullRefreshEnable(true);
					getData();
				}
			}
		});
	}

	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Example: page 2 sends firstResult "32" and maxResults "16", which is rows 32 to 47.
		params.put("firstResult", String.valueOf(page * 16));
		params.put("maxResults", "16");
		String requestCode = "219";
		// Request 219 is used for replies; request 220 is used for dynamic posts and also sends
		// the user id.
		if (this.index == R.id.personal_msg_dynamic) {
			params.put("userid", app.mUser.userid);
			requestCode = "220";
		}
		// Captured now so the handler can tell whether the tab changed while the request was in
		// flight.
		final int requestIndex = this.index;
		Http.post(getActivity(), requestCode, params,
				new MyHttpResponseHandler(getActivity(), requestCode) {
					private boolean loaded = false;

					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						// Set before the tab check, so a response that is dropped still counts as
						// loaded and onResult does not step page back.
						loaded = true;
						if (requestIndex != MessageFragment.this.index) {
							return;
						}
						String entity = response.getString("entity");
						// An empty entity or the literal text "null" both mean there are no rows;
						// only pull-up is turned off and the list keeps what it shows.
						if (TextUtils.isEmpty(entity) || "null".equals(entity)) {
							//没有数据
							mListView.setPullLoadEnable(false);
						} else {
							if (MessageFragment.this.index == R.id.personal_msg_dynamic) {
								List<MsgReplay> array = JSON.parseArray(entity, MsgReplay.class);
								// The first page replaces the list; later pages are appended to
								// it.
								if (MessageFragment.this.page == 0) {
									MessageFragment.this.listDynamic.clear();
								}
								MessageFragment.this.listDynamic.addAll(array);
								MessageFragment.this.tieAdapter.refresh(MessageFragment.this.listDynamic);
								MessageFragment.this.mListView.setAdapter(tieAdapter);
								// A page shorter than 16 rows is taken as the last one; a full
								// page of exactly 16 leaves pull-up on even if the next page is
								// empty.
								if (array.size() < 16) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
								if (listDynamic == null || listDynamic.isEmpty()) {
									mNoData.setVisibility(View.VISIBLE);
								} else {
									mNoData.setVisibility(View.GONE);
								}
							} else {
								List<MsgReplay> array = JSON.parseArray(entity, MsgReplay.class);
								if (MessageFragment.this.page == 0) {
									MessageFragment.this.listReplay.clear();
								}
								if (array != null) {
									MessageFragment.this.listReplay.addAll(array);
								}
								adapter.notifyDataSetChanged();
								MessageFragment.this.mListView.setAdapter(adapter);
								if (array != null && array.size() < 16) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
								if (listReplay == null || listReplay.isEmpty()) {
									mNoData.setVisibility(View.VISIBLE);
								} else {
									mNoData.setVisibility(View.GONE);
								}
							}
						}
					}

					@Override
					public void onFail(int errorcode) {
						super.onFail(errorcode);
						// The list is left as it was; only pull-up is turned off and the no-data
						// view is shown on top.
						mListView.setPullLoadEnable(false);
						mNoData.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResult() {
						super.onResult();
						// If onSuccessOk has not run by this point, a load-more request failed;
						// page is moved back by one, for example from 3 to 2.
						if (!loaded && page > 0) {
							page--;
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// Example: a pull-down or tab switch records the finish time here, while a
						// pull-up keeps the older time.
						if (!isLoadMore) {
							lastRefreshTimeMillis = System.currentTimeMillis();
						}
					}
				});
	}

	private class ImagesAdapter extends BaseAdapter {

		private List<com.solnofen.entity.Image> imgs;
		private LayoutInflater inflater;

		public ImagesAdapter(List<com.solnofen.entity.Image> imgs, LayoutInflater inflater) {
			this.imgs = imgs;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// At most three thumbnails are shown; for example, a post with five images shows cells
			// 0 to 2.
			return imgs.size() <= 3 ? imgs.size() : 3;
		}

		@Override
		public Object getItem(int arg0) {
			return imgs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImg;
			if (convertView == null) {
				mImg = (ImageView) inflater.inflate(R.layout.item_community_img, parent, false);
			} else {
				mImg = (ImageView) convertView;
			}
			// Each recycled ImageView is pointed at the current post's image, with the default
			// drawable shown until it loads.
			app.downloadImg(imgs.get(position).url, mImg, R.drawable.image_default, true);
			return mImg;
		}
	}

	//展示动态列表
	private class TieAdapter extends BaseAdapter {
		private List<MsgReplay> list;
		private LayoutInflater inflater;

		public TieAdapter(Context context, List<MsgReplay> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * The fragment passes its own listDynamic, so this mostly just calls notifyDataSetChanged.
		 */
		public void refresh(List<MsgReplay> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int location) {
			return list == null ? 0 : list.get(location);
		}

		@Override
		public long getItemId(int location) {
			// Post id, which the fragment's click listener sends to TieDetailsActivity.
			return list == null ? -1 : list.get(location).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.community_detail_item, parent, false);

				holder.item_icon = (RoundImageView) convertView.findViewById(R.id.item_icon);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_message = (TextView) convertView.findViewById(R.id.item_message);
				holder.item_jing = (ImageView) convertView.findViewById(R.id.item_jing);
				holder.item_imgs = (GridView) convertView.findViewById(R.id.item_imgs);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_discuss = (TextView) convertView.findViewById(R.id.discuss_count);
				holder.item_zan = (TextView) convertView.findViewById(R.id.zan_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MsgReplay tie = list.get(position);

			// Every field is set on every bind, because a recycled row still shows the previous
			// post's values.
			app.downloadImg(tie.owner.snapshot, holder.item_icon, R.drawable.usericon_defult, true);
			holder.item_name.setText(tie.owner.nickName);
			if (TextUtils.isEmpty(tie.title)) {
				holder.item_title.setVisibility(View.GONE);
			} else {
				holder.item_title.setText(tie.title);
				holder.item_title.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(tie.briefContent)) {
				holder.item_message.setVisibility(View.GONE);
			} else {
				SpannableString spannableString = Util.getExpressionString(getActivity(), tie.briefContent);
				holder.item_message.setText(spannableString);
				// The text is measured after emoji expressions are converted; at 20 or more
				// characters an ellipsis is appended, for example a 25-character brief becomes the
				// brief plus "...".
				if (spannableString.length() >= 20) {
					holder.item_message.append("...");
				}
				holder.item_message.setVisibility(View.VISIBLE);
			}
			holder.item_time.setText(Util.millisecond2String(tie.time));
			//评论数量
			holder.item_discuss.setText("" + tie.replyCount);
			//点赞数量
			holder.item_zan.setText("" + tie.likeCount);
			holder.item_zan.setSelected(tie.liked);
			if (tie.images == null || tie.images.isEmpty()) {
				holder.item_imgs.setVisibility(View.GONE);
			} else {
				// A new thumbnail adapter is created on each bind, so a recycled row never shows
				// another post's images.
				holder.item_imgs.setAdapter(new ImagesAdapter(tie.images, inflater));
				holder.item_imgs.setVisibility(View.VISIBLE);
			}
			// The listener captures the row's own post, so after recycling it opens the owner of
			// the post now shown.
			holder.item_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomePageActivity.class);
					intent.putExtra("userId", tie.owner.userId);
					startActivity(intent);
				}
			});

			// Keeping the grid unfocusable lets a tap on the row still reach the list's item-click
			// listener.
			holder.item_imgs.setFocusable(false);

			return convertView;
		}

		private class ViewHolder {
			RoundImageView item_icon;
			TextView item_name;
			TextView item_title;
			TextView item_message;
			TextView item_time;
			ImageView item_jing;
			GridView item_imgs;
			TextView item_zan;
			TextView item_discuss;
		}
	}
}
