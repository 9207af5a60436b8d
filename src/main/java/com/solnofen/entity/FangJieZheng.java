/*
 * Keeps text fields behind getters that substitute a placeholder whenever the stored value is
 * empty or the literal word null, so callers can show them directly.
 */
package com.solnofen.entity;

import android.text.TextUtils;

public class FangJieZheng {
	public int id;
	private String content;//辨证内容
	private String expertComment;//专家点评
	public int index;
	private String notice;
	private String replyCount;
	
	public void setContent(String content) {
		this.content = content;
	}
	public void setExpertComment(String expertComment) {
		this.expertComment = expertComment;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	
	public String getContent() {
		// TextUtils.isEmpty treats null and the empty string alike; the extra equals check also
		// catches the four-letter text null stored as a string.
		return !TextUtils.isEmpty(content) && !"null".equals(content)?content:"暂无";
	}
	public String getExpertComment() {
		return  !TextUtils.isEmpty(expertComment) && !"null".equals(expertComment)
				?expertComment:"暂无";
	}
	public String getNotice() {
		return !TextUtils.isEmpty(notice) && !"null".equals(notice)?notice:"暂无";
	}
	public String getReplyCount() {
		// Falls back to 0 rather than the text placeholder, so an absent count shows as 0.
		return !TextUtils.isEmpty(replyCount) && !"null".equals(replyCount)?replyCount:"0";
	}
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}
	
	
}
