/*
 * Drives a train-ticket search form: a departure and an arrival city, a departure date, a list of
 * recent searches and an optional notice banner. The city and date pickers are opened for a
 * result, and onActivityResult writes their answers back into shared fields. The origin and
 * destination strings mirror the two address views and are what the swap, the pickers and the
 * search read. submitQuery checks both cities, records the pair in the history as "origin -
 * destination" and opens the result screen with the date held in queryDate. refreshData runs once
 * the view exists, so bindViews must have filled the view fields first.
 */
package com.mirazo.trainticket.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.mirazo.R;
import com.mirazo.trainticket.CityPickActivity;
import com.mirazo.trainticket.CommonWebShowAcitivity;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.QueryResultActivity;
import com.mirazo.trainticket.TimePickActivity;
import com.mirazo.trainticket.notice.bean.Notice;
import com.mirazo.trainticket.notice.biz.NoticeBiz;
import com.mirazo.trainticket.notice.biz.OnNoticeGetListener;
import com.mirazo.utils.RecentQueryUtils;
import com.mirazo.utils.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservationFragment extends BaseFragment implements OnClickListener{

    TextView originAddressView;
    TextView destinationAddressView;
    ImageButton switchButton;
    private TextView departureTimeView, departureDayView;
    private LinearLayout recentQueryWrapper;
    RelativeLayout noticeContainer;
    TextView noticeTitleView;

    /**
     * The date picker receives this and returns it. It is held together with the display text, the
     * day label and queryDate, which onActivityResult replaces as a set.
     */
    private Calendar selectedCalendar;
    private String departureText;
    private String dayLabel;
    /**
     * Date sent with a search, always formatted as yyyy-MM-dd.
     */
    private String queryDate;
    /**
     * Request codes that onActivityResult switches on to tell a city answer from a date answer.
     */
    public static final int REQUEST_CODE_CITY = 0;
    public static final int REQUEST_CODE_TIME = 1;
    /**
     * Set only when a notice arrives with both a title and a link, and read when the link is
     * tapped.
     */
    String noticeUrl;
    /**
     * Empty until a city is chosen, so the emptiness checks in submitQuery catch a city that was
     * never set.
     */
    String origin = "";
    String destination = "";
    /**
     * Guard that lets one swap animation exchange the cities only once. The end listener resets
     * it.
     */
    boolean swappable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.reservation_fragment, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData();
    }

    private void bindViews(View contentView) {
        // title
        contentView.findViewById(R.id.id_back).setVisibility(View.GONE);
        TextView textView = (TextView) contentView.findViewById(R.id.id_title);
        textView.setText("去买票");

        LinearLayout origin = (LinearLayout) contentView.findViewById(R.id.id_origin);
        LinearLayout destination = (LinearLayout) contentView.findViewById(R.id.id_destination);
        originAddressView = (TextView) contentView.findViewById(R.id.id_origin_address);
        destinationAddressView = (TextView) contentView.findViewById(R.id.id_destination_address);
        switchButton = (ImageButton) contentView.findViewById(R.id.id_switch_address);

        RelativeLayout pickTimeLayout = (RelativeLayout) contentView.findViewById(R.id.id_pick_time);
        departureTimeView = (TextView) contentView.findViewById(R.id.id_departure_time);
        departureDayView = (TextView) contentView.findViewById(R.id.id_departure_time_day);

        LinearLayout query = (LinearLayout) contentView.findViewById(R.id.id_query);

        recentQueryWrapper = (LinearLayout) contentView.findViewById(R.id.id_recent_query_wrapper);

        noticeContainer = (RelativeLayout) contentView.findViewById(R.id.id_container);
        // Searched inside the notice container only, so this finds the notice's own title view and
        // not the page title found earlier under the same id.
        noticeTitleView = (TextView) noticeContainer.findViewById(R.id.id_title);
        TextView url = (TextView) noticeContainer.findViewById(R.id.id_url);
        ImageView delete = (ImageView) noticeContainer.findViewById(R.id.id_delete);

        origin.setOnClickListener(this);
        destination.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        pickTimeLayout.setOnClickListener(this);
        query.setOnClickListener(this);
        url.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    private void refreshData() {
        // The fragment may be detached by the time this runs, and getActivity would then give
        // nothing to read preferences from.
        if(!isAdded()) return;

        FragmentActivity activity = getActivity();
        final List<String> records = RecentQueryUtils.getInstance(activity).getRecords();
        // Prefills both cities from the first history entry only when neither address view returns
        // editable text and the history is not empty. Records are stored as "origin -
        // destination", so the split gives the two cities at indexes 0 and 1.
        if(originAddressView.getEditableText() == null && destinationAddressView.getEditableText() == null && records.size() != 0) {
            String[] values = records.get(0).split(" - ");
            originAddressView.setText(values[0]);
            origin = values[0];
            destinationAddressView.setText(values[1]);
            destination = values[1];
        }
        // The notice is fetched on every refresh. The banner is shown only when both title and URL
        // are non-empty, and otherwise keeps the visibility it already has.
        NoticeBiz.getInstance(activity).requestNotice(new OnNoticeGetListener(){

            @Override
            public void onSuccess(Notice receiveNotice) {
                String title = receiveNotice.getTitle();
                String url = receiveNotice.getUrl();
                if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    noticeContainer.setVisibility(View.VISIBLE);
                    noticeTitleView.setText(receiveNotice.getTitle());
                    noticeUrl = receiveNotice.getUrl();
                }
            }

            @Override
            public void onError(Context context, String error) {
                T.showShortToast(context,error);
            }
        });
        showRecentQueries(activity);
        initDefaultDate();
    }

    private void showRecentQueries(Context context) {
        // The list is rebuilt after every search, so the old rows are removed first to avoid
        // duplicates.
        if(recentQueryWrapper.getChildCount()>0)
            recentQueryWrapper.removeAllViews();
        final List<String> records = RecentQueryUtils.getInstance(context).getRecords();
        final List<TextView> items = new ArrayList<>();
        for(int i = 0; i < records.size(); i++) {
            final TextView queryItem = (TextView) LayoutInflater.from(context).inflate(R.layout.recent_query_item,
                    recentQueryWrapper, false);
            // Each row's tag is a Boolean selection flag, and the click handler keeps it true on
            // exactly one row.
            queryItem.setTag(false);
            items.add(queryItem);
            final String query = records.get(i);
            queryItem.setText(query);
            // A tapped row gets the highlight colour and every other row is cleared. If the text
            // splits into exactly two parts on " - ", those parts become the origin and
            // destination, and any other shape leaves the cities unchanged.
            queryItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    view.setTag(true);
                    view.setBackgroundColor(Color.parseColor("#cfd8dd"));

                    for(TextView otherItem : items) {
                        if(view != otherItem) {
                            otherItem.setTag(false);
                            otherItem.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    String[] values = query.split(" - ");
                    if(values.length == 2) {
                        origin = values[0];
                        originAddressView.setText(values[0]);
                        destination = values[1];
                        destinationAddressView.setText(values[1]);
                    }
                }
            });
            recentQueryWrapper.addView(queryItem);
        }

    }

    private void initDefaultDate() {
        // Builds midnight of the next day as the default departure. Calendar is lenient by
        // default, so day-of-month plus one on the last day of a month rolls over to day 1 of the
        // next month.
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        selectedCalendar = calendar;
        // MONTH is zero-based, so one is added for display. Index 2 shows as 3, followed by the
        // month and day characters.
        departureText = (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DATE) + "日";
        // Fixed label for the next day, matching the date computed above.
        dayLabel = "明天";
        departureTimeView.setText(departureText);
        departureDayView.setText(dayLabel);
        // yyyy-MM-dd
        StringBuilder sb = new StringBuilder(calendar.get(Calendar.YEAR) + "-");
        // Pads month and day to two digits. Month index 2 becomes "03", and day 5 becomes "05",
        // giving the yyyy-MM-dd form.
        if((calendar.get(Calendar.MONTH) + 1) < 10)
            sb.append("0");
        sb.append(calendar.get(Calendar.MONTH) + 1).append("-");
        if((calendar.get(Calendar.DATE)) < 10)
            sb.append("0");
        sb.append(calendar.get(Calendar.DATE));
        queryDate = sb.toString();
    }

    /**
     * Spins the switch button one full turn while fading both city labels out and back in over 500
     * ms. The two cities are exchanged at the point where the labels are nearly invisible.
     */
    private void swapAddresses() {
        ValueAnimator rotation = ObjectAnimator
                .ofFloat(0.0f, 1.0f)
                .setDuration(500);

        rotation.setTarget(switchButton);
        rotation.start();
        rotation.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value =  (Float) animation.getAnimatedValue();
                // The animated fraction runs from 0 to 1 and maps linearly to 0 to 360 degrees.
                switchButton.setRotation(360 * value);
            }
        });

        // Runs from 1 down to 0 and back to 1, so the labels are fully transparent at the
        // midpoint, about 250 ms in.
        ValueAnimator textAlpha = ObjectAnimator
                .ofFloat(1.0f, 0.0f, 1.0f)
                .setDuration(500);
        textAlpha.setTarget(originAddressView);
        textAlpha.setTarget(destinationAddressView);
        textAlpha.start();
        textAlpha.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                originAddressView.setAlpha(value);
                destinationAddressView.setAlpha(value);
                // swap the texts once, while they are almost invisible
                if(value >= 0 && value <= 0.1f && swappable) {
                    String temp = origin;
                    origin = destination;
                    destination = temp;
                    originAddressView.setText(origin);
                    destinationAddressView.setText(destination);
                    swappable = false;
                }
            }
        });
        textAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-arms the swap for the next tap only after the fade has fully finished.
                swappable = true;
            }
        });
    }

    /**
     * The type argument is 0 when the origin row is tapped and 1 for the destination row. Both
     * current cities are passed so the picker can show them.
     */
    private void openCityPicker(int type) {
        if(!isAdded()) return;

        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, CityPickActivity.class);
        intent.putExtra("origin", origin);
        intent.putExtra("destination", destination);
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_CODE_CITY);
        ((MainTabActivity) activity).slideInFromLeft();
    }

    /**
     * Hands over the current calendar, display text and day label so the picker opens on the date
     * already chosen.
     */
    private void openTimePicker() {
        if(!isAdded()) return;

        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, TimePickActivity.class);
        intent.putExtra("selectedCal", selectedCalendar);
        intent.putExtra("time", departureText);
        intent.putExtra("day", dayLabel);
        startActivityForResult(intent, REQUEST_CODE_TIME);
        ((MainTabActivity) activity).slideInFromLeft();
    }

    private void submitQuery() {
        if(!isAdded()) return;

        FragmentActivity activity = getActivity();
        // Checks run in order, so only the first problem found is reported: missing origin, then
        // missing destination, then both cities the same.
        if(TextUtils.isEmpty(origin)) {
            T.showShortToast(activity, getString(R.string.no_origin_address));
            return;
        }
        if(TextUtils.isEmpty(destination)) {
            T.showShortToast(activity, getString(R.string.no_destination_address));
            return;
        }
        if(origin.equals(destination)) {
            T.showShortToast(activity, "出发地和目的地相同！");
            return;
        }
        Intent intent = new Intent(activity, QueryResultActivity.class);
        // Saved in the same " - " form that the history rows and the refresh prefill split on. The
        // list is then redrawn so the new entry appears at once.
        RecentQueryUtils.getInstance(activity).addToHistory(origin + " - " + destination);
        showRecentQueries(activity);
        intent.putExtra("origin", origin);
        intent.putExtra("destination", destination);
        intent.putExtra("date", queryDate);
        startActivity(intent);
        ((MainTabActivity) activity).slideInFromLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
            case REQUEST_CODE_CITY:
                // The picker returns both cities even when only one was being chosen, so both
                // fields and both views are overwritten.
                if(resultCode == Activity.RESULT_OK) {
                    origin = intent.getStringExtra("origin");
                    originAddressView.setText(origin);
                    destination = intent.getStringExtra("destination");
                    destinationAddressView.setText(destination);
                }
                break;
            case REQUEST_CODE_TIME:
                if(resultCode == Activity.RESULT_OK) {
                    selectedCalendar = (Calendar) intent.getSerializableExtra("selectedCal");
                    departureText = intent.getStringExtra("time");
                    dayLabel = intent.getStringExtra("day");
                    queryDate = intent.getStringExtra("date");
                    departureTimeView.setText(departureText);
                    // An empty day label means the picker gave no named day, so the weekday is
                    // computed from queryDate and shown instead.
                    if("".equals(dayLabel)) {
                        String dayStr = formatWeekday(queryDate);
                        departureDayView.setText(dayStr);
                    } else
                        departureDayView.setText(dayLabel);
                }
                break;
        }
    }

    /**
     * Parses a yyyy-MM-dd string and formats only its weekday in the Chinese locale. The short
     * weekday prefix is replaced with the long form before it is shown.
     */
    private String formatWeekday(String dateStr) {
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat target = new SimpleDateFormat("E", Locale.CHINA);
        Date date = null;
        try {
            date = pattern.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return target.format(date).replace("周", "星期");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.id_origin:
                openCityPicker(0);
                break;
            case R.id.id_destination:
                openCityPicker(1);
                break;
            case R.id.id_pick_time:
                openTimePicker();
                break;
            case R.id.id_query:
                submitQuery();
                break;
            case R.id.id_switch_address:
                swapAddresses();
                break;
            case R.id.id_url:
                // Guards against starting an activity while detached. The URL passed is whatever
                // the last successful notice set.
                if(isAdded()) {
                    Intent intent = new Intent();
                    intent.putExtra("url", noticeUrl);
                    intent.setClass(getActivity(), CommonWebShowAcitivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_delete:
                // Hides the banner only for this view, and a later refresh that receives a notice
                // shows it again.
                noticeContainer.setVisibility(View.GONE);
                break;
        }
    }
}
