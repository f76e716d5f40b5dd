/*
 * Lets the user pick an origin and a destination city from one searchable list and returns both to
 * the calling screen. Two text fields share the list: currentType records which one is active,
 * each keystroke filters the list by that field's text, and tapping a row fills the active field.
 * The city list comes from CityBiz; until it arrives the adapter and filter stay null, and every
 * filter call checks for that. Confirming checks the chosen names and finishes with them as result
 * extras.
 */
package com.mirazo.trainticket;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.city.adapter.CityAdapter;
import com.mirazo.trainticket.city.bean.City;
import com.mirazo.trainticket.city.biz.CityBiz;
import com.mirazo.trainticket.city.biz.OnCityQueryListener;
import com.mirazo.trainticket.city.view.SideBar;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;

import java.util.List;

public class CityPickActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of currentType and of the "type" extra; TYPE_ORIGIN is the default when the extra is
     * absent.
     */
    private static final int TYPE_DESTINATION = 1;
    private static final int TYPE_ORIGIN = 0;
    CityAdapter cityAdapter;
    ListView cityList;
    List<City> cities;
    /**
     * Null until cities load, and stays null when the loaded list is empty; all filter calls skip
     * it then.
     */
    Filter cityFilter;
    EditText originEdit;
    ImageButton originClearButton;
    EditText destinationEdit;
    ImageButton destinationClearButton;
    ProgressBar progressBar;
    int currentType;
    /**
     * Confirmed names, set from the intent extras or by tapping a row, never by typing; onClick
     * validates these, not the field text.
     */
    String origin;
    String destination;
    private SideBar sideBar;
    private TextView toastText;
    /**
     * Shows the clear button only while the origin field has text, then refilters the list by it.
     */
    private TextWatcher originWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            resetFilter();
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (TextUtils.isEmpty(charSequence)) {
                originClearButton.setVisibility(View.GONE);
            } else {
                originClearButton.setVisibility(View.VISIBLE);
            }
            applyFilter();
        }
    };
    /**
     * Same as originWatcher, for the destination field.
     */
    private TextWatcher destinationWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            resetFilter();
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (TextUtils.isEmpty(charSequence)) {
                destinationClearButton.setVisibility(View.GONE);
            } else {
                destinationClearButton.setVisibility(View.VISIBLE);
            }
            applyFilter();
        }
    };

    @Override // com.mirazo.trainticket.BaseActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views must be found before loadCities, which writes into the text fields.
        setContentView(R.layout.city_pick_activity);
        initViews();
        loadCities();
    }

    private void initViews() {
        findViewById(R.id.id_back).setOnClickListener(this);
        // A drawable id of -1 skips the image button; the text button's clicks come to this
        // activity's onClick, which treats id_right_text as confirmation.
        setHeadBar("选择城市", "确定", -1, this);
        this.originEdit = (EditText) findViewById(R.id.id_origin_edit);
        this.originClearButton = (ImageButton) findViewById(R.id.id_origin_query_exit);
        this.destinationEdit = (EditText) findViewById(R.id.id_destination_edit);
        this.destinationClearButton = (ImageButton) findViewById(R.id.id_destination_query_exit);
        this.progressBar = (ProgressBar) findViewById(R.id.id_loading);
        this.cityList = (ListView) findViewById(R.id.id_city_list);
        this.toastText = (TextView) findViewById(R.id.id_toast_text);
        this.sideBar = (SideBar) findViewById(R.id.id_sidebar);
        this.sideBar.setTextView(this.toastText);
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override // com.mirazo.trainticket.city.view.SideBar.OnTouchingLetterChangedListener
            public void onTouchingLetterChanged(String str) {
                if (CityPickActivity.this.cityAdapter != null) {
                    // The "热" entry is looked up as section '@'; any other entry by its first
                    // character, e.g. "B" as 'B'.
                    char charAt = "热".equals(str) ? "@".charAt(0) : str.charAt(0);
                    int positionForSection = CityPickActivity.this.cityAdapter.getPositionForSection(charAt);
                    // -1 means the adapter has no row for that section, so the list is not
                    // scrolled.
                    if (positionForSection != -1) {
                        CityPickActivity.this.cityList.setSelection(positionForSection);
                    }
                }
            }
        });
        // Icon size is 15 times the value from SystemUtils.getScreenDensity, e.g. 2.0 gives 30 px
        // icons and 30 / 3 = 10 px of padding beside them.
        int screenDensity = (int) (SystemUtils.getScreenDensity(getApplicationContext()) * 15.0f);
        Drawable drawable = getResources().getDrawable(R.drawable.origin);
        // setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds variant.
        drawable.setBounds(0, 0, screenDensity, screenDensity);
        this.originEdit.setCompoundDrawables(drawable, null, null, null);
        this.originEdit.setCompoundDrawablePadding(screenDensity / 3);
        Drawable drawable2 = getResources().getDrawable(R.drawable.destination);
        drawable2.setBounds(0, 0, screenDensity, screenDensity);
        this.destinationEdit.setCompoundDrawables(drawable2, null, null, null);
        this.destinationEdit.setCompoundDrawablePadding(screenDensity / 3);
        this.originEdit.addTextChangedListener(this.originWatcher);
        this.destinationEdit.addTextChangedListener(this.destinationWatcher);
        this.originClearButton.setOnClickListener(this);
        this.destinationClearButton.setOnClickListener(this);
        this.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap writes the name to both the confirmed field and the active text field;
                // setText also fires that field's watcher, which refilters.
                City city = (City) CityPickActivity.this.cityAdapter.getItem(position);
                if (CityPickActivity.this.currentType == TYPE_ORIGIN) {
                    CityPickActivity.this.origin = city.getName();
                    CityPickActivity.this.originEdit.setText(city.getName());
                    CityPickActivity.this.originEdit.clearFocus();
                    // After an origin is picked, focus moves to the destination, whose focus
                    // listener makes it the active field for the next tap.
                    CityPickActivity.this.destinationEdit.requestFocus();
                } else if (CityPickActivity.this.currentType == TYPE_DESTINATION) {
                    CityPickActivity.this.destination = city.getName();
                    CityPickActivity.this.destinationEdit.setText(city.getName());
                }
            }
        });
    }

    private void loadCities() {
        // Defaults to 0 when never stored, so a first run always shows the loading indicator.
        long lastUpdateTime = PreferenceUtils.getLong(getApplicationContext(), "last_city_update_time", 0L);
        // show the loading indicator when the city list is older than one week
        if (System.currentTimeMillis() - lastUpdateTime > 604800000L) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // The callback hides the indicator whatever the outcome; a null or empty list leaves the
        // adapter and filter unset.
        new CityBiz(getApplicationContext()).queryCities(System.currentTimeMillis(), new OnCityQueryListener() {
            @Override // com.mirazo.trainticket.city.biz.OnCityQueryListener
            public void onCitiesLoaded(List<City> list) {
                CityPickActivity.this.progressBar.setVisibility(View.GONE);
                if (list != null && list.size() > 0) {
                    CityPickActivity.this.cities = list;
                    CityPickActivity.this.cityAdapter = new CityAdapter(CityPickActivity.this, CityPickActivity.this.cities);
                    CityPickActivity.this.cityList.setAdapter(CityPickActivity.this.cityAdapter);
                    CityPickActivity.this.cityList.setTextFilterEnabled(true);
                    CityPickActivity.this.cityFilter = CityPickActivity.this.cityAdapter.getFilter();
                }
            }
        });
        // The type, origin and destination extras are read after the query is started; setText
        // here fires the watchers, which filter only once cityFilter exists.
        this.currentType = getIntent().getIntExtra("type", TYPE_ORIGIN);
        this.origin = getIntent().getStringExtra("origin");
        this.destination = getIntent().getStringExtra("destination");
        this.originEdit.setText(this.origin);
        this.destinationEdit.setText(this.destination);
        // Focus follows the requested type; the focus listeners are attached afterwards, so this
        // initial focus does not run them.
        if (this.currentType == TYPE_ORIGIN) {
            this.originEdit.requestFocus();
            this.destinationEdit.clearFocus();
        } else {
            this.originEdit.clearFocus();
            this.destinationEdit.requestFocus();
        }
        this.originEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus this field becomes active, the other field is emptied if it
                // holds only ASCII letters, and null is passed to the filter.
                if (hasFocus) {
                    CityPickActivity.this.currentType = TYPE_ORIGIN;
                    String otherText = CityPickActivity.this.destinationEdit.getText().toString();
                    // matches tests the whole text: "bj" is cleared, while text with any other
                    // character, such as a space or a Chinese name, is kept.
                    if (otherText.length() > 0 && otherText.matches("^[a-zA-Z]*")) {
                        CityPickActivity.this.destinationEdit.setText("");
                    }
                    if (CityPickActivity.this.cityFilter != null) {
                        CityPickActivity.this.cityFilter.filter(null);
                    }
                }
            }
        });
        this.destinationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    CityPickActivity.this.currentType = TYPE_DESTINATION;
                    String otherText = CityPickActivity.this.originEdit.getText().toString();
                    if (otherText.length() > 0 && otherText.matches("^[a-zA-Z]*")) {
                        CityPickActivity.this.originEdit.setText("");
                    }
                    if (CityPickActivity.this.cityFilter != null) {
                        CityPickActivity.this.cityFilter.filter(null);
                    }
                }
            }
        });
    }

    /**
     * True when the active field has text; whitespace counts, and any currentType other than the
     * two constants gives false.
     */
    public boolean hasInputText() {
        if (this.currentType == TYPE_ORIGIN) {
            if (this.originEdit.getText().toString().length() > 0) {
                return true;
            }
            return false;
        } else if (this.currentType == TYPE_DESTINATION) {
            if (this.destinationEdit.getText().toString().length() > 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    final void resetFilter() {
    }

    /**
     * With text in the active field, filters by its trimmed text, e.g. "  sh " filters by "sh",
     * and whitespace-only text by the empty string; an empty field passes null instead. Nothing
     * happens to the list while cityFilter is null.
     */
    final void applyFilter() {
        if (hasInputText()) {
            if (this.cityFilter != null) {
                if (this.currentType == TYPE_ORIGIN) {
                    this.cityFilter.filter(this.originEdit.getText().toString().trim());
                } else if (this.currentType == TYPE_DESTINATION) {
                    this.cityFilter.filter(this.destinationEdit.getText().toString().trim());
                }
            }
        } else {
            resetFilter();
            if (this.cityFilter != null) {
                this.cityFilter.filter(null);
            }
        }
    }

    /**
     * Handles the confirm text and both clear buttons; any other id returns without effect.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.id_right_text:
                // Checks run in order: missing origin, missing destination, then identical names,
                // each showing a toast and keeping the screen open.
                if (TextUtils.isEmpty(this.origin)) {
                    T.showShortToast(this, getString(R.string.origin_not_null));
                    return;
                } else if (TextUtils.isEmpty(this.destination)) {
                    T.showShortToast(this, getString(R.string.destination_not_null));
                    return;
                } else if (this.origin.equals(this.destination)) {
                    T.showShortToast(this, "出发地和目的地相同！");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("origin", this.origin);
                    intent.putExtra("destination", this.destination);
                    // The caller reads the "origin" and "destination" extras.
                    setResult(RESULT_OK, intent);
                    finish();
                    startBackAnimation();
                    return;
                }
            case R.id.id_origin_query_exit:
                // Clearing the text fires the watcher, which hides this button and passes null to
                // the filter; the confirmed origin field keeps its value.
                this.originEdit.setText("");
                return;
            case R.id.id_destination_query_exit:
                this.destinationEdit.setText("");
                return;
        }
    }

    @Override // com.mirazo.trainticket.BaseActivity, android.app.Activity
    protected void onDestroy() {
        // super runs first, so this screen's pending requests are canceled before the watchers are
        // detached.
        super.onDestroy();
        this.originEdit.removeTextChangedListener(this.originWatcher);
        this.destinationEdit.removeTextChangedListener(this.destinationWatcher);
    }
}
