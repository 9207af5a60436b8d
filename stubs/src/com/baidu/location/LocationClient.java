// Stand-in for Baidu location (no registry serves it): no positioning device; the fix comes from the system
// properties solnofen.location.lat / solnofen.location.lng (a network fix), or is a failed fix when they are not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位：结果在主线程交给监听器，之后按定位间隔重复，直到 stop */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private static BDLocation locate() {
		try {
			String lat = System.getProperty("solnofen.location.lat");
			String lng = System.getProperty("solnofen.location.lng");
			if (lat != null && lng != null) {
				return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat.trim()),
						Double.parseDouble(lng.trim()));
			}
		} catch (NumberFormatException e) {
			// 设置不是数字：当作定位失败
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.NaN, Double.NaN);
	}
}
