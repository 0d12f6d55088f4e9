/*
 * One news channel category with id, name, order, icon path and banner path. It also carries two
 * self-typed lists, Categories and Child. So the same class serves as a response holding top-level
 * categories and as a node holding sub-categories. All scalar fields are strings, including the
 * numeric-looking ones.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * 频道分类 "OrderId": 0,
 * "Categories": [ { "Id": 1, "Name": "最新资讯" }, { "Id": 2, "Name": "全国站" }, {
 * "Id": 3, "Name": "天津站" }, { "Id": 4, "Name": "北京站" }, { "Id": 5, "Name":
 * "绿茶站" } ]
 * 
 * 
 */
public class NewsCategoryEntity extends BaseEntity {

	public NewsCategoryEntity() {
		super();
	}

	private static final long serialVersionUID = 1L;

	/**
	 * String keys; ORDER_ID and BANNER equal the OrderId and Banner field names, and nothing in
	 * this class reads these constants.
	 */
	public static final String CHILD_LIST = "Child_List";
	public static final String ORDER_ID = "OrderId";
	public static final String BANNER = "Banner";

	private String Id;// ": "1",
	private String Name;// "Name": "最新资讯",
	/**
	 * A string, so sorting by it as text puts "10" before "2"; parse it to compare numerically.
	 */
	private String OrderId;// ": "1",
	private String Icon;// ": "images/2014_icon_zxzx.png",
	private String Banner;// ": "images/4444_04-28.png",
	/**
	 * Holds the categories of a response, while Child below holds a node's sub-categories; each
	 * list is independent and may be set without the other.
	 */
	private ArrayList<NewsCategoryEntity> Categories;// /: [ { // "Id": "2",//
														// "Name": "热门球队",// "OrderId": "3",// "Icon": "images/2014_icon_rmqd.png",// "Banner": "images/2014_logo_rmqd.png" },

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getBanner() {
		return Banner;
	}

	public void setBanner(String banner) {
		Banner = banner;
	}

	/**
	 * Separate from Categories; a node's children are read here, not from getCategories().
	 */
	private ArrayList<NewsCategoryEntity> Child;

	public ArrayList<NewsCategoryEntity> getChild() {
		return Child;
	}

	public void setChild(ArrayList<NewsCategoryEntity> child) {
		Child = child;
	}

	public ArrayList<NewsCategoryEntity> getCategories() {
		return Categories;
	}

	public void setCategories(ArrayList<NewsCategoryEntity> categories) {
		Categories = categories;
	}

}
