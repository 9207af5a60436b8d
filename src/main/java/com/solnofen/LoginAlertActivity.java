/*
 * Shows the shared confirm-dialog layout with a warning that the account was signed in on another
 * device, and reports resume and pause to Umeng analytics. MainActivity opens it for pushid 3.
 */
package com.solnofen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.login.LoginActivity;

/**
 * 推送用户-被挤下线提醒窗口
 */
public class LoginAlertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        ((TextView) findViewById(R.id.confirm_title)).setText("您的账号在别处登录，如果不是您本人所为，请尽快修改密码！重新登录？");

        MyListener listener = new MyListener();
        findViewById(R.id.confirm_cancle).setOnClickListener(listener);
        findViewById(R.id.confirm_ok).setOnClickListener(listener);
    }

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

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener: only OK opens the login screen first, and finish()
            // runs for either button so the alert never stays behind the login screen.
            if (v.getId() == R.id.confirm_ok) {
                startActivity(new Intent(LoginAlertActivity.this, LoginActivity.class));
            }
            finish();
        }
    }
}
