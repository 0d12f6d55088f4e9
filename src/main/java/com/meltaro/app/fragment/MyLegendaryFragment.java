/*
 * Shows the user's page: a weather header with the date and day or night artwork, a one-row menu,
 * and login, register or logout controls that follow LegendaryApplication.isLogin. onCreateView
 * finds the views, then initData requests weather for the saved city and builds the menu. The
 * weather callback fills the header through bindWeatherDataToUI. On each resume the visible
 * controls are set again, and when logged in the profile is fetched into LegendaryApplication.id
 * and name. The logout button clears that login state and switches the controls in place.
 */
package com.meltaro.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.MyWorldCupPointsActivity;
import com.meltaro.app.activity.RegisterActivity;
import com.meltaro.app.adapter.MyLegendaryAdapter;
import com.meltaro.app.bean.MyLegendaryItemEntity;
import com.meltaro.app.bean.UserProfile;
import com.meltaro.app.bean.WeatherEntity;
import com.meltaro.app.task.GetUserProfileTask;
import com.meltaro.app.task.GetWeatherTask;
import com.meltaro.app.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class MyLegendaryFragment extends Fragment implements View.OnClickListener {

	private ListView listView1;
	private MyLegendaryAdapter adapter1;
	private View rootView;
	/**
	 * This backing list for adapter1 is created with the fragment, so it lives longer than any one
	 * view.
	 */
	private ArrayList<MyLegendaryItemEntity> list1 = new ArrayList<MyLegendaryItemEntity>();
	private TextView dateTextView;
	private RelativeLayout headLayout;
	private ImageView weatherImage;
	private TextView weatherCityTextView;
	private TextView weatherTextView;
	private RelativeLayout loginRegLayout;
	private Button loginOutBtn;
	private TextView loginText;
	private TextView registerText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_legendary_layout,null);
		initView();
		initData();
		return rootView;
	}
	
	private void initView() {
		weatherImage = (ImageView) rootView.findViewById(R.id.weather_image);
		weatherCityTextView = (TextView)rootView.findViewById(R.id.city_text);
		weatherTextView = (TextView)rootView.findViewById(R.id.weather_text);
		
		listView1 = (ListView) rootView.findViewById(R.id.my_legendary_listview);
		dateTextView = (TextView) rootView.findViewById(R.id.date_text);
		headLayout = (RelativeLayout) rootView.findViewById(R.id.no_log_linear);
		
		loginRegLayout = (RelativeLayout) rootView.findViewById(R.id.login_register_layout);
		loginOutBtn = (Button) rootView.findViewById(R.id.login_out_btn);
		loginOutBtn.setOnClickListener(this);
		
		loginText = (TextView)rootView.findViewById(R.id.legendary_login_textview);
		loginText.setOnClickListener(this);
		registerText = (TextView)rootView.findViewById(R.id.legendary_register_textview);
		registerText.setOnClickListener(this);
		
	}

	private void initData() {

		// The city comes from the saved "city" preference, with a built-in default city when none
		// is stored.
		String curCity = PreferenceUtils.getInstance(getActivity().getApplicationContext()).getString("city", "武汉");
		GetWeatherTask task = new GetWeatherTask(getActivity(),curCity) {
			@Override
			public void updateUI(WeatherEntity basic) {
				bindWeatherDataToUI(basic);
			}
			@Override
			public void upadteErroUI(String errorMessage) {
				// Errors go only to the task's own handling, and the header stays as it was.
				super.upadteErroUI(errorMessage);
			}
		};
		task.sendRequest(Request.Method.GET, WeatherEntity.class);
		
		MyLegendaryItemEntity entity1 = new MyLegendaryItemEntity();
		entity1.setLeftContent("我的世界杯积分");
		list1.add(entity1);
		// The menu has a single entry at position 0, which the click listener below checks.
		adapter1 = new MyLegendaryAdapter(getActivity(), R.id.my_legendary_listview, list1);
		adapter1.setOnMyLegendaryOnItemClickListener(new MyLegendaryAdapter.MyLegendaryOnItemClickListener() {
			@Override
			public void onItemClick(int position, int parentId) {
				// Only position 0 exists. Without a login it opens LoginActivity through the
				// hosting activity, so the result returns to that activity.
				if (position == 0) {
					if (LegendaryApplication.isLogin) {
						// 到我的世界杯积分页面
						Intent intent = new Intent(getActivity(), MyWorldCupPointsActivity.class);
						startActivity(intent);
					} else {
						// 跳到登录界面
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivityForResult(intent, 0);
					}
				}
			}
		});
		listView1.setAdapter(adapter1);
		listView1.setVisibility(View.VISIBLE);
	}

	public void bindWeatherDataToUI(WeatherEntity basic){
		if (basic != null) {
			// The header changes only when getData and getDatas are both non-null; otherwise every
			// view keeps its previous content.
			if (basic != null && basic.getData() != null && basic.getData().getDatas() != null) {
				WeatherEntity.Weather weather = basic.getData().getDatas();
				weatherCityTextView.setText(weather.getCity());
				// For example, a tmin of 18 and a tmax of 26 show as "18/26°".
				weatherTextView.setText(weather.getTmin()+"/"+weather.getTmax()+"°");
				
				Calendar cal = Calendar.getInstance();
				int nHour = cal.get(Calendar.HOUR_OF_DAY);
				
				// DAY_OF_WEEK goes through the switch below to an English day name; dayStr stays
				// "" only if no case matches.
				int nDay = cal.get(Calendar.DAY_OF_WEEK);
				
				String dayStr = "";
				switch (nDay) {
				case Calendar.SUNDAY:
					dayStr = "Sunday";
					break;
				case Calendar.MONDAY:
					dayStr = "Monday";
					break;
				case Calendar.TUESDAY:
					dayStr = "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					dayStr = "Wednesday";
					break;
				case Calendar.THURSDAY:
					dayStr = "Thursday";
					break;
				case Calendar.FRIDAY:
					dayStr = "Friday";
					break;
				case Calendar.SATURDAY:
					dayStr = "Saturday";
					break;
				}
				
				// Calendar.MONTH is zero-based, so March (2) becomes 3 and then "03". Day 5
				// becomes "05", which gives text such as "Thursday  03 05", with two spaces after
				// the day name.
				int nMonth = cal.get(Calendar.MONTH)+1;
				String monthStr = "";
				if (nMonth < 10) {
					monthStr = "0"+nMonth+"";
				} else {
					monthStr = nMonth+"";
				}
				int nDate = cal.get(Calendar.DAY_OF_MONTH);
				
				String dateStr = "";
				if (nDate < 10) {
					dateStr = "0"+nDate+"";
				} else {
					dateStr = nDate+"";
				}
				
				dateTextView.setText(dayStr+"  "+monthStr+" "+dateStr);
				
				Bitmap bitmap = null;
				try {
					String imageName;
					// Hours 7 through 17 count as day. At 6 or at 18 the night background and the
					// "<weather_night>_night" image are used.
					if (nHour > 6 && nHour < 18) {
						imageName = weather.getWeather_day();
						headLayout.setBackgroundResource(R.drawable.morning);
					} else {
						imageName = weather.getWeather_night()+"_night";
						headLayout.setBackgroundResource(R.drawable.night);
					}
					// The asset path is "weather/" + imageName + ".png", and try-with-resources
					// closes the stream after decoding.
					try (InputStream in = getActivity().getAssets().open("weather/"+imageName+".png")) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				weatherImage.setImageBitmap(bitmap);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The two controls always take opposite states. This runs on every resume, so coming back
		// from login or register updates them.
		loginOutBtn.setVisibility(LegendaryApplication.isLogin ? View.VISIBLE : View.GONE);
		
		loginRegLayout.setVisibility(!LegendaryApplication.isLogin ? View.VISIBLE : View.GONE);
		if (LegendaryApplication.isLogin) {
			String token = null;
			try {
				// URLEncoder escapes the token for a query string, turning "a+b/c" into
				// "a%2Bb%2Fc". On UnsupportedEncodingException the token stays null, and the
				// isEmpty check skips the request.
				token = URLEncoder.encode(LegendaryApplication.token,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(token)) {
				GetUserProfileTask task = new GetUserProfileTask(getActivity()) {
					
					@Override
					public void updateUI(UserProfile basic) {
						// Only errorCode "0" copies the id and name, so a failed reply leaves the
						// previous values in place.
						if (basic != null && basic.getErrorCode().equals("0")) {
							
							LegendaryApplication.id = basic.getID();
							LegendaryApplication.name = basic.getName();
						}
					}
					
					@Override
					public void upadteErroUI(String errorMessage) {
					}
				};
				task.setShowProgress(true);
				task.setUrlParam("token="+token);
				task.sendRequest(Request.Method.GET, UserProfile.class);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Emptying list1 means the next initData, after the view is recreated, adds its one entry
		// to an empty list instead of a second copy.
		if (list1 != null) {
			list1.clear();
		}
		if (adapter1 != null) {
			adapter1 = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.legendary_login_textview:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// This uses the fragment's own startActivityForResult, unlike the menu row, which goes
			// through the activity; login and register both use request code 0.
			startActivityForResult(intent,0);
			break;
		case R.id.legendary_register_textview:
			Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
			startActivityForResult(intent1,0);
			break;
		case R.id.login_out_btn:
			// Logging out clears the in-memory login state, the token, the saved token and the saved
			// password, and switches the controls at once because onResume does not run here.
			LegendaryApplication.isLogin = false;
			LegendaryApplication.token = "";
			PreferenceUtils.getInstance(getActivity().getApplicationContext());
			PreferenceUtils.setStringValue("password", "");
			PreferenceUtils.removeKeyValue("token");
			loginOutBtn.setVisibility(View.GONE);
			loginRegLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
