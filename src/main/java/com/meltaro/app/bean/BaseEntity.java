/*
 * Holds the error code and message shared by all responses; Gson fills the fields by their exact
 * names, so renaming them breaks parsing.
 */
package com.meltaro.app.bean;

import java.io.Serializable;

/**
 * 所有接口返回的基类: {"ErrCode":"0","ErrMsg":""}, ErrCode "0" 表示成功
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ErrCode;
	private String ErrMsg;

	public String getErrorCode() {
		return ErrCode;
	}

	public String getErrorMsg() {
		return ErrMsg;
	}

}
