/*
 * Runs a keyword search against a server endpoint and lists the results under one of five tabs.
 * typeCode (1 to 5) picks the tab, is sent to the server, and minus one indexes both tags and
 * adapters. Each adapter wraps a result list that getData fills. A search starts from the confirm
 * button, a tapped suggestion tag or pull-to-refresh, each of which resets page to 0; load-more
 * increments page and appends results. initData must run before initViews, because initViews hands
 * adapters to the result list.
 */
package com.solnofen.search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.community.CommunityAdapter;
import com.solnofen.entity.Community;
import com.solnofen.entity.CommunityTie;
import com.solnofen.entity.HotMessage;
import com.solnofen.entity.Information;
import com.solnofen.entity.SearchFangZi;
import com.solnofen.information.TodayAdapter;
import com.solnofen.util.Http;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class SearchActivity extends BaseActivity {

	private ProgressBar mLoading;
	
	private LinearLayout mTagLayout;
	
	private XListView mResult;
	
	/**
	 * This is a zero-based page number; getData turns it into an offset of page*14.
	 */
	private int page = 0;
	
	/**
	 * It starts at 5, so the fifth tag row and the fifth adapter are shown until the tab changes.
	 */
	private int typeCode = 5 ;
	
	private String keyword;
	
	/**
	 * Index i holds the adapter for typeCode i+1. Each adapter wraps one of the list fields below,
	 * so getData mutates those lists in place instead of replacing adapters.
	 */
	private List<BaseAdapter> adapters;
	
	private List<CommunityTie> list_tiezi;
	
	private List<Community> list_shequ;
	
	private List<Information> list_zixun;
	
	private List<SearchFangZi> list_fangzi;
	
	private List<HotMessage> list_zhishiku;
	
	private TextView search_btn;
	
	private EditText search_edit;
	
	private ImageLoader imageLoader;

	private RadioGroup mgroup;
	
	private ListView nomal_list;
	
	private NomalAdapter nomalAdapter;
	
	//常用搜索的样式格式
	private int[] indexs ={1,3,1,4,2,3,1,4,2,3,1,4,2,3,1,4,2,1,1};
	
	/**
	 * There are five rows in typeCode order, each with 19 entries to match indexs. Entry 0 is
	 * empty and is never shown.
	 */
	private String[][] tags = {
			//帖子
			{"","女性健康","美容美体","孕前孕后","养生保健","护肤","减肥","乳房保健","丰胸","美妆","经期","备孕","孕期","产后","中医养生","两性","","","",},
			//社区
			{"","女性健康","美容美体","孕前孕后","养生保健","护肤","减肥","乳房保健","丰胸","美妆","经期","备孕","孕期","产后","中医养生","两性","","","",},
			//资讯
			{"","女性保养","美容美体","孕前孕后","经期","私处","养生","护肤","减肥","丰胸","备孕","月子","情感","饮食","居家健康","孕期护理","","","",},
			//方子
			{"","妇科","经期","孕期","月子","更年期","不孕","养生","减肥","美容","月经不调","痛经","白带过多","乳腺炎","慢性盆腔炎","更年期综合症","","","",},
			//知识库
			{"","经期","减肥","美容","丰胸","白带异常","女性健康","更年期","乳腺增生","中医养生","孕期","备孕","情感","饮食","育儿","两性","","","",}
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initData();
		initViews();
	}
	
	/**
	 * The lists are created before the adapters, so each adapter holds the same list instance that
	 * getData later clears and fills.
	 */
	private void initData(){
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		list_tiezi = new ArrayList<CommunityTie>();
		list_shequ = new ArrayList<Community>();
		list_zixun = new ArrayList<Information>();
		list_fangzi = new ArrayList<SearchFangZi>();
		list_zhishiku = new ArrayList<HotMessage>();
		adapters = new ArrayList<BaseAdapter>();
		adapters.add(new TieZiAdapter(SearchActivity.this, list_tiezi, imageLoader));
		adapters.add(new CommunityAdapter(SearchActivity.this, list_shequ, true));
		adapters.add(new TodayAdapter(SearchActivity.this, list_zixun));
		adapters.add(new FangZiAdapter(SearchActivity.this, list_fangzi));
		adapters.add(new ZhiShiKuAdapter(SearchActivity.this, list_zhishiku));
	}
	
	private void initViews(){
		mLoading = (ProgressBar) findViewById(R.id.search_pro);
		mTagLayout = (LinearLayout) findViewById(R.id.tag_view);
		mResult = (XListView) findViewById(R.id.search_result);
		search_btn = (TextView) findViewById(R.id.search_commit);
		search_edit = (EditText) findViewById(R.id.search_edit);
		mgroup = (RadioGroup) findViewById(R.id.search_group);
		nomal_list = (ListView) findViewById(R.id.search_tag_list);
		// With the default typeCode of 5, this uses tags[4] and adapters.get(4).
		nomalAdapter = new NomalAdapter(tags[typeCode-1]);
		mResult.setAdapter(adapters.get(typeCode-1));
		nomal_list.setAdapter(nomalAdapter);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button label doubles as its state, set by afterTextChanged: "确定" searches
				// and "取消" closes the screen.
				if("确定".equals(search_btn.getText())){
					// 新的搜索从第一页开始（第一页会清掉旧的结果）
					page = 0;
					getData();
					// Loading more is re-enabled because an earlier short or empty result may have
					// turned it off. getData can turn it off again when the response arrives.
					mResult.setPullLoadEnable(true);
				}else if("取消".equals(search_btn.getText())){
					finish();
				}
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				// A whitespace-only keyword counts as empty. The untrimmed text is still what gets
				// sent.
				if(keyword.trim().length()>0){
					search_btn.setText("确定");
				}else{
					search_btn.setText("取消");
				}
			}
		});
		mgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unmatched id leaves typeCode unchanged, but the tag cloud and adapter are
				// still reset below.
				switch (checkedId) {
				case R.id.search_zsk:
					typeCode = 5;
					break;
				case R.id.search_zx:
					typeCode = 3;
					break;
				case R.id.search_sq:
					typeCode = 2;
					break;
				case R.id.search_tz:
					typeCode = 1;
					break;
				case R.id.search_fz:
					typeCode = 4;
					break;
				default:
					break;
				}
				nomalAdapter.refresh(tags[typeCode-1]);
				mTagLayout.setVisibility(View.VISIBLE);
				// Switching adapters shows whatever results that tab's list still holds from
				// earlier searches.
				mResult.setAdapter(adapters.get(typeCode-1));
			}
		});
		
		mResult.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 0;
				getData();
				mResult.setPullLoadEnable(true);
			}
			
			@Override
			public void onLoadMore() {
				// page is incremented before the request; onFailure decrements it again so the
				// next load-more retries the same page.
				page++;
				getData();
			}
		});
	}
	
	private void getData(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", keyword);
		params.put("typeCode", typeCode);
		// Page 2, for example, gives firstResult "28" with maxResults "14"; both are sent as
		// strings.
		params.put("firstResult", page*14+"");
		params.put("maxResults", "14");
		
		// Reading typeCode inside the callback would instead pick whichever tab is selected when
		// the response arrives.
		final int type = typeCode;
		Http.post(SearchActivity.this, "232", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The progress bar is hidden in both callbacks, whichever way the request ends.
				mLoading.setVisibility(View.GONE);
				String content = new String(responseBody);
				Util.e("232", content);
				JSONObject json = JSON.parseObject(content);
				// For a non-zero errorcode the lists are left untouched and only the refresh
				// indicators below are stopped.
				if(json.getIntValue("errorcode")==0){
					String entity = json.getString("entity");
					// An empty entity, or the literal text "null", goes to the no-data branch.
					if((!TextUtils.isEmpty(entity)) && (!"null".equals(entity))){
						// type is the tab the request was sent for, so the results go into that
						// tab's list.
						switch (type) {
						case 1:
							List<CommunityTie> ties = JSON.parseArray(entity, CommunityTie.class);
							// The first page replaces old results. A first page with fewer than 14
							// items, say 9, means there are no further pages, so load-more is
							// turned off. A later page only turns it off once the entity comes
							// back empty.
							if (page==0) {
								list_tiezi.clear();
								//加载的数据小于一页，不允许再加载
								if(ties.size()<14){
									mResult.setPullLoadEnable(false);
								}
							}
							list_tiezi.addAll(ties);
							break;
						case 2:
							List<Community> communities = JSON.parseArray(entity, Community.class);
							if (page==0) {
								list_shequ.clear();
								if(communities.size()<14){
									mResult.setPullLoadEnable(false);
								}
							}
							list_shequ.addAll(communities);
							break;
						case 3:
							List<Information> informations = JSON.parseArray(entity, Information.class);
							if (page==0) {
								list_zixun.clear();
								if(informations.size()<14){
									mResult.setPullLoadEnable(false);
								}
							}
							list_zixun.addAll(informations);
							break;
						case 4:
							List<SearchFangZi> fangZis = JSON.parseArray(entity, SearchFangZi.class);
							if (page==0) {
								list_fangzi.clear();
								if(fangZis.size()<14){
									mResult.setPullLoadEnable(false);
								}
							}
							list_fangzi.addAll(fangZis);
							break;
						case 5:
							List<HotMessage> messages = JSON.parseArray(entity, HotMessage.class);
							if (page==0) {
								list_zhishiku.clear();
								if(messages.size()<14){
									mResult.setPullLoadEnable(false);
								}
							}
							list_zhishiku.addAll(messages);
							break;
						}
						// Only the adapter for the requested type is notified. The tag cloud is
						// hidden so the results can be seen.
						adapters.get(type-1).notifyDataSetChanged();
						mTagLayout.setVisibility(View.GONE);
					}else{
						// With no data, loading more is turned off. On page 0 the old results are
						// also cleared, so a fresh search never leaves stale rows behind.
						mResult.setPullLoadEnable(false);
						if (page==0) {
							switch (type) {
							case 1: list_tiezi.clear(); break;
							case 2: list_shequ.clear(); break;
							case 3: list_zixun.clear(); break;
							case 4: list_fangzi.clear(); break;
							case 5: list_zhishiku.clear(); break;
							}
							adapters.get(type-1).notifyDataSetChanged();
						}
						Toast.makeText(SearchActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}
				// Both stop calls run because the callback cannot tell whether a refresh or a
				// load-more started the request.
				mResult.stopRefresh();
				mResult.stopLoadMore();
				mResult.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLoading.setVisibility(View.GONE);
				Toast.makeText(SearchActivity.this, "搜索失败，请稍后再试", Toast.LENGTH_SHORT).show();
				// This undoes the increment from onLoadMore; page 1 falls back to 0. Page 0 is
				// never taken below zero.
				if (page>0) {
					page--;
				}
				mResult.stopRefresh();
				mResult.stopLoadMore();
				mResult.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
		});
	}
	
	/**
	 * Renders each entry of a tags row as one row of the tag cloud, in one of four text slots
	 * chosen by indexs, with a random size and one of five colours.
	 */
	private class NomalAdapter extends BaseAdapter{

		private String[] text;
		private LayoutInflater inflater;
		private List<ColorStateList> colors;
		public NomalAdapter(String[] texts) {
			text = texts;
			inflater = LayoutInflater.from(SearchActivity.this);
			Resources resources = getResources();
			colors = new ArrayList<ColorStateList>();
			colors.add(resources.getColorStateList(R.color.purple_e180ed));
			colors.add(resources.getColorStateList(R.color.green_4fcf97));
			colors.add(resources.getColorStateList(R.color.red_f15e76));
			colors.add(resources.getColorStateList(R.color.orange_ffba91));
			colors.add(resources.getColorStateList(R.color.blue_86a2e8));
		}
		
		/**
		 * Only the array reference is swapped; the colours and inflater stay the same.
		 */
		public void refresh(String[] text){
			this.text = text;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return text.length;
		}

		@Override
		public Object getItem(int position) {
			return text[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if(convertView==null){
				hodler = new ViewHodler();
				convertView = inflater.inflate(R.layout.nomal_list_item, null);
				hodler.one_text = (TextView) convertView.findViewById(R.id.one_text);
				hodler.two_text = (TextView) convertView.findViewById(R.id.two_text);
				hodler.three_text = (TextView) convertView.findViewById(R.id.three_text);
				hodler.four_text = (TextView) convertView.findViewById(R.id.four_text);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHodler) convertView.getTag();
			}
			
			// A recycled row may have a different slot visible, so all four slots are hidden
			// before the right one is shown.
			hodler.one_text.setVisibility(View.INVISIBLE);
			hodler.two_text.setVisibility(View.INVISIBLE);
			hodler.three_text.setVisibility(View.INVISIBLE);
			hodler.four_text.setVisibility(View.INVISIBLE);
			//第一个数据为空，不显示
			if(position!=0){
				// A new Random is created on each call, so size and colour are rolled again every
				// time the row is redrawn.
				Random r = new Random();
				//荧光字体的大小12-19
				int size = r.nextInt(8)+12;
				//显示的行数
				int index = indexs[position]-1;
				// This picks a colour index from 0 to 4.
				int count = r.nextInt(colors.size());
				//字体的颜色
				ColorStateList color = colors.get(count);
				// Position 1 has indexs[1] = 1, giving index 0 and one_text. Position 3 has
				// indexs[3] = 4, giving index 3, which falls through to four_text.
				if(index==0){
					hodler.one_text.setVisibility(View.VISIBLE);
					hodler.one_text.setText(text[position]);
					hodler.one_text.setTextSize(size);
					hodler.one_text.setTextColor(color);
				}else if(index==1){
					hodler.two_text.setVisibility(View.VISIBLE);
					hodler.two_text.setText(text[position]);
					hodler.two_text.setTextSize(size);
					hodler.two_text.setTextColor(color);
				}else if(index==2){
					hodler.three_text.setVisibility(View.VISIBLE);
					hodler.three_text.setText(text[position]);
					hodler.three_text.setTextSize(size);
					hodler.three_text.setTextColor(color);
				}else{
					hodler.four_text.setVisibility(View.VISIBLE);
					hodler.four_text.setText(text[position]);
					hodler.four_text.setTextSize(size);
					hodler.four_text.setTextColor(color);
				}
			}
			
			// One listener per row is shared by all four slots; it reads the text of whichever
			// view was tapped.
			AdapterListener listener = new AdapterListener();
			hodler.one_text.setOnClickListener(listener);
			hodler.two_text.setOnClickListener(listener);
			hodler.three_text.setOnClickListener(listener);
			hodler.four_text.setOnClickListener(listener);
			return convertView;
		}
		
		private class ViewHodler{
			TextView one_text;
			TextView two_text;
			TextView three_text;
			TextView four_text;
		}
		
		private class AdapterListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				TextView tt = (TextView) v;
				// Setting the edit text fires afterTextChanged, which stores keyword again and
				// sets the button label to "确定" for any non-blank tag.
				keyword = tt.getText().toString();
				search_edit.setText(keyword);
				page = 0;
				getData();
				mResult.setPullLoadEnable(true);
				// Unlike the button search, a tag search shows the progress bar; either callback
				// hides it.
				mLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
