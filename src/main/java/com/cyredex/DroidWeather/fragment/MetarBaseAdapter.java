/*
 * Fills a list with one row per Metar, using the metar_custom layout. Each row shows the station
 * code, a shortened long name, clouds, wind, weather string, flight category, visibility,
 * altimeter and age. The code and the category are coloured by flight category. Rows are recycled,
 * and a ViewHolder stored in each row's tag keeps its text views so they are looked up only once
 * per inflated row.
 */
package com.cyredex.DroidWeather.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyredex.DroidWeather.R;
import com.cyredex.DroidWeather.model.Metar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetarBaseAdapter extends BaseAdapter {

	/**
	 * Each adapter keeps its own list. The caller's list is kept by reference, not copied.
	 */
	private List<Metar> metarList = new ArrayList<Metar>();
	/**
	 * Flight category to text colour. Other values show in the row's plain text colour.
	 */
	public static Map<String, Integer> cond_color = new HashMap<String, Integer>();

	static {
		cond_color.put("VFR", Color.GREEN);
		cond_color.put("MVFR", Color.rgb(123, 104, 238));
		cond_color.put("IFR", Color.rgb(218, 112, 214));
		cond_color.put("LIFR", Color.RED);
	}

	private LayoutInflater mInflater;

	public MetarBaseAdapter(Context context, List<Metar> results) {
		metarList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return metarList.size();
	}

	public Object getItem(int position) {
		return metarList.get(position);
	}

	/**
	 * The position serves as the id, so ids follow the order of the list rather than the records.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when no recycled view is passed in. Otherwise its cached holder
		// is reused, and every field is set again below so no old values remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.metar_custom, null);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.metar1_code);
			holder.long_name = (TextView) convertView
					.findViewById(R.id.metar1_long_name);
			holder.cond = (TextView) convertView.findViewById(R.id.metar1_cond);
			holder.age = (TextView) convertView.findViewById(R.id.metar1_age);
			holder.wind = (TextView) convertView.findViewById(R.id.metar1_wind);
			holder.visibility = (TextView) convertView
					.findViewById(R.id.metar1_visibility);
			holder.hg = (TextView) convertView.findViewById(R.id.metar1_hg);
			holder.cloud = (TextView) convertView
					.findViewById(R.id.metar1_cloud);
			holder.wx = (TextView) convertView
					.findViewById(R.id.metar1_wx_string);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Metar metar = metarList.get(position);
		String wind;

		String name = metar.getStation_id().trim();
		String long_name = metar.getLong_name();

		// Names over 20 characters become their first 16 plus "..". A 25-character name becomes 18
		// characters, while names of 17 to 20 characters are left whole.
		if (long_name.length() > 20) {
			long_name = String.format("%16s..", long_name.substring(0, 16));
		}
		holder.code.setText(name);
		holder.long_name.setText(long_name);
		String cloud = metar.getParsedClouds();
		// Left-justified and padded to 20 characters.
		holder.cloud.setText(String.format("%-20s", cloud));
		// Only a speed of exactly 0 shows "Calm". Otherwise direction and speed are rounded, for
		// example 270 and 12.4 give "270@12kt".
		if (metar.getWind_speed() == 0) {
			wind = "Calm";
		} else {
			wind = String.format("%.0f@%.0fkt", metar.getWind_dir(),
					metar.getWind_speed());
		}
		holder.wind.setText(wind);
		String wx_string = metar.getParsedWxString();
		holder.wx.setText(wx_string);
		holder.wx.setTextColor(Color.rgb(218, 112, 214));
		holder.cond.setText(metar.getCond().trim());
		String visibility = String.format("%.0f SM", metar.getVisibility());
		String hg = String.format("%.2fHg", metar.getAlt_hg());
		holder.visibility.setText(visibility);
		holder.hg.setText(hg);
		double age = metar.getAge();
		String min_str = String.format("%.0f min", age);
		holder.age.setText(min_str);
		// The category is looked up trimmed. An unknown category takes long_name's colour, which
		// this method never changes, so it is still the layout's colour even on a recycled row.
		Integer color = cond_color.get(metar.getCond().trim());
		if (color == null)
			color = holder.long_name.getCurrentTextColor();
		holder.code.setTextColor(color);
		holder.cond.setTextColor(color);
		return convertView;
	}

	/**
	 * One holder per inflated row, stored in its tag by getView.
	 */
	static class ViewHolder {
		TextView age;
		TextView cond;
		TextView code;
		TextView wind;
		TextView visibility;
		TextView hg;
		TextView long_name;
		TextView cloud;
		TextView wx;
	}
}
