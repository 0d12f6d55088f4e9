/*
 * Fetches a WeatherEntity for a city named in the constructor, using an absolute URL from another
 * host; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.WeatherEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetWeatherTask extends BaseTask<WeatherEntity> {

	private static final String TAG = "GetWeatherTask";

	private String city;
	private String url = "http://iphone.myzaker.com/zaker/get_weather.php?city=";

	public GetWeatherTask(Context context, String city) {
		super(context);
		try {
			// Form-encoded as UTF-8 so non-ASCII names and spaces fit in the query; a space
			// becomes '+'.
			this.city = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateUI(WeatherEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return url + city;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
