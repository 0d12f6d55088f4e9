/*
 * One comment that can also hold its replies: Comments is a list of the same type, so a reply tree
 * nests to any depth. Count and MaxId sit beside the comment's own Id, Content, Date and Ip, so
 * the same class can also serve as a page of comments. Field names match the JSON keys in the
 * sample.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * {
 “Id”:”2”,
 “Content”:”锕煌”,
 “Date”:”0001-01-01 00:00:00”,
 “Ip”:”192.168.254.92”,
 “Comments”:[{“Id”:”3”,
 “Content”:”锕煌”,
 “Date”:”0001-01-01 00:00:00”,
 “Ip”:”192.168.254.92”}]
 }
 */
public class CommentEntity extends BaseEntity {


	private static final long serialVersionUID = 1L;

	private String Count;

	/**
	 * Each element is itself a CommentEntity and may carry its own Comments list.
	 */
	private ArrayList<CommentEntity> Comments;

	private String Id;

	private String Content;

	/**
	 * Kept as the raw "yyyy-MM-dd HH:mm:ss" text of the sample; nothing here parses it.
	 */
	private String Date;

	private String Ip;

	private String MaxId;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String conent) {
		Content = conent;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getIp() {
		return Ip;
	}

	public void setIp(String ip) {
		Ip = ip;
	}

	public ArrayList<CommentEntity> getComments() {
		return Comments;
	}

	public void setComments(ArrayList<CommentEntity> comments) {
		Comments = comments;
	}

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
		this.MaxId = maxId;
	}

}
