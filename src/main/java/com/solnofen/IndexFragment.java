/*
 * Builds the home tab from a layout, then, once the hosting activity exists, gives the two
 * shortcut buttons their target screens and fills the grid through an inner adapter. A grid tap is
 * turned into a screen by position: the adapter's image and name arrays and the local classes
 * array are read with the same index. All three must stay in the same order and at matching
 * lengths, or a tile opens the wrong screen or shows the placeholder toast.
 */
package com.solnofen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.ask.AskDoctorActivity;
import com.solnofen.diagnose.Diagnose2Activity;
import com.solnofen.found.HospitalActivity;
import com.solnofen.healthtest.HealthTestActivity;
import com.solnofen.information.InformationActivity;
import com.solnofen.inspection.InspectionActivity;
import com.solnofen.prescript.PrescriptActivity;

/**
 * Home screen with two shortcut buttons and a five-item menu grid. The views are wired in
 * onActivityCreated rather than onCreateView because initViews reads getView(), which is only set
 * once onCreateView has returned.
 */
public class IndexFragment extends Fragment {
    /**
     * Assigned only in initViews and not read anywhere else in this class.
     */
    private ImageLoader imageLoader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // ImageLoader.getInstance returns the process-wide singleton, the same object that
        // MyApplication.downloadImg configures with its own init call.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));//全局默认配置

        View root = getView();

        root.findViewById(R.id.go_ask_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AskDoctorActivity.class));
            }
        });
        root.findViewById(R.id.go_diagnose_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Diagnose2Activity.class));
            }
        });

        // getView() returns the same root view as above; the grid lives inside the inflated
        // fragment_index layout.
        GridView gridView = (GridView) getView().findViewById(R.id.main_grid);
        gridView.setAdapter(new GridAdapter());
        // Index i here must match imgs[i] and names[i] in GridAdapter: position 0 opens
        // PrescriptActivity for the first image and name, and position 4 opens InspectionActivity.
        final Class<?>[] classes = new Class[]{PrescriptActivity.class, HealthTestActivity.class, HospitalActivity.class, InformationActivity.class, InspectionActivity.class};
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Now that getCount returns 5 and classes holds 5 entries, every tap takes this
                // branch; adding a sixth image and name without a sixth class would make position
                // 5 show the toast instead.
                if(position < classes.length){
                    Intent intent = new Intent(getActivity(), classes[position]);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "努力开发中，敬请期待哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Serves one tile per entry of imgs, pairing each with the name at the same index.
     */
    private class GridAdapter extends BaseAdapter {
        private int  [] imgs = {
                R.drawable.img_index_sirenyisheng,
                R.drawable.img_index_dingzhitijian,
                R.drawable.img_index_find_hospital,
                R.drawable.img_index_health_news,
                R.drawable.inspection,
        };
        private String [] names = {"中医药方", "健康测评", "查找医院", "资讯中心", "自查"};
        private LayoutInflater inflater;
        public GridAdapter(){
            // Needs getActivity() to be non-null, which holds because the adapter is built from
            // initViews inside onActivityCreated.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Only imgs sets the count, so names needs at least as many entries, or getView throws
            // ArrayIndexOutOfBoundsException.
            return imgs.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position; the click listener works from the position it is passed
            // and does not call this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is offered; icon
            // and text are set on every call so a reused row never keeps the previous tile's
            // content.
            if(convertView == null)
                convertView = inflater.inflate(R.layout.item_main_menu, parent,false);

            ImageView mIcon = (ImageView) convertView.findViewById(R.id.item_main_img);
            TextView mName = (TextView) convertView.findViewById(R.id.item_main__name);
            mIcon.setImageResource(imgs[position]);
            mName.setText(names[position]);

            return convertView;
        }
    }
}
