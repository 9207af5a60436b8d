/*
 * Reuses the fetch and grid of GnClassifyActivity with season layouts. A tap opens
 * SeasonDetailActivity with the tapped item's id.
 */
package com.solnofen.prescript;

import android.content.Intent;

import com.solnofen.R;
import com.solnofen.entity.GnClassify;

/**
 * 节气：parentId 下的节气分类(224)，点击进入该节气的方列表 SeasonDetailActivity。
 * 取数与网格同 GnClassifyActivity，这里只换布局和点击。
 */
public class SeasonActivity extends GnClassifyActivity {

	/**
	 * These fields are set here because the superclass field initializers run first and onCreate
	 * reads the fields later.
	 */
	public SeasonActivity() {
		layoutId = R.layout.activity_season;
		gridId = R.id.season_grid;
		itemLayoutId = R.layout.season_grid_item;
	}

	@Override
	void open(long id, GnClassify classify) {
		// id 为节气的 id，SeasonDetailActivity 以 getLong 读取 id
		Intent intent = new Intent(this, SeasonDetailActivity.class);
		// The key is "id", not "parentId", and no title is passed.
		intent.putExtra("id", id);
		startActivity(intent);
	}
}
