/*
 * Lists tickets between two cities for one date and lets the user change the day and the sort
 * order. City names from the intent become codes through CityDao. queryTickets sends origin,
 * destination, date and queryType to TicketBiz, which reports back through onQueryStart,
 * onQuerySuccess and onQueryError. onResume starts the first query through AutoRefreshTask. Later
 * queries come from pull to refresh, the previous and next day buttons, or a date chosen in
 * TimePickActivity. Results sit in one list that sortTickets orders by start time, duration or end
 * time before passing it to the adapter.
 */
package com.mirazo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.TimePickActivity;
import com.mirazo.trainticket.city.db.CityDao;
import com.mirazo.trainticket.ticket.adapter.TicketListAdapter;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.ticket.biz.OnTicketQueryListener;
import com.mirazo.trainticket.ticket.biz.TicketBiz;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueryResultActivity extends BaseActivity implements
		View.OnClickListener, OnTicketQueryListener {

	/**
	 * onActivityResult matches this code to the date picker's reply.
	 */
	public static final int REQUEST_CODE_DATE = 0x01;

	String origin;
	String destination;
	/**
	 * Kept as yyyy-MM-dd text; changeDate and showDatePicker split it on '-'.
	 */
	private String date;
	/**
	 * Passed unchanged to TicketBiz on every query.
	 */
	private int queryType = 2;

	private Button prevDayButton;
	private Button nextDayButton;
	private TextView currentDateText;

	SwipeRefreshLayout refreshLayout;
	private ListView resultList;
	private LinearLayout startLayout;
	private LinearLayout durationLayout;
	private LinearLayout endLayout;

	private TextView startTimeText;
	private TextView durationText;
	private TextView endTimeText;

	private TicketBiz ticketService;
	TicketListAdapter resultAdapter;
	/**
	 * The same list object is given to the adapter and is refilled in place by the query callbacks
	 * and sortTickets.
	 */
	private List<Ticket> tickets = new ArrayList<Ticket>();

	/**
	 * One flag per sort column: index 0 is start, 1 is duration and 2 is end. A true flag makes
	 * the next sort of that column use its Asc comparator and resets the flag to false. A false
	 * flag uses the Desc comparator and sets the flag to true, so repeated taps alternate. All
	 * start false, so the first tap on duration or end takes the Desc branch.
	 */
	private boolean[] ascends = { false, false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_result_activity);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts an automatic refresh only when none is running and isFirst, a BaseActivity
		// field, is still set.
		if (!refreshLayout.isRefreshing() && isFirst) {
			refreshLayout.post(new AutoRefreshTask(this));
		}
	}

	private void initViews() {
		setHeadBar("查询结果", null, -1, null);

		prevDayButton = (Button) findViewById(R.id.id_prev_day);
		currentDateText = (TextView) findViewById(R.id.id_current_date);
		nextDayButton = (Button) findViewById(R.id.id_next_day);

		prevDayButton.setOnClickListener(this);
		currentDateText.setOnClickListener(this);
		nextDayButton.setOnClickListener(this);

		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		refreshLayout.setColorSchemeResources(R.color.common_primary);

		resultList = (ListView) findViewById(R.id.id_listview);

		startLayout = (LinearLayout) findViewById(R.id.id_start_layout);
		durationLayout = (LinearLayout) findViewById(R.id.id_duration_layout);
		endLayout = (LinearLayout) findViewById(R.id.id_end_layout);

		startTimeText = (TextView) findViewById(R.id.id_start_time);
		durationText = (TextView) findViewById(R.id.id_duration_time);
		endTimeText = (TextView) findViewById(R.id.id_end_time);

		startLayout.setOnClickListener(this);
		durationLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);

		resultAdapter = new TicketListAdapter(this, tickets);
		resultList.setAdapter(resultAdapter);

		refreshLayout.setOnRefreshListener(new TicketRefreshListener(this));
		resultList.setOnItemClickListener(new TicketItemClickListener(this));
	}

	private void initData() {
		CityDao cityDao = new CityDao(getApplicationContext());

		// Intent extras hold city names. The query uses the codes that CityDao resolves for
		// them.
		origin = cityDao.findByName(getIntent().getStringExtra("origin")).getCode();
		destination = cityDao.findByName(getIntent().getStringExtra("destination")).getCode();
		date = getIntent().getStringExtra("date");

		// Hiding the previous-day button for today means changeDate(-1) is never reached from
		// today.
		if (TimeUtils.isToday(date)) {
			prevDayButton.setVisibility(View.GONE);
		}

		currentDateText.setText(date);

		ticketService = new TicketBiz(getApplicationContext());
	}

	/**
	 * Results come back to this activity through the OnTicketQueryListener methods below.
	 */
	final void queryTickets() {
		ticketService.queryTickets(origin, destination, date, queryType, this);
	}

	@Override
	public void onQuerySuccess(List<Ticket> res) {
		// Clearing isFirst stops onResume from starting further automatic refreshes.
		isFirst = false;
		refreshLayout.setVisibility(View.VISIBLE);
		refreshLayout.setRefreshing(false);
		tickets.clear();

		// A null or empty result still hands the cleared list to the adapter before the toast.
		if (res == null || res.size() == 0) {
			resultAdapter.setTickets(tickets);

			T.showShortToast(this, getString(R.string.no_result));
		} else {
			tickets.addAll(res);
			// Sorts by the start column using the "ASC" reset described at sortTickets; that call
			// also passes the list to the adapter.
			sortTickets(-1, "ASC");
		}
	}

	@Override
	public void onQueryError(Context c, String content) {
		// isFirst is left unchanged here, so the onResume check can start another automatic
		// refresh on a later resume.
		refreshLayout.setRefreshing(false);
		tickets.clear();
		resultAdapter.setTickets(tickets);
		T.showShortToast(this, content);
	}

	@Override
	public void onQueryStart() {
		refreshLayout.setRefreshing(true);
		refreshLayout.setVisibility(View.VISIBLE);
	}

	private void changeDate(int offset) {
		// Taps are ignored while a query is running; otherwise the refresh indicator is shown at
		// once, before the date is parsed.
		if (refreshLayout.isRefreshing()) {
			return;
		}

		refreshLayout.setRefreshing(true);

		// Calendar months are zero-based, hence the - 1. The new day is set as day-of-month ± 1 on
		// a fresh calendar, and the default lenient Calendar normalises it: day 0 becomes the last
		// day of the previous month, and day 32 in a 31-day month becomes the 1st of the next.
		Calendar cal = Calendar.getInstance();
		String[] dates = date.split("-");
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		if (dates.length >= 3) {
			cal.set(Calendar.YEAR, Integer.valueOf(dates[0]));
			cal.set(Calendar.MONTH, Integer.valueOf(dates[1]) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]));

			if (offset < 0) {
				Calendar curCal = Calendar.getInstance();
				curCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				curCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				curCal.set(Calendar.DAY_OF_MONTH,
						cal.get(Calendar.DAY_OF_MONTH) - 1);
				date = format.format(curCal.getTime());
				// Stepping back onto today hides the button again, so the user cannot step to a
				// day before today.
				if (TimeUtils.isToday(date)) {
					prevDayButton.setVisibility(View.GONE);
				}
				currentDateText.setText(date);

				queryTickets();
			} else if (offset > 0) {
				Calendar curCal = Calendar.getInstance();
				curCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				curCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				curCal.set(Calendar.DAY_OF_MONTH,
						cal.get(Calendar.DAY_OF_MONTH) + 1);
				date = format.format(curCal.getTime());
				// Moving forward always leaves an earlier day to go back to, so the button is
				// shown again.
				if (prevDayButton.getVisibility() == View.GONE) {
					prevDayButton.setVisibility(View.VISIBLE);
				}
				currentDateText.setText(date);

				queryTickets();
			}
		}
	}

	/**
	 * The shown date is sent as a Calendar extra that keeps the current time of day; the chosen
	 * date returns through onActivityResult.
	 */
	private void showDatePicker() {
		Intent intent = new Intent(this, TimePickActivity.class);

		Calendar cal = Calendar.getInstance();
		String[] dates = date.split("-");
		cal.set(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]) - 1,
				Integer.valueOf(dates[2]));

		intent.putExtra("selectedCal", cal);
		startActivityForResult(intent, REQUEST_CODE_DATE);

		startJumpAnimation();
	}

	/**
	 * orderType below zero sorts by start time, above zero by end time, and zero by duration. An
	 * orderer of "ASC" matters only for start time: it resets ascends[0] to false, so the
	 * Desc-comparator branch runs and leaves the flag true, and the user's next tap there uses
	 * StartTimeAscComparator. An empty list returns before any icon or selection changes.
	 */
	private void sortTickets(final int orderType, String orderer) {
		if (tickets == null || tickets.size() == 0) {
			return;
		}

		Comparator<Ticket> comparator = null;
		// setCompoundDrawables draws with the drawable's bounds, so each arrow is first given its
		// intrinsic size.
		Drawable ascendDrawable = getResources().getDrawable(
				R.drawable.ticket_order_asc);
		ascendDrawable
				.setBounds(0, 0, ascendDrawable.getIntrinsicWidth(),
						ascendDrawable.getIntrinsicHeight());
		Drawable descendDrawable = getResources().getDrawable(
				R.drawable.ticket_order_desc);
		descendDrawable.setBounds(0, 0, descendDrawable.getIntrinsicWidth(),
				descendDrawable.getIntrinsicHeight());

		if (orderType < 0) {
			if ("ASC".equals(orderer)) {
				ascends[0] = false;
			}

			if (ascends[0]) {
				ascends[0] = false;
				comparator = new StartTimeAscComparator(this);
				startTimeText.setCompoundDrawables(null, null, ascendDrawable,
						null);
			} else {
				ascends[0] = true;
				comparator = new StartTimeDescComparator(this);
				startTimeText.setCompoundDrawables(null, null,
						descendDrawable, null);
			}

			// Selected state marks the active column; only that column's arrow is replaced, and
			// the other columns keep their last icons.
			startLayout.setSelected(true);
			durationLayout.setSelected(false);
			endLayout.setSelected(false);
		} else if (orderType > 0) {
			if (ascends[2]) {
				ascends[2] = false;

				comparator = new EndTimeAscComparator(this);

				endTimeText.setCompoundDrawables(null, null, ascendDrawable,
						null);
			} else {
				ascends[2] = true;
				comparator = new EndTimeDescComparator(this);
				endTimeText.setCompoundDrawables(null, null, descendDrawable,
						null);
			}
			startLayout.setSelected(false);
			durationLayout.setSelected(false);
			endLayout.setSelected(true);
		} else {
			if (ascends[1]) {
				ascends[1] = false;
				comparator = new DurationAscComparator(this);
				durationText.setCompoundDrawables(null, null, ascendDrawable,
						null);
			} else {
				ascends[1] = true;
				comparator = new DurationDescComparator(this);
				durationText.setCompoundDrawables(null, null, descendDrawable,
						null);
			}

			startLayout.setSelected(false);
			durationLayout.setSelected(true);
			endLayout.setSelected(false);
		}

		// Sorting reorders tickets in place; setTickets then passes the reordered list to the
		// adapter.
		Collections.sort(tickets, comparator);

		resultAdapter.setTickets(tickets);
	}

	/**
	 * Converts "H:mm" text to seconds and ignores any further parts: "2:30" gives 2 × 3600 + 30 ×
	 * 60 = 9000. Text without a colon gives 0, and non-numeric parts throw NumberFormatException.
	 */
	int parseDuration(String duration) {
		String[] tmpStrs = duration.split(":");
		if (tmpStrs.length > 1) {
			return Integer.valueOf(tmpStrs[0]) * 60 * 60
					+ Integer.valueOf(tmpStrs[1]) * 60;
		}

		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_prev_day:
			changeDate(-1);
			break;

		case R.id.id_current_date:
			showDatePicker();
			break;

		case R.id.id_next_day:
			changeDate(1);
			break;

		// The column headers pass a null orderer, so each tap toggles that column's direction.
		case R.id.id_start_layout:
			sortTickets(-1, null);
			break;

		case R.id.id_duration_layout:
			sortTickets(0, null);
			break;

		case R.id.id_end_layout:
			sortTickets(1, null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_DATE:
			if (resultCode == RESULT_OK) {
				// A missing date, or the date already shown, ends here without a new query.
				if (data.getStringExtra("date") == null
						|| data.getStringExtra("date").equals(date)) {
					return;
				}

				date = data.getStringExtra("date");
				// The previous-day button follows the new date: it is hidden for today and shown
				// otherwise.
				if (TimeUtils.isToday(date)) {
					prevDayButton.setVisibility(View.GONE);
				} else {
					if (prevDayButton.getVisibility() == View.GONE) {
						prevDayButton.setVisibility(View.VISIBLE);
					}
				}

				currentDateText.setText(date);
				queryTickets();
			}

			break;
		}
	}

	/**
	 * Both helpers show a shaking dialog titled with R.string.tip; this one takes a string
	 * resource, and showTip takes plain text.
	 */
	void showTipRes(int res) {
		DialogUtils.showDialogByResWithEffect(this, R.string.tip, res, Effectstype.Shake);
	}

	final void showTip(String content) {
		DialogUtils.showDialogWithEffect(this, getString(R.string.tip), content, Effectstype.Shake);
	}

}
