/*
 * One match-up of two named sides with their images, a closing time kept as text in the format
 * shown, and whether the user has already voted.
 */
package com.meltaro.app.bean;

import java.io.Serializable;

/**
 * 世界杯对阵 {"Id":"4","EndDate":"2014-06-01 00:00:00","Name1":"巴西","Name2":"德国",
 * "ImgUrl1":"...","ImgUrl2":"...","IsVoted":false}
 */
public class WorldCupClashEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String EndDate;
	private String Name1;
	private String Name2;
	private String ImgUrl1;
	private String ImgUrl2;
	/**
	 * Stays false when the JSON omits IsVoted; its getter is named isIsVoted.
	 */
	private boolean IsVoted;

	public String getId() {
		return Id;
	}

	public String getEndDate() {
		return EndDate;
	}

	public String getName1() {
		return Name1;
	}

	public String getName2() {
		return Name2;
	}

	public String getImgUrl1() {
		return ImgUrl1;
	}

	public String getImgUrl2() {
		return ImgUrl2;
	}

	public boolean isIsVoted() {
		return IsVoted;
	}

}
