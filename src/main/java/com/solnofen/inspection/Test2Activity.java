/*
 * Runs a two-step questionnaire on one screen. Step 1 offers list1 in a grid of checkbox items,
 * step 2 offers list2, and the counter number (1 or 2) picks the title from titles. initViews
 * finds the views and calls btnStatus to lay out step 1. nextStatus and previousStatus swap the
 * buttons, title and grid adapter between the steps, and commit opens ResultActivity with the
 * incoming type extra. Analytics sessions are reported to MobclickAgent on resume and pause.
 */
package com.solnofen.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;

public class Test2Activity extends BaseActivity {
	/**
	 * Read from the launching Intent and forwarded unchanged to ResultActivity on commit.
	 */
	private String type; // 用户的分类
	/**
	 * A 1-based step index: titles[number - 1] maps 1 to index 0 and 2 to index 1, so it must stay
	 * within 1..2. Next is shown only at step 1 and previous only at step 2, which keeps it in
	 * that range.
	 */
	private int number = 1; // 进行到第几个问题

	private String[] titles = { "请问您现在是否结婚？", "出现下列哪些症状？（可多选）" };

	private int[] results1 = { 1, 2, 3 };
	private String[] list1 = { "已婚MM", "未婚", "孕期" };

	private int[] results2 = { 1, 2, 3, 4, 5, 6, 7 };
	private String[] list2 = { "腰酸", "小腹痛", "月经提前", "月经延后", "月经量少", "月经量多", "白带异常" };
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_test2);
		// getExtras() is dereferenced directly, so the starting Intent must carry an extras
		// bundle.
		type = getIntent().getExtras().getString("type");
		initViews();
		initChoice();
	}

	/**
	 * 
	 * 此方法描述的是：初始化方法
	 */
	private void initChoice() {
		test_choice = (GridView) findViewById(R.id.test_choice);
		// The step-1 grid shows the list1 labels, and its item count comes from that array's
		// length, three here.
		mAdapter = new MyAdapter(this, list1, results2);
		test_choice.setAdapter(mAdapter);
	}

	private Button test_back;
	private TextView test_number;
	private TextView test_title;
	private GridView test_choice;

	private Button test_commit;
	private Button test_next;
	private Button test_previous;
	private TextView test_tag;

	/**
	 * 
	 * 此方法描述的是：初始化控件
	 */
	private void initViews() {
		test_back = (Button) findViewById(R.id.inspection_test_back);
		test_number = (TextView) findViewById(R.id.test_number);
		test_title = (TextView) findViewById(R.id.test_title);

		test_tag = (TextView) findViewById(R.id.test_tag);

		test_commit = (Button) findViewById(R.id.test_commit);
		test_next = (Button) findViewById(R.id.test_next);
		test_previous = (Button) findViewById(R.id.test_previous);

		// One listener class handles all four buttons and dispatches on the view id.
		test_back.setOnClickListener(new MyOnclickListener());
		test_commit.setOnClickListener(new MyOnclickListener());
		test_next.setOnClickListener(new MyOnclickListener());
		test_previous.setOnClickListener(new MyOnclickListener());
		btnStatus();
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.inspection_test_back:
				onBackPressed();
				break;
			// The result screen is started before this one finishes, so going back from
			// ResultActivity skips the questionnaire.
			case R.id.test_commit:
				Intent intent = new Intent(Test2Activity.this,
						ResultActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				Test2Activity.this.finish();
				break;
			case R.id.test_previous:
				previousStatus();
				break;
			case R.id.test_next:
				nextStatus();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 
	 * 此方法描述的是：初始化NEXT状态
	 */
	private void btnStatus() {
		test_next.setVisibility(View.VISIBLE);
		test_previous.setVisibility(View.GONE);
		test_commit.setVisibility(View.GONE);
		test_number.setText(number + ".");
		test_title.setText(titles[number - 1]);
	}

	/**
	 * 
	 * 此方法描述的是：下一个状态
	 */
	private void nextStatus() {
		// Only reachable from step 1, so this moves number from 1 to 2, and commit then replaces
		// next as the last action.
		number++;

		test_next.setVisibility(View.GONE);
		test_commit.setVisibility(View.VISIBLE);
		test_previous.setVisibility(View.VISIBLE);

		test_number.setText(number + ".");
		test_title.setText(titles[number - 1]);

		// The old adapter is detached and a new one is built over the seven step-2 labels, so the
		// grid is rebuilt for the other question.
		test_choice.setAdapter(null);
		mAdapter = new MyAdapter(this, list2, results2);
		test_choice.setAdapter(mAdapter);

		// test_tag is shown only on step 1; previousStatus makes it visible again.
		test_tag.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 此方法描述的是：前一个状态
	 */
	private void previousStatus() {
		// Only reachable from step 2, so this returns number to 1 and restores the three step-1
		// labels.
		number--;

		test_next.setVisibility(View.VISIBLE);
		test_commit.setVisibility(View.GONE);
		test_previous.setVisibility(View.GONE);

		test_number.setText(number + ".");
		test_title.setText(titles[number - 1]);

		test_choice.setAdapter(null);
		mAdapter = new MyAdapter(this, list1, results1);
		test_choice.setAdapter(mAdapter);

		test_tag.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 *         基本的适配器
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] list;
		private int[] results;
		private Context context;

		public MyAdapter(Context context, String[] list, int[] results) {
			this.context = context;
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
			// Items are identified by position only; getView reads the label text straight from
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new item view is inflated only when no recycled view is offered. Its CheckBox and
			// TextView are cached in the tag, so reuse skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tjtest_gridview_item,
						null);
				holder = new ViewHolder();
				holder.item_choice = (CheckBox) convertView
						.findViewById(R.id.choice_item);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.choice_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text.setText(list[position]);
			holder.item_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

				}
			});

			// A final copy lets the click listener reach this item's checkbox.
			final ViewHolder clickHolder = holder;
			holder.item_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the label flips the checkbox, so the whole item responds, not just
					// the box.
					if (clickHolder.item_choice.isChecked())
						clickHolder.item_choice.setChecked(false);
					else
						clickHolder.item_choice.setChecked(true);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView item_text;
			CheckBox item_choice;
		}
	}

	@Override
	protected void onResume() {
		// Analytics session tracking is reported before the superclass call, in both lifecycle
		// hooks.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
