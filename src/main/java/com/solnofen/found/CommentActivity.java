/*
 * Builds and posts a hospital review. On start it reads the hospital id from the intent and
 * requests that hospital's departments to fill the spinner. The three rating bars feed a weighted
 * total shown as text, and that text is parsed again at submit time. Picked or captured photos are
 * held in `images`. On submit, each photo in turn gets an upload token, is sent to Qiniu and has
 * its key collected in `keys`. The handler chains these steps through `index`, and the review is
 * posted only once every photo's key is in.
 */
package com.solnofen.found;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Image;
import com.solnofen.entity.Name;
import com.solnofen.login.LoginActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表点评
 */
public class CommentActivity extends BaseActivity {

	//评分的等级
	private int[] levels = {R.string.low, R.string.ordinary, R.string.good, R.string.well, R.string.verywell};

	private EditText mContent; // 点评内容
	private TextView mScore; // 总评分的文字
	private TextView mServiceText; // 就医环境服务态度评分的文字
	private TextView mEfficiencyText; // 效率评分的文字
	private TextView mLevelText; // 医生水平评分的文字
	private RatingBar mAllScore; // 总评星级
	/**
	 * Holds one inflated thumbnail view per picked photo; tapping a thumbnail removes it here and
	 * from `images`.
	 */
	private LinearLayout mPhotoLayout; // 显示照片的排

	// 七牛上传照片
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	//缓存上传的所有图片
	private List<Image> images;
	//上传完成后七牛返回的key键添加到这个集合里面
	private List<String> keys;
	private Image ima;
	private LinearLayout.LayoutParams params;
	
	private Spinner spinner;//选择点评的对象的spinner
	private List<Name> list;
	private int hospitalId;//医院id
	//当前上传的图片序号
	private int index;
	private String content;//提交的点评内容
	private double serviceScore = 0; // 就医环境服务态度评分的星级数
	private double efficiencyScore = 0; //效率评分的星级数
	private double levelScore = 0; // 医生水平评分的星级数
	private int finalScore;//最终分数
	/**
	 * Starts true to match the first radio button, which is checked in `initView`. When false, the
	 * scores are left out of the request.
	 */
	private boolean fromPatient = true;//判断是否是患者
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// Runs on the main thread, so both `commit` and the next token request happen on the UI
		// thread even though they are triggered from network callbacks.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0://图片循环上传
				// Advances to the next photo once the current one's upload has been started. With
				// 3 photos, `index` goes 0→1→2 with requests, then 3 stops the chain.
				index++;
				if (index < images.size()) {
					getToken(index);
				}
				break;
			case 1://图片上传完成后提交评论
				commit();
				break;
			
			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * 生命周期-创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to -1 when the caller passed no id; the department request and the review
			// are still sent with that value.
			hospitalId = intent.getIntExtra("id", -1);
			getHospitalSubject();//获取科目
		}
	}

	private void initView() {
		// 图片加载
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		inflater = LayoutInflater.from(CommentActivity.this);
		images = new ArrayList<>();
		keys = new ArrayList<>();
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
		
		mPhotoLayout = (LinearLayout) findViewById(R.id.hos_comment_photo_layout);
		RatingBar mService = (RatingBar) findViewById(R.id.hos_comment_attitude_star);
		RatingBar mEfficiency = (RatingBar) findViewById(R.id.hos_comment_waittime_star);
		RatingBar mLevel = (RatingBar) findViewById(R.id.hos_comment_level_star);
		this.mScore = (TextView) findViewById(R.id.found_comment_score);
		this.mServiceText = (TextView) findViewById(R.id.hos_comment_attitude_text);
		this.mEfficiencyText = (TextView) findViewById(R.id.hos_comment_waittime_text);
		this.mLevelText = (TextView) findViewById(R.id.hos_comment_level_text);
		spinner = (Spinner) findViewById(R.id.hos_comment_object);
		mContent = (EditText) findViewById(R.id.hos_comment_content);
		mAllScore = (RatingBar) findViewById(R.id.found_comment_allscore);
		// Gives the total-score bar a 0–100 progress range, so it can take the same integer shown
		// as the score text.
		mAllScore.setMax(100);
		final RadioGroup group = (RadioGroup) findViewById(R.id.hos_comment_group);
		RadioButton button = (RadioButton) group.getChildAt(0);
		// Checks the first option by default so the UI matches `fromPatient = true` before the
		// user touches the group.
		button.setChecked(true);
		final View mTotalLayout = findViewById(R.id.hos_comment_layout);
		
		MyClickListener clickListener = new MyClickListener();
		findViewById(R.id.found_comment_back).setOnClickListener(clickListener);
		findViewById(R.id.hos_comment_picture_btn).setOnClickListener(clickListener);
		findViewById(R.id.found_comment_commit).setOnClickListener(clickListener);
		
		MyRatingBarChangeListener barChangeListener = new MyRatingBarChangeListener();
		mService.setOnRatingBarChangeListener(barChangeListener);
		mEfficiency.setOnRatingBarChangeListener(barChangeListener);
		mLevel.setOnRatingBarChangeListener(barChangeListener);
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Choosing the non-patient option hides the scoring block and drops the scores
				// from the submitted review.
				if (checkedId == R.id.hos_comment_not) {
					mTotalLayout.setVisibility(View.GONE);
					fromPatient = false;
				}else {
					mTotalLayout.setVisibility(View.VISIBLE);
					fromPatient = true;
				}
				
			}
		});

	}
	/**
	 * 请求医院科目
	 */
	private void getHospitalSubject() {
		Map<String, Object> params = new HashMap<>();
		params.put("hospitalId", hospitalId);
		Http.post(this, "257", params, new MyHttpResponseHandler(CommentActivity.this, "257") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				// An empty or literal "null" entity leaves `list` null, and the submit click is
				// then refused with a load-failure toast.
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					list = JSON.parseArray(entity, Name.class);
					String[] data = new String[list.size()];
					for (int i = 0; i < data.length; i++) {
						data[i] = "　" + list.get(i).name + "　";
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<>(CommentActivity.this, R.layout.item_text, data);
					spinner.setAdapter(adapter);
				}
			
			}
		});
	}
	/**
	 * 提交点评请求
	 */
	void commit() {
		showPro();
		Map<String, Object> params = new HashMap<>();
		params.put("hospitalId", hospitalId);
		params.put("content", content);
		params.put("fromPatient", fromPatient);
		if (fromPatient) {
			// The selected spinner row maps by position to the department parsed from the "257"
			// response.
			int position = spinner.getSelectedItemPosition();
			if (list != null && list.size() > position) {
				params.put("departmentId", list.get(position).id);//科目id
			}
			params.put("efficiencyScore", efficiencyScore); //效率评分的星级
			params.put("serviceScore", serviceScore); //就医环境服务态度评分的星级数
			params.put("cureScore", levelScore); //医生水平评分的星级数
			params.put("sumScore", finalScore);//最终点评分数
		}else {
			// Non-patient reviews carry a fixed department id of 1 and no scores.
			params.put("departmentId", 1);//不是患者的话，使用默认科目
		}
		
		// Photo keys are sent only when at least one upload succeeded; otherwise the field is
		// omitted.
		if (keys.size() > 0) {
			params.put("images", JSONArray.toJSON(keys));
		}
		Http.post(this, "1255", params, new MyHttpResponseHandler(CommentActivity.this, "1255", "提交失败") {
			public void onSuccessOk(JSONObject response) throws org.json.JSONException {
				super.onSuccessOk(response);
				Toast.makeText(CommentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// Reports success to the launching activity before closing.
				setResult(RESULT_OK);
				finish();
			};
			
			public void onResult() {
				super.onResult();
				hintPro();
			};

		});
	}
	

	private void getToken(int index) {
		showPro();
		// Guards against an index past the end, for example after a thumbnail was removed while
		// uploads were in progress.
		if (images.size() > index ) {
			ima = images.get(index);
			Map<String, Object> params = new HashMap<>();
			params.put("key", ima.path);
			Http.post(this, "902", params, new MyHttpResponseHandler(CommentActivity.this, "902", "提交失败") {
				public void onSuccessOk(JSONObject response) throws JSONException {
					super.onSuccessOk(response);
					final String token = response.getString("entity");
					Upload(token, ima);
					// Queues the next photo as soon as this upload has started, without waiting
					// for Qiniu to answer. Uploads can therefore overlap, and `keys` may fill in a
					// different order than `images`.
					mHandler.sendEmptyMessage(0);
				}

				public void onResult() {
					super.onResult();
					hintPro();
				};

			});
		}

	}

	private void Upload(String token, Image image) {
		showPro();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Encodes as PNG, whose lossless format ignores the quality argument of 100.
		image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] bytes = os.toByteArray();
		// The storage key is the path built in `addGroup`, so `keys` holds those paths, not
		// server-generated names.
		final String key = image.path;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bytes, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Util.e("qiniu", "key:" + key);
				Util.e("qiniu", "info:" + info.toString());
				if (info.statusCode == 200) {
					keys.add(key);
					// The review is committed only after the last success brings the key count up
					// to the photo count.
					if (keys.size() >= images.size()) {
						mHandler.sendEmptyMessage(1);
					}
				} else { // 失败
					// A failed upload hides the progress indicator and never sends message 1, so
					// the review is not posted.
					Util.e("上传图片失败" , "" + info.statusCode);
					hintPro();
					Toast.makeText(CommentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}

			}
		}, null);

	}
	private void pickPhoto() {
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(this);
		dialog.setOnConfirm(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 图库中选择
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 1);
					break;
				case 1:
					// 直接拍照
					dialog.dismiss();
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i, 2);
					break;
				}

			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: loads the full-size bitmap through the content resolver; read failures
		// are only logged, and no thumbnail is added.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			ContentResolver resolver = getContentResolver();
			Uri uri = data.getData();
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
				addGroup(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Camera result: without an output URI the camera returns only a small bitmap in the
		// "data" extra, which is used as is.
		if (requestCode == 2 && data != null) {
			// 直接拍照 返回值处理
			Bundle bundle = data.getExtras();
			Bitmap bitmap = (Bitmap) bundle.get("data");
			addGroup(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addGroup(Bitmap bitmap) {
		// Builds a per-user path from the current time in milliseconds, for example
		// user/42/hospitalComment/1700000000000.png; the same string becomes the Qiniu key.
		String path = "user/" + app.mUser.userid + "/hospitalComment/" + System.currentTimeMillis() + ".png";
		final View view = inflater.inflate(R.layout.picture_img, null);
		ImageView img = (ImageView) view.findViewById(R.id.view_picture);
		img.setImageBitmap(bitmap);
		Image image = new Image(bitmap, path);
		// The tag lets the click handler find the matching `Image` to drop from `images`.
		img.setTag(image);//缓存图片用来上传后删除
		mPhotoLayout.addView(view, params);

		images.add(image);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhotoLayout.removeView(view);
				Image image = (Image) v.getTag();
				images.remove(image);
			}
		});
	}
	//评分监听
	private class MyRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
		public void onRatingChanged(RatingBar ratingBar, float arg1, boolean arg2) {
			Util.e("arg1：" + arg1 + "arg2：" +  arg2);
			int i = ratingBar.getId();
			// Truncates the star rating to pick a label: 3.5 gives 3, and 5.0 is capped to 4, so
			// the index stays within the five-entry `levels` array.
			int arg = (int) arg1;
			if (arg > 4) {
				arg = 4;
			}
			Resources resources = getResources();
			switch (i) {
			case R.id.hos_comment_attitude_star:
				if (arg1 != 0) {
					// A nonzero rating is raised by half a star and capped at 5, then scaled to
					// 0–100. For example, 3.0 becomes 3.5 and then 70, while 4.5 and 5.0 both
					// become 100. A rating of 0 scores 0.
					serviceScore = (arg1 > 4.5) ? 5 : (arg1 + 0.5);
				} else serviceScore = 0;
				serviceScore = serviceScore * 20;
				mServiceText.setText(resources.getString(levels[arg]));
				break;
			case R.id.hos_comment_waittime_star:
				if (arg1 != 0) {
					efficiencyScore = (arg1 > 4.5) ? 5 : (arg1 + 0.5);
				} else efficiencyScore = 0;
				efficiencyScore = efficiencyScore * 20;
				mEfficiencyText.setText(resources.getString(levels[arg]));
				break;
			case R.id.hos_comment_level_star:
				if (arg1 != 0) {
					levelScore = (arg1 > 4.5) ? 5 : (arg1 + 0.5);
				} else levelScore = 0;
				levelScore = levelScore * 20;
				mLevelText.setText(resources.getString(levels[arg]));
				break;
			}
			//效率占30%，服务态度占30%，医术占40%
			Util.e("serviceScore：" + serviceScore + "efficiencyScore：" + efficiencyScore + "levelScore：" +  levelScore);
			// Weights efficiency 30%, service 30% and doctor level 40%. For example, service 70,
			// efficiency 90 and level 100 give 21 + 27 + 40 = 88, shown as "88分".
			float score = (float) (serviceScore * 0.3 + efficiencyScore * 0.3 + levelScore * 0.4);
			int roundedScore = Math.round(score);
			mScore.setText(roundedScore + "分");
			// Draws the total bar at ten below the score, so 88 sets progress 78.
			mAllScore.setProgress(roundedScore - 10);
		}
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.found_comment_back:
				finish();
				break;
			case R.id.hos_comment_picture_btn:
				pickPhoto();
				break;
			case R.id.found_comment_commit:
				// Refuses to submit until the department list has loaded, since patient reviews
				// need a department id from it.
				if (list == null || list.isEmpty()) {
					toast("数据加载失败，请稍后再试");
					return;
				}
				content = mContent.getText().toString().trim();
				if (fromPatient) {
					String scoreText = mScore.getText().toString();
					// Drops the one-character suffix appended by the rating listener, so "88分"
					// parses as 88.
					scoreText = scoreText.substring(0, scoreText.length() - 1 );
					finalScore = Integer.parseInt(scoreText);
					Util.e("finalScore：" + finalScore);
					// A patient review needs a positive total, meaning at least one bar rated
					// above zero.
					if (finalScore <=0 ) {
						toast("请先为医院打分");
						return;
					}else if (TextUtils.isEmpty(app.mUser.token)) {
						toast("登录后才可以继续哦");
						startActivity(new Intent(CommentActivity.this, LoginActivity.class));
						return;
					}
				}
				
				
				// Requires at least 10 characters after trimming; shorter or blank content is
				// rejected with a toast.
				if (!TextUtils.isEmpty(content) && content.length() >= 10) {
					if (images.size() > 0) {
						index = 0;
						// Resetting `index` and clearing `keys` makes a retry start from the first
						// photo. Without this, keys left from an earlier attempt would count
						// toward the total and trigger `commit` early.
						keys.clear();
						getToken(index);
					}else {
						commit();
					}
				}else {
					toast("评论至少要10字哦");
				}
				
				break;
				
			default:
				break;
			}

		}
	}
}
