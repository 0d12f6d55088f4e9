/*
 * Shows World Cup match rows: getExView inflates or reuses a row and caches its child views in a
 * ViewHolder stored as the row's tag, then bindDataToView fills it from the WorldCupClashEntity at
 * that position in mList. Binding writes the raw end date, a weekday label parsed from that date,
 * the two team names and two team images. It also sets a click listener on the guess label. The
 * listener uses the shared login flag LegendaryApplication.isLogin to open either the guess screen
 * or the login screen for a result.
 */
package com.meltaro.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.WorldCupGuessActivity;
import com.meltaro.app.bean.WorldCupClashEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.image.ImageLoader;
import com.meltaro.app.utils.AdapterBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WorldCupGuessAdapter extends AdapterBase<WorldCupClashEntity> {

	/**
	 * Used to inflate rows and to start activities; the click handler casts it to Activity, so the
	 * constructor must be given an Activity.
	 */
	private Context mContext;
	/**
	 * Taken once from ImageLoadManager and shared by every row this adapter binds.
	 */
	private ImageLoader mImageLoader;

	public WorldCupGuessAdapter(Context context) {
		mContext = context;
		mImageLoader = ImageLoadManager.getImageLoader();
	}

	/**
	 * Each recycled row keeps the ViewHolder set on it here, so the tag, the holder fields and the
	 * layout ids must stay in step.
	 */
	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.world_cup_fight_list_item_layout, null);
			holder.fightTimeTextView = (TextView) convertView.findViewById(R.id.world_cup_fight_time_textview);
			holder.fightWeekTextView = (TextView) convertView.findViewById(R.id.world_cup_fight_week_textview);
			holder.name1TextView = (TextView) convertView.findViewById(R.id.world_cup_left_country_textview);
			holder.name2TextView = (TextView) convertView.findViewById(R.id.world_cup_right_country_textview);
			holder.guessTextView = (TextView) convertView.findViewById(R.id.world_cup_guess_textview);
			holder.banner1ImageView = (ImageView) convertView.findViewById(R.id.world_cup_left_imageview);
			holder.banner2ImageView = (ImageView) convertView.findViewById(R.id.world_cup_right_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entity skips binding, so a recycled row keeps whatever the earlier item bound to
		// it.
		final WorldCupClashEntity entity = mList.get(position);
		if (null != entity) {
			bindDataToView(holder, entity);
		}
		return convertView;
	}

	private void bindDataToView(ViewHolder holder, final WorldCupClashEntity entity) {
		holder.fightTimeTextView.setText(entity.getEndDate());
		// The weekday of the match's end date; a date that does not parse leaves the label empty.
		int day = 0;
		try {
			Calendar calendar = Calendar.getInstance();
			// parse(String) reads from the start of the string and ignores trailing text, so
			// "2014-06-01 00:00:00" yields June 1 2014, a Sunday, giving DAY_OF_WEEK 1.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(entity.getEndDate()));
			day = calendar.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String week = "";
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the 0 left by a parse
		// failure falls to the default case.
		switch (day) {
		case 1:
			week = "周日";
			break;
		case 2:
			week = "周一";
			break;
		case 3:
			week = "周二";
			break;
		case 4:
			week = "周三";
			break;
		case 5:
			week = "周四";
			break;
		case 6:
			week = "周五";
			break;
		case 7:
			week = "周六";
			break;

		default:
			break;
		}
		holder.fightWeekTextView.setText(week);
		holder.name1TextView.setText(entity.getName1());
		holder.name2TextView.setText(entity.getName2());
		holder.guessTextView.setFocusable(true);
		holder.guessTextView.setEnabled(true);
		holder.guessTextView.setFocusableInTouchMode(true);
		holder.guessTextView.setSelected(true);

		// A new listener is set on every bind, so a recycled row's click always uses the entity
		// captured for its current position.
		holder.guessTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only a logged-in user gets the tid and IsVoted extras; both targets use request
				// code 0, so the host activity cannot tell them apart by request code.
				if(LegendaryApplication.isLogin){
					intent.setClass(mContext, WorldCupGuessActivity.class);
					intent.putExtra("tid", entity.getId());
					intent.putExtra("IsVoted", entity.isIsVoted());
				}else{
					intent.setClass(mContext, LoginActivity.class);
				}
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		});

		// Both load listeners use R.drawable.white for both of their drawable arguments.
		mImageLoader.get(entity.getImgUrl1(), holder.banner1ImageView,
				mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
		mImageLoader.get(entity.getImgUrl2(), holder.banner2ImageView,
				mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
	}

	/**
	 * Holds the row's child views found once at inflation, so later binds skip findViewById.
	 */
	static class ViewHolder {

		TextView fightTimeTextView;
		TextView fightWeekTextView;
		TextView name1TextView;
		TextView name2TextView;
		TextView guessTextView;// 竞猜
		ImageView banner1ImageView;
		ImageView banner2ImageView;

	}
}
