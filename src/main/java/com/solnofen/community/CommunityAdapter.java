/*
 * Binds a list of Community entries to recycled rows showing image, title, post and fan counts,
 * and a brief content line when one exists. When showAdd is set, each row also shows a toggle
 * whose selected state follows the entry's subscribed flag. One shared click listener sends users
 * with an empty token to LoginActivity; otherwise it posts a subscribe or unsubscribe request for
 * the tagged entry. On success the response handler flips subscribed and calls
 * notifyDataSetChanged so getView redraws the toggle, while showPro and hintPro bracket each
 * request.
 */
package com.solnofen.community;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Community;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.ToastIntegral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends BaseAdapter {
	/**
	 * refresh replaces this reference rather than copying, and the activity passes its own list,
	 * so the adapter always sees that list's additions and clears.
	 */
	private List<Community> list=null;
	private boolean showAdd=false;
	private BaseActivity context;
	private LayoutInflater inflater;
	/**
	 * One listener instance serves every row; it finds the row's community through the tag getView
	 * puts on the toggle.
	 */
	private AddRemoveListener listener;
	private ToastIntegral integral;
	
	public CommunityAdapter(BaseActivity context,List<Community> list,boolean showAdd) {
		this.list=list;
		this.showAdd=showAdd;
		this.context=context;
		inflater=LayoutInflater.from(context);
		listener=new AddRemoveListener();
		integral=new ToastIntegral(context);
	}
	
	public void refresh(List<Community> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	@Override
	public Object getItem(int position) {
		return list==null?position:list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Returns the community id, which ListView passes as the id argument to item click
		// callbacks.
		return list==null?position:list.get(position).id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// Child views are looked up only when a row is inflated; a recycled row gets them back
		// from the ViewHolder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = inflater.inflate(R.layout.item_community, parent, false);
			holder.item_img=(ImageView)convertView.findViewById(R.id.item_community_img);
			holder.item_check=(TextView)convertView.findViewById(R.id.item_community_addRsemove);
			holder.item_title=(TextView)convertView.findViewById(R.id.item_community_title);
			holder.item_message=(TextView)convertView.findViewById(R.id.item_community_content);
			holder.item_tie=(TextView)convertView.findViewById(R.id.item_community_tie);
			holder.item_people=(TextView)convertView.findViewById(R.id.item_community_people);
			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder)convertView.getTag(); 
		}
		
		// A recycled row still shows the previous entry's values, so every field below is set on
		// every bind, including the visibility of the message and the toggle.
		Community c=list.get(position);
		
		holder.item_title.setText(c.name);
		context.app.downloadImg(c.snapshot, holder.item_img, R.drawable.image_default, false);
		holder.item_tie.setText(c.mainPostCount);
		holder.item_people.setText(c.fansCount);
		
		if(TextUtils.isEmpty(c.post_briefContent)){
			holder.item_message.setVisibility(View.GONE);
		}else{
			holder.item_message.setText(Util.getExpressionString(context, c.post_briefContent));
			holder.item_message.setVisibility(View.VISIBLE);
		}
			
		// The tag is reset on each bind so a recycled toggle points at the entry now shown, not
		// the one it was first bound to.
		if(showAdd){
			holder.item_check.setSelected(c.subscribed);
			holder.item_check.setOnClickListener(listener);
			holder.item_check.setTag(c);
			holder.item_check.setVisibility(View.VISIBLE);
		}else{
			holder.item_check.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class AddRemoveListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a token no request is sent; the user is sent to log in and the toggle is
			// left unchanged.
			if(TextUtils.isEmpty(((MyApplication)context.getApplicationContext()).mUser.token)){
				Intent intent=new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				Toast.makeText(context, "登录后才可以继续哦", Toast.LENGTH_SHORT).show();
				return;
			}
			
			TextView check=(TextView)v;
			// Selected mirrors subscribed from the last bind, so a selected toggle means the click
			// should unsubscribe.
			if(check.isSelected()){//exist
				getDataCancel((Community)check.getTag());
			}else{//not exist
				getDataSure((Community)check.getTag());
			}
		}
		
	}
	
	/**
	 * Posts a subscribe request and reads value.actualAddedExp from the reply: zero calls
	 * showIntegral with a fixed label and 1, any other number calls it with that number as text
	 * and 0, for example 5 gives showIntegral("5", 0).
	 */
	private void getDataSure(final Community community){
		context.showPro();
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("communityId", community.id);
		params.put("userid", ((MyApplication)context.getApplicationContext()).mUser.userid);
		HttpInterface.post(context, RequestMethod.communityOperate_subscribeCommunity, params, new HttpResponseHandler(context,RequestMethod.communityOperate_subscribeCommunity.toString(),"操作成功"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				JSONObject jsonValue = response.getJSONObject("value");
				int actualAddedExp=jsonValue.getInt("actualAddedExp");
				if (actualAddedExp == 0) {
					integral.showIntegral("订阅社区", 1);
				} else {
					integral.showIntegral(String.valueOf(actualAddedExp), 0);
				}
				// The flag changes only here, on success, so a failed request leaves the toggle as
				// it was when getView next redraws it.
				community.subscribed=true;
				notifyDataSetChanged();
			}
			
			@Override
			public void onResult() {
				super.onResult();
				// Pairs with the showPro call that opened this request.
				context.hintPro();
			}
		});
		
	}
	
	/**
	 * Mirror of getDataSure for unsubscribing: value.actualSubedExp is read as a string and passed
	 * to showIntegral with -1, then subscribed is cleared.
	 */
	private void getDataCancel(final Community community){
		context.showPro();
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("communityId", community.id);
		params.put("userid", ((MyApplication)context.getApplicationContext()).mUser.userid);
		HttpInterface.post(context, RequestMethod.communityOperate_unSubscribeCommunity, params, new HttpResponseHandler(context,RequestMethod.communityOperate_unSubscribeCommunity.toString(),"操作成功"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				
				JSONObject jsonValue = response.getJSONObject("value");
				integral.showIntegral(jsonValue.getString("actualSubedExp"),-1);
				community.subscribed=false;
				notifyDataSetChanged();
			}
			
			@Override
			public void onResult() {
				super.onResult();
				context.hintPro();
			}
		});
		
	}
	
	private class ViewHolder{
		ImageView item_img;
		TextView item_title,item_check,item_message,item_tie,item_people;
	}

}
