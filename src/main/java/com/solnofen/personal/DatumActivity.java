/*
 * Shows and edits the signed-in user's profile. On create it fills two lists with placeholder rows
 * and a grid of status icons, then posts a userInfo request whose reply is written into the shared
 * app.mUser and drawn by setView. Row taps open editors for nickname, region and signature, or a
 * birthday dialog whose choice is posted and shown in the lower list. Changing the avatar runs a
 * chain through onActivityResult: pick from the gallery (request 1) or the camera (request 2),
 * crop (request 3), save the bitmap to a per-user cache file, fetch an upload token for a
 * time-stamped key, upload the file to Qiniu, then post the key and store the returned snapshot
 * URL in preferences.
 */
package com.solnofen.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.MyData;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogPhotoConfirm;
import com.solnofen.view.FullGridView;
import com.solnofen.view.FullListView;
import com.solnofen.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能简介:个人资料
 * </p>
 */
@SuppressLint("NewApi")
public class DatumActivity extends BaseActivity implements View.OnClickListener
{
	//ListView的Adapter
	private DatumUpAdapter adapterUp;
	private DatumDownAdapter adapterDown;
	private FullListView lvUp, lvDown;
	private RoundImageView ivIcon;
	private FullGridView mGridView;
	/**
	 * Drawable ids of the status icons in the grid; setView clears and refills this same list in
	 * place and hands the same reference to gridAdapter.
	 */
	private List<Integer> imgs;
	private MyAdapter gridAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Built lazily on the first birthday tap and reused after that; postBirthday dismisses it once
	 * the server accepts the new date.
	 */
	private DialogChangeBirth dialogBirth;
	/**
	 * Application object whose mUser holds the profile fields that every request on this screen
	 * reads or writes.
	 */
	private MyApplication app;

	// 七牛云空间存放头像用的key
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_datum);
		// initView must run first so the adapters exist before getData's reply calls setView.
		initView();
		getData();
	}

	private void initView()
	{
		app = (MyApplication) getApplicationContext();
		imgs = new ArrayList<>();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton; it is initialised here with the default
		// configuration each time this screen is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// An empty or failing avatar URL falls back to the default user icon.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_defult)
				.showImageOnFail(R.drawable.usericon_defult).build();

		lvUp = (FullListView) findViewById(R.id.my_data_uplist);
		lvDown = (FullListView) findViewById(R.id.my_data_downlist);

		findViewById(R.id.my_data_back).setOnClickListener(this);
		findViewById(R.id.my_data_usericon).setOnClickListener(this);
		findViewById(R.id.my_data_stateLayout).setOnClickListener(this);
		ivIcon = (RoundImageView) findViewById(R.id.my_data_icon);
		mGridView  = (FullGridView) findViewById(R.id.mygrid_view);

		// A tap on any grid icon opens the state editor, the same target as the state row.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				Intent intent = new Intent(DatumActivity.this, StateActivity.class);
				startActivity(intent);

			}
		});

		// Placeholder rows shown until the profile request returns; setView later replaces them
		// with real values.
		List<MyData> listUp = new ArrayList<>();
		listUp.add(new MyData("账号", ""));
		listUp.add(new MyData("昵称", ""));
		List<MyData> listDown = new ArrayList<>();
		listDown.add(new MyData("地区", "未添加"));
		listDown.add(new MyData("生日", "未填写"));
		listDown.add(new MyData("个性签名", "未填写"));
		gridAdapter = new MyAdapter(DatumActivity.this, imgs);
		mGridView.setAdapter(gridAdapter);
		adapterUp = new DatumUpAdapter(DatumActivity.this, listUp);
		adapterDown = new DatumDownAdapter(DatumActivity.this, listDown);
		lvUp.setAdapter(adapterUp);
		lvDown.setAdapter(adapterDown);
		// One listener serves both lists and tells them apart by comparing the parent view.
		MyOnItemClickListener itemClickListener = new MyOnItemClickListener();
		lvUp.setOnItemClickListener(itemClickListener);
		lvDown.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 获取地区 状态 生日 签名
	 */
	private void getData()
	{
		// The progress shown here is hidden by hintPro in onResult.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		HttpInterface
				.post(DatumActivity.this,
						HttpInterface.RequestMethod.userInfo_userInfo,
						params,
						new HttpResponseHandler(DatumActivity.this,
								HttpInterface.RequestMethod.userInfo_userInfo.toString()) {

							@Override
							public void onSuccessJSON(JSONObject jsonObject)
									throws JSONException
							{
								try {
									// errorCode 0 copies name, birth, location, signature and
									// states into app.mUser and redraws; 1008 opens login with an
									// expired-account toast; any other code changes nothing.
									if (jsonObject.getInt("errorCode") == 0) {
										JSONObject jsonValue = jsonObject
												.getJSONObject("value");
										app.mUser.userName = jsonValue
												.getString("userName");
										app.mUser.birth = jsonValue
												.getString("birth");
										app.mUser.location = jsonValue
												.getString("location");
										app.mUser.signature = jsonValue
												.getString("signature");
										// userState comes back as a JSON array in string form and
										// is parsed into a list of state names.
										app.mUser.userState = JSON.parseArray(jsonValue.getString("userState"),String.class);
										setView();
									} else if (jsonObject.getInt("errorCode") == 1008) {
										startActivity(new Intent(DatumActivity.this,
												LoginActivity.class));
										Toast.makeText(DatumActivity.this,
												"账号已失效，请重新登录", Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									// A missing field throws here and stops the copy, so fields
									// assigned before it keep their new values while later ones
									// keep their old values.
									Util.printStackTrace(e);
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
	 * Rebuilds the avatar, status grid and both lists from app.mUser. It runs after getData's
	 * reply and on every onResume, so values changed in app.mUser while another screen was on top
	 * appear on return.
	 */
	private void setView() {

		imageLoader.displayImage(app.mUser.snapshot,ivIcon, options);
		imgs.clear();
		// The grid is shown only for a non-null, non-empty state list; null or empty hides it.
		if (app.mUser.userState != null)
		{
			if (!app.mUser.userState.isEmpty())
			{
				for (String name : app.mUser.userState)
				{
					// Names that match no MiaoaoStatuesEnum constant are skipped.
					MiaoaoStatuesEnum state = MiaoaoStatuesEnum.getMianaoStateEnumByName(name);
					if (state != null)
					{
						imgs.add(state.getId());
					}
				}

				// Duplicate ids are dropped through a HashSet; for example the names 恋爱中, 恋爱中, 怀孕中
				// give two ids. The resulting order follows HashSet iteration, not the server's
				// order.
				Set<Integer> ts = new HashSet<Integer>();
				ts.addAll(imgs);
				imgs.clear();
				imgs.addAll(ts);
				gridAdapter.refresh(imgs);
				mGridView.setVisibility(View.VISIBLE);
			}else {
				mGridView.setVisibility(View.GONE);
			}
		}else {
			mGridView.setVisibility(View.GONE);

		}
		app.mUser.initItems();
		List<MyData> listUp = new ArrayList<>();
		listUp.add(new MyData("账号", app.mUser.userName));
		listUp.add(new MyData("昵称", app.mUser.nickName));

		adapterUp.refresh(listUp);
		List<MyData> listDown = new ArrayList<>();
		// Null or empty values show placeholder text: 未添加 for region, 未填写 for birthday and
		// signature. postBirthday applies the same rule.
		if (TextUtils.isEmpty(app.mUser.location))
		{
			listDown.add(new MyData("地区", "未添加"));
		}
		else
		{
			listDown.add(new MyData("地区", app.mUser.location));
		}

		if (TextUtils.isEmpty(app.mUser.birth))
		{
			listDown.add(new MyData("生日", "未填写"));
		}
		else
		{
			listDown.add(new MyData("生日", app.mUser.birth));
		}

		if (TextUtils.isEmpty(app.mUser.signature))
		{
			listDown.add(new MyData("个性签名", "未填写"));
		}
		else
		{
			listDown.add(new MyData("个性签名", app.mUser.signature));
		}
		adapterDown.refresh(listDown);
	}

	@Override
	public void onClick(View v)
	{
		// Back closes the screen, the avatar row opens the photo-source dialog and the state row
		// opens StateActivity.
		switch (v.getId())
		{
			case R.id.my_data_back:
				finish();
				break;
			case R.id.my_data_usericon:
				pickPhoto();
				break;
			case R.id.my_data_stateLayout:
				Intent intent = new Intent(this, StateActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
		// Redraws from app.mUser every time the screen comes to the front.
		setView();
	}

	/**
	 * Grid adapter that maps each position to a drawable id in imgs and sets it as the cell's
	 * background.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List<Integer> imgs;

		public MyAdapter(Context context, List<Integer> imgs) {

			this.context = context;

			this.imgs = imgs;


		}

		public void refresh(List<Integer> imgs) {
			// Swaps in the given list and triggers a redraw; setView passes the list this adapter
			// already holds.
			this.imgs = imgs;
			notifyDataSetChanged();

		}

		@Override

		public int getCount() {

			// The count follows the list size, so an empty list gives no cells.
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {

			// getItem and getItemId both return the position; nothing in this class reads the
			// item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// View-holder recycling: inflate only when no recycled view is passed in, otherwise
			// reuse the holder stored in its tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_img, null);
				holder.item_img=(ImageView)convertView.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_img.setBackgroundResource(imgs.get(position));
			return convertView;

		}

		private class ViewHolder {
			ImageView item_img;

		}

	}




	/**
	 * 修改生日
	 * @param birthday
	 */
	private void postBirthday(final String birthday)
	{
		// Posts the chosen birthday. On success it stores it in app.mUser.birth and rebuilds the
		// lower list.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("birth", birthday);
		HttpInterface.post(
				DatumActivity.this,
				HttpInterface.RequestMethod.userInfo_updateBirth,
				params,
				new HttpResponseHandler(DatumActivity.this, HttpInterface.RequestMethod.userInfo_updateBirth.toString(), "操作失败") {

					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						// The birthday is stored only after the server accepts it; on failure
						// app.mUser and the list keep their old values.
						app.mUser.birth = birthday;

						// 更新生日文字
						List<MyData> listDown = new ArrayList<>();
						if (TextUtils.isEmpty(app.mUser.location))
						{
							listDown.add(new MyData("地区", "未添加"));
						}
						else
						{
							listDown.add(new MyData("地区", app.mUser.location));
						}

						if (TextUtils.isEmpty(app.mUser.birth))
						{
							listDown.add(new MyData("生日", "未填写"));
						}
						else
						{
							listDown.add(new MyData("生日", app.mUser
									.birth));
						}

						if (TextUtils.isEmpty(app.mUser.signature))
						{
							listDown.add(new MyData("个性签名", "未填写"));
						}
						else
						{
							listDown.add(new MyData("个性签名", app.mUser.signature));
						}

						adapterDown.refresh(listDown);
						toast("操作成功");
						// This code dismisses the dialog only here, on success.
						dialogBirth.dismiss();
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});

	}

	/**
	 * 修改昵称、修改签名、选择城市、修改生日
	 *
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id)
		{
			// In the upper list, row 0 (account) does nothing and row 1 opens EditNickActivity
			// with the current nickname under "info". In the lower list, rows 0 to 2 open region,
			// birthday and signature editors.
			if (parent == lvUp)
			{
				switch (position)
				{
					case 0:
						// 账号
						break;
					case 1:
						// 昵称
						if (app.mUser != null)
						{
							Intent intent = new Intent(DatumActivity.this,
									EditNickActivity.class);
							intent.putExtra("info", app.mUser.nickName);
							DatumActivity.this.startActivity(intent);

						}
						break;
				}
			}
			else if (parent == lvDown)
			{
				switch (position)
				{
					case 0:
						// 地区
						Intent intent1 = new Intent(DatumActivity.this,
								CityActivity.class);
						DatumActivity.this.startActivity(intent1);
						break;
					case 1:
						// 生日
						if (dialogBirth == null)
						{
							dialogBirth = new DialogChangeBirth(
                                    DatumActivity.this,
									new DialogChangeBirth.onOkClick()
							{
								@Override
								public void onClick(String birthday)
								{
									postBirthday(birthday);
								}
							});
						}
						dialogBirth.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialogBirth.show();
						break;
					case 2:
						// 个性签名
						Intent intent2 = new Intent(DatumActivity.this,
								EditSignActivity.class);
						// The current signature is passed under "text" so the editor can start
						// from it.
						intent2.putExtra("text", app.mUser.signature);
						DatumActivity.this.startActivity(intent2);
						break;
				}
			}
		}
	}

	/**
	 * 选择头像方式
	 */
	private void pickPhoto()
	{
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(DatumActivity.this);
		dialog.setOnConfirm(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Choice 0 opens the gallery with request 1; choice 1 opens the camera with
				// request 2.
				switch (which)
				{
					case 0:
						// 从相册选取
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						intent.putExtra("return-data", true);
						DatumActivity.this.startActivityForResult(intent, 1);
						break;
					case 1:
						// 拍照
						dialog.dismiss();
						// The camera writes to icon.png in the per-user cache folder.
						// onActivityResult, savePhotoImg and uploadImg all rebuild this same path,
						// so they must stay in step.
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String dirPath = Util.getCachePath("icon",
								app.mUser.userName);
						Util.e("dirPath：" + dirPath);
						i.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(dirPath,
										"icon.png")));
						DatumActivity.this.startActivityForResult(i, 2);
						break;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are ignored, and in that case super is not called either.
		if (resultCode == RESULT_OK)
		{
			// Request 1 carries the gallery URI, request 2 reads back the camera file, and request
			// 3 carries the cropped bitmap in the "data" extra.
			if (requestCode == 1)
			{
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			else if (requestCode == 2)
			{
				String path = Util.getCachePath("icon",
						app.mUser.userName)
						+ File.separator + "icon.png";
				File temp = new File(path);
				Uri uri = Uri.fromFile(temp);
				startPhotoZoom(uri);
			}
			else if (requestCode == 3)
			{
				if (data != null)
				{
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						Bitmap photoImg = extras.getParcelable("data");
						if (photoImg != null)
						{
							// The crop is shown at once, before the upload finishes.
							ivIcon.setImageBitmap(photoImg);
							showPro();
							// The bitmap is written to disk before getToken, so the file exists
							// when uploadImg reads it.
							savePhotoImg(photoImg);
							getToken();
						}
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 裁剪图像
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri)
	{
		// Asks the crop activity for a 1:1 square scaled to 150 by 150 pixels, returned as a
		// bitmap in the result extras ("return-data") under request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 提交头像的key到服务器
	 *
	 * @param key
	 */
	private void commitImg(final String key)
	{
		// Last step of the avatar chain: posts the Qiniu key, then takes value.snapshot from the
		// reply as the avatar URL, stores it in app.mUser and user preferences, and shows it.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("snapshot", key);
		HttpInterface.post(
				DatumActivity.this,
				HttpInterface.RequestMethod.userInfo_updateSnapshot,
				params,
				new HttpResponseHandler(DatumActivity.this, HttpInterface.RequestMethod.userInfo_updateSnapshot.toString(), "操作失败") {

					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						JSONObject jsonObject = response.getJSONObject("value");
						app.mUser.snapshot = jsonObject
								.getString("snapshot");
						// commit writes the preference synchronously before the new avatar is
						// loaded.
						SharedPreferences.Editor editor = getSharedPreferences(
								Util.PreferencesName.user.name(),
								Context.MODE_PRIVATE).edit();
						editor.putString(
								Util.PreferencesConstant.user_usericon
										.getKey(), app.mUser.snapshot).commit();
						imageLoader.displayImage(app.mUser.snapshot,
								ivIcon, options);
						toast("头像上传成功");
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	/**
	 * 上传头像到七牛空间
	 *
	 * @param token
	 */
	private void uploadImg(String token)
	{
		showPro();
		UploadManager uploadManager = new UploadManager();
		String path = Util.getCachePath("icon",
				app.mUser.userName)
				+ File.separator + "icon.png";
		// Uploads the cached icon.png under the key set by getToken. Status 200 moves on to
		// commitImg with the key the callback reports; any other status ends in showUploadFail.
		uploadManager.put(path, key, token, new UpCompletionHandler()
		{
			@Override
			public void complete(String key, ResponseInfo info,
								 JSONObject response)
			{
				Util.e("qiniu", "key:" + key);
				Util.e("qiniu", "info:" + info.toString());
				if (info.statusCode == 200)
				{
					commitImg(key);
				}
				else
				{
					showUploadFail();
				}
			}
		}, null);
	}

	/**
	 * Shared failure end for the token and upload steps: hides progress and shows a toast.
	 */
	protected void showUploadFail()
	{
		hintPro();
		Toast.makeText(DatumActivity.this, "上传头像失败", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 获取上传头像到七牛空间需要的token
	 */
	private void getToken()
	{
		showPro();
		// The key joins the user id and the current milliseconds, so each upload gets a new object
		// name; for example, user id 7 at time 1234 gives user/7/snapshot/1234.png. It is sent so
		// the token is issued for this key, and it is kept in the field for uploadImg.
		key = "user/" + app.mUser.userid + "/snapshot/"
				+ System.currentTimeMillis() + ".png";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(DatumActivity.this,
				HttpInterface.RequestMethod.commonQuery_uploadToken, params,
				new HttpResponseHandler(DatumActivity.this,
						HttpInterface.RequestMethod.commonQuery_uploadToken.toString())
				{
					@Override
					public void onSuccessJSON(JSONObject response)
							throws JSONException
					{
						// A null response, a non-zero errorCode, a missing field or an HTTP
						// failure all end in showUploadFail.
						if (response == null)
						{
							Util.e("获取上传头像到七牛空间需要的token返回：response == null");
							showUploadFail();
						}
						else
						{
							// 只记录错误码，不把token写进日志
							Util.e("获取上传头像到七牛空间需要的token返回："
									+ response.optInt("errorCode"));
							try
							{
								if (response.getInt("errorCode") == 0)
								{
									JSONObject value = response
											.getJSONObject("value");
									uploadImg(value.getString("uploadToken"));
								}
								else
								{
									showUploadFail();
								}
							}
							catch (JSONException e)
							{
								Util.printStackTrace(e);
								showUploadFail();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable)
					{
						super.onFailure(statusCode, headers, responseString,
								throwable);
						showUploadFail();
					}
				});
	}

	/**
	 * 保存头像到本地缓存
	 *
	 * @param bitmap
	 */
	private void savePhotoImg(Bitmap bitmap)
	{
		String path = Util.getCachePath("icon",
				app.mUser.userName)
				+ File.separator + "icon.png";
		File photoFile = new File(path);
		// Creates the cache folder if needed and deletes any earlier icon.png, so the file holds
		// only the latest crop.
		if (!photoFile.getParentFile().exists())
		{
			photoFile.getParentFile().mkdirs();
		}
		if (photoFile.exists())
		{
			photoFile.delete();
		}
		try
		{
			// A failure here is only logged; FileOutputStream below still tries to create the
			// file.
			photoFile.createNewFile();
		}
		catch (IOException e1)
		{
			Util.printStackTrace(e1);
		}
		try
		{
			FileOutputStream fout = new FileOutputStream(photoFile);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
		}
		catch (IOException e)
		{
			Util.printStackTrace(e);
		}
	}

	@Override
	protected void onPause()
	{
		// Ends the Umeng session that onResume started.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Maps each state name sent by the server to its drawable id; setView uses
	 * getMianaoStateEnumByName to turn names into grid icons.
	 */
	public enum MiaoaoStatuesEnum{
		STATE1(R.drawable.state_1,"恋爱中"),STATE2(R.drawable.state_2,"失恋中"),
		STATE3(R.drawable.state_3,"待字闺中"),STATE4(R.drawable.state_4,"备孕中"),
		STATE5(R.drawable.state_5,"怀孕中"),STATE6(R.drawable.state_6,"哺乳期"),
		STATE7(R.drawable.state_7,"新婚MM"),STATE8(R.drawable.state_8,"资深太太"),
		STATE9(R.drawable.state_9,"告别婚姻"),STATE10(R.drawable.state_10,"健康困难户"),
		STATE11(R.drawable.state_11,"养生路上"),STATE12(R.drawable.state_12,"养生达人");

		private MiaoaoStatuesEnum(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		private int id;
		private String name;

		public int getId()
		{
			return id;
		}

		/**
		 * The setters change the single enum constant, so a changed id or name applies to every
		 * later lookup in the process.
		 */
		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		/**
		 * Scans the constants in order and compares names exactly; an unknown or null name returns
		 * null.
		 */
		public static MiaoaoStatuesEnum getMianaoStateEnumByName(String stateName)
		{
			for (MiaoaoStatuesEnum mse : MiaoaoStatuesEnum.values())
			{
				if (mse.getName().equals(stateName))
				{
					return mse;
				}
			}
			return null;
		}
	}

}
