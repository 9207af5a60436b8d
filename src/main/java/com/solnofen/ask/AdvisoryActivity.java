/*
 * Shows the user's current consultation as a one-row list loaded from request "2021", and opens
 * the chat screen for that row when it is tapped. onCreate builds the list and adapter before the
 * first fetch. onResume fetches again, so the row is reloaded whenever the screen comes back to
 * the foreground. The title bar's back and history views share one click listener.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Advisory;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 问题详情
 */
public class AdvisoryActivity extends BaseActivity{
    private AdvisoryAdapter adapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory);
        initViews();
        getData();
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        mListView = (ListView)findViewById(R.id.ask_zixun_list);
        // The adapter starts with null data and receives its single row later through refresh in
        // the response handler.
        adapter = new AdvisoryAdapter(this,null);
        mListView.setAdapter(adapter);
        MyListener listener = new MyListener();
        findViewById(R.id.title_back).setOnClickListener(listener);
        findViewById(R.id.history_layout).setOnClickListener(listener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The intent is built before the null check, so a tap on a null item still opens
                // the chat screen, just without any extras.
                Intent intent = new Intent(AdvisoryActivity.this, MyChatActivity.class);
                Advisory advisory = adapter.getItem(i);
                if (advisory!=null){
                    intent.putExtra("huanxinId",advisory.doctorHuanxinId);
                    // getUserInfo is given a full-width space as its argument.
                    intent.putExtra("info",advisory.getUserInfo("　"));
                    intent.putExtra("accept", advisory.accept);
                    intent.putExtra("doctorName",advisory.doctorName);
                }

                startActivity(intent);
            }
        });
    }

    /***
     * 获取数据
     */
    private void getData(){
        showPro();
        Http.post(this, "2021", null, new MyHttpResponseHandler(this,"2021"){

            @Override
            public void onSuccessOk(JSONObject response) throws JSONException {
                super.onSuccessOk(response);
                // With org.json, a JSON null under "entity" comes back as the text "null", so both
                // the empty string and that text mean there is no current consultation.
                String entity = response.getString("entity");
                if(!TextUtils.isEmpty(entity)&&!"null".equals(entity)){
                    // The server sends one object here, not an array, so it is wrapped in a
                    // one-element list to fit the adapter.
                    Advisory advisory = JSON.parseObject(entity,Advisory.class);
                    List<Advisory> list = new ArrayList<>();
                    list.add(advisory);
                    adapter.refresh(list);
                }else{
                    // With no current consultation the list is emptied and the app-wide chat
                    // message cache is cleared as well.
                    adapter.refresh(null);
                    app.chatMessages.clear();
                }

            }

            @Override
            public void onResult() {
                super.onResult();
                // Hides the progress indicator that getData showed before posting the request.
                hintPro();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /***
     * 主视图上的点击事件
     */
    private class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_back:
                    finish();
                    break;
                case  R.id.history_layout:
                    startActivity(new Intent(AdvisoryActivity.this,AdvisoryHistoryActivity.class));
                    break;
            }
        }
    }
}
