/*
 * Shows a contact screen whose phone, email and weixin entries are taken from the text of the
 * layout's views and made clickable. Tapping the phone entry opens a confirm dialog that places a
 * call, tapping email or weixin offers a single copy action to the clipboard, and the underlined
 * agreement text opens XieYiActivity. The fields phone, email and weixin are filled once in
 * initView and read later by the click handlers, so initView has to run after setContentView has
 * inflated the views.
 */
package com.solnofen.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;

/**
 * <p>
 * 联系我们
 */
public class ConnectUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until a copy is confirmed, then reassigned from the system service on each copy.
     */
    private ClipboardManager clipboard = null;
    private String phone;
    private String weixin;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_us);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView connect_phone = (TextView) findViewById(R.id.connect_phone);
        // The contact values are whatever text the layout gives these views, so changing that text
        // changes what is dialled or copied.
        phone = connect_phone.getText().toString();
        connect_phone.setOnClickListener(this);

        TextView connect_email = (TextView) findViewById(R.id.connect_email);
        email = connect_email.getText().toString();
        connect_email.setOnClickListener(this);

        TextView connect_wx = (TextView) findViewById(R.id.connect_wx);
        weixin = connect_wx.getText().toString();
        connect_wx.setOnClickListener(this);
        //================================服务协议
        TextView service_txt = (TextView) findViewById(R.id.service_txt);
        // Html.fromHtml turns the u tag into an underline span, so the text reads as a link.
        service_txt.setText(Html.fromHtml("<u>服务协议</u>"));
        service_txt.setOnClickListener(this);
        //================================APP信息
        String app_number = Util.getVersionName(this);
        ((TextView) findViewById(R.id.app_number)).setText("伊健康" + app_number);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.connect_phone:// 拨打电话
                showPhoneDialog();
                break;
            case R.id.connect_email:// 复制邮箱
                showCopyDialog(email);
                break;
            case R.id.connect_wx:// 复制微信
                showCopyDialog(weixin);
                break;
            case R.id.service_txt:// 服务协议
                intent = new Intent(this, XieYiActivity.class);
                // Passes 1 under the key xieyi_no for XieYiActivity to read.
                intent.putExtra("xieyi_no", 1);// 伊健康服务协议
                startActivity(intent);
                break;
        }
    }

    private void showPhoneDialog() {
        DialogConfirm dialog = new DialogConfirm(this, new DialogConfirm.onConfirmClick() {
            @Override
            public void onClick(String text) {
                // An empty phone text makes the confirm do nothing instead of dialling a bare tel:
                // URI.
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // DialogConfirm prompt is the only confirmation step.
                    Intent intent_phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent_phone);
                }
            }
        }, "拨打:" + phone + "？");
        dialog.show();
    }

    private void showCopyDialog(final String copyText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A list with one item: choosing it runs the copy, and dismissing the dialog copies
        // nothing.
        builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(DialogInterface arg0, int arg1) {
                if (!TextUtils.isEmpty(copyText)) {
                    clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The same text serves as both the clip label and its content.
                    ClipData textCd = ClipData.newPlainText(copyText, copyText);
                    clipboard.setPrimaryClip(textCd);
                    // Reads the clip back and shows the toast only when its first item matches, so
                    // the success message reflects what the clipboard really holds.
                    if (copyText.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString())) {
                        toast("复制成功:" + copyText);
                    }
                }
            }
        });
        builder.show();
    }

}
