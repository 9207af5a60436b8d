/*
 * Menu screen for the clinical check tests; its four test rows and the back control share one
 * click listener. Only the 痛经 row opens a test: it starts Test1Activity and passes the row's
 * localized label under "type", which travels on to the result screen. The other three rows just
 * show a short toast, and back finishes this activity.
 */
package com.solnofen.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 临床检查
 *
 */
public class InspectionActivity extends BaseActivity {
	private RelativeLayout inspection_test_fuke;
	private RelativeLayout inspection_test_tongjing;
	private RelativeLayout inspection_test_gengnianqi;
	private RelativeLayout inspection_test_else;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection);
		initBtn();
	}

	private void initBtn() {
		inspection_test_fuke = (RelativeLayout) findViewById(R.id.inspection_test_fuke);
		inspection_test_tongjing = (RelativeLayout) findViewById(R.id.inspection_test_tongjing);
		inspection_test_gengnianqi = (RelativeLayout) findViewById(R.id.inspection_test_gengnianqi);
		inspection_test_else = (RelativeLayout) findViewById(R.id.inspection_test_else);
		// One listener instance serves all five views, and onClick tells them apart by view id.
		MyOnclickListener listener=new MyOnclickListener();
		inspection_test_fuke.setOnClickListener(listener);
		inspection_test_tongjing.setOnClickListener(listener);
		inspection_test_gengnianqi.setOnClickListener(listener);
		inspection_test_else.setOnClickListener(listener);
		findViewById(R.id.zicha_back).setOnClickListener(listener);
	}
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent_tongjing;
			switch (v.getId()){
				case R.id.zicha_back:
					InspectionActivity.this.finish();
					break;
				case R.id.inspection_test_fuke:
					Toast.makeText(InspectionActivity.this, "努力开发中，敬请期待呦~", Toast.LENGTH_SHORT).show();
					break;
				case R.id.inspection_test_tongjing:
					intent_tongjing = new Intent(InspectionActivity.this,Test1Activity.class);
					// The label is read from resources so the extra matches the displayed string;
					// ResultActivity later saves it as the title of a collected result.
					intent_tongjing.putExtra("type", InspectionActivity.this.getResources().getString(R.string.inspection_tongjing));
					startActivity(intent_tongjing);
					break;
				case R.id.inspection_test_gengnianqi:
					Toast.makeText(InspectionActivity.this, "努力开发中，敬请期待呦~", Toast.LENGTH_SHORT).show();
					break;
				case R.id.inspection_test_else:
					Toast.makeText(InspectionActivity.this,"努力开发中，敬请期待呦~", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

}
