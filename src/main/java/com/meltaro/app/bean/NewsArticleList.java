/*
 * One page of news articles as NewsTopicEntity items, the same item type HomeNewsTopics uses, plus
 * the MinNewsId string.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * 资讯列表
 * 
 */
public class NewsArticleList extends BaseEntity {

	public NewsArticleList() {
		super();
	}

	private static final long serialVersionUID = 1L;

	private String MinNewsId;
	private ArrayList<NewsTopicEntity> Articles;

	public ArrayList<NewsTopicEntity> getArticles() {
		return Articles;
	}

	public void setArticles(ArrayList<NewsTopicEntity> articles) {
		Articles = articles;
	}

	public String getMinNewsId() {
		return MinNewsId;
	}

	public void setMinNewsId(String minNewsId) {
		MinNewsId = minNewsId;
	}

}
