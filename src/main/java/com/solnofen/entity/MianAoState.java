/*
 * Holds one entry's name, owned flag, icon ids and a conflict list that setConflict builds from
 * the comma-separated conflicts string.
 */
package com.solnofen.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MianAoState {
	private int id;
	private String name;
	private boolean owned;
	private int icon;
	private int icon_p;
	private List<Integer> conflict = new ArrayList<Integer>();
	
	/**
	 * Private, so only code in this class or reflection can create instances.
	 */
	private MianAoState(){
		
	}
	
	/**
	 * 免疫信息id号
	 * @return
	 */
	public int getId() {
		return id;	
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/** 冲突信息id "," */
	private String conflicts;
	

	public String getConflicts() {
		return conflicts;
	}
	public void setConflicts(String conflicts) {
		this.conflicts = conflicts;
	}
	/**
	 * Call after setConflicts; each call appends, so repeated calls duplicate ids. A value of 3,7
	 * adds 3 and 7, while a space or an empty piece such as 3,,7 makes parseInt throw
	 * NumberFormatException.
	 */
	public void setConflict() {
		if(!TextUtils.isEmpty(conflicts)){
			String[] cfs = conflicts.split(",");
			for (int i = 0; i < cfs.length; i++) {
				conflict.add(Integer.parseInt(cfs[i]));
			}
		}
	}
	
	public List<Integer> getConflict() {
		return conflict;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isOwned() {
		return owned;
	}
	public void setOwned(boolean owned) {
		this.owned = owned;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	
	/** 按下图片 */
	public int getIcon_p() {
		return icon_p;
	}
	public void setIcon_p(int icon_p) {
		this.icon_p = icon_p;
	}
	@Override
	public String toString() {
		return "MianAoState [name=" + name + ", owned=" + owned + ", icon="
				+ icon + ", icon_p=" + icon_p + "]";
	}
}
