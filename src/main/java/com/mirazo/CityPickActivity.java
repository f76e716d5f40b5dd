/*
 * Lets the user choose an origin and a destination city and hands both back to the caller. Two
 * edit fields feed text watchers, and type records which field is active, which decides the text
 * that filterCities passes to the list's Filter. City data is requested from CityBiz with
 * CityUpdateCallback on every launch. The loading bar is shown only when the stored update time is
 * more than 604800000 ms (7 × 24 × 3600 × 1000) old. Side-bar letter touches, list item clicks and
 * focus changes go to listener objects built with this activity, and the confirm case in onClick
 * validates origin and destination before finishing with RESULT_OK.
 */
package com.mirazo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.city.adapter.CityAdapter;
import com.mirazo.trainticket.city.bean.City;
import com.mirazo.trainticket.city.biz.CityBiz;
import com.mirazo.trainticket.city.view.SideBar;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;

import java.util.List;

public class CityPickActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Package-private, so same-package listener objects built with this activity can reach these;
	 * all are bound in initViews, which runs before initData.
	 */
	EditText originEdit;
	EditText destinationEdit;
	ImageButton originClearButton;
	ImageButton destinationClearButton;
	ProgressBar loadingBar;
	ListView cityList;

	CityAdapter cityAdapter;
	List<City> cities;
	/**
	 * Not assigned in this class body; filterCities skips filtering while it is still null.
	 */
	Filter filter;
	private TextWatcher originWatcher = new OriginTextWatcher(
			this);

	private TextWatcher destinationWatcher = new DestinationTextWatcher(
			this);

	private TextView toastText;
	private SideBar sideBar;

	static final int ORIGIN_TYPE = 0;
	static final int DESTINATION_TYPE = 1;

	/**
	 * ORIGIN_TYPE or DESTINATION_TYPE, read from the intent and defaulting to origin; any other
	 * value makes isInputNotEmpty return false, so filterCities resets the filter.
	 */
	int type;
	String origin;
	String destination;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_pick_activity);
		initViews();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		findViewById(R.id.id_back).setOnClickListener(this);
		// This activity is passed to setHeadBar; the id_right_text case of onClick is the confirm
		// action.
		setHeadBar("选择城市", "确定", -1, this);

		originEdit = (EditText) findViewById(R.id.id_origin_edit);
        originClearButton = (ImageButton) findViewById(R.id.id_origin_query_exit);
        destinationEdit = (EditText) findViewById(R.id.id_destination_edit);
        destinationClearButton = (ImageButton) findViewById(R.id.id_destination_query_exit);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        cityList = (ListView) findViewById(R.id.id_city_list);
        toastText = (TextView) findViewById(R.id.id_toast_text);
        sideBar = (SideBar) findViewById(R.id.id_sidebar);
        
        sideBar.setTextView(toastText);
        sideBar.setOnTouchingLetterChangedListener(new SideBarLetterListener(this));

        // Icons are 15 density-independent pixels square: at density 2.0 this is 30 px, with 30 /
        // 3 = 10 px of padding before the text. setCompoundDrawables draws with the bounds set
        // here, so setBounds must come first.
        int iconWidth = (int) (SystemUtils.getScreenDensity(getApplicationContext()) * 15);
        Drawable originIcon = getResources().getDrawable(R.drawable.origin);
        originIcon.setBounds(0, 0, iconWidth, iconWidth);
        originEdit.setCompoundDrawables(originIcon, null, null, null);
        originEdit.setCompoundDrawablePadding(iconWidth / 3);

        Drawable destinationIcon = getResources().getDrawable(R.drawable.destination);
        destinationIcon.setBounds(0, 0, iconWidth, iconWidth);
        destinationEdit.setCompoundDrawables(destinationIcon, null, null, null);
        destinationEdit.setCompoundDrawablePadding(iconWidth / 3);
        
        originEdit.addTextChangedListener(originWatcher);
        destinationEdit.addTextChangedListener(destinationWatcher);

        originClearButton.setOnClickListener(this);
        destinationClearButton.setOnClickListener(this);
        cityList.setOnItemClickListener(new CityItemClickListener(this));
	}
	
	private void initData() {
		// 检查城市的更新时间
		long preUpdateTime = PreferenceUtils.getLong(getApplicationContext(),
				"last_city_update_time", 0L);
		// 一个星期更新一次
		if (System.currentTimeMillis() - preUpdateTime > 604800000L) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		// queryCities runs whatever the age check decided; with no stored time the default 0 makes
		// the difference exceed the limit, so a first launch shows the loading bar.
		CityBiz cityUpdater = new CityBiz(getApplicationContext());
		cityUpdater.queryCities(System.currentTimeMillis(), new CityUpdateCallback(this));

		type = getIntent().getIntExtra("type", ORIGIN_TYPE);
		origin = getIntent().getStringExtra("origin");
		destination = getIntent().getStringExtra("destination");

		// The watchers were attached in initViews, so these setText calls already reach them.
		originEdit.setText(origin);
		destinationEdit.setText(destination);

		if (type == ORIGIN_TYPE) {
			originEdit.requestFocus();
			destinationEdit.clearFocus();
		} else {
			originEdit.clearFocus();
			destinationEdit.requestFocus();
		}

		// Focus listeners are attached only after the initial requestFocus and clearFocus calls,
		// so those first focus changes do not reach them.
		originEdit.setOnFocusChangeListener(new OriginFocusListener(
				this));
		destinationEdit.setOnFocusChangeListener(new DestinationFocusListener(this));
	}

	
	/**
	 * Checks the raw, untrimmed length, so input of only spaces counts as not empty.
	 */
	public boolean isInputNotEmpty() {
		if (type == ORIGIN_TYPE) {
			return originEdit.getText().toString().length() > 0;
		} else if (type == DESTINATION_TYPE) {
			return destinationEdit.getText().toString().length() > 0;
		}
		return false;
	}

	final void onInputCleared() {
	}

	/**
	 * Non-empty input filters by the active field's trimmed text, so "  " filters with an empty
	 * string rather than resetting. Empty input calls onInputCleared and then filter(null). A null
	 * filter skips filtering, but onInputCleared still runs.
	 */
	final void filterCities() {
		if (isInputNotEmpty()) {
			if (filter != null) {
				if (type == ORIGIN_TYPE) {
					filter.filter(originEdit.getText().toString().trim());
				} else if (type == DESTINATION_TYPE) {
					filter.filter(destinationEdit.getText().toString().trim());
				}
			}

		} else {
			onInputCleared();
			if (filter != null) {
				filter.filter(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_origin_query_exit:
			originEdit.setText("");
			break;

		case R.id.id_destination_query_exit:
			destinationEdit.setText("");
			break;
		// Checks run in order: missing origin, missing destination, then equal names compared
		// case-sensitively. Each failure shows a toast and keeps the activity open. They read the
		// origin and destination fields, not the edit text.
		case R.id.id_right_text:
			if (TextUtils.isEmpty(origin)) {
				T.showShortToast(this, getString(R.string.origin_not_null));
				return;
			} else if (TextUtils.isEmpty(destination)) {
				T.showShortToast(this, getString(R.string.destination_not_null));
				return;
			} else if (origin.equals(destination)) {
				T.showShortToast(this, "出发地和目的地相同！");
				return;
			} else {
				Intent intent = new Intent();
				intent.putExtra("origin", origin);
				intent.putExtra("destination", destination);
				// setResult comes before finish, so the extras are in place when the activity
				// closes.
				setResult(RESULT_OK, intent);
				finish();
				startBackAnimation();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same watcher instances that initViews added, which is why they are kept in
		// fields.
		originEdit.removeTextChangedListener(originWatcher);
		destinationEdit.removeTextChangedListener(destinationWatcher);
	}

}
