/*
 * Holds process-wide state: the saved login loaded into mUser at start, screen-visibility flags,
 * payment and order fields, and chat message lists. The Easemob chat SDK is started only when the
 * running process is found to be the one named after the package. userExit wipes the stored login
 * and the local health data. downloadImg configures Universal Image Loader on its first call and
 * reuses one options builder on later calls.
 */
package com.solnofen;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solnofen.db.DaoHealthTest;
import com.solnofen.entity.ChatRecords;
import com.solnofen.entity.User;
import com.solnofen.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	private ImageLoader imageLoader;
	private DisplayImageOptions.Builder builder;
	//好友聊天消息、消息播放ID
	public Map<String, List<ChatRecords>> chatMessages;
	public String playMsgId;
	
	public User mUser;	//全局用户
	/**
	 * mainIsShow is written by MainActivity; all three start false in onCreate.
	 */
	public boolean mainIsShow, chatIsShow, messageIsShow;	//是否开启
	public static int pay_road = 0;  //支付方式
	//咨询订单信息
	public String orderid = null;   //订单编号
	public String transactionId = null;    //流水号
	public String orderType = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mainIsShow = false;
		chatIsShow = false;
		messageIsShow = false;
		// Missing keys come back as "", so an empty token means no one is logged in, which is what
		// MainActivity checks.
		initUser();
		initHuanXin();
		// Created after initUser and initHuanXin, so it is non-null once onCreate has returned.
		chatMessages = new HashMap<String, List<ChatRecords>>();
	}
	
	/**初始化用户*/
	private void initUser() {
		SharedPreferences sp = getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
		mUser = new User();
		mUser.userid = sp.getString(Util.PreferencesConstant.user_userid.getKey(), "");
		mUser.nickName = sp.getString(Util.PreferencesConstant.user_nickname.getKey(), "");
		mUser.snapshot =  sp.getString(Util.PreferencesConstant.user_usericon.getKey(),"");
		mUser.token = sp.getString(Util.PreferencesConstant.user_usertoken.getKey(), "");
		mUser.huanxinId = sp.getString(Util.PreferencesConstant.user_huanxinId.getKey(), "");
		mUser.huanxinPwd = sp.getString(Util.PreferencesConstant.user_huanxinPwd.getKey(), "");
	}
	/**用户退出*/
	public void userExit() {
		// The in-memory fields and the login saved in the user preferences (what initUser reads) are
		// reset, so the next start is logged out too; the push ids stay for the next login. The health
		// appraisal preferences and the local health test records are deleted.
		mUser.userid = ""; mUser.userName = ""; mUser.snapshot = ""; mUser.token = "";
		getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE).edit()
				.remove(Util.PreferencesConstant.user_userid.getKey()).remove(Util.PreferencesConstant.user_usertoken.getKey())
				.remove(Util.PreferencesConstant.user_nickname.getKey()).remove(Util.PreferencesConstant.user_usericon.getKey())
				.remove(Util.PreferencesConstant.user_huanxinId.getKey()).remove(Util.PreferencesConstant.user_huanxinPwd.getKey())
				.commit();
		SharedPreferences sp = getSharedPreferences(Util.PreferencesName.healthAppraisal.name(), Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		DaoHealthTest dao = new DaoHealthTest(this);
		dao.deleteAll();
	}

	//初始化环信
	private void initHuanXin() {
		int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 如果app启用了远程的service，此application:onCreate会被调用2次
        if (processAppName ==null ||!processAppName.equalsIgnoreCase("com.solnofen")) {
			return;
        }
        //初始化环信
		EMChat.getInstance().init(this);
		EMChat.getInstance().setDebugMode(false);
		
	}
	/**得到进程的名字，可以方便调试时识别进程*/
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Walks the running processes looking for the entry whose pid matches the caller's.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
				try {
					if (info.pid == pID) {
						// The label is discarded; getApplicationInfo throws for a process name
						// that is not a package name. The empty catch swallows that, the loop goes
						// on, and null is returned, which makes initHuanXin skip initialization.
						pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
						processName = info.processName;
						return processName;
					}
				} catch (Exception e) {
				}
		}
		return processName;
	}
	
	
	/**
	 * 下载图片
	 * @param uri 地址
	 * @param imageView
	 * @param onFailRes	默认图标
	 * @param cacheOnDisk 是否缓存图片
	 */
	public void downloadImg(String uri, ImageView imageView,int onFailRes,boolean cacheOnDisk){
		// Only the first call configures the loader and creates the builder; later calls reuse
		// both.
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
			//创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), Util.getCachePath("imgCache", null));//自定义缓存
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCacheFileCount(500) //缓存个数限制
					.diskCache(new UnlimitedDiscCache(cacheDir)) //无限制
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())//配置展示选项
					.memoryCacheSize(10*1024)
					//设置图片下载和缓存进程（连接5s，读30s）
					.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
					.build();
		
			//初始化ImageLoader
			imageLoader.init(config);
			
			// These decode and memory-cache settings are set once and carried into every later
			// build.
			builder = new DisplayImageOptions.Builder(); 
			builder.bitmapConfig(Bitmap.Config.RGB_565)//解码参数
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//解码参数
				.cacheInMemory(true); //是否内存缓存
		}
		
		// The fallback image and disk-cache flag are overwritten on the shared builder for each
		// call before build() takes its options, so each call's values replace those of the
		// previous call.
		builder.showImageForEmptyUri(onFailRes).showImageOnFail(onFailRes).cacheOnDisk(cacheOnDisk);//设置默认图片
		imageLoader.displayImage(uri, imageView, builder.build());//加载流程uri-内存-文件-下载
	}
}
