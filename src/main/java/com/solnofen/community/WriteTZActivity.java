/*
 * Lets the user write a new community post or edit an existing one, with a title, a body that can
 * carry inline face images, selectable tags and attached photos. onCreate reads communityId and
 * tieId from the intent, builds the views, loads the existing post when tieId is set, and always
 * loads the tag list. Photos picked from the gallery or camera go through addGroup into
 * uploadImages. Pressing the write button uploads them one at a time (getToken, then Upload, then
 * mHandler) and collects their keys. Once keys matches uploadImages in size, the post is submitted
 * through Commit or commitEdit.
 */
package com.solnofen.community;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogPhotoConfirm;
import com.solnofen.view.ToastIntegral;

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

public class WriteTZActivity extends BaseActivity {
	private LinearLayout box_layout;
	private LayoutInflater inflater;
	private Button write_btn,write_menu;//写帖子按钮,菜单按钮
	private Button mBack;//返回按钮
	private RadioButton write_tags,write_bq,write_picture;//标签按钮and表情按钮and图片按钮
	private GridView tags_layout,face_layout;//哔哔标签Grid and表情Grid
	private TagsAdapter mAdapter;
	private LinearLayout picture_layout;//写图片的布局
	private Button picture_btn;//选择图片按钮
	private LinearLayout picture_group;//添加提图片的线性布局
	private List<Image> uploadImages;//七牛需要上传的图片集合
	private List<Image> allImages;//包含服务器图片的所有图片集合
	private String communityId,tieId,title,message;//社区Id,帖子Id,帖子标题,帖子内容
	private EditText edit_title,edit_message;//标题，内容
	private List<Integer> tags,deleteIds;//贴子标签集合，要删除的图片Id集合
	/**
	 * Keys are appended in the order uploads finish, not the order the images were picked; its
	 * size against uploadImages decides whether uploading is complete.
	 */
	private List<String> keys;//图片上传成功后的Key集合
	private InputMethodManager imm;
	private Long curTime;//当前时间
	private Image currentImage;//当前操作的图片
	/**
	 * Position in uploadImages of the image whose token getToken requests next; mHandler message 0
	 * advances it.
	 */
	private int index = 0;//上传图片的下标
	private LinearLayout mAddLayout;//编辑内容时显示的添加布局
	private ImageLoader imageLoader;
	/**
	 * initViews must run before getTieData and getData, because their callbacks write into
	 * edit_title, edit_message, picture_group and mAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_tz);
		communityId = getIntent().getExtras().getString("communityId");
		tieId = getIntent().getExtras().getString("tieId");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		initViews();
		// An empty or missing tieId means a new post; otherwise the existing post is loaded for
		// editing and later saved through commitEdit.
		if(!TextUtils.isEmpty(tieId))
			getTieData();
		getData();
	}
	/**获取标签数据*/
	private void getData() {
		// Requests the tag list for this community with request "211"; the adapter starts empty,
		// so the grid shows no tags until this response arrives.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", communityId);
		Http.post(this, "211", params, new MyHttpResponseHandler(this, "211") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				List<Name> names = new ArrayList<Name>();
				// The parsed list replaces the adapter's list outright instead of being appended
				// to it.
				names = JSON.parseArray(response.getString("entity"), Name.class);
				mAdapter.refresh(names);
			}
		});
	}
	/**
	 * Creates the shared lists, wires every click to a MyListener instance and sets up the three
	 * panels (tags, faces, pictures) that share box_layout.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		uploadImages = new ArrayList<Image>();
		allImages = new ArrayList<Image>();
		tags = new ArrayList<Integer>();
		keys = new ArrayList<String>();
		deleteIds = new ArrayList<Integer>();
		mBack = (Button) findViewById(R.id.title_back);
		mBack.setOnClickListener(new MyListener());
		write_btn = (Button) findViewById(R.id.title_write);
		write_btn.setOnClickListener(new MyListener());
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_message = (EditText) findViewById(R.id.edit_message);
		edit_message.setOnClickListener(new MyListener());
		mAddLayout = (LinearLayout) findViewById(R.id.edit_add_layout);
		box_layout = (LinearLayout) findViewById(R.id.box_layout);
		write_tags = (RadioButton) findViewById(R.id.write_tags);
		write_bq = (RadioButton) findViewById(R.id.write_bq);
		write_picture = (RadioButton) findViewById(R.id.write_picture);
		write_menu = (Button) findViewById(R.id.write_menu);
		write_menu.setVisibility(View.GONE);
		write_menu.setOnClickListener(new MyListener());
		
		picture_layout = (LinearLayout) findViewById(R.id.picture_layout);
		picture_btn = (Button) findViewById(R.id.picture_btn);
		picture_btn.setOnClickListener(new MyListener());
		picture_group = (LinearLayout) findViewById(R.id.picture_group);
		picture_group.setOnClickListener(new MyListener());
		// Empty placeholder so TagsAdapter.getCount returns 0 until getData refreshes it.
		List<Name> names = new ArrayList<Name>();
		tags_layout = (GridView) findViewById(R.id.tags_layout);
		face_layout = (GridView) findViewById(R.id.face_layout);
		face_layout.setAdapter(new FaceAdapter(WriteTZActivity.this));
		mAdapter = new TagsAdapter(WriteTZActivity.this, names);
		tags_layout.setAdapter(mAdapter);
		RadioGroup write_radiogroup = (RadioGroup) findViewById(R.id.write_radiogroup);
		write_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any radio choice opens the panel area and the menu button and hides the
				// keyboard; the switch then shows only the matching panel.
				box_layout.setVisibility(View.VISIBLE);
				write_menu.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(edit_message.getWindowToken(), 0);
				switch (checkedId) {
				case R.id.write_tags:
					tags_layout.setVisibility(View.VISIBLE);
					face_layout.setVisibility(View.GONE);
					picture_layout.setVisibility(View.GONE);
					break;
				case R.id.write_bq:
					face_layout.setVisibility(View.VISIBLE);
					tags_layout.setVisibility(View.GONE);
					picture_layout.setVisibility(View.GONE);
					break;
				case R.id.write_picture:
					picture_layout.setVisibility(View.VISIBLE);
					tags_layout.setVisibility(View.GONE);
					face_layout.setVisibility(View.GONE);
					break;
				}
			}
		});
		face_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The grid item id is decoded as a drawable resource, so the face adapter's item
				// ids must be drawable resource ids.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (int) id);
				ImageSpan imageSpan = new ImageSpan(WriteTZActivity.this, bitmap);
				// The position is zero-padded to three digits, so the text is always five
				// characters below 1000: position 7 gives "#f007", 42 gives "#f042", 123 gives
				// "#f123".
				String str;
				if (position < 10)
					str = "#f00" + position;
				else if (position < 100)
					str = "#f0" + position;
				else
					str = "#f" + position;
				final SpannableString ss = new SpannableString(str);
				// The image span covers characters 0 to 5, so the bitmap is drawn in place of the
				// code text while the plain text still holds the code.
				ss.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int index = edit_message.getSelectionStart();
				Editable edit = edit_message.getText();
				edit.insert(index, ss);
			}
		});
		
		// One shared listener tells the two fields apart by view identity.
		MyOnFocusChangeListener listener_foucs = new MyOnFocusChangeListener();
		edit_title.setOnFocusChangeListener(listener_foucs);
		edit_message.setOnFocusChangeListener(listener_foucs);
	}
	/**获取编辑的帖子*/
	private void getTieData() {
		// Loads the post with request "212"; the progress indicator is hidden in onResult, which
		// runs on success and on failure.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainpostId", tieId);
		Http.post(this, "212", params, new MyHttpResponseHandler(this, "212") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				JSONObject entity = response.getJSONObject("entity");
				String title = entity.getString("title");
				edit_title.setText(title);
				String content = entity.getString("mainPostContent");
				edit_message.setText(content);
				// Server images go through addGroup with their real id, so they enter only
				// allImages and never uploadImages; they are therefore never uploaded again.
				List<Image> imgs = JSON.parseArray(entity.getString("images"),Image.class);
				if(imgs != null && !imgs.isEmpty()){
					for(Image img :imgs){
						addGroup(null, img.id, img.url);
					}
				}
			}
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	/**获取图片上传的token*/
	private void getToken() {
		// Runs once per pending image. When index is already past the end of uploadImages, no
		// request is sent.
		showPro();
		if(uploadImages.size() > index){
			currentImage = uploadImages.get(index);
			Map<String, Object> params = new HashMap<String, Object>();
			// The image path doubles as the storage key, so the token is issued for exactly the
			// key that Upload later writes to.
			params.put("key", currentImage.path);
			params.put("userid", app.mUser.userid);
			HttpInterface.post(this, HttpInterface.RequestMethod.commonQuery_uploadToken, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.commonQuery_uploadToken.toString()) {
	            @Override
	            public void onSuccessJSON(JSONObject responseBody) throws JSONException {
	                if(responseBody == null) {
	                	Util.e("获取上传图片到七牛的token：response == null");
	                	hintPro();
	                	toast("操作失败，请稍后再试");
	                	return;
	                }
                	Util.e("获取上传图片到七牛的token：" + responseBody.toString());
					try {
						if(responseBody.getInt("errorCode") == 0){
							JSONObject value = responseBody.getJSONObject("value");
							Upload(value.getString("uploadToken"), currentImage);
							// Message 0 is sent as soon as the upload starts, so the next token
							// request runs without waiting for this upload to finish. Upload
							// already holds its own image reference, so overwriting currentImage
							// is harmless to it.
							mHandler.sendEmptyMessage(0);
						} else {
							hintPro();
							toast("操作失败");
						}
					} catch (JSONException e) {
						Util.printStackTrace(e);
						hintPro();
						toast("操作失败，请稍后再试");
					}
	            }
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Util.e("获取上传图片到七牛的token：onFailure");
					hintPro();
					toast("操作失败，请稍后再试");
				}
	        });
		}
	}
	/**上传图片*/
	private void Upload(String upToken,Image image) {
		// Encodes the bitmap as PNG, so the quality value 100 has no effect, and puts the bytes
		// under image.path.
		showPro();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);  
	  	byte[] data = stream.toByteArray(); 
		String key = image.path;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, upToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Util.e("qiniu", "key:" + key);
				Util.e("qiniu", "info:" + info.toString());
				if (info.statusCode == 200) {
					keys.add(key);
					// Only the upload that brings keys up to the size of uploadImages triggers
					// submission through message 1; with 3 pending images, the third successful
					// completion submits.
					if(keys.size() >= uploadImages.size()){
						mHandler.sendEmptyMessage(1);
					}
				} else {
					// A failed upload adds no key, so keys stays short. The next press of the
					// write button then clears keys and uploads every pending image again.
					Util.e("上传图片失败", "" + info.statusCode);
					hintPro();
					toast("操作失败");
				}
			}
		}, null);
	}
	/**提交信息到服务器*/
	private void Commit(){
		// Creates a new post. Tags are always sent as a JSON array, even when empty, while image
		// is sent only when at least one upload succeeded.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("communityId", communityId);//社区ID
		params.put("title", title);
		params.put("content", message);
		params.put("tags", JSONArray.toJSON(tags));
		if(!keys.isEmpty())
			params.put("image", JSONArray.toJSON(keys));
		HttpInterface.post(this, HttpInterface.RequestMethod.communityOperate_addMainPost, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.communityOperate_addMainPost.toString(),"发帖失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				ToastIntegral tInt = new ToastIntegral(WriteTZActivity.this);
            	// An added experience of 0 shows the generic posting message with mode 1; any
            	// other amount is shown as a number with mode 0.
            	int addedExp = response.getJSONObject("value").getInt("actualAddedExp");
            	if(addedExp == 0)
            		tInt.showIntegral("发表帖子", 1);
            	else
            		tInt.showIntegral(String.valueOf(addedExp), 0);
				finish();
			}
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	/**提交修改*/
	private void commitEdit() {
		// Saves an edit with request "811". Only the title, body, removed server image ids and
		// newly uploaded keys are sent; the selected tags are not part of this request.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainpostId", tieId);
		params.put("title", title);
		params.put("content", message);
		// Each optional field is left out entirely when its list is empty.
		if(!deleteIds.isEmpty())
			params.put("imgsToDelete", JSONArray.toJSON(deleteIds));
		if(!keys.isEmpty())
			params.put("images",JSONArray.toJSON(keys));
		Http.post(this, "811", params, new MyHttpResponseHandler(this, "811","修改失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				Toast.makeText(WriteTZActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	/**刷新添加照片布局*/
	private void addGroup(Bitmap mBitmap,int id,String url){
		// Adds one thumbnail to picture_group. The id -55 marks a bitmap picked on this device,
		// which is queued for upload; any other id is a server image loaded from its url.
		final View view = inflater.inflate(R.layout.picture_img, null);
		ImageView imgview = (ImageView) view.findViewById(R.id.view_picture);
		Image image;
		if(id == -55){
			curTime = System.currentTimeMillis();
			// The current time in milliseconds keeps each path distinct, for example
			// "user/12/mainpost/<millis>.png" for user 12.
			String path = "user/" + app.mUser.userid + "/mainpost/" + curTime + ".png";
			image = new Image(mBitmap, path);
			image.id = id;
			imgview.setImageBitmap(mBitmap);
			uploadImages.add(image);
		}else{
			image = new Image(id,url);
			imgview.setImageResource(R.drawable.img_loading);
			imageLoader.displayImage(url,imgview);
		}
		imgview.setTag(image);
		picture_group.addView(view);
		allImages.add(image);
		// Tapping a thumbnail removes it. The Image stored as the view tag tells the listener
		// which entry to drop.
		imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picture_group.removeView(view);
				Image it = (Image) v.getTag();
				allImages.remove(it);
				// Local images simply leave the upload queue; server images must be deleted on the
				// server, so their id is recorded for commitEdit.
				if(it.id == -55){
					uploadImages.remove(it);
				} else {
					deleteIds.add(it.id);
				}
			}
		});
	}
	
	/**
	 * Drives the upload chain on the main thread: message 0 requests the next token, message 1
	 * submits the post.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// index restarts at 0 when the write button is pressed while an upload is still
				// missing, so that press uploads every pending image again.
				index++;
				if(index < uploadImages.size()){
					getToken();
				}
				break;
			// Sent once every pending image has a key; the choice between create and edit again
			// depends on tieId.
			case 1:
				if(TextUtils.isEmpty(tieId)){
					Commit();
				}else{
					commitEdit();
				}
				break;
			}
		}
	};
	
	/**
	 * One listener shared by the back, write, picture, body-text and menu buttons, told apart by
	 * view id.
	 */
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.title_write://写帖子
				title = edit_title.getText().toString().trim();
				message = edit_message.getText().toString().trim();
				// The post counts as empty only when there is no title, no body and no pending
				// photo; tags alone do not make it submittable.
				if (uploadImages.isEmpty() && TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
					toast("您还什么都没写呐");
					return;
				}
				imm.hideSoftInputFromWindow(edit_message.getWindowToken(), 0);
				// With no pending images both sizes are 0, so this branch is skipped and the post
				// is submitted directly.
				if(keys.size() < uploadImages.size()){
					index = 0;
					keys.clear();
					getToken();
				} else {
					if(TextUtils.isEmpty(tieId)){
						Commit();
					}else{
						commitEdit();
					}
				}
				break;
			case R.id.picture_btn://选择图片
				pickPhoto();
				break;
			// Tapping the body collapses every panel and brings the keyboard back.
			case R.id.edit_message:
				write_bq.setChecked(false);
				write_tags.setChecked(false);
				write_picture.setChecked(false);
				write_menu.setVisibility(View.GONE);
				box_layout.setVisibility(View.GONE);
				imm.showSoftInput(edit_message, 2);
				break;
			case R.id.write_menu://菜单
				write_bq.setChecked(false);
				write_tags.setChecked(false);
				write_picture.setChecked(false);
				write_menu.setVisibility(View.GONE);
				box_layout.setVisibility(View.GONE);
				break;
			}
		}
	}
	/**标签Adapter*/
	private class TagsAdapter extends BaseAdapter{
		/**
		 * Tag selection lives in the activity's tags list, not in the rows, so recycled rows take
		 * their selected state from tags.contains.
		 */
		private Context mContext;
		private List<Name> mList;
		
		public TagsAdapter(Context context,List<Name> list){
			mContext = context;
			mList = list;
		}
		/**
		 * Replaces the list reference and redraws the grid; the caller's list is stored as given.
		 */
		public void refresh(List<Name> list){
			mList = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a Name; the grid's item click listener is not used
			// for tags.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_tag, null);
				vHolder.item_tag = (TextView) convertView.findViewById(R.id.item_tag);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.item_tag.setText(mList.get(position).name);
			vHolder.item_tag.setTag(mList.get(position).id);
			// The tag id is stored on the TextView so the click listener can read it after the row
			// is recycled.
			vHolder.item_tag.setSelected(tags.contains(mList.get(position).id));
			vHolder.item_tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					if(v.isSelected()){
						v.setSelected(false);
						// Integer.valueOf makes this remove by value; remove(int) would treat the
						// id as an index into the list.
						tags.remove(Integer.valueOf(id));
					}else{
						v.setSelected(true);
						tags.add(id);
					}
				}
			});
			return convertView;
		}
		private class ViewHolder {
			private TextView item_tag;
		}
	}
	/**接收返回的图片URI*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the gallery pick from pickPhoto. It loads the full bitmap from the returned
		// Uri; if reading fails, the trace is printed and nothing is added.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			try {
				Bitmap mBitmap = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				addGroup(mBitmap, -55, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Request 2 is the camera. Without an output Uri the camera returns a small preview bitmap
		// in the "data" extra, which becomes the uploaded image.
		if (requestCode == 2 && data != null) {
			Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
			addGroup(mBitmap, -55, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//调用相机或相册
	private void pickPhoto() {
		// Dialog choice 0 opens the gallery with request code 1, and choice 1 opens the camera
		// with request code 2, matching the codes checked in onActivityResult.
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(WriteTZActivity.this).setOnConfirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dialog.dismiss();
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
					getAlbum.setType("image/*");
					getAlbum.putExtra("return-data", true);
					startActivityForResult(getAlbum, 1);
					break;
				case 1:
					dialog.dismiss();
					Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(getImageByCamera, 2);
					break;
				}
			}
		});
		dialog.show();
	}
	/**判断输入框获得焦点的事件监听*/
	private class MyOnFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus on either field collapses the panels; only the body field shows the add bar,
			// since faces and photos belong to the body.
			if(hasFocus)
			{
				if(v == edit_title)
				{
					mAddLayout.setVisibility(View.GONE);
					write_bq.setChecked(false);
					write_tags.setChecked(false);
					write_picture.setChecked(false);
					write_menu.setVisibility(View.GONE);
					box_layout.setVisibility(View.GONE);
				}
				else if(v == edit_message)
				{
					mAddLayout.setVisibility(View.VISIBLE);
					write_bq.setChecked(false);
					write_tags.setChecked(false);
					write_picture.setChecked(false);
					write_menu.setVisibility(View.GONE);
					box_layout.setVisibility(View.GONE);
				}
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// Hides the keyboard while the window token still exists, before the activity is torn
		// down.
		imm.hideSoftInputFromWindow(edit_message.getWindowToken(), 0);
		super.onDestroy();
	}
}
