/*
 * One page of PostBarEntity replies with Count and MaxId strings; it has the same shape as
 * PostBarList except that MaxId replaces MinId.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

public class ReplyBarListEntity extends BaseEntity {


	private static final long serialVersionUID = 1L;

	private String Count;
	
	private String MaxId;

	private ArrayList<PostBarEntity> List;

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getMaxId() {
		return MaxId;
	}

	public void setMaxId(String maxId) {
		MaxId = maxId;
	}

	public ArrayList<PostBarEntity> getList() {
		return List;
	}

	public void setList(ArrayList<PostBarEntity> list) {
		List = list;
	}
	
}
