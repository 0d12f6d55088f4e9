/*
 * Serializable record for one ranking entry, with an id, a name, a head image URL and a score, all
 * kept as strings like the sample below.
 */
package com.meltaro.app.bean;

import java.io.Serializable;

public class BangEntity  implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * "ID": 100, "TrueName": "哈哈", "HeadImageUrl": "http://www.baidu.com/1.png",
	 * "Score": "520"
	 */
	private String ID;
	private String TrueName;
	private String HeadImageUrl;
	/**
	 * Kept as text such as "520", so callers must parse it before ordering numerically.
	 */
	private String Score;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getHeadImageUrl() {
		return HeadImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		HeadImageUrl = headImageUrl;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

}
