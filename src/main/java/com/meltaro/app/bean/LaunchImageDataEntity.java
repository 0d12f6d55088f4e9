/*
 * Launch image response: Data holds an ImageLaunch with an id, start and end date strings and an
 * image path. As in the sample, the path is relative and the dates are unparsed "yyyy-MM-dd
 * HH:mm:ss" text.
 */
package com.meltaro.app.bean;

/**
 * {"ErrCode":0,"ErrMsg":"","Data":{"Id":"1","DateStart":"2014-04-30 10:20:58",
 * "DateEnd":"2014-05-30 10:31:28","ImgUrl":"images/1234_04-30.jpg"}}
 * 
 */
public class LaunchImageDataEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public LaunchImageDataEntity() {
		super();
	}

	private LaunchImageDataEntity.ImageLaunch Data;

	public LaunchImageDataEntity.ImageLaunch getData() {
		return Data;
	}

	public void setData(LaunchImageDataEntity.ImageLaunch data) {
		Data = data;
	}

	/**
	 * Declared as a non-static inner class, so every instance is tied to an enclosing
	 * LaunchImageDataEntity and cannot be built with a bare new ImageLaunch().
	 */
	public class ImageLaunch {
		private String Id;
		private String DateStart;
		private String DateEnd;
		/**
		 * A path relative to some base such as "images/1234_04-30.jpg", not a full URL, per the
		 * sample.
		 */
		private String ImgUrl;

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getDateStart() {
			return DateStart;
		}

		public void setDateStart(String dateStart) {
			DateStart = dateStart;
		}

		public String getDateEnd() {
			return DateEnd;
		}

		public void setDateEnd(String dateEnd) {
			DateEnd = dateEnd;
		}

		public String getImgUrl() {
			return ImgUrl;
		}

		public void setImgUrl(String imgUrl) {
			ImgUrl = imgUrl;
		}
	}
}
