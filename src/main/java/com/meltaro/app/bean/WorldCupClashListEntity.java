/*
 * Holds the list of WorldCupClashEntity matches that WorldCupGuessAdapter shows one row per item.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * "Id": "4", "Title": "阿森纳完败", "StartDate": "2014-06-01 00:00:00", "EndDate":
 * "2014-06-01 00:00:00",
 */
public class WorldCupClashListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private ArrayList<WorldCupClashEntity> List;

	public ArrayList<WorldCupClashEntity> getList() {
		return List;
	}

	public void setList(ArrayList<WorldCupClashEntity> list) {
		List = list;
	}

}
