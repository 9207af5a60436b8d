/*
 * Hosts a two-page ViewPager with a doctor list on page 0 and a clinic list on page 1, and keeps
 * the two tab labels' selected state matched to the current page. Tab taps move the pager, and
 * swipes update the tabs. The activity receives city and department choices from each fragment
 * through their listener interfaces and passes them to the other fragment, so both pages filter
 * alike. City choices are also saved to the shared preferences. On first launch it shows a
 * one-time guide overlay.
 */
package com.solnofen.diagnose;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.diagnose.fragment.ClinicFragment;
import com.solnofen.diagnose.fragment.DoctorFragment;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Diagnose2Activity extends BaseActivity implements View.OnClickListener,DoctorFragment.OnDoctorListener,ClinicFragment.OnClinicListener {

  private TextView doctorTv,clinicTv;
  private int cityId = 0;
  private int departId = 0;
  private String cityText = "城市";
  private String departText = "科室";
  private DoctorFragment doctorFragment;
  private ClinicFragment clinicFragment;
  private ViewPager viewPager;
  private SharedPreferences preferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_diagnose2);

    MyApplication.pay_road = 1;
    initView();

  }

  /**
   * When the activity is recreated, super.onCreate reattaches saved fragments before initView
   * runs, and this hook captures them. initView then reuses those instances instead of creating
   * duplicates that the pager would never show.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment instanceof DoctorFragment) {
      doctorFragment = (DoctorFragment) fragment;
    } else if (fragment instanceof ClinicFragment) {
      clinicFragment = (ClinicFragment) fragment;
    }
  }

  @SuppressWarnings("deprecation")
  private void initView() {
    // The same preferences object is later used by the selection callbacks to save the chosen
    // city.
    preferences = getSharedPreferences(Util.PreferencesName.publicData.name(), MODE_PRIVATE);
    boolean first_offline = preferences.getBoolean(Util.PreferencesConstant.first_offline.getKey(), true);
    // The overlay shows only while the flag is still at its default of true. The flag is written
    // as false right away, so the next launch skips the overlay even if the user never taps the
    // begin button.
    if (first_offline) {
      final RelativeLayout rel = (RelativeLayout) findViewById(R.id.grid_layout);
      rel.setBackgroundResource(R.drawable.grid_offline);
      rel.setVisibility(View.VISIBLE);
      final Animation anim_hide_center = AnimationUtils.loadAnimation(this, R.anim.anim_hide_center);

      preferences.edit().putBoolean(Util.PreferencesConstant.first_offline.getKey(), false)
          .commit();

      findViewById(R.id.btn_begin).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The hide animation is started on the view and the view is set to GONE at once, so the
          // layout disappears without waiting for the animation to end.
          rel.startAnimation(anim_hide_center);
          rel.setVisibility(View.GONE);
        }
      });
    }

    clinicTv = (TextView)findViewById(R.id.btn_clinic);
    doctorTv = (TextView)findViewById(R.id.btn_doctor);

    doctorTv.setOnClickListener(this);
    clinicTv.setOnClickListener(this);

    // The doctor tab starts selected because the pager opens on page 0.
    doctorTv.setSelected(true);

    findViewById(R.id.btn_back).setOnClickListener(this);

    viewPager = (ViewPager)findViewById(R.id.view_pager);


    // The list order sets page indexes: the doctor fragment is index 0 and the clinic fragment is
    // index 1. onPageSelected, selectDoctor and selectClinic all rely on this order.
    List<Fragment> fragments = new ArrayList<Fragment>();
    if (doctorFragment == null) {
      doctorFragment  = new DoctorFragment();
    }
    if (clinicFragment == null) {
      clinicFragment = new ClinicFragment();
    }
    fragments.add(doctorFragment);
    fragments.add(clinicFragment);

    viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),fragments));

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Any page other than 0 is treated as the clinic page, which holds because the adapter has
        // only two fragments.
        if (i == 0) {
          clinicTv.setSelected(false);
          doctorTv.setSelected(true);
        } else {
          clinicTv.setSelected(true);
          doctorTv.setSelected(false);
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_doctor:
        selectDoctor();
        break;
      case R.id.btn_clinic:
        selectClinic();
        break;
      default:
        break;
    }
  }

  /**
   * The tab states are set here right away. The page change then fires onPageSelected, which sets
   * the same states again.
   */
  private void selectClinic() {
    clinicTv.setSelected(true);
    doctorTv.setSelected(false);
    viewPager.setCurrentItem(1,true);
  }

  private void selectDoctor() {
    clinicTv.setSelected(false);
    doctorTv.setSelected(true);
    viewPager.setCurrentItem(0,true);
  }

  /**
   * The doctor page's city choice is pushed to the clinic fragment. It is saved with two separate
   * commits, the id first and then the name. The "不限" (any) choice is stored under the placeholder
   * label "城市" instead of its own text.
   */
  @Override
  public void getDoctorCitySeclect(int city_id, String city_name) {
    clinicFragment.setCitySeclect(city_id, city_name);
    String city_name1 = "不限".equals(city_name) ? "城市" : city_name;
    preferences.edit().putInt(Util.PreferencesConstant.data_my_city_id.getKey(), city_id).commit();
    preferences.edit().putString(Util.PreferencesConstant.data_my_city.getKey(), city_name1).commit();
  }

  /**
   * Department choices are only mirrored to the other fragment and are not saved to the
   * preferences.
   */
  @Override
  public void getDoctorDepartmentSeclect(int department_id, String department_name) {
    clinicFragment.setDepartmentSeclect(department_id, department_name);
  }

  /**
   * Mirror of the doctor-page handler: the clinic page's city choice goes to the doctor fragment
   * and is saved the same way.
   */
  @Override
  public void getClinicCitySeclect(int city_id, String city_name) {
    doctorFragment.setCitySeclect(city_id,city_name);
    String city_name1 = "不限".equals(city_name) ? "城市" : city_name;
    preferences.edit().putInt(Util.PreferencesConstant.data_my_city_id.getKey(), city_id).commit();
    preferences.edit().putString(Util.PreferencesConstant.data_my_city.getKey(), city_name1).commit();
  }

  @Override
  public void getClinicDepartmentSeclect(int department_id, String department_name) {
    doctorFragment.setDepartmentSeclect(department_id,department_name);
  }

  /**
   * Serves the fixed fragment list by position, so getCount is 2 and getItem returns the prebuilt
   * instance for each index.
   */
  private class MyPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public int getCount() {
      return this.fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
      return this.fragments.get(i);
    }
  }


}
