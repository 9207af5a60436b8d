/*
 * Collects a prescription from four text fields, one of five type toggles and any number of picked
 * or captured photos, then submits it. On submit the photos are handled one after another: for
 * each, a token is requested with the photo's storage path as key, and the bitmap is sent as PNG
 * to Qiniu with that token. mHandler then moves on to the next photo. Each finished upload appends
 * its key to keys, and once keys holds as many entries as images, the handler calls Commit, which
 * posts the text, the type code and the keys. Without photos, Commit runs at once with an empty
 * key list.
 */
package com.solnofen.prescript;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Image;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogPhotoConfirm;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadActivity extends BaseActivity {

	private Button picture_btn;
	private LinearLayout picture_group;

	/**
	 * imgs and paths are parallel lists, filled by addGroup and trimmed when a thumbnail is
	 * tapped; images and keys are rebuilt on each submit.
	 */
	private List<Bitmap> imgs;
	private List<String> paths;
	private List<Image> images;
	private List<String> keys;

	private TextView zhongyi, jiachuan, daoting, menzhen, pengyou;
	private EditText indication, content, instruction, effect;
	/**
	 * Type code sent by Commit, 1 to 5, set by whichever toggle was clicked; it starts at 1 to
	 * match the first toggle being selected in initView.
	 */
	private int typeCode = 1;
	/**
	 * Field texts captured at submit time and read later by Commit, so edits made while uploads
	 * run are not sent.
	 */
	private String indicat, cont, instruct, eff;
	private ImageLoader imageLoader;
	/**
	 * Position in images of the photo whose token is being requested; it is reset to 0 on each
	 * submit and advanced by message 0.
	 */
	private int index = 0;
	private ProgressBar mLoading;
	/**
	 * Photo whose token request is in flight; getToken's callback uploads this one, and it is only
	 * replaced after that callback has called Upload.
	 */
	private Image currentImage;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 0 follows each successful token response and chains the next request until
			// index passes the last photo; message 1 comes from the upload callback once every
			// photo's key is back.
			switch (msg.what) {
			case 0:
				index++;
				if (index < images.size()) {
					getToken(index);
				}
				break;
			case 1:
				Commit(keys);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_load);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imgs = new ArrayList<Bitmap>();
		paths = new ArrayList<String>();
		images = new ArrayList<Image>();
		keys = new ArrayList<String>();
		indication = (EditText) findViewById(R.id.indication);
		content = (EditText) findViewById(R.id.content);
		instruction = (EditText) findViewById(R.id.instruction);
		effect = (EditText) findViewById(R.id.effect);
		zhongyi = (TextView) findViewById(R.id.check_zhongyi);
		zhongyi.setSelected(true);
		jiachuan = (TextView) findViewById(R.id.check_jiachuan);
		daoting = (TextView) findViewById(R.id.check_daoting);
		menzhen = (TextView) findViewById(R.id.check_menzhen);
		pengyou = (TextView) findViewById(R.id.check_pengyou);
		picture_group = (LinearLayout) findViewById(R.id.picture_group);
		picture_btn = (Button) findViewById(R.id.picture_btn);
		mLoading = (ProgressBar) findViewById(R.id.tie_send_loading);
		MyListener listener = new MyListener();
		findViewById(R.id.title_back).setOnClickListener(listener);
		findViewById(R.id.title_write).setOnClickListener(listener);
		zhongyi.setOnClickListener(listener);
		jiachuan.setOnClickListener(listener);
		daoting.setOnClickListener(listener);
		menzhen.setOnClickListener(listener);
		pengyou.setOnClickListener(listener);
		picture_btn.setOnClickListener(listener);

	}

	private void pickPhoto() {
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(this)
				.setOnConfirm(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// Choice 0 opens a content picker for images, answered as request 1;
						// choice 1 opens the camera, answered as request 2.
						switch (index) {
						case 0:
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							intent.putExtra("return-data", true);
							startActivityForResult(intent, 1);
							break;
						case 1:
							dialog.dismiss();
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(i, 2);
							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results need RESULT_OK and are decoded from the returned Uri; read or decode
		// failures are only logged, so no thumbnail is added.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri uri = data.getData();
			Bitmap bitmap;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
				addGroup(bitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Camera results carry only the small bitmap in the extra named data; this branch checks
		// that an Intent came back rather than the result code.
		if (requestCode == 2 && data != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			addGroup(bitmap);
		}
	}

	/**
	 * Shows the bitmap as a thumbnail and records it with a storage path of the form
	 * user/<userid>/prescription/<millis>.png, which later serves as both the token key and the
	 * upload key.
	 */
	private void addGroup(Bitmap bitmap) {
		final String path = "user/" + app.mUser.userid + "/prescription/"
				+ System.currentTimeMillis() + ".png";

		final View view = LayoutInflater.from(this).inflate(
				R.layout.picture_img, null);
		ImageView img = (ImageView) view.findViewById(R.id.view_picture);
		img.setImageBitmap(bitmap);
		Image image = new Image(bitmap, path);
		img.setTag(image);
		picture_group.addView(view);
		imgs.add(bitmap);
		paths.add(path);
		// Tapping a thumbnail removes it; the Image tag lets the listener remove the same bitmap
		// and path from the parallel lists by equality, dropping the first matching entry in each.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picture_group.removeView(view);
				Image image = (Image) v.getTag();
				imgs.remove(image.bitmap);
				paths.remove(image.path);
			}
		});
	}

	/**
	 * Single click handler for the title buttons, the photo button and the five type toggles,
	 * dispatching on the view id.
	 */
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_write:
				indicat = indication.getText().toString();
				cont = content.getText().toString();
				instruct = instruction.getText().toString();
				eff = effect.getText().toString();
				// Fields are checked in order and only the first empty one is reported;
				// whitespace-only text passes, since TextUtils.isEmpty checks only for null or
				// zero length.
				if (TextUtils.isEmpty(indicat)) {
					Toast.makeText(UpLoadActivity.this, "请填写方子主治", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(cont)) {
					Toast.makeText(UpLoadActivity.this, "请填写方子内容", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(instruct)) {
					Toast.makeText(UpLoadActivity.this, "请填写方子用法", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(eff)) {
					Toast.makeText(UpLoadActivity.this, "请填写方子使用结果", Toast.LENGTH_SHORT).show();
				} else {
					// images is rebuilt from the current thumbnails and keys is emptied, so a
					// repeated submit starts a fresh sequence; with no photos, Commit is called
					// directly with the empty keys list.
					images.clear();
					keys.clear();
					for (int i = 0; i < imgs.size(); i++) {
						Image image = new Image(imgs.get(i), paths.get(i));
						images.add(image);
					}
					if (images.size() > 0) {
						index = 0;
						getToken(index);
					} else {
						Commit(keys);
					}

				}
				break;
			case R.id.picture_btn:
				pickPhoto();
				break;
			// Each toggle sets its type code from 1 to 5 and selects only itself, so exactly one
			// toggle appears selected.
			case R.id.check_zhongyi:
				typeCode = 1;
				zhongyi.setSelected(true);
				jiachuan.setSelected(false);
				daoting.setSelected(false);
				menzhen.setSelected(false);
				pengyou.setSelected(false);
				break;
			case R.id.check_jiachuan:
				typeCode = 2;
				zhongyi.setSelected(false);
				jiachuan.setSelected(true);
				daoting.setSelected(false);
				menzhen.setSelected(false);
				pengyou.setSelected(false);
				break;
			case R.id.check_daoting:
				typeCode = 3;
				zhongyi.setSelected(false);
				jiachuan.setSelected(false);
				daoting.setSelected(true);
				menzhen.setSelected(false);
				pengyou.setSelected(false);
				break;
			case R.id.check_menzhen:
				typeCode = 4;
				zhongyi.setSelected(false);
				jiachuan.setSelected(false);
				daoting.setSelected(false);
				menzhen.setSelected(true);
				pengyou.setSelected(false);
				break;
			case R.id.check_pengyou:
				typeCode = 5;
				zhongyi.setSelected(false);
				jiachuan.setSelected(false);
				daoting.setSelected(false);
				menzhen.setSelected(false);
				pengyou.setSelected(true);
				break;
			default:

				break;
			}
		}
	}

	/**
	 * Shows the spinner and, if index is within images, posts the photo's path as key under
	 * request code 902, expecting errorcode 0 with the token in entity.
	 */
	private void getToken(int index) {
		mLoading.setVisibility(View.VISIBLE);
		if (images.size() > index) {
			currentImage = images.get(index);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key", currentImage.path);
			Http.post(this, "902", params, new JsonHttpResponseHandler("utf-8") {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (response == null) {
						Util.e("获取上传头像到七牛空间需要的token返回：response == null");
					} else {
						Util.e("获取上传头像到七牛空间需要的token返回："
								+ response.toString());

						try {
							if (response.getInt("errorcode") == 0) {
								// The next token request is triggered right after Upload is
								// started, not after it completes, so uploads can overlap;
								// completion is tracked through keys instead.
								Upload(response.getString("entity"), currentImage);
								mHandler.sendEmptyMessage(0);
							} else {
								mLoading.setVisibility(View.GONE);
								Toast.makeText(UpLoadActivity.this, "上传失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Util.printStackTrace(e);
							mLoading.setVisibility(View.GONE);
							Toast.makeText(UpLoadActivity.this, "上传失败",
									Toast.LENGTH_SHORT).show();
						}

					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					mLoading.setVisibility(View.GONE);
					Toast.makeText(UpLoadActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Encodes the bitmap as PNG, where the quality value is ignored for this lossless format, and
	 * puts the bytes to Qiniu under the photo's path using the token from getToken.
	 */
	private void Upload(String token, Image image) {
		mLoading.setVisibility(View.VISIBLE);
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

		byte[] bytes = os.toByteArray();
		String key = image.path;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bytes, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				Util.e("qiniu", "key:" + key);
				Util.e("qiniu", "info:" + info.toString());
				// Keys are appended in completion order; when their count reaches images.size(),
				// for example the third key for three photos, message 1 triggers Commit. A failed
				// upload adds no key, so Commit does not fire for that submit.
				if (info.statusCode == 200) {
					keys.add(key);
					if (keys.size() >= images.size()) {
						mHandler.sendEmptyMessage(1);
					}

				} else {
					Util.e("上传图片失败", info.statusCode + "");
					mLoading.setVisibility(View.GONE);
					Toast.makeText(UpLoadActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, null);

	}

	/**
	 * Posts the type code, the captured field texts and the uploaded keys under request code 1201,
	 * with the failure text passed to MyHttpResponseHandler; on success it thanks the user and
	 * closes the activity.
	 */
	private void Commit(List<String> keys) {
		mLoading.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeCode", typeCode);
		params.put("indication", indicat);
		params.put("content", cont);
		params.put("instruction", instruct);
		params.put("effect", eff);
		params.put("images", keys);

		Http.post(this, "1201", params, new MyHttpResponseHandler(this, "1201",
				"上传失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				Toast.makeText(UpLoadActivity.this, "感谢您提交的方子，请耐心等待审核",
						Toast.LENGTH_SHORT).show();
				UpLoadActivity.this.finish();
			}

		});

	}

}
