/*
 * Holds the TopPics list of NewsTopicEntity items for the home page's folding top images,
 * alongside the BaseEntity fields.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * 首页折叠顶图
 * 
 */
public class HomeNewsTopics extends BaseEntity {

	public HomeNewsTopics() {
		super();
	}

	private static final long serialVersionUID = 1L;
	private ArrayList<NewsTopicEntity> TopPics;
	
	public ArrayList<NewsTopicEntity> getTopPics() {
		return TopPics;
	}
	public void setTopPics(ArrayList<NewsTopicEntity> topPics) {
		TopPics = topPics;
	}
	
}
