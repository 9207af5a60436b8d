/*
 * Symptom checklist test: a grid lists symptoms with checkboxes, and each check or uncheck adds or
 * subtracts that symptom's weight in the shared result field. Commit is refused while the score is
 * 0 or the day field is empty. Otherwise the entered number of pain days adds twice its value to
 * the score. ResultActivity then opens with the score and the test label, and this screen
 * finishes.
 */
package com.solnofen.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.view.FullGridView;

/**
 * 测试 详情
 *
 */
public class Test1Activity extends BaseActivity {
	private String type;
	private Button mback,commit;
	private EditText edit_days;
	private MyAdapter myAdapter;
	private FullGridView mgriView;
	/**
	 * Running score shared by the listeners of every grid row and read on commit.
	 */
	private int result = 0;
	/**
	 * Weights are matched to titles by index, so checking position i adds results[i].
	 */
	private int[] results = {2,1,2,4,1,2,2,2,2,1,1,1,1,2,1};
	private String[] titles = {"腹痛难忍","腹痛明显","坐卧不宁","休克","面色苍白","冷汗淋漓","四肢厥冷","需卧床休息","影响工作学习","伴腰部酸痛","伴恶心呕吐","伴肛门坠胀","用一般止痛措施疼痛暂缓","用一般止痛措施不缓解"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_test1);
		type = getIntent().getExtras().getString("type");
		initView();
	}
	private void initView() {
		mback= (Button) findViewById(R.id.inspection_test_back);
		commit= (Button) findViewById(R.id.test_commit);
		edit_days= (EditText) findViewById(R.id.test_days);
		mback.setOnClickListener(new MyListener());
		commit.setOnClickListener(new MyListener());
		mgriView = (FullGridView) findViewById(R.id.test_gridview);
		myAdapter = new MyAdapter(Test1Activity.this,titles,results);
		mgriView.setAdapter(myAdapter);
	}

	private class MyAdapter extends BaseAdapter {
		private int [] results;
		private String[] list;
		private LayoutInflater inflater;
		public MyAdapter(Context context,String[] list,int[] results) {
			this.list = list;
			this.results = results;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.length;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position,View convertView , ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.tjtest_gridview_item, null);
				holder = new ViewHolder();
				holder.item_choice = (CheckBox) convertView.findViewById(R.id.choice_item);
				holder.item_text = (TextView) convertView.findViewById(R.id.choice_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text.setText(list[position]);
			// The listener captures this row's position, so a checkbox on a recycled view adds the
			// weight of the row it now shows.
			holder.item_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// The last row changes the score neither here nor through the text tap below.
					if(position!=list.length-1){
						if (isChecked) {
							result =result+results[position];
						} else {
							result = result - results[position];
						}
					}
				}
			});
			final ViewHolder holder1=holder;
			// toggling the checkbox lets its change listener update the score
			holder.item_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position!=list.length-1){
						if (holder1.item_choice.isChecked()) {
							holder1.item_choice.setChecked(false);
						} else {
							holder1.item_choice.setChecked(true);
						}
					}
				}
			});
			return convertView;
		}
		private class ViewHolder {
			CheckBox item_choice;
			TextView item_text;
		}
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.inspection_test_back:
					onBackPressed();
					break;
				case R.id.test_commit:
					// A score of 0 means no weighted symptom is currently checked, for example
					// after checking and then unchecking the same row.
					if (result == 0) {
						Toast.makeText(Test1Activity.this,"请先选择症状哦",Toast.LENGTH_SHORT).show();;
						return;
					}
					String counts = edit_days.getText().toString().trim();
					if(TextUtils.isEmpty(counts)){
						Toast.makeText(Test1Activity.this,"请填写疼痛期",Toast.LENGTH_SHORT).show();;
						return;
					}
					int i = Integer.parseInt(counts);
					// For example, 腹痛难忍 (2) plus 休克 (4) gives 6, and entering 3 days adds 6, for a
					// score of 12, which ResultActivity shows as the third level.
					result+=i*2;
					Intent intent = new Intent(Test1Activity.this, ResultActivity.class);
					intent.putExtra("result",result);
					intent.putExtra("type",type);
					startActivity(intent);
					// Finishing here means going back from the result screen skips this checklist,
					// whose score has already had the days added.
					Test1Activity.this.finish();
					break;
			}
		}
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
}
