/*
 * User statistics for World Cup guessing, kept in the nested UserInfo. It holds nickname, head
 * image, rank, points, vote totals, correct rate and a list of past vote lines. Every numeric
 * value is a string, even where the sample shows numbers.
 */
package com.meltaro.app.bean;

import java.util.ArrayList;

/**
 * { "ErrCode":0, "ErrMsg":null, "UserInfo":{ "PointRank": 1, "UserPoint":6100,
 * "UserVoteCount":12, "UserVoteCorrectCount": 6, "CorrectRate":0.5,
 * "VoteLogs":[ "德国VS巴西，德国1比3巴西√", "阿根廷VS比利时，阿根廷2比1比利时√",
 * "英格兰VS法国，英格兰1比2法国√", "西班牙VS南非，西班牙1比3南非√", "奥地利VS德国，奥1比2德国√",
 * "比利时VS立陶宛，比1比2立陶宛√" ] } }
 */
public class WorldCupUserInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private UserInfo UserInfo;

	public UserInfo getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing WorldCupUserInfo.
	 */
	public class UserInfo {
		private String NickName;
		private String HeadImageUrl;
		/**
		 * Rank and point values arrive as numbers in the sample but are stored as strings, so
		 * callers parse before any arithmetic.
		 */
		private String PointRank;
		private String UserPoint;
		private String UserVoteCount;
		private String UserVoteCorrectCount;
		/**
		 * Matches correct over total votes in the sample: 6 of 12 gives 0.5, which displays as 50%
		 * after parsing and multiplying by 100.
		 */
		private String CorrectRate;
		/**
		 * Each entry is a ready-made display line for one match, not structured data.
		 */
		private ArrayList<String> VoteLogs;

		public String getNickName() {
			return NickName;
		}

		public void setNickName(String nickName) {
			NickName = nickName;
		}

		public String getHeadImageUrl() {
			return HeadImageUrl;
		}

		public void setHeadImageUrl(String headImageUrl) {
			HeadImageUrl = headImageUrl;
		}

		public String getPointRank() {
			return PointRank;
		}

		public void setPointRank(String pointRank) {
			PointRank = pointRank;
		}

		public String getUserPoint() {
			return UserPoint;
		}

		public void setUserPoint(String userPoint) {
			UserPoint = userPoint;
		}

		public String getUserVoteCount() {
			return UserVoteCount;
		}

		public void setUserVoteCount(String userVoteCount) {
			UserVoteCount = userVoteCount;
		}

		public String getUserVoteCorrectCount() {
			return UserVoteCorrectCount;
		}

		public void setUserVoteCorrectCount(String userVoteCorrectCount) {
			UserVoteCorrectCount = userVoteCorrectCount;
		}

		public String getCorrectRate() {
			return CorrectRate;
		}

		public void setCorrectRate(String correctRate) {
			CorrectRate = correctRate;
		}

		public ArrayList<String> getVoteLogs() {
			return VoteLogs;
		}

		public void setVoteLogs(ArrayList<String> voteLogs) {
			VoteLogs = voteLogs;
		}

	}
}
