/*
 * Gson fills these fields from JSON keys spelled exactly like them, so the names must stay as they
 * are; every value, Id included, stays a string.
 */
package com.meltaro.app.bean;

import java.io.Serializable;

/**
 * 资讯(顶图和文章列表共用) {"Id":"1","Title":"...","Pic":"...","Author":"..."}
 */
public class NewsTopicEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String Title;
	private String Pic;
	private String Author;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getPic() {
		return Pic;
	}

	public String getAuthor() {
		return Author;
	}

}
