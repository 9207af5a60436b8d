/*
 * Serves as the hub for asking a doctor: six views share one click listener that routes to login,
 * notification, doctor list, consultation record or question classification screens. It also fills
 * a list of doctors from request "2022". initViews must run before getData, because the success
 * callback finds the adapter again through the ListView instead of keeping it in a field. Asking a
 * question needs a login token; without one the user is sent to the login screen.
 */
package com.solnofen.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Doctor;
import com.solnofen.login.LoginActivity;
import com.solnofen.personal.NotificationActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 向医生提问
 */
public class AskDoctorActivity extends BaseActivity{
	/**
	 * Captured when the field is initialised; the adapter's constructor uses it to build the image
	 * loader configuration.
	 */
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_doctor);
		initViews();
		getData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		MyListener listener = new MyListener();
		findViewById(R.id.title_back).setOnClickListener(listener);
		findViewById(R.id.ask_askdoctor).setOnClickListener(listener);
		findViewById(R.id.tv_online_service).setOnClickListener(listener);
		findViewById(R.id.tv_open_remind).setOnClickListener(listener);
		findViewById(R.id.ask_doctor_list_online).setOnClickListener(listener);
		findViewById(R.id.ask_history).setOnClickListener(listener);
		// The adapter gets an empty, non-null list, because getCount and getView call data
		// directly with no null check.
		ListView mList = (ListView)findViewById(R.id.list_history_ask);
		List<Doctor> data = new ArrayList<>();
		MyAdapter adapter = new MyAdapter(data);
		mList.setAdapter(adapter);
	}

	/**
	 * 获取数据
	 */
	private void getData(){
		showPro();
		Http.post(this, "2022", null, new MyHttpResponseHandler(this,"2022", "操作失败"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)){
					// The cast works only because initViews installed a MyAdapter on this
					// ListView.
					MyAdapter adapter = (MyAdapter)((ListView)AskDoctorActivity.this.findViewById(R.id.list_history_ask)).getAdapter();
					// The adapter's own list is cleared and refilled in place, and
					// notifyDataSetChanged makes the ListView redraw from it.
					adapter.data.clear();
					adapter.data.addAll(JSON.parseArray(entity,Doctor.class));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/**
	 * 历史问诊的适配器
	 */
	private class MyAdapter extends BaseAdapter{
		private List<Doctor> data;
		private ImageLoader imageLoader;
		/**
		 * Keeps the caller's list itself, so changes the activity makes to adapter.data show up
		 * after a notify.
		 */
		public MyAdapter(List<Doctor> data){
			this.data = data;
			imageLoader = ImageLoader.getInstance();
			// Initialises the shared ImageLoader singleton with default settings for this context
			// each time an adapter is constructed.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder ;
			// The first use of a row view inflates it and caches its child views in a ViewHolder
			// tag; a recycled view reuses that holder.
			if (view==null){
				holder = new ViewHolder();
				view = LayoutInflater.from(AskDoctorActivity.this).inflate(R.layout.item_ask_history,null);
				holder.img_head = (RoundImageView)view.findViewById(R.id.img_head);
				holder.tv_doctor_name = (TextView)view.findViewById(R.id.tv_doctor_name);
				holder.tv_doctor_info = (TextView)view.findViewById(R.id.tv_doctor_info);
				holder.tv_ask_time = (TextView)view.findViewById(R.id.tv_ask_time);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			// The row index matches the list index directly, because this ListView adds no leading
			// rows.
			Doctor doc = data.get(i);
			// The doctor's snapshot value is passed to the image loader as the image URI for the
			// round head view.
			imageLoader.displayImage(doc.snapshot,holder.img_head);
			holder.tv_doctor_name.setText(doc.name);
			holder.tv_doctor_info.setText(doc.name);
			holder.tv_ask_time.setText(doc.name);
			return view;
		}
		private class ViewHolder{
			RoundImageView img_head;
			TextView tv_doctor_name;
			TextView tv_doctor_info;
			TextView tv_ask_time;
		}
	}

	/**
	 * 监听事件
	 */
    private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.title_back:
					finish();
					break;
				case R.id.tv_online_service:
					toast("在线客服");
					break;
				case R.id.tv_open_remind:
					Intent intent = new Intent(AskDoctorActivity.this,NotificationActivity.class);
					startActivity(intent);
					break;
				case R.id.ask_doctor_list_online:
					//我的医护
					Intent doctorIntent = new Intent(AskDoctorActivity.this,MYHActivity.class);
					startActivity(doctorIntent);
					break;
				case R.id.ask_history:
					//问诊记录
					Intent advisoryIntent = new Intent(AskDoctorActivity.this,AdvisoryActivity.class);
					startActivity(advisoryIntent);
					break;
				case R.id.ask_askdoctor:
					// An empty token counts as not logged in: the login screen opens and a toast
					// asks the user to log in before going on.
					if (TextUtils.isEmpty(app.mUser.token)){
						startActivity(new Intent(AskDoctorActivity.this,LoginActivity.class));
						toast("登录后才可以继续哦");
					}else{
						Intent intent1 = new Intent(AskDoctorActivity.this, ZiXunClassifyActivity.class);
						startActivity(intent1);
						// Called right after startActivity so the classification screen opens with
						// the dialog enter and exit animations instead of the default transition.
						overridePendingTransition(R.anim.dialog_enter,R.anim.dialog_exit);
					}

					break;
			}
		}
	}
}
