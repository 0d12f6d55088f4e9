/*
 * Plain holder for one menu row's text, which MyLegendaryAdapter shows as the row label.
 */
package com.meltaro.app.bean;

/**
 * “我的”页面菜单的一行
 */
public class MyLegendaryItemEntity {

	private String leftContent;

	public String getLeftContent() {
		return leftContent;
	}

	public void setLeftContent(String leftContent) {
		this.leftContent = leftContent;
	}

}
