/*
 * Loads the current user's level data from the server and fills in the level, points and progress
 * views. onCreate shows a progress indicator and then sends the request with the user id from
 * app.mUser. The response handler writes the values into the views in onSuccessOk and hides the
 * indicator in onResult.
 */
package com.solnofen.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 积分成长指标界面
 */
public class CountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        showPro();
        getData();

        findViewById(R.id.count_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        // app.mUser has to be set before this screen opens, since its userid is read without a
        // null check.
        params.put("userid", app.mUser.userid);// 用户id
        HttpInterface.post(this, HttpInterface.RequestMethod.userInfo_levelInfo, params, new HttpResponseHandler(CountActivity.this, HttpInterface.RequestMethod.userInfo_levelInfo.toString()) {

            @Override
            public void onSuccessOk(JSONObject response) throws JSONException {
                super.onSuccessOk(response);
                // The fields sit under a value object. getInt throws JSONException if level, exp
                // or expToUp is missing, which leaves the views from that point on unfilled.
                JSONObject jsonEntity = response.getJSONObject("value");

                int level = jsonEntity.getInt("level");// 用户等级
                TextView mNowLevel = (TextView) findViewById(R.id.count_now_level);
                mNowLevel.setText("当前等级：LV." + level);

                TextView mNowLevel2 = (TextView) findViewById(R.id.count_now_level2);
                mNowLevel2.setText("LV." + level);

                TextView mNextLevel = (TextView) findViewById(R.id.count_next_level);
                // The next level is simply level plus one: level 3 shows LV.3 here and LV.4 as the
                // target.
                mNextLevel.setText("LV." + (level + 1));

                int nowExp = jsonEntity.getInt("exp");// 当前积分
                int needExp = jsonEntity.getInt("expToUp");// 升级积分

                TextView mNowIntegral = (TextView) findViewById(R.id.count_now_integral);
                mNowIntegral.setText("当前积分：" + nowExp);

                TextView mNeedIntegral = (TextView) findViewById(R.id.count_need_integral);
                mNeedIntegral.setText("升级还需：" + needExp);

                ProgressBar mLevelBar = (ProgressBar) findViewById(R.id.count_integral_pro);
                // The bar spans the whole current level. With exp 30 and expToUp 70 the max is 100
                // and 30 is filled, which is 30 percent.
                mLevelBar.setMax(nowExp + needExp);
                mLevelBar.setProgress(nowExp);
            }

            @Override
            public void onResult() {
                super.onResult();
                hintPro();
            }
        });
    }

}
