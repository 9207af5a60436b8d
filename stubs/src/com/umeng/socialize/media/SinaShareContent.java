// Stand-in for Umeng share (no registry serves it): what is shared to SINA.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
