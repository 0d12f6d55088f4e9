/*
 * Login response that adds a Token string to the inherited error fields.
 */
package com.meltaro.app.bean;

/**
 * 登录结果 {"ErrCode":"0","ErrMsg":"","Token":"..."}
 */
public class UserEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Token;

	public String getToken() {
		return Token;
	}

}
