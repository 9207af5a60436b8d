/*
 * Lists past consultations returned by request "2022" and opens a chat history screen for the
 * tapped row. The progress indicator is shown in onCreate before the views exist and is hidden in
 * the handler's onResult. Data is fetched once each time the activity is created.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Advisory;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 问题列表
 */
public class AdvisoryHistoryActivity extends BaseActivity{
    private AdvisoryAdapter adapter;
    private XListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_history);
        showPro();
        initView();
        getData();
    }

    /***
     * 初始化视图
     */
    private void initView() {
        mListView = (XListView)findViewById(R.id.ask_advisory_history_list);
        // The adapter starts with null data and refresh replaces it with the parsed array.
        adapter = new AdvisoryAdapter(this,null);
        mListView.setAdapter(adapter);
        findViewById(R.id.ask_advisory_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is lowered by one before the lookup, so a tap at list position 1
                // reads adapter item 0; a null item opens nothing.
                Advisory advisory = adapter.getItem(i-1);
                if (advisory!=null){
                    Intent intent = new Intent(AdvisoryHistoryActivity.this,ChatHistoryActivity.class);
                    intent.putExtra("doctorId",advisory.doctorHuanxinId);
                    intent.putExtra("name",advisory.doctorName);
                    // The extras carry the doctor's chat id, name, user info (built with a
                    // full-width space argument) and score for the history screen.
                    intent.putExtra("info",advisory.getUserInfo("　"));
                    intent.putExtra("score",advisory.score);
                    startActivity(intent);
                }

            }
        });
    }

    /***
     * 获取数据
     */
    private void getData(){
        Http.post(this, "2022", null, new MyHttpResponseHandler(this,"2022"){

            @Override
            public void onSuccessOk(JSONObject response) throws JSONException {
                super.onSuccessOk(response);
                String entity = response.getString("entity");
                // An empty entity leaves the list as it was instead of clearing it.
                if(!TextUtils.isEmpty(entity)){
                   // The entity is parsed as a JSON array, and the result replaces the adapter's
                   // whole contents.
                   List<Advisory> dArray = JSON.parseArray(entity,Advisory.class);
                    adapter.refresh(dArray);
                }

            }

            @Override
            public void onResult() {
                super.onResult();
                hintPro();
            }
        });
    }
}
