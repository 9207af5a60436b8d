/*
 * Public fields describing one follower entry; counts and level are ints.
 */
package com.solnofen.entity;

public class Fans {
	public String userId;
	public String nickName;
	public String snapshot;
	public int followersCount;
	public int mainpostCount;
	public String location;
	public int level;
	public String userName;
}
