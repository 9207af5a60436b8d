/*
 * Shows the sub-categories under one parent category. onCreate reads parentId and title from the
 * intent extras and posts request 224. A successful reply is parsed into GnClassify items and
 * shown through MyAdapter. Tapping an item opens FangDetailsActivity with the item's name, its id
 * as categoryItemId, and rootCategory 1.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.GnClassify;
import com.solnofen.util.Http;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 功能的详细分类列表
 */

public class GnDetailActivity extends BaseActivity {

    private ListView mlistView;
    private TextView title_name;
    /**
     * Taken from the intent extras and sent as the only request parameter.
     */
    private long parentId;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gn_detail);

        initViews();

        Bundle bundle = getIntent().getExtras();

        // Only when the parentId extra is present are the title set and the data requested;
        // otherwise the list stays empty.
        if (bundle.containsKey("parentId")) {
            parentId = bundle.getLong("parentId");
            String title = bundle.getString("title");
            title_name.setText(title);
            getData();
        }
    }

    private void getData() {
        Map<String, Object> params = new HashMap<String, Object>();                              // 请求参数
        params.put("parentId", ""+parentId);

        Http.post(this, "224", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                Util.e("224", result);

                JSONObject jsonObject = JSONObject.parseObject(result);
                List<GnClassify> names = new ArrayList<GnClassify>();
                // errorcode is compared as the string "0", and entity must be present. A null
                // result from parseArray becomes an empty list, so the adapter never holds null.
                if (jsonObject.getString("errorcode").equals("0") && jsonObject.getString("entity") != null) {
                    names = JSON.parseArray(jsonObject.getString("entity"), GnClassify.class);
                    if (names == null) names = new ArrayList<GnClassify>();
                    // Each successful reply creates and installs a new adapter instead of updating
                    // the old one.
                    mAdapter = new MyAdapter(names);
                    mlistView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

            }
        });
    }

    private void initViews() {
        title_name = (TextView) findViewById(R.id.title_name);
        mlistView = (ListView) findViewById(R.id.gn_detail_list);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GnDetailActivity.this.onBackPressed();
            }
        });

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 转到列表展示
                Intent intent = new Intent(GnDetailActivity.this, FangDetailsActivity.class);
                intent.putExtra("title", ((GnClassify)mlistView.getItemAtPosition(position)).name);
                // With no header views, position matches the adapter. id comes from
                // MyAdapter.getItemId, which is the GnClassify id, cast here to int.
                intent.putExtra("categoryItemId", (int)id);
                intent.putExtra("rootCategory", 1);
                startActivity(intent);
            }
        });

    }

    private class MyAdapter extends BaseAdapter{

        private List<GnClassify> classifies;
        private LayoutInflater inflater;

        public MyAdapter(List<GnClassify> classifies) {
            this.classifies = classifies;
            inflater = LayoutInflater.from(GnDetailActivity.this);
        }

        @Override
        public int getCount() {
            return classifies.size();
        }

        @Override
        public Object getItem(int position) {
            return classifies.get(position);
        }

        /**
         * Returns the category's own id rather than its position, which the click handler forwards
         * as categoryItemId.
         */
        @Override
        public long getItemId(int position) {
            return classifies.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView mText;
            // A recycled row is reused directly because the root of the item layout is the
            // TextView itself.
            if (convertView == null) {
                mText = (TextView)(inflater.inflate(R.layout.item_text_arrow, null));
            }
            else {
                mText = (TextView) convertView;
            }
            mText.setText(classifies.get(position).name);
            return mText;
        }
    }
}
