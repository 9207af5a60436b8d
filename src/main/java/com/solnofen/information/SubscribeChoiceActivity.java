/*
 * Lets the signed-in user choose news tags to subscribe to, grouped by category, and saves the
 * whole choice in one request. onCreate looks up the views and calls getData. getData posts the
 * user id, parses the "value" array into list1 and then builds one block per group: a category
 * name, an "all" toggle and a grid driven by its own ChoiceGridAdapter1. Every selection is held
 * in the subscribed flags of the tags inside list1; the adapters rewrite those flags and the
 * confirm button reads them. After a successful save the activity returns RESULT_OK with
 * "isChanged" set to the string "true" and finishes.
 */
package com.solnofen.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.SubscribeList;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FullGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeChoiceActivity extends BaseActivity {
    /**
     * Groups from the server, one per category. Each group's tags list holds the selectable tags
     * with their id, name and subscribed flag.
     */
    private List<SubscribeList> list1;
    
    private ArrayList<String> sure_list;

    private LinearLayout grid_group;

    private TextView title_cancel;

    private TextView title_sure;

    private boolean isAll = false;
    
    /**
     * Border and fill colours cycle through these four by group index. With six groups, the fifth
     * (i = 4) reuses the first colour and the sixth reuses the second.
     */
    private String[] selectedColors = {"#F7888E", "#94D2D1", "#F0A484", "#309EF2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_choice);
        initViews();
    }

    private void initViews() {
        list1 = new ArrayList<SubscribeList>();
        sure_list = new ArrayList<String>();
        sure_list.clear();
        title_cancel = (TextView) findViewById(R.id.choice_title_back);
        title_sure = (TextView) findViewById(R.id.choice_title_sure);
        grid_group = (LinearLayout) findViewById(R.id.grid_group);
        grid_group.removeAllViews();
        title_cancel.setOnClickListener(new MyOnclickListener());
        title_sure.setOnClickListener(new MyOnclickListener());
        getData();
    }
     
    /**
     * Runs after the tag list arrives. Groups are added to grid_group in the order the server sent
     * them, and an empty list1 adds nothing.
     */
    private void initSubscribeData(){
    	LayoutInflater inflater = LayoutInflater.from(this);
    	if(list1!=null&&list1.size()>0){
    		for(int i=0;i<list1.size();i++){
    			final int selectedColor = Color.parseColor(selectedColors[i%4]);
    			final SubscribeList subscribe = list1.get(i);
                View view = inflater.inflate(R.layout.choice_grid, null);
                final Button all_btn = (Button) view.findViewById(R.id.all_btn);
                TextView all_name = (TextView) view.findViewById(R.id.all_name);
                all_name.setText(subscribe.classification.name);
                // mutate gives this button its own drawable. Colouring it here, in the "all" click
                // handler and in setChectAll therefore does not tint other views built from the
                // same background resource.
                GradientDrawable bg = (GradientDrawable) all_btn.getBackground().mutate();
                bg.setStroke(2, selectedColor);
                all_btn.setFocusable(false);
                FullGridView gridView = (FullGridView) view.findViewById(R.id.choice_grid);
                // The adapter reads its tags from list1 at index i, so list1 must already hold the
                // parsed groups when the adapter is created.
                final ChoiceGridAdapter1 mAdapter1 = new ChoiceGridAdapter1(this, i, selectedColor, all_btn);
                gridView.setAdapter(mAdapter1);
                grid_group.addView(view);
                // Tapping "all" flips the button's selected state and fill, then makes the grid
                // redraw with every tag forced to the same state. The forced value is written into
                // each tag's flag as its cell is drawn.
                all_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GradientDrawable bg = (GradientDrawable) all_btn.getBackground();
                        if (v.isSelected()) {
                            all_btn.setSelected(false);
                            bg.setColor(Color.WHITE);
                            mAdapter1.refresh(false, selectedColor);
                        } else {
                            all_btn.setSelected(true);
                            bg.setColor(selectedColor);
                            mAdapter1.refresh(true, selectedColor);
                        }
                    }
                });
    		}
    	}
    }

    /**
     * The progress indicator shown here is hidden in onResult. list1 is only appended to, so the
     * groups are built from what this call adds.
     */
    private void getData() {
    	showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		HttpInterface.post(this, HttpInterface.RequestMethod.newsQuery_allTags,
				params, new HttpResponseHandler(this,
						HttpInterface.RequestMethod.newsQuery_allTags
								.toString()) {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						String value = response.getString("value");
						// getString returns the text "null" for a JSON null. That case is skipped
						// like an empty value, and no groups are drawn.
						if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
							List<SubscribeList> list = JSON.parseArray(value, SubscribeList.class);
							list1.addAll(list);
							initSubscribeData();
						}
					}
					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}

				});
	}
    
    /**
     * Gives a tag cell the selected look: border and fill in the group colour, with rounded
     * corners.
     */
    private void setBg(View view, int color) {
        
            GradientDrawable bg = (GradientDrawable) view.getBackground().mutate();
            bg.setStroke(2, color);
            bg.setColor(color);
            bg.setCornerRadius(15);
    }

    /**
     * Resets only the fill to white. A cell that went through setBg keeps its coloured border, so
     * it looks unselected but still carries its group's colour.
     */
    private void removeBg(View view) {
            GradientDrawable bg = (GradientDrawable) view.getBackground().mutate();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(15);
    }

    /**
     * Grid adapter for one group. Its tags list is the same list held in list1, so flag changes
     * made here are what the confirm handler sends. isRefresh becomes true after an "all" tap and
     * false again after any single-cell tap; it decides whether getView forces a state or follows
     * each tag's own flag.
     */
    public class ChoiceGridAdapter1 extends BaseAdapter {

        private List<SubscribeList> tags;
        private int percentId;

        private LayoutInflater inflater;
        private boolean isRefresh = false;
        private boolean isAll;
        private Button check_all;
        private int count = 0;
        private int color ;
        public ChoiceGridAdapter1(Context context, int percentId, int color, Button check_all) {
            tags = list1.get(percentId).tags;
            this.color = color;
            this.check_all = check_all;
            inflater = LayoutInflater.from(context);
        }
        

        /**
         * Called by the group's "all" button. The next redraw applies isAll to every cell it
         * draws.
         */
        public void refresh(boolean isAll, int color) {
            this.isAll = isAll;
            this.isRefresh = true;
            this.color = color;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
        }

        @Override
        public SubscribeList getItem(int position) {
            return tags != null ? tags.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return tags != null ? tags.get(position).id : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.choice_item, parent, false);
                holder = new ViewHolder();
                holder.item_text = (Button) convertView.findViewById(R.id.item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every cell first gets the selected look, and the branches below clear the fill when
            // the tag ends up unselected.
            final SubscribeList subs = tags.get(position);
            holder.item_text.setText(subs.name);
            holder.item_text.setBackgroundResource(R.drawable.shape_rect);
            setBg(holder.item_text, color);
            // 当选择“全选”的时候
            if (isRefresh) {
                if(isAll){
                    holder.item_text.setSelected(true);
                    subs.subscribed = true;
                    count = tags.size(); 
                }else{
                    holder.item_text.setSelected(false);
                    removeBg(holder.item_text);
                    subs.subscribed = false;
                    count = 0;
                }
            } else {
                holder.item_text.setSelected(subs.subscribed);
                if (subs.subscribed) {
                    setBg(holder.item_text, color);
                } else {
                    removeBg(holder.item_text);
                }
            }
            // The count is recomputed from the flags so the "all" button is on exactly when every
            // tag in the group is subscribed. For example, 3 of 3 gives a filled button and 2 of 3
            // a white one.
            count = 0;
            for(SubscribeList list :tags){
                if(list.subscribed){
                    count++;
                }
            }
            if(count==tags.size()){
                setChectAll(true);
            }else{
                setChectAll(false);
            }
            // Toggling a single tag leaves forced mode. Later redraws then show each tag's own
            // flag instead of overwriting it with the last "all" choice.
            holder.item_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRefresh = false;
                    subs.subscribed = !subs.subscribed;
                    v.setSelected(subs.subscribed);
                    count = 0;
                    for(SubscribeList list :tags){
                        if(list.subscribed){
                            count++;
                        }
                    }
                    if (v.isSelected()) {
                        setBg(v, color);
                        if(count==tags.size()){
                            setChectAll(true);
                        }else{
                            setChectAll(false);
                        }
                    } else {
                        removeBg(v);
                        setChectAll(false);
                        removeBg(check_all);
                    }
                }
            });
            return convertView;
        }
        
        /**
         * Fill and selected state are set together because the "all" click handler decides which
         * way to toggle from isSelected.
         */
        private void setChectAll(boolean chectAll){
            GradientDrawable bg = (GradientDrawable) check_all.getBackground();
            if(chectAll){
                bg.setColor(color);
            }else{
                bg.setColor(Color.WHITE);
            }
            check_all.setSelected(chectAll);
        }

        private class ViewHolder {
            Button item_text;
        }
    }

    // 点击事件监听
    private class MyOnclickListener implements View.OnClickListener {

        /**
         * Back leaves without saving. Confirm needs both a token and a user id; if either is
         * missing it opens LoginActivity, shows a toast asking the user to log in and stops.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.choice_title_back:
                onBackPressed();
                break;
            case R.id.choice_title_sure:
                String token = ((MyApplication) getApplicationContext()).mUser.token;
                String userid = ((MyApplication) getApplicationContext()).mUser.userid;
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userid)) {
                    Intent intent = new Intent(SubscribeChoiceActivity.this, LoginActivity.class);
                    startActivity(intent);
                    toast("登录后才可以继续哦");
                    break;
                }
                // Collects the ids of every flagged tag across all groups. An empty list is still
                // posted, so confirming with nothing selected sends an empty tag list.
                List<Integer> subscribeIdLists = new ArrayList<Integer>();
                for(SubscribeList subs:list1){
                	for(SubscribeList tag:subs.tags){
                		if(tag.subscribed){
                			subscribeIdLists.add(tag.id);
                		}
                	}
                }
                Util.e("yih", "选择 ："+subscribeIdLists.toString());
                showPro();
        		Map<String, Object> params = new HashMap<String, Object>();
        		params.put("userid", userid);
        		params.put("tagId", subscribeIdLists);
        		HttpInterface.post(SubscribeChoiceActivity.this, HttpInterface.RequestMethod.newsOperate_resetSubscribeTags,
        				params, new HttpResponseHandler(SubscribeChoiceActivity.this,
        						HttpInterface.RequestMethod.newsOperate_resetSubscribeTags.toString()) {
        					@Override
        					public void onSuccessOk(JSONObject response) throws JSONException {
        						super.onSuccessOk(response);
        						toast("订阅成功");
        						Intent intent = new Intent();
								intent.putExtra("isChanged", "true");
								setResult(RESULT_OK, intent);
        						finish();
        					}
        					@Override
        					public void onResult() {
        						super.onResult();
        						hintPro();
        					}
        				});
                break;
            }
        }

    }
    
    /**
     * Page-session reporting for the Umeng analytics SDK, paired with MobclickAgent.onPause below.
     */
    @Override
    protected void onResume() {
    	MobclickAgent.onResume(this);
    	super.onResume();
    }
    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }

}
