/*
 * Wraps the list of BangEntity ranking rows together with whatever BaseEntity carries.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * 排行榜列表
 * 
 */
public class BangListEntiy extends BaseEntity{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The getter returns the stored list itself, not a copy.
	 */
	private ArrayList<BangEntity> List;

	public ArrayList<BangEntity> getList() {
		return List;
	}

	public void setList(ArrayList<BangEntity> list) {
		List = list;
	}
	
}
