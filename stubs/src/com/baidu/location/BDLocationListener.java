// Stand-in for Baidu location (no registry serves it): receives location results.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
