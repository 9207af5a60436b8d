/*
 * Shows a price and a package description passed in the launching intent, with a back button that
 * closes the screen.
 */
package com.solnofen.diagnose;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class ClinicPriceIncludeActivity extends BaseActivity{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clinic_price_include);
    initView();
  }

  private void initView() {
    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The price extra is read as an integer and divided by 100f for display, so 1999 shows as
    // "￥19.99"; a missing extra defaults to 0 and shows "￥0.0".
    int price = getIntent().getIntExtra("price", 0);
    String packageInfo = getIntent().getStringExtra("packageInfo");
    ((TextView)findViewById(R.id.price_tv)).setText("￥"+price/100f);
    ((TextView)findViewById(R.id.package_info)).setText(packageInfo);
  }
}
