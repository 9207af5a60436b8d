/*
 * Shows a user's saved items in a paged pull-to-refresh list, lets them search within those items,
 * and lets them pick items to remove. getData posts command "603" for the plain list, or "217"
 * once a keyword is set, at seven items per page, and then either replaces or extends the shared
 * data list before handing it to the adapter. An edit mode, switched by the header label and by
 * the back key, shows a checkbox on each row. Checked items gather in delete_list, which
 * postDelete sends as id/type pairs before reloading page 0. The page counter is shared by
 * refresh, load-more, search and resume, and it is stepped back when a load fails.
 */
package com.solnofen.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.entity.Collect;
import com.solnofen.information.ArticleActivity;
import com.solnofen.inspection.ResultActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
	private View mNoData;
	private Button mBack;
	private TextView editText, search;
	private LinearLayout delete_layout;
	private ImageView delete_btn, send_btn;
	private EditText search_edit;

	/**
	 * Read by the adapter on each getView to decide whether checkboxes show and whether a row tap
	 * toggles the box or opens the item.
	 */
	private boolean deleteMode = false;
	private String userid;
	/**
	 * Set only by the search button. While it is non-empty, every getData call, including refresh
	 * and load-more, goes to the search command; searching with empty text returns to the plain
	 * list.
	 */
	private String keyword;

	private Map<String, Object> params;
	/**
	 * Rows currently checked, held as Collect objects, so membership tests rely on Collect's
	 * equals. The list is cleared on entering edit mode and whenever page 0 reloads.
	 */
	private ArrayList<Collect> delete_list;
	private MyselfCollectAdapter mAdapter;
	private XListView mlistView;
	/**
	 * The single list that accumulates pages; the adapter is handed this same reference on every
	 * refresh.
	 */
	private List<Collect> data;

	/**
	 * Zero-based page index, sent as offset page * 7, so page 2 asks for items from firstResult
	 * 14.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_collect);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Sent with every list request built by getData.
		userid = getIntent().getStringExtra("userid");
		initView();
		initData();

	}

	private void initView() {
		mNoData = findViewById(R.id.myself_collect_noData);
		search = (TextView) findViewById(R.id.myself_collect_seach);
		mBack = (Button) findViewById(R.id.myself_collect_back);
		editText = (TextView) findViewById(R.id.myself_collect_edit);
		delete_layout = (LinearLayout) findViewById(R.id.myself_collect_deletelayout);
		delete_btn = (ImageView) findViewById(R.id.myself_collect_delete);
		send_btn = (ImageView) findViewById(R.id.myself_collect_send);
		search_edit = (EditText) findViewById(R.id.myself_collect_search);
		mlistView = (XListView) findViewById(R.id.myself_collect_list);

		delete_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		editText.setOnClickListener(this);
		search.setOnClickListener(this);

		mlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Restarting at page 0 makes onSuccessOk clear data and selections instead of
				// appending.
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Advanced before the request; onResult steps it back if the request did not
				// succeed, so a retry asks for the same page.
				page++;
				getData();
			}
		});
	}

	private void initData() {
		params = new HashMap<String, Object>();
		delete_list = new ArrayList<Collect>();
		data = new ArrayList<Collect>();
		// Starts with no list, so getCount reports 0 until the first refresh supplies data.
		mAdapter = new MyselfCollectAdapter(CollectActivity.this, null);
		mlistView.setAdapter(mAdapter);
	}

	/**
	 * Inner class, so rows read the activity's deleteMode, delete_list and footer buttons
	 * directly.
	 */
	public class MyselfCollectAdapter extends BaseAdapter {

		/**
		 * Indexed by type - 1, so types 1, 2 and 3 pick the first, second and third icon.
		 */
		private int[] drawables = { R.drawable.myself_collect_zixun, R.drawable.myself_collect_shequ,
				R.drawable.myself_collect_tongjing };

		private Context context;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		private List<Collect> data;

		public MyselfCollectAdapter(Context context, List<Collect> data) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default).build();
		}

		public void refresh(List<Collect> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myself_collect_item, null);
				holder = new ViewHolder();
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_tag = (ImageView) convertView.findViewById(R.id.item_tag);
				holder.item_message = (TextView) convertView.findViewById(R.id.item_message);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_type = (TextView) convertView.findViewById(R.id.item_type);
				holder.delete_btn = (CheckBox) convertView.findViewById(R.id.item_delete);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Collect collect = data.get(position);
			final ViewHolder holder1 = holder;
			
			// The listener is detached before setChecked so that restoring a recycled row's state
			// does not add or remove the wrong item in delete_list.
			holder.delete_btn.setOnCheckedChangeListener(null);
			// Checked state comes from delete_list rather than from the reused view, so ticks
			// follow items as rows are recycled.
			holder.delete_btn.setChecked(delete_list.contains(collect));

			int type = collect.getType();

			holder.item_tag.setBackgroundResource(drawables[type - 1]);
			if (type == 1) {
				holder.item_type.setText("资讯");
				holder.item_img.setVisibility(View.VISIBLE);
			} else if (type == 3) {
				holder.item_type.setText("自查");
				holder.item_img.setVisibility(View.GONE);
				holder.item_tag.setBackgroundResource(R.drawable.myself_collect_tongjing);
			} else {
				holder.item_type.setText("社区");
				holder.item_img.setVisibility(View.VISIBLE);
			}

			holder.item_time.setText(Util.millisecond2String(collect.getFavTime()));

			// Severity suffix from the score: 1 to 3 gives the first label, 4 to 9 the second, and
			// anything else, including 0, the third. For example, a result of 5 shows the title
			// plus "-中度二级".
			if (collect.getType() == 3) {
				int result = collect.getResult();
				if (result > 0 && result < 4) {
					holder.item_title.setText(collect.getTitle() + "-轻度一级");
				} else if (result >= 4 && result < 10) {
					holder.item_title.setText(collect.getTitle() + "-中度二级");
				} else {
					holder.item_title.setText(collect.getTitle() + "-重度三级");
				}
			} else {
				holder.item_title.setText(collect.getTitle());
			}

			holder.item_message.setText(collect.getBriefContent());

			if (deleteMode) {
				holder.delete_btn.setVisibility(View.VISIBLE);
			} else {
				holder.delete_btn.setVisibility(View.GONE);
			}

			holder.item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteMode) {
						// Changing the box here fires the listener set below, which updates
						// delete_list and the footer buttons.
						if (holder1.delete_btn.isChecked()) {
							holder1.delete_btn.setChecked(false);
						} else {
							holder1.delete_btn.setChecked(true);
						}
					} else {
						// Target depends on type: 1 opens the article with recommendId, 3 opens
						// the result screen with the score and the title passed as "type", and 2
						// opens the post with tieId as a long.
						Intent intent = new Intent();
						if (collect.getType() == 1) {
							intent.setClass(context, ArticleActivity.class);
							intent.putExtra("recommendId", collect.getId());
						} else if (collect.getType() == 3) {
							intent.setClass(context, ResultActivity.class);
							intent.putExtra("result", collect.getResult());
							Util.e("result!!", collect.getResult()+"");
							intent.putExtra("type", collect.getTitle());
						} else if (collect.getType() == 2) {
							intent.setClass(context, TieDetailsActivity.class);
							long tieId = collect.getId();
							intent.putExtra("tieId", tieId);
						}
						startActivity(intent);
					}
				}
			});
			
			// Keeps delete_list in step with the box and enables both footer buttons only while at
			// least one item is selected.
			holder.delete_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						delete_list.add(collect);
					} else {
						if (delete_list.size() != 0) {
							if (delete_list.contains(collect)) {
								delete_list.remove(collect);
							}
						}
					}
					if (delete_list.size() != 0) {
						delete_btn.setEnabled(true);
						send_btn.setEnabled(true);
					} else {
						delete_btn.setEnabled(false);
						send_btn.setEnabled(false);
					}
				}
			});
			
			// The placeholder is set first so a recycled row does not show the previous item's
			// picture while loading.
			holder.item_img.setImageResource(R.drawable.img_loading);
			// Rows without an image URL hide the image view, overriding the visibility chosen by
			// type above.
			if (TextUtils.isEmpty(collect.getImage())) {
				holder.item_img.setVisibility(View.GONE);
			} else {

				imageLoader.displayImage(collect.getImage(), holder.item_img, options);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView item_title;
			ImageView item_tag;
			TextView item_message;
			TextView item_time;
			ImageView item_img;
			TextView item_type;
			CheckBox delete_btn;
			RelativeLayout item_layout;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_collect_back:
			onBackPressed();
			break;

		case R.id.myself_collect_edit:
			// The label doubles as the mode flag: while it reads "编辑" the screen is in normal
			// mode, so a tap enters edit mode; otherwise the tap leaves it.
			if ("编辑".equals(editText.getText().toString())) {
				deleteMode();
			} else {
				normalMode();
			}
			break;

		case R.id.myself_collect_seach:
			// Keyword is taken as typed, and page resets to 0 so results replace the list.
			keyword = search_edit.getText().toString();
			page = 0;
			getData();
			break;

		case R.id.myself_collect_delete:
			// With nothing selected, a toast is shown and no request is sent.
			if (delete_list == null || delete_list.isEmpty()) {
				Toast.makeText(this, "先选择要删除的内容哦", Toast.LENGTH_SHORT).show();
				return;
			}

			postDelete();
			break;
		}
	}

	/**
	 * Posts the search command with the keyword, offset page * 7 and a limit of 7; its handler
	 * only hides the progress indicator.
	 */
	private void postSearch(String keyword) {
		showPro();
		params.clear();
		params.put("keyword", keyword);
		params.put("firstResult", String.valueOf(page * 7));
		params.put("maxResults", "7");
		String command = "217";
		Http.post(this, command, params, new MyHttpResponseHandler(this, command, "获取收据失败") {
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	public void postDelete() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		// Each selected item is reduced to its id and type for the request.
		ArrayList<DeleteCollect> collects = new ArrayList<DeleteCollect>();
		for (Collect collect : delete_list) {
			collects.add(new DeleteCollect(collect.getId(), collect.getType()));
		}
		params.put("resources", collects);
		String command = "607";
		Http.post(this, command,params,
				new MyHttpResponseHandler(this, command, "取消收藏失败") {

					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						// After a successful removal, leaves edit mode and reloads from page 0 so
						// the list and selection are rebuilt.
						normalMode();
						page = 0;
						getData();
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}

				});
	}

	@Override
	public void onBackPressed() {
		// In edit mode the back key only leaves edit mode instead of closing the screen.
		if (deleteMode) {
			normalMode();
		} else {
			super.onBackPressed();
		}
	}

	public class DeleteCollect {
		public int id;
		public int type;

		DeleteCollect(int id, int type) {
			this.id = id;
			this.type = type;
		}
	}

	@Override
	protected void onResume() {
		// Refetches from the first page each time the screen returns to the foreground, including
		// right after onCreate.
		page = 0;
		getData();
		super.onResume();
	}

	/* 网络请求获收藏列表，搜索时改为收藏里的搜索 */
	private void getData() {
		// The params map is a shared field, so it is cleared to drop keys left from earlier
		// requests.
		params.clear();
		params.put("userid", userid);
		String command = "603";
		params.put("firstResult", String.valueOf(page * 7));
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
			command = "217";
		}
		Http.post(this, command, params, new MyHttpResponseHandler(CollectActivity.this, command, "获取数据失败" ){
			// Set only at the end of onSuccessOk; onResult uses it to tell whether this load went
			// through.
			private boolean loaded = false;

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// The entity is read as a string; empty, "null" and "[]" all count as no records.
				String records = response.getString("entity");
				if (page == 0) {  //重新加载，原来勾选的对象已不在列表里
					delete_list.clear();
				}
				if (TextUtils.isEmpty(records) || //没数据
					"null".equals(records) ||
					"[]".equals(records)) {
					if (!TextUtils.isEmpty(keyword)) { //如果是搜索，报未搜索到相关内容
						Toast.makeText(CollectActivity.this, "未搜索到相关内容", Toast.LENGTH_SHORT).show();
					}
					if (page == 0) {  //搜索的，没搜索到直接把原来数据清掉
						data.clear();
						mAdapter.refresh(data);
					}
					// An empty page turns off load-more, whether it is the first page or a later
					// one.
					mlistView.setPullLoadEnable(false);  //没数据设置不能加载更多
				} else {
					List<Collect> list = JSON.parseArray(records, Collect.class);
					if (page == 0) {  //正常的原来数据清掉，搜索的，搜索到的数据重新填充
						data.clear();
						// On the first page, fewer than 7 rows means there is no next page, so 5
						// rows disables load-more and 7 enables it. Later non-empty pages leave
						// the setting unchanged.
						if (list.size() < 7) {
							mlistView.setPullLoadEnable(false);
						} else {
							mlistView.setPullLoadEnable(true);
						}
					}
					data.addAll(list);
					mAdapter.refresh(data);
				}
				// The empty state shows the no-data view and hides the edit label.
				if (data == null || data.isEmpty()) {
					mNoData.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
				} else {
					mNoData.setVisibility(View.GONE);
					editText.setVisibility(View.VISIBLE);
				}
				loaded = true;
			}

			@Override
			public void onResult() {
				super.onResult();
				// Rolls the page back after a failed load: if load-more moved page from 1 to 2 and
				// then failed, page returns to 1.
				if (!loaded && page > 0) {
					page--;
				}
				hintPro();
				// Both indicators are stopped regardless of which gesture started the load.
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				mlistView.setRefreshTime(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
			}
			
		});
	}

	/* 点击编辑进入编辑模式 */
	private void deleteMode() {
		// Selection starts empty each time edit mode is entered.
		delete_list.clear();
		deleteMode = true;
		delete_layout.setVisibility(View.VISIBLE);
		editText.setText("取消");
		mAdapter.notifyDataSetChanged();
	}

	/* 不在编辑模式 */
	private void normalMode() {
		// delete_list is left as is here; deleteMode clears it on the next entry.
		deleteMode = false;
		delete_layout.setVisibility(View.GONE);
		editText.setText("编辑");
		mAdapter.notifyDataSetChanged();
	}

}
