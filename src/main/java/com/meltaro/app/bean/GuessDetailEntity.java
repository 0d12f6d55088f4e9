/*
 * Detail of one guess with up to three options. Each option has an id, a name and a vote rate.
 * Only the first two options also carry an image URL and a count. VotedOptionId records the user's
 * pick. The Data field is of this same class, so an outer instance can act as the response
 * envelope and getData() returns the nested detail. The two instances keep separate values for
 * every field.
 */
package com.meltaro.app.bean;

/**
 * { “Id”:”4”, “Title”:”大盘保卫战谁会赢谁会赢谁会赢谁会赢谁会赢”,
 * “StartDate”:”2014-06-01 00:00:00”, “EndDate”:”2014-06-01 00:00:00”,
 * “OptionId1”:”8”, “Name1”:”ACiraofasdfa”, “ImgUrl1”:”asdfasdfas”,
 * “Count1”:”12126”, “OptionId2”:”11”, “Name2”:”BBarcelona”, “ImgUrl2”:”ss”,
 * “Count2”:”13210” } { “Id”:”4”, “Title”:”阿森纳完败”,
 * “StartDate”:”2014-06-01 00:00:00”, “EndDate”:”2014-06-01 00:00:00”,
 * “OptionId1”:”22”, “Name1”:”巴西”, “ImgUrl1”:”skkkk”, “Count1”:”12245”,
 * “OptionId2”:”9”, “Name2”:”德国”, “ImgUrl2”:”issssssss”, “Count2”:”15451” }
 */
public class GuessDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Refers back to this class, so an envelope and its detail share one type; read detail fields
	 * from getData(), not from the envelope.
	 */
	private GuessDetailEntity Data;
	/**
	 * "Id":"4", "Title":"我爱世界杯", "StartDate":"2014-06-01 00:00:00",
	 * "EndDate":"2014-06-01 00:00:00",
	 */
	private String Id;
	private String Title;
	private String StartDate;
	private String EndDate;
	private String OptionId1;
	private String Name1;
	private String ImgUrl1;// 图片url1
	/**
	 * Counts are strings such as "12126" and must be parsed before any arithmetic.
	 */
	private String Count1;
	private String OptionId2;
	private String Name2;
	private String ImgUrl2;// 图片url2
	private String Count2;
	/**
	 * The third option has Name3, OptionId3 and VoteRate3 but no image URL or count field.
	 */
	private String Name3;
	/**
	 * Rates are plain ints as delivered; nothing here derives them from Count1 or Count2.
	 */
	private int VoteRate1;
	private int VoteRate2;
	private int VoteRate3;
	private String OptionId3;
	/**
	 * Stored as a string like the option ids, so comparing it with OptionId1, OptionId2 or
	 * OptionId3 must use equals rather than ==.
	 */
	private String VotedOptionId;// 投票人的结果

	public GuessDetailEntity getData() {
		return Data;
	}

	public void setData(GuessDetailEntity data) {
		Data = data;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getOptionId1() {
		return OptionId1;
	}

	public void setOptionId1(String optionId1) {
		OptionId1 = optionId1;
	}

	public String getName1() {
		return Name1;
	}

	public void setName1(String name1) {
		Name1 = name1;
	}

	public String getImgUrl1() {
		return ImgUrl1;
	}

	public void setImgUrl1(String imgUrl1) {
		ImgUrl1 = imgUrl1;
	}

	public String getCount1() {
		return Count1;
	}

	public void setCount1(String count1) {
		Count1 = count1;
	}

	public String getOptionId2() {
		return OptionId2;
	}

	public void setOptionId2(String optionId2) {
		OptionId2 = optionId2;
	}

	public String getName2() {
		return Name2;
	}

	public void setName2(String name2) {
		Name2 = name2;
	}

	public String getImgUrl2() {
		return ImgUrl2;
	}

	public void setImgUrl2(String imgUrl2) {
		ImgUrl2 = imgUrl2;
	}

	public String getCount2() {
		return Count2;
	}

	public void setCount2(String count2) {
		Count2 = count2;
	}

	public String getName3() {
		return Name3;
	}

	public void setName3(String name3) {
		Name3 = name3;
	}

	public int getVoteRate1() {
		return VoteRate1;
	}

	public void setVoteRate1(int voteRate1) {
		VoteRate1 = voteRate1;
	}

	public int getVoteRate2() {
		return VoteRate2;
	}

	public void setVoteRate2(int voteRate2) {
		VoteRate2 = voteRate2;
	}

	public int getVoteRate3() {
		return VoteRate3;
	}

	public void setVoteRate3(int voteRate3) {
		VoteRate3 = voteRate3;
	}

	public String getOptionId3() {
		return OptionId3;
	}

	public void setOptionId3(String optionId3) {
		OptionId3 = optionId3;
	}

	public String getVotedOptionId() {
		return VotedOptionId;
	}

	public void setVotedOptionId(String votedOptionId) {
		VotedOptionId = votedOptionId;
	}

}
