/*
 * Shows a fixed two-row list in which each row has an address label and three radio buttons with
 * the same time text. A single selection across the whole list is kept in seletedtPosition and
 * seletedId. Each bind rebuilds a row's buttons and checks one only if it matches both fields.
 * Checking a button updates the fields and rebinds every row, so only one row keeps a check. The
 * header buttons close the screen or open YuYueTwoActivity.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class YuYueActivity extends BaseActivity {
    /**
     * Row index of the current choice; with seletedId at -1 no button matches, so nothing is
     * checked at start.
     */
    private int seletedtPosition = 0;

    /**
     * Id of the checked radio button in the selected row, or -1 when none is checked.
     */
    private int seletedId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_yue);
        initView();
    }

    private void initView() {

        ListView listView = (ListView) findViewById(R.id.yuyue_list);
        final MyAdapter adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Row clicks do nothing; choices are made only through the radio buttons.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        MyListener listener = new MyListener();
        findViewById(R.id.yuyue_back).setOnClickListener(listener);
        findViewById(R.id.yuyue_guanzhu).setOnClickListener(listener);
        findViewById(R.id.yuyue_next).setOnClickListener(listener);

    }

    private class MyAdapter extends BaseAdapter {

        /**
         * Fixed label shared by every radio button in every row.
         */
        private String time =  "2015/1/26  周一  9:00   剩余次数：7";
        private String address ="地点：示例诊所";
        private LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(YuYueActivity.this);
        }

        @Override
        public int getCount() {
            // The list always has exactly two rows; getItem and getItemId just echo the position.
            return 2;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_yuyue, parent, false);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.item_yuyue_address);
                holder.mGroup = (RadioGroup) convertView.findViewById(R.id.item_yuyue_radioGroup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mName.setText(address);
            // Detaching first keeps clearCheck and the setChecked calls below from reaching the
            // listener of an earlier bind, which would record a selection and rebind again.
            holder.mGroup.setOnCheckedChangeListener(null);
            holder.mGroup.removeAllViews();
            holder.mGroup.clearCheck();
            for (int i = 0; i < 3; i++) {
                RadioButton b = (RadioButton) inflater.inflate(R.layout.yuyue_radiobutton, null);
                b.setText(time);
                // Ids 0 to 2 match the loop index, so seletedId is the button's index; checking
                // the second button in row 1 stores position 1 and id 1.
                b.setId(i);
                // A button starts checked only in the chosen row and only if it is the chosen
                // button.
                b.setChecked(position == seletedtPosition && i == seletedId);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // Bottom margin of 10 pixels separates the buttons.
                params.setMargins(0, 0, 0, 10);
                holder.mGroup.addView(b, params);
            }
            // The listener captures this row's position. Checking a button records the row and the
            // button and rebinds the list, so other rows drop their checks.
            holder.mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group
                            .findViewById(checkedId);
                    // Acts only when the reported button is checked, so events that leave it
                    // unchecked change nothing.
                    if (radioButton.isChecked()) {
                        seletedtPosition = position;
                        seletedId = checkedId;
                        MyAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // 只保留选中行的选择，其他行取消选中
            if (position != seletedtPosition) {
                // In rows other than the chosen one, any button the group still reports as checked
                // is unchecked. With none checked the id is -1, the lookup finds no view, and
                // nothing changes.
                int id = holder.mGroup.getCheckedRadioButtonId();
                RadioButton v = (RadioButton) holder.mGroup.findViewById(id);
                if (v != null) {
                    v.setChecked(false);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView mName;
            private RadioGroup mGroup;
        }
    }

    /**
     * One listener serves the three header buttons, dispatched by view id; the yuyue_guanzhu case
     * does nothing.
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.yuyue_back:
                    finish();
                    break;
                case R.id.yuyue_guanzhu:

                    break;
                case R.id.yuyue_next:
                    startActivity(new Intent(YuYueActivity.this, YuYueTwoActivity.class));
                    break;
                default:
                    break;
            }
        }

    }
}
