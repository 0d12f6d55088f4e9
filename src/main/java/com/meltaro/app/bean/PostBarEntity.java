/*
 * Carries a community post or reply together with the inherited error fields, and its images as a
 * list of ImageEntity, all filled by Gson from same-named keys.
 */
package com.meltaro.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 社区帖子和回复
 */
public class PostBarEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String UserName;
	private String CreateDate;
	private String Title;
	private String Content;
	private String Summary;
	private ArrayList<ImageEntity> ImgUrls;

	public String getId() {
		return Id;
	}

	public String getUserName() {
		return UserName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getSummary() {
		return Summary;
	}

	/**
	 * Never null: an empty list when the JSON has no ImgUrls.
	 */
	public ArrayList<ImageEntity> getImgUrls() {
		// The fallback list is created on each call and never stored, so adding to it leaves the
		// entity unchanged.
		return ImgUrls == null ? new ArrayList<ImageEntity>() : ImgUrls;
	}

	/**
	 * 帖子图片 {"Url":"...","Width":300,"Heigth":200}
	 */
	public static class ImageEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		private String Url;
		private int Width;
		/**
		 * Spelled like the JSON key in the class comment above; correcting only the field would
		 * leave the height at 0.
		 */
		private int Heigth;

		public String getUrl() {
			return Url;
		}

		public int getWidth() {
			return Width;
		}

		public int getHeigth() {
			return Heigth;
		}
	}

}
