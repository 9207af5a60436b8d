/*
 * Lists doctors from the server, 15 per page, filtered by city, department and title grade, using
 * an XListView with pull-to-refresh and load-more. Three filter tabs open a pull-down panel. For
 * the city tab, the left list shows city groups and the right list shows the cities in the chosen
 * group. For the department and grade tabs, only the right list is shown. Tapping an item in the
 * right list stores its id, closes the panel and reloads from page 0. A location client runs in
 * parallel: on its first usable fix, getLocation asks the server for the matching city, sets
 * cityId and reloads. getDoctors and getLocation share the params map, and getDoctors depends on
 * the page and isLoadMore fields set by the list callbacks.
 */
package com.solnofen.diagnose;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Name;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorActivity extends BaseActivity implements View.OnClickListener {

  private LocationClient mLocationClient; // 定位SDK的核心类
  private View.OnClickListener mListener = this;
  private Context mContext = this;

  private List<HospitalSelect> citysData = null;
  private List<HospitalSelect> departsData = null;
  private List<HospitalSelect> gradesData = null;
  private List<DoctorAndClinic> doctorListData = null;

  private View mDoctorPullDownView, mBlackBG;
  private Animation animationDown, animationUp;
  private TextView mCity;
  private TextView mDepart;
  private TextView mGrade;
  private ListView mListL;
  private ListView mListR;
  private TextSelectAdapter adapterL;
  private TextSelectAdapter adapterR;

  /**
   * All three filter ids start at -1 and are sent as-is to the doctor request until the user or
   * the location lookup sets them.
   */
  private int cityId = -1;
  private int departId = -1;
  private int gradeId = -1;

  private DoctorAdapter mDoctorAdapter;
  private XListView doctorListView;

  /**
   * page is the zero-based page index used to build the request offset. isLoadMore is true only
   * for requests started by a pull gesture; it changes whether a progress dialog or the list's own
   * spinners are shown, and is reset after each response.
   */
  private int page = 0;
  private boolean isLoadMore = false;
  private Map<String, Object> params;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_doctor);

    // The city and department lists start their requests here, and their lists exist at once but
    // stay empty until the responses arrive. The doctor list loads right away with all filters at
    // -1.
    initView();
    getCitys();
    getDeparts();
    getGrades();
    getDoctors();
  }

  private void initView() {

    params = new HashMap<String, Object>();
    // 导入进出动画
    animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
    animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);

    // 定位初始化
    mLocationClient = new LocationClient(getApplicationContext());
    MyLocationListener myListener = new MyLocationListener();
    // 注册定位SDK回调函数
    mLocationClient.registerLocationListener(myListener);

    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);// 打开gps
    option.setCoorType("bd09ll"); // 设置坐标类型
    // With a scan span set, the client keeps reporting every second. MyLocationListener stops it
    // after the first usable fix.
    option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms

    mLocationClient.setLocOption(option);

    // 开始定位
    mLocationClient.start();

    // The same list instance is kept for the adapter's whole life. Responses clear or append to it
    // and then refresh the adapter, instead of replacing it.
    doctorListData = new ArrayList<DoctorAndClinic>();
    mDoctorAdapter = new DoctorAdapter(mContext,doctorListData);
    doctorListView = (XListView)findViewById(R.id.doctor_list);
    doctorListView.setAdapter(mDoctorAdapter);

    findViewById(R.id.btn_back).setOnClickListener(this);

    mDoctorPullDownView = findViewById(R.id.doctor_pull_down);
    mBlackBG = findViewById(R.id.doctor_black_bg);
    mBlackBG.setOnClickListener(mListener);

    mCity = (TextView)findViewById(R.id.doctor_city_selection);
    mDepart = (TextView)findViewById(R.id.doctor_department_selection);
    mGrade = (TextView)findViewById(R.id.doctor_grade_selection);
    mCity.setOnClickListener(mListener);
    mDepart.setOnClickListener(mListener);
    mGrade.setOnClickListener(mListener);

    mListL = (ListView)findViewById(R.id.doctor_list_left);
    mListR = (ListView)findViewById(R.id.doctor_list_right);
    // Both side lists start with no data and no selected position. onClick fills them each time a
    // filter tab opens.
    adapterL = new TextSelectAdapter(mContext, null, -1);
    adapterR = new TextSelectAdapter(mContext, null, -1);
    mListL.setAdapter(adapterL);
    mListR.setAdapter(adapterR);

    mListL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapterL.setSelectPosition(position);

        // Selecting a city group on the left shows that group's children on the right. This
        // indexes citysData by the tapped position, so it depends on the left adapter holding
        // citysData.
        List<HospitalSelect> city = citysData.get(position).children;
        adapterR.refresh(city);
      }
    });

    mListR.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = adapterR.getItem(position).data.name;

        // Only the tab currently marked selected takes the name and id. changeView clears the
        // other two tabs when a panel opens, so normally exactly one branch runs. The stored id is
        // the adapter's item id for the row.
        if (mCity.isSelected()) {
          mCity.setSelected(false);
          mCity.setText(name);
          cityId = (int) id;
        }
        if (mDepart.isSelected()) {
          mDepart.setSelected(false);
          mDepart.setText(name);
          departId = (int) id;
        }
        if (mGrade.isSelected()) {
          mGrade.setSelected(false);
          mGrade.setText(name);
          gradeId = (int) id;
        }

        mDoctorPullDownView.startAnimation(animationDown);
        mDoctorPullDownView.setVisibility(View.GONE);
        mBlackBG.setVisibility(View.GONE);
        // A new filter always restarts at page 0. isLoadMore is still false here, so getDoctors
        // shows the progress dialog and replaces the list.
        page = 0;
        getDoctors();
      }
    });

    doctorListView.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        // Refresh also sets isLoadMore so the list's own refresh header is used instead of the
        // progress dialog. page 0 still makes the success handler clear the list before adding
        // results.
        page = 0;
        isLoadMore = true;
        getDoctors();
      }

      @Override
      public void onLoadMore() {
        page++;
        isLoadMore = true;
        getDoctors();
      }
    });

  }

  /**
   * Sends the current filters and page, then either replaces or appends the results. The onResult
   * handler then resets the loading indicators and the isLoadMore flag.
   */
  private void getDoctors() {
    if (!isLoadMore) {
      showPro();
    }
    params.clear();
    params.put("locationId", cityId);
    params.put("titleId", gradeId);
    params.put("departmentId", departId);
    // The offset is page times the page size, so page 2 requests results 30 to 44.
    params.put("firstResult", page * 15);
    params.put("maxResults", 15);
    // The page being requested is captured here because the page field may have changed by the
    // time the response arrives.
    final int requestedPage = page;
    Http.post(this, "2034", params, new MyHttpResponseHandler(this, "2034") {
      private boolean succeeded = false;

      @Override
      public void onSuccessOk(JSONObject response) throws JSONException {
        super.onSuccessOk(response);
        succeeded = true;
        String entity = response.getString("entity");
        if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
          List<DoctorAndClinic> list = JSON.parseArray(entity,DoctorAndClinic.class);

          // The list is replaced on page 0 or on a non-gesture load, and appended otherwise. For
          // example, a load-more for page 1 adds up to 15 rows after the first 15.
          if (page == 0 || !isLoadMore) {
            doctorListData.clear();
          }
          doctorListData.addAll(list);

          mDoctorAdapter.refresh(doctorListData);

          // A full page of 15 suggests more data, so load-more stays enabled. A shorter page is
          // treated as the last page and disables it.
          if (list.size() >= 15) {
            doctorListView.setPullLoadEnable(true);
          } else {
            doctorListView.setPullLoadEnable(false);
          }

        } else {
          // An empty entity means no more data on a gesture load. On a filter load, the list is
          // emptied so stale doctors from the previous filter don't stay on screen.
          if (isLoadMore) {
            // 没有更多数据
            toast("没有更多数据");
          } else {
            doctorListData.clear();
            mDoctorAdapter.refresh(doctorListData);
          }

        }
      }

      @Override
      public void onResult() {
        super.onResult();

        // If a load-more for a later page did not succeed and no other request has moved page
        // since, page is stepped back. For example, if page 3 fails, page returns to 2, so the
        // next load-more asks for page 3 again instead of skipping it.
        if (!succeeded && isLoadMore && requestedPage > 0 && page == requestedPage) {
          page--;
        }

        // The XListView spinners are stopped only for gesture loads, and the progress dialog is
        // hidden only for the loads that showed it.
        if (isLoadMore) {
          doctorListView.stopRefresh();
          doctorListView.stopLoadMore();
          doctorListView.setRefreshTime(Util.millisecond2String(System
              .currentTimeMillis()));
        } else {
          hintPro();
        }

        // The flag is cleared so the next request from a filter change or location lookup counts
        // as a non-gesture load.
        isLoadMore = false;
      }
    });
  }

  private void getCitys() {
    // Creating the list before the request means later calls do nothing, and the city tab sees an
    // empty list until the response fills it.
    if (citysData == null) {
      citysData = new ArrayList<HospitalSelect>();

      Http.post(this, "1251", null, new MyHttpResponseHandler(this, "1251") {
        @Override
        public void onSuccessOk(JSONObject response) throws JSONException {
          super.onSuccessOk(response);
          // A null parse result is skipped, so the list just stays empty.
          List<HospitalSelect> listCity = JSON.parseArray(response.getString("entity"),HospitalSelect.class);
          if (listCity != null) {
            citysData.addAll(listCity);
          }
        }
      });
    }
  }

  private void getDeparts() {
    // Same guard as the city list. Here the entity text is also checked, and an empty value or the
    // literal "null" leaves the list empty.
    if (departsData == null) {
      departsData = new ArrayList<HospitalSelect>();

      Http.post(this, "253", null, new MyHttpResponseHandler(this, "253") {
        @Override
        public void onSuccessOk(JSONObject response) throws JSONException {
          super.onSuccessOk(response);
          String entity = response.getString("entity");
          if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
            List<HospitalSelect> listSelect = JSON.parseArray(entity,HospitalSelect.class);
            departsData.addAll(listSelect);
          }

        }
      });

    }
  }

  private void getLocation(double lat, double lon) {
    Util.e("getLocation");
    // The shared params map is cleared here. getDoctors clears it again and rebuilds it, so
    // neither request carries the other's keys.
    params.clear();
    params.put("latitude",lat);
    params.put("longitude",lon);

    Http.post(this, "1267", params, new MyHttpResponseHandler(this, "1267") {
      @Override
      public void onSuccessOk(JSONObject response) throws JSONException {
        super.onSuccessOk(response);
        // A non-null city result replaces the city label and id, then reloads the list with that
        // city as the filter.
        Name object = JSON.parseObject(response.getString("entity"),Name.class);
        if (object != null) {
          mCity.setText(object.name);
          cityId = object.id;
          getDoctors();
        }
      }
    });

  }

  private void getGrades() {
    if (gradesData == null) {
      gradesData = new ArrayList<HospitalSelect>();
      // The grade list is built locally. Its first entry, "不限", carries id -1, the same value
      // gradeId starts with.
      HospitalSelect gradeAll = new HospitalSelect(new Name(-1, "不限"));
      gradesData.add(gradeAll);
      gradesData.add(new HospitalSelect(new Name(1, "主任医师")));
      gradesData.add(new HospitalSelect(new Name(2, "副主任医师")));
      gradesData.add(new HospitalSelect(new Name(3, "主治医师")));
      gradesData.add(new HospitalSelect(new Name(4, "住院医师")));
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.doctor_city_selection:
      // 选择城市
          adapterL.refresh(citysData);
          // The right list shows the first group's cities to match the left selection reset to 0,
          // or nothing while the city list is still empty.
          if (citysData != null && !citysData.isEmpty()) {
            adapterR.refresh(citysData.get(0).children);
          } else {
            adapterR.refresh(null);
          }
          adapterL.setSelectPosition(0);
          adapterR.setSelectPosition(0);
          mListL.setVisibility(View.VISIBLE);

        changeView(v);
          break;
      case R.id.btn_back:
        finish();
        break;
      case R.id.doctor_black_bg:
          // Tapping the dimmed background closes an open panel and clears all three tab states, so
          // the next tab tap opens the panel again.
          if (mDoctorPullDownView.getVisibility() == View.VISIBLE) {
            mDoctorPullDownView.startAnimation(animationDown);
            mDoctorPullDownView.setVisibility(View.GONE);
            mBlackBG.setVisibility(View.GONE);
            mDepart.setSelected(false);
            mCity.setSelected(false);
            mGrade.setSelected(false);
          }
        break;
      case R.id.doctor_department_selection:
        // 选择科室
          adapterR.refresh(departsData);
          adapterR.setSelectPosition(0);

          mListL.setVisibility(View.GONE);
          changeView(v);
          break;
      case R.id.doctor_grade_selection:
      // 选择等级
          adapterR.refresh(gradesData);
          adapterR.setSelectPosition(0);
          mListL.setVisibility(View.GONE);
        changeView(v);
          break;
      default:
          break;
    }
  }

  private void changeView(View view){
    // A tab that is already selected closes the panel. Any other tab opens it and clears the other
    // two tabs, so exactly one tab stays selected while the panel is open.
    if (view.isSelected()) {
      mDoctorPullDownView.startAnimation(animationDown);
      mDoctorPullDownView.setVisibility(View.GONE);
      mBlackBG.setVisibility(View.GONE);
    } else {
      mDoctorPullDownView.setVisibility(View.VISIBLE);
      mDoctorPullDownView.startAnimation(animationUp);
      mBlackBG.setVisibility(View.VISIBLE);
      if (view == mCity){
        mDepart.setSelected(false);
        mGrade.setSelected(false);
      } else if (view == mDepart) {
        mCity.setSelected(false);
        mGrade.setSelected(false);
      } else if (view == mGrade) {
        mCity.setSelected(false);
        mDepart.setSelected(false);
      }
    }
    // The selection is flipped last because both branches above read the state from before the
    // tap.
    view.setSelected(!view.isSelected());
  }

  @Override
  protected void onDestroy() {
    // The client may already be stopped after a successful fix, so stop is only called if it is
    // still running.
    if (mLocationClient.isStarted()) {
      mLocationClient.stop();
    }
    super.onDestroy();
  }

  private class MyLocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      if (location == null) {
        return;
      }

      // Only GPS, network and offline results are used. Any other result type is ignored, so the
      // client keeps retrying every second.
      if (location.getLocType() == BDLocation.TypeGpsLocation// GPS定位结果
          || location.getLocType() == BDLocation.TypeNetWorkLocation// 网络定位结果
          || location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果

        double lat = location.getLatitude();
        double lon = location.getLongitude();

        Util.e("info", "纬度latitude：" + lat + "经度longitude：" + lon);

        DoctorActivity.this.getLocation(lat, lon);
        // Stopping after the first usable fix ends the periodic updates, so the city lookup and
        // the reload it triggers do not repeat every second.
        mLocationClient.stop();
      }
    }
  }
}
