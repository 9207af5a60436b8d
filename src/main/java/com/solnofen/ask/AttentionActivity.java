/*
 * Shows the doctors a user follows, loaded 17 at a time from userRelation_findUserFollowDoctors
 * into an XListView with pull-to-refresh and load-more. The listeners and the response handler
 * share page, doctors and params: refresh sets page to 0, load-more increments it, and the handler
 * clears doctors on page 0 and appends to it otherwise. Load-more stays enabled only after a full
 * page arrives, and a page request that does not succeed rolls page back. A placeholder view
 * appears when the list is empty, and tapping a row opens that doctor's page.
 */
package com.solnofen.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Doctor;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 关注的医生列表
 */
public class AttentionActivity extends BaseActivity{
    private XListView listView;
    /**
     * Zero-based page index; the request offset is page times 17.
     */
    private int page = 0;
    private MyAdapter adapter;
    private List<Doctor> doctors;
    /**
     * Replaced by the "userid" extra in onCreate, which is null if the starting intent lacks that
     * extra.
     */
    private String userId = "";
    /**
     * One map is reused for every request; getData overwrites the same three keys each time.
     */
    private Map<String,Object> params;
    private View mNoData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        showPro();
        Intent intent = getIntent();
        if (intent!=null){
            userId  = intent.getStringExtra("userid");
        }
        initView();
        getData();
    }

    /***
     * 初始化视图
     */
    private void initView() {
        params = new HashMap<>();
        mNoData = findViewById(R.id.ask_attention_noData);
        listView = (XListView)findViewById(R.id.ask_attention_list);
        // Load-more is off until a response brings back a full page of 17.
        listView.setPullLoadEnable(false);
        doctors = new ArrayList<>();
        // The constructor does not keep the list it is given; the adapter gets its data only
        // through refresh, which the handler calls with this same doctors list.
        adapter = new MyAdapter(this,doctors);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AttentionActivity.this,DoctorPageActivity.class);
                // The position is lowered by one before indexing doctors, so a tap at list
                // position 1 opens doctors.get(0).
                Doctor doctor = doctors.get(i-1);
                intent.putExtra("id",doctor.id);//关系表里面的id
                intent.putExtra("doctorId",doctor.doctorId);//医生的id
                intent.putExtra("canOrder",1);//可以预约
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes the handler clear the list before it adds the new
                // results.
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; onResult undoes it if the request does not
                // succeed.
                page++;
                getData();
            }
        });
        findViewById(R.id.ask_attention_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData(){
        params.put("userid",userId);
        // For example, page 2 asks for firstResult 34 and maxResults 17.
        params.put("firstResult",page*17);
        params.put("maxResults",17);
        HttpInterface.post(this, HttpInterface.RequestMethod.userRelation_findUserFollowDoctors, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userRelation_findUserFollowDoctors.toString()){
            // Each request gets its own handler, so this flag records whether that particular
            // request reached onSuccessOk.
            private boolean loaded = false;
            @Override
            public void onSuccessOk(JSONObject response) throws JSONException {
                super.onSuccessOk(response);
                // This endpoint puts the array under "value", not "entity".
                String entity = response.getString("value");
                List<Doctor> docs = JSON.parseArray(entity,Doctor.class);
                // The first page replaces the list, and later pages are appended to it.
                if (page==0){
                    doctors.clear();
                }
                if (docs!=null){
                    doctors.addAll(docs);
                    // A page of exactly 17 turns load-more on; a shorter page such as 12 means
                    // there is nothing further to load and turns it off.
                    if (docs.size()>=17){
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                }
                // Hands the adapter the same list object, so it and the click listener index the
                // same data.
                adapter.refresh(doctors);
                // The empty-state view is shown only when no doctors are loaded after this
                // response.
                if (doctors!=null&&!doctors.isEmpty()){
                    mNoData.setVisibility(View.GONE);
                }else{
                    mNoData.setVisibility(View.VISIBLE);
                }
                loaded = true;
            }

            @Override
            public void onResult() {
                super.onResult();
                // When success did not run, page goes back one so the next load-more asks for the
                // same page again; page 0 is left as is so it never goes negative.
                if (!loaded&&page>0){
                    page--;
                }
                hintPro();
                // Both indicators are stopped because this handler cannot tell whether refresh or
                // load-more started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    protected void onResume() {
        // Refetches on every return to the screen, starting again from the first page.
        page = 0;
        getData();
        super.onResume();
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter{
        private List<Doctor> doctors;
        private ImageLoader imageLoader;//图片加载
        private LayoutInflater inflater;
        public MyAdapter(Context context,List<Doctor> doctors){
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        public void refresh(List<Doctor> doctors){
            this.doctors = doctors;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns 0 before the first refresh, when doctors is still null.
            return doctors ==null?0: doctors.size();
        }
        @Override
        public Object getItem(int position) {
            return doctors==null?position:doctors.get(position);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view==null){
                holder = new ViewHolder();
                // The parent is passed with attach set to false so the row keeps its layout
                // parameters without being added to the list twice.
                view = inflater.inflate(R.layout.item_doctor_attention,viewGroup,false);
                holder.item_photo = (ImageView)view.findViewById(R.id.item_doctor_attention_icon);
                holder.item_name = (TextView)view.findViewById(R.id.item_doctor_attention_name);
                holder.item_yiyuan = (TextView)view.findViewById(R.id.item_doctor_attention_hospital);
                holder.item_special = (TextView)view.findViewById(R.id.item_doctor_attention_good);
                holder.item_department = (TextView)view.findViewById(R.id.tem_doctor_attention_department);
                holder.item_clinc = (TextView)view.findViewById(R.id.item_doctor_attention_clinc);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            Doctor doctor = doctors.get(i);
            holder.item_name.setText(doctor.name+"("+doctor.titleName+")");
            // Missing snapshots, empty or the text "null", cancel any pending load on this
            // recycled image view so an older request cannot overwrite the default icon set next.
            if (!TextUtils.isEmpty(doctor.snapshot)&&!"null".equals(doctor.snapshot)){
                imageLoader.displayImage(doctor.snapshot,holder.item_photo);
            }else{
                imageLoader.cancelDisplayTask(holder.item_photo);
                holder.item_photo.setImageResource(R.drawable.icon_doctor_defult);
            }
            holder.item_yiyuan.setText(doctor.hospital);
            // The department view is hidden when there is no department name, and shown again when
            // a recycled row has one.
            if (!TextUtils.isEmpty(doctor.departmentName)){
                holder.item_department.setText(doctor.departmentName);
                holder.item_department.setVisibility(View.VISIBLE);
            }else{
                holder.item_department.setVisibility(View.GONE);
            }
            holder.item_special.setText("擅长："+doctor.specialitys);
            // Whether the doctor can take bookings is shown through the selected state of the
            // clinic view.
            holder.item_clinc.setSelected(doctor.canOrder);
            return view;
        }

        private class ViewHolder{
            ImageView item_photo;
            TextView item_name;
            TextView item_yiyuan;
            TextView item_department;
            TextView item_special;
            TextView item_clinc;
        }
    }
}
