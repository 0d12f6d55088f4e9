/*
 * One page of forum posts as PostBarEntity items with Count and MinId, matching the sample
 * response below. Count and MinId stay strings.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

public class PostBarList extends BaseEntity {


	private static final long serialVersionUID = 1L;

	/**
	 * [{“Count”:”20”,
	 * “List”:[{“Id”:”41”,”UserID”:1
	 * ,”title”:”标题数据”, “Content”:”<p>
	 * 测试内容	</p>”, “Date”:”2014-05-08T10:00:00”, “CommentCount”:null,
	 * “Images”:”11111.jpg”,”isOfficial”:false
	 * }…], “MinId”: “12”
	 */

	private String Count;
	/**
	 * A string id such as "12" per the sample; compare it numerically only after parsing.
	 */
	private String MinId;

	private ArrayList<PostBarEntity> List;

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public ArrayList<PostBarEntity> getList() {
		return List;
	}

	public void setList(ArrayList<PostBarEntity> list) {
		List = list;
	}

	public String getMinId() {
		return MinId;
	}

	public void setMinId(String minId) {
		MinId = minId;
	}

}
