/*
 * Serializable user record; initItems replaces null or empty profile strings with empty strings so
 * later code can use them without null checks.
 */
package com.solnofen.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{

	private static final long serialVersionUID = 1L;
	public String userId;
	public String token;
	public String userName;
	/** 用户头像 */
	public String snapshot;
	/** 用户签名 */
	public String signature;

	public String userid;
	public int state;
	public List<String> userState;// 0为未设置粉饰呢称,1为已设置

	/** 出生年月日，日期类型（暂用字符串实现） */
	public String birth;
	/** 地址 字符串类型，为json格式 */
	public String location;

	public String huanxinId;

	public String huanxinPwd;

	public String nickName;

	/** 空的用户名、生日、地址、头像、签名置为空字符串 */
	public void initItems() {
		// Only these five fields are normalized; token, nickName, huanxinId and the other fields
		// may still be null.
		if (TextUtils.isEmpty(userName)) {
			userName = "";
		}
		if (TextUtils.isEmpty(birth)) {
			birth = "";
		}
		if (TextUtils.isEmpty(location)) {
			location = "";
		}
		if (TextUtils.isEmpty(snapshot)) {
			snapshot = "";
		}
		if (TextUtils.isEmpty(signature)) {
			signature = "";
		}
	}

	@Override
	public String toString() {
		// Reads userid rather than userId, and leaves out signature, birth and location.
		return "User [userId=" + userid + ", token=" + token + ", userName=" + userName + ", snapshot=" + snapshot + "]";
	}
}
