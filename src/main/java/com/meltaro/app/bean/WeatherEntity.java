/*
 * Weather response nested two levels deep, so the city and temperatures are reached through
 * getData().getDatas(); either level is null when its key is missing from the JSON.
 */
package com.meltaro.app.bean;

/**
 * 天气 {"data":{"datas":{"city":"武汉","tmin":"12","tmax":"25","weather_day":"0","weather_night":"1"}}}
 * weather_day/weather_night 是 assets/weather/ 下的图片名
 */
public class WeatherEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private WeatherData data;

	public WeatherData getData() {
		return data;
	}

	public static class WeatherData {
		private Weather datas;

		public Weather getDatas() {
			return datas;
		}
	}

	public static class Weather {
		private String city;
		private String tmin;
		private String tmax;
		private String weather_day;
		private String weather_night;

		public String getCity() {
			return city;
		}

		public String getTmin() {
			return tmin;
		}

		public String getTmax() {
			return tmax;
		}

		/**
		 * Returns the image name as text; the temperatures are text as well, so numeric use needs
		 * parsing.
		 */
		public String getWeather_day() {
			return weather_day;
		}

		public String getWeather_night() {
			return weather_night;
		}
	}

}
