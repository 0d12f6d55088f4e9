/*
 * User info response that adds ID and Name, both strings, to the inherited error fields.
 */
package com.meltaro.app.bean;

/**
 * 用户信息 {"ErrCode":"0","ErrMsg":"","ID":"1","Name":"..."}
 */
public class UserProfile extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String ID;
	private String Name;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

}
