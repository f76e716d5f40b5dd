/*
 * Backs a city list view with a filterable, sectioned adapter. It keeps the list it was given and
 * a separate displayed list. The filter swaps in a new displayed list, and every count, item and
 * header lookup reads from that list. A section is the first character of a city's alpha value,
 * and a row shows its header only when it is the first displayed row of that section.
 */
package com.mirazo.trainticket.city.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.city.bean.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	private Context context;
	/**
	 * The list passed to the constructor, held by reference; filtering reads it and never changes
	 * it.
	 */
	List<City> allCities;
	/**
	 * Starts as a copy of the full list and is replaced by each filter result.
	 */
	List<City> displayedCities;
	
	public CityAdapter(Context context, List<City> cities) {
		this.context = context;
		this.allCities = cities;
		
		displayedCities = new ArrayList<City>();
		displayedCities.addAll(cities);
	}

	@Override
	public int getCount() {
		return displayedCities == null ? 0 : displayedCities.size();
	}

	@Override
	public Object getItem(int position) {
		return displayedCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = displayedCities.get(position);
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_item, parent, false);
			vh.sectionView = (TextView) convertView
					.findViewById(R.id.id_section);
			vh.nameView = (TextView) convertView.findViewById(R.id.id_city_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Headers appear only on a section's first row: with alphas "@","@","A", rows 0 and 2 show
		// a header and row 1 hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			vh.sectionView.setVisibility(View.VISIBLE);
			vh.sectionView.setText(city.getSection());
		} else {
			vh.sectionView.setVisibility(View.GONE);
		}
		vh.nameView.setText(city.getName());

		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread after performFiltering; an empty result invalidates the
				// view instead of refreshing it.
				displayedCities = (ArrayList<City>) results.values;

				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			// Runs off the UI thread. A blank constraint returns the full list itself, not a copy,
			// so the displayed list then points at it.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<City> filteredCities = new ArrayList<City>();
				results.values = filteredCities;
				results.count = filteredCities.size();
				
				if(TextUtils.isEmpty(constraint)) {
					results.values = allCities;
					results.count = allCities.size();
					return results;
				}
				
				String prefix = constraint.toString();

				for (City city : allCities) {
					// The lowercased key prefix counts only when the input is all ASCII letters; a
					// name or py prefix match counts for any input, since && binds tighter than
					// ||.
					if (prefix.matches("^[a-zA-Z]*") && city.getKey().startsWith(prefix.toLowerCase(Locale.getDefault())) || city.getName().startsWith(prefix)
							|| city.getPy().startsWith(prefix)) {
						filteredCities.add(city);
					}
				}

				results.values = filteredCities;
				results.count = filteredCities.size();

				return results;
			}
		};

		return filter;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans for the first displayed city whose alpha starts with the character whose code is
	 * section, e.g. 65 for 'A', and returns -1 when none is shown.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			City city = displayedCities.get(i);
			String alpha = city.getAlpha();
			char firstChar = alpha.charAt(0);

			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the char code of the city's first alpha character, which getView passes back into
	 * getPositionForSection.
	 */
	@Override
	public int getSectionForPosition(int position) {
		City city = displayedCities.get(position);
		String alpha = city.getAlpha();
		return alpha.charAt(0);
	}

	static final class ViewHolder {
		TextView sectionView;
		TextView nameView;
	}
}
