/*
 * Loads the city list, refreshing it from the server at most once a week and otherwise serving the
 * copy stored in the local database. A fresh response is parsed on a new background thread. The
 * result is saved through the DAO along with the refresh time, then handed to the listener through
 * the Handler. A failed request or a non-200 status falls back to the stored rows.
 */
package com.mirazo.trainticket.city.biz;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.city.bean.City;
import com.mirazo.trainticket.city.db.CityDao;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityBiz implements ICityBiz {
	private final static String CITY_TREE_URL = "http://distribution.ticketing.example/data/index?ac=cityTree&updated=%s";
	
	Context context;
	private RequestQueue requestQueue;
	/**
	 * Bound to the looper of the constructing thread, so listener callbacks from the parse thread
	 * are delivered there.
	 */
	Handler handler;
	
	public CityBiz(Context context) {
		this.context = context;
		handler = new Handler();
	}

	@Override
	public void queryCities(final long updated, final OnCityQueryListener listener) {
		long lastUpdateTime = PreferenceUtils.getLong(context, "last_city_update_time", 0l);
		// The stored time defaults to 0, so the first call with a current epoch time fetches;
		// after a successful save, calls within seven days of the saved time read the database
		// instead.
		if(updated - lastUpdateTime >= DateUtils.WEEK_IN_MILLIS) {
			if(requestQueue == null) {
				requestQueue = QmpApplication.getRequestQueue(context);
			}
			String url = String.format(CITY_TREE_URL, updated);
			// The parameters built by SecurityUtils are appended after the timestamp.
			url += "&" + SecurityUtils.buildRequestParams();
			JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, 
					(JSONObject) null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							parseResponse(response); // 在子线程中执行
						}
						
						public void parseResponse(final JSONObject response) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									final List<City> cities = new ArrayList<City>();
									try {
										int status = response.getInt("status");
										if(status == 200) {
											JSONObject data = response.getJSONObject("data");
											JSONArray hotCities = data.getJSONArray("hot");
											JSONArray commonCities = data.getJSONArray("list");
											 
											int hotCityNum = hotCities.length();
											for (int i = 0; i < hotCityNum; i++) {
												JSONObject jCity = hotCities.getJSONObject(i);
												City city = new City();
												// Ids run from 1 with hot cities first, so list
												// cities continue at hotCityNum + 1.
												city.setId(i + 1);
												city.setName(jCity.getString("name"));
												city.setKey(jCity.getString("key"));
												city.setSection(jCity.getString("hot"));
												// Every hot city gets the "@" alpha, which groups
												// them into one section in the adapter.
												city.setAlpha("@");
												city.setPy(jCity.getString("py"));
												city.setCode(jCity.getString("code"));
												cities.add(city);
											}
											
											int commonCityNum = commonCities.length();
											for (int i = 0; i < commonCityNum; i++) {
												JSONObject jCity = commonCities.getJSONObject(i);
												City city = new City();
												city.setId(hotCityNum + i + 1);
												city.setName(jCity.getString("name"));
												city.setKey(jCity.getString("key"));
												city.setSection(jCity.getString("hot"));
												city.setAlpha(jCity.getString("hot"));
												city.setPy(jCity.getString("py"));
												city.setCode(jCity.getString("code"));
												cities.add(city);
											}
											
											CityDao cityDao = new CityDao(context);
											// 加锁，避免本地数据不一致
											synchronized (CityBiz.class) {
												cityDao.saveAllInTransaction(cities);
												// The refresh time is stored only after a 200
												// response has been saved, so a failed or rejected
												// fetch is tried again on the next call.
												PreferenceUtils.putLong(context, "last_city_update_time", updated);
											}
										} else {
											// Any other status returns the stored cities.
											cities.addAll(new CityDao(context).loadAll());
										}
									} catch (JSONException e) {
										// On a parse error the listener still receives whatever
										// cities were added before the failure, possibly none.
										e.printStackTrace();
									}
									
									if(listener != null){
										handler.post(new Runnable() {
											@Override
											public void run() {
												listener.onCitiesLoaded(cities);
											}
										});
									}
								}
							}).start();
						}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request falls back to the stored rows without changing the refresh
					// time.
					CityDao cityDao = new CityDao(context);
					List<City> cities = cityDao.loadAll();
					
					if(listener != null){
						listener.onCitiesLoaded(cities);
					}
				}
			});
			requestQueue.add(request);
		} else {
			// Within the week, the stored rows are returned synchronously on the caller's thread.
			CityDao cityDao = new CityDao(context);
			List<City> cities = cityDao.loadAll();
			
			if(listener != null){
				listener.onCitiesLoaded(cities);
			}
		}
	}
}
