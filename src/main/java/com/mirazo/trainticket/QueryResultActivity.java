/*
 * Shows remaining tickets for one pair of station telecodes and one travel date, lets the user
 * shift or pick the date and sort the list, and starts the purchase flow for a tapped train.
 * Queries go through TicketBiz, which answers through onQueryStart, onQuerySuccess and
 * onQueryError. On success the tickets list that the adapter also holds is refilled and re-sorted
 * by ascending start time. Purchase runs from the item click to checkUserAndBuy, then through an
 * optional ChinaRailwayBiz login, whose completion arrives as a LoginSucceedEvent on EventBus, and
 * on to placeChinaRailwayOrder. EventBus registration in onCreate is balanced by unregistering in
 * onDestroy, and initViews must run before initData because initData writes to views it looks up.
 */
package com.mirazo.trainticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.city.db.CityDao;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckUserHelp;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ICheckUnfinshedOrder;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.ticket.adapter.TicketListAdapter;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.ticket.biz.OnTicketQueryListener;
import com.mirazo.trainticket.ticket.biz.TicketBiz;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.TimeUtils;
import com.mirazo.utils.VolleyErrorHelper;
import com.mirazo.widget.PopupPickWay;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 余票列表展示
 */
public class QueryResultActivity extends BaseActivity implements View.OnClickListener, OnTicketQueryListener {
    /**
     * Station telecodes, not display names: both set paths in initData store City getCode() values
     * or the ticket's telecode fields.
     */
    String fromStation;
    String toStation;
    /**
     * Parsed by moveTravelDate and pickDate as year, month and day split on '-', and
     * moveTravelDate writes it back in yyyy-MM-dd form before requerying.
     */
    private String travelDate;

    private Button prevDayButton;
    private TextView travelDateText;
    private Button nextDayButton;

    SwipeRefreshLayout refreshLayout;
    private ListView ticketListView;
    ProgressBar loadingBar;

    private LinearLayout startTimeLayout;
    private LinearLayout durationLayout;
    private LinearLayout endTimeLayout;
    private TextView startTimeText;
    private TextView durationText;
    private TextView endTimeText;

    private TicketBiz ticketBiz;

    /**
     * Passed unchanged to every TicketBiz.queryTickets call; nothing in this activity changes it.
     */
    private int seatType = 2;

    TicketListAdapter ticketAdapter;
    private ChinaRailwayTicket chinaRailwayTicket;
    /**
     * Read from the isEndorse extra; when true, stations and date come from the passed railway
     * tickets, the channel dialog is skipped and the order intent carries those tickets.
     */
    boolean isEndorse = false;
    ArrayList<ChinaRailwayTicket> chinaRailwayTickets;

    /**
     * 请求码，请求选择日期
     */
    public static final int REQUEST_PICK_DATE = 1;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<Ticket> tickets = new ArrayList<Ticket>();
    /**
     * One toggle per sort column: index 0 start time, 1 duration, 2 end time. true means the last
     * sort on that column was ascending, so the next tap on it sorts descending.
     */
    private boolean[] sortDirections = new boolean[]{false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so onEventMainThread can receive LoginSucceedEvent while the login step
        // runs; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.query_result_activity);
        initViews();
        // initData must follow initViews because it hides prevDayButton and fills travelDateText.
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 自动使用下拉刷新主动获取数据
        if (!refreshLayout.isRefreshing() && isFirst) {
            // Posting defers setRefreshing(true) and the query to the view's message queue instead
            // of running them inside onResume.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    queryTickets();
                }
            });
        }
    }

    private void initViews() {
        setHeadBar("查询结果", null, -1, null);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        prevDayButton = (Button) findViewById(R.id.id_prev_day);
        travelDateText = (TextView) findViewById(R.id.id_current_date);
        nextDayButton = (Button) findViewById(R.id.id_next_day);
        prevDayButton.setOnClickListener(this);
        travelDateText.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(R.color.common_primary);
        ticketListView = (ListView) findViewById(R.id.id_listview);

        startTimeLayout = (LinearLayout) findViewById(R.id.id_start_layout);
        durationLayout = (LinearLayout) findViewById(R.id.id_duration_layout);
        endTimeLayout = (LinearLayout) findViewById(R.id.id_end_layout);
        startTimeText = (TextView) findViewById(R.id.id_start_time);
        durationText = (TextView) findViewById(R.id.id_duration_time);
        endTimeText = (TextView) findViewById(R.id.id_end_time);

        startTimeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        ticketAdapter = new TicketListAdapter(this, tickets);
        ticketListView.setAdapter(ticketAdapter);

        // A manual pull re-runs the query for the current stations and date.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryTickets();
            }
        });

        // 转到购买页面
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // 处理数据
                final Ticket ticket = (Ticket) ticketAdapter.getItem(position);

                // Trains not open for sale are rejected first, showing the ticket's own buy-time
                // tip instead of the generic message.
                if (!ticket.isSeatAvailable()) {
                    showErrorDialog(ticket.getBuyTimeTip());
                    return;
                }

                // A ticket is buyable if any seat class has a left count above zero; a null or
                // empty seat list leaves this false and leads to the no-tickets dialog.
                boolean hasLeftTicket = false;
                List<Seat> seats = ticket.getSeats();
                if (seats != null && seats.size() > 0) {
                    for (int i = 0; i < seats.size(); i++) {
                        if (seats.get(i).getLeftCount() > 0) {
                            hasLeftTicket = true;
                            break;
                        }
                    }
                }

                if (hasLeftTicket) {

                    // Endorse mode goes straight to the 12306 user check without offering a choice
                    // of purchase channel.
                    if (isEndorse) {
                        checkUserAndBuy(ticket);
                        return;
                    }
                    // The channel dialog appears only when the application config exists and
                    // enables it; otherwise the 12306 path is chosen and recorded in the global
                    // login status.
                    if (QmpApplication.config != null && QmpApplication.config.isQumaiyaEnable()) {
                        showPickWayDialog(ticket);
                    } else {
                        QmpApplication.loginStatus = LoginStatus.ChinaRailway;
                        checkUserAndBuy(ticket);

                    }

                } else {
                    showErrorDialog(R.string.no_left_tickets);
                }
            }
        });
    }

    /**
     * Offers two purchase channels: OnButton2Click records LoginStatus.ChinaRailway and reuses
     * checkUserAndBuy, while OnButton1Click records LoginStatus.Qmp and opens SubmitOrderActivity,
     * or LoginActivity with fromQueryResult set when UserBiz reports no login.
     */
    private void showPickWayDialog(final Ticket ticket) {
        PopupPickWay dialogPickWay = new PopupPickWay(QueryResultActivity.this, new PopupPickWay.OnButtonClickListener() {
            @Override
            public void OnButton2Click() {
                QmpApplication.loginStatus = LoginStatus.ChinaRailway;
                checkUserAndBuy(ticket);
            }

            @Override
            public void OnButton1Click() {
                QmpApplication.loginStatus = LoginStatus.Qmp;
                if (new UserBiz(QueryResultActivity.this).isLogin()) {
                    Intent intent = new Intent(QueryResultActivity.this, SubmitOrderActivity.class);
                    // 更改起止站点
                    ticket.setFromStationTelecode(fromStation);
                    ticket.setToStationTelecode(toStation);
                    intent.putExtra("ticket", ticket);
                    startActivity(intent);
                    startJumpAnimation();
                } else {
                    Intent intent = new Intent(QueryResultActivity.this, LoginActivity.class);
                    // Same station override as the logged-in branch, so the ticket reaches the
                    // login screen carrying the queried telecodes.
                    ticket.setFromStationTelecode(fromStation);
                    ticket.setToStationTelecode(toStation);
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("fromQueryResult", true);// 从查询结果页跳转
                    startActivity(intent);
                    startJumpAnimation();
                }

            }
        }, getString(R.string.buy_ticket_qmp), getString(R.string.buy_ticket_12306));

        dialogPickWay.show();
    }

    /**
     * 检验用户是否已登录，然后开始下单操作
     *
     * @param ticket
     */
    private void checkUserAndBuy(final Ticket ticket) {
        // The spinner stays on across the chain; it is hidden here on failure, or in
        // placeChinaRailwayOrder once the unfinished-order check answers.
        loadingBar.setVisibility(View.VISIBLE);
        final ChinaRailwayBiz biz = ChinaRailwayBiz.getInstance(QueryResultActivity.this);
        biz.checkUser(new IRequestChinaRailway() {

            @Override
            public void onSucceed(BaseChinaRailway data) {

                // The result is cast to CheckUserHelp, and its flag decides whether the order can
                // start at once or needs a login first.
                CheckUserHelp checkUserHelp = (CheckUserHelp) data;
                if (checkUserHelp.getCheckUser().isFlag()) {
                    // 已登录
                    placeChinaRailwayOrder(biz, ticket);
                } else {
                    // 未登录，先登录再下单
                    ChinaRailwayBiz.getInstance(QueryResultActivity.this).checkLogin(
                            QueryResultActivity.this,
                            new ILoginSucceed() {

                                // This callback continues to the order step after login;
                                // onEventMainThread calls the callback stored in a
                                // LoginSucceedEvent whose tag matches TAG.
                                @Override
                                public void loginSucceed() {
                                    placeChinaRailwayOrder(biz, ticket);
                                }
                            }, loadingBar, TAG);

                }
            }

            @Override
            public void onFailed(BaseChinaRailway data) {
                // Both failure callbacks hide the spinner and only show a toast, leaving the list
                // untouched.
                loadingBar.setVisibility(View.GONE);
                T.showShortToastRes(QueryResultActivity.this, R.string.generic_error);
            }

            @Override
            public void onHandError(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(QueryResultActivity.this, VolleyErrorHelper.getMessage(error, QueryResultActivity.this));

            }
        });
    }

    /**
     * EventBus delivers LoginSucceedEvent on the main thread; only events tagged with this
     * activity's TAG run their stored callback, so events for other screens are ignored.
     */
    public void onEventMainThread(LoginSucceedEvent event) {
        if (TAG == event.getCallBackEvent().getTag()) {
            event.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

    private void placeChinaRailwayOrder(final ChinaRailwayBiz biz,
                                        final Ticket ticket) {

        // Set again here because the endorse path reaches this method without passing through any
        // of the places that set it.
        QmpApplication.loginStatus = LoginStatus.ChinaRailway;

        biz.checkUnfinshedOrder(new ICheckUnfinshedOrder() {

            @Override
            public void onHasOrder(boolean hasUndoneOrder) {
                loadingBar.setVisibility(View.GONE);
                // An existing unfinished 12306 order blocks a new one; the user gets only a toast
                // and stays on this screen.
                if (hasUndoneOrder) {
                    T.showShortToastRes(QueryResultActivity.this,
                            R.string.unfinished_order);
                } else {
                    // 转到下单页面
                    Intent intent = new Intent(QueryResultActivity.this, ChinaRailwaySubmitOrderActivity.class);
                    intent.putExtra("ticket", ticket);
                    // Endorse extras are added only in endorse mode, passing on the original
                    // railway tickets this activity received.
                    if (isEndorse) {
                        intent.putExtra("isEndorse", isEndorse);
                        intent.putExtra("chinaRailwayTickets", chinaRailwayTickets);
                    }
                    intent.putExtra("12306", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onHandError(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(QueryResultActivity.this, VolleyErrorHelper
                        .getMessage(error, QueryResultActivity.this));

            }
        });

    }

    /**
     * init
     */
    private void initData() {
        // In endorse mode, stations and date come from the first passed railway ticket, and the
        // date keeps only the text before the first whitespace, dropping any time part.
        isEndorse = getIntent().getBooleanExtra("isEndorse", false);
        if (isEndorse) {
            chinaRailwayTickets = getIntent().getParcelableArrayListExtra("chinaRailwayTickets");
            chinaRailwayTicket = chinaRailwayTickets.get(0);
            fromStation = chinaRailwayTicket.getFrom_station_telecode();
            toStation = chinaRailwayTicket.getTo_station_telecode();
            travelDate = chinaRailwayTicket.getStart_train_date_page().split("\\s+")[0];
        } else {

            CityDao dao = new CityDao(this.getApplicationContext());
            // Otherwise the origin and destination extras are city names, looked up in CityDao and
            // turned into telecodes.
            fromStation = dao.findByName(getIntent().getStringExtra("origin")).getCode();
            toStation = dao.findByName(getIntent().getStringExtra("destination")).getCode();
            travelDate = getIntent().getStringExtra("date");
        }

        // The previous-day button is hidden when the date is today, so that button cannot move the
        // search to a past day.
        if (TimeUtils.isToday(travelDate)) {
            prevDayButton.setVisibility(View.GONE);
        }
        travelDateText.setText(travelDate);

        ticketBiz = new TicketBiz(getApplicationContext());
    }

    /**
     * 请求车票余票
     */
    final void queryTickets() {
        // Results return through this activity's onQueryStart, onQuerySuccess and onQueryError.
        ticketBiz.queryTickets(fromStation, toStation, travelDate, seatType, QueryResultActivity.this);
    }

    /**
     * 监听车票余票刷新成功
     */
    @Override
    public void onQuerySuccess(List<Ticket> refreshedTicket) {
        // Clearing isFirst stops onResume from starting another automatic load.
        isFirst = false;

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        // 清空处理
        tickets.clear();
        // The empty case is pushed to the adapter here because sortTickets returns early on an
        // empty list and would not refresh it.
        if (refreshedTicket == null || refreshedTicket.size() == 0) {
            ticketAdapter.setTickets(tickets);
            T.showShortToast(this, getString(R.string.no_result));
            return;
        }
        // Passing "ASC" to the sort resets the start-time toggle, so each fresh result shows
        // ascending start time whatever the previous sort was.
        tickets.addAll(refreshedTicket);
        // 恢复排序
        sortTickets(-1, "ASC");
    }

    /**
     * 监听车票余票刷新失败
     */
    @Override
    public void onQueryError(Context context, String msg) {
        // Unlike success, this leaves isFirst set and the list empty.
        refreshLayout.setRefreshing(false);
        // 清空处理
        tickets.clear();
        ticketAdapter.setTickets(tickets);
        T.showShortToast(this, msg);
    }

    /**
     * 查询开始（TicketBiz 在每次查询发出时调用；失败由 onQueryError 提示）
     */
    @Override
    public void onQueryStart() {
        refreshLayout.setRefreshing(true);
        refreshLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 向前或向后移动搜索日期
     *
     * @param movement
     */
    private void moveTravelDate(int movement) {

        // Taps are ignored while a query is running, so rapid taps cannot stack date moves; the
        // spinner is turned on before the date changes.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        refreshLayout.setRefreshing(true);

        Calendar calendar = Calendar.getInstance();
        String[] dateParts = travelDate.split("-");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (dateParts.length < 3) {
            return;
        }

        calendar.set(Calendar.YEAR, Integer.valueOf(dateParts[0]));
        calendar.set(Calendar.MONTH, Integer.valueOf(dateParts[1]) - 1);
        calendar.set(Calendar.DATE, Integer.valueOf(dateParts[2]));
        if (movement < 0) {
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            tmpCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            // Day arithmetic relies on Calendar's default leniency: day 1 minus one becomes the
            // last day of the previous month.
            tmpCal.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
            travelDate = df.format(tmpCal.getTime());

            // Reaching today hides the previous-day button; a forward move reveals it again.
            if (TimeUtils.isToday(travelDate)) {
                prevDayButton.setVisibility(View.GONE);
            }
            travelDateText.setText(travelDate);
            queryTickets();
        } else if (movement > 0) {
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            tmpCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            // Likewise, day 31 plus one in a 31-day month rolls over to day 1 of the next month.
            tmpCal.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            travelDate = df.format(tmpCal.getTime());

            if (prevDayButton.getVisibility() == View.GONE) {
                prevDayButton.setVisibility(View.VISIBLE);
            }
            travelDateText.setText(travelDate);
            queryTickets();
        }
    }

    private void pickDate() {
        Intent mIntent = new Intent(this, TimePickActivity.class);
        Calendar calendar = Calendar.getInstance();
        String[] dateParts = travelDate.split("-");
        // The current date is sent as a Calendar under selectedCal; the picked value comes back
        // through onActivityResult with REQUEST_PICK_DATE.
        calendar.set(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf
                (dateParts[2]));
        mIntent.putExtra("selectedCal", calendar);
        startActivityForResult(mIntent, REQUEST_PICK_DATE);
        startJumpAnimation();
    }

    /**
     * 负数表示开始时间，0表示历时，正数表示结束时间
     *
     * @param sortCriterion
     * @param order         为"ASC"时按开始时间重新升序排列
     */
    private void sortTickets(int sortCriterion, String order) {
        // With nothing loaded, the header icons, selection and toggles are left as they were.
        if (tickets == null || tickets.size() == 0) {
            return;
        }
        Drawable asc = getResources().getDrawable(R.drawable.ticket_order_asc);
        asc.setBounds(0, 0, asc.getIntrinsicWidth(), asc.getIntrinsicHeight());
        Drawable desc = getResources().getDrawable(R.drawable.ticket_order_desc);
        desc.setBounds(0, 0, desc.getIntrinsicWidth(), desc.getIntrinsicHeight());
        Comparator<Ticket> comparator;

        // Start-time branch: tickets at 09:15 and 07:40 map to 33300 and 27600 seconds, so the
        // ascending comparator returns 5700 and puts 07:40 first.
        if (sortCriterion < 0) {
            if ("ASC".equals(order)) {
                sortDirections[0] = false;
            }
            if (sortDirections[0]) {
                sortDirections[0] = false;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return -durationToSeconds(lhs.getStartTime())
                                + durationToSeconds(rhs.getStartTime());
                    }
                };
                // In each column the descending branch shows the asc drawable and the ascending
                // branch the desc drawable.
                startTimeText.setCompoundDrawables(null, null, asc, null);
            } else {
                sortDirections[0] = true;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return durationToSeconds(lhs.getStartTime())
                                - durationToSeconds(rhs.getStartTime());

                    }
                };
                startTimeText.setCompoundDrawables(null, null, desc, null);
            }
            // Only the column just sorted is marked selected; the other two are cleared.
            startTimeLayout.setSelected(true);
            durationLayout.setSelected(false);
            endTimeLayout.setSelected(false);
        } else if (sortCriterion > 0) {
            if (sortDirections[2]) {
                sortDirections[2] = false;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return (int) (-durationToSeconds(lhs.getStartTime())
                                - lhs.getDuration()
                                + durationToSeconds(rhs.getStartTime()) + rhs
                                .getDuration());
                    }
                };

                endTimeText.setCompoundDrawables(null, null, asc, null);
            } else {
                sortDirections[2] = true;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return (int) (durationToSeconds(lhs.getStartTime())
                                + lhs.getDuration() - durationToSeconds(rhs
                                .getStartTime()) - rhs.getDuration());
                    }
                };
                endTimeText.setCompoundDrawables(null, null, desc, null);
            }
            startTimeLayout.setSelected(false);
            durationLayout.setSelected(false);
            endTimeLayout.setSelected(true);
        } else {
            // Duration order compares getDuration() values directly.
            if (sortDirections[1]) {
                sortDirections[1] = false;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return (int) (-lhs.getDuration() + rhs.getDuration());
                    }
                };
                durationText.setCompoundDrawables(null, null, asc, null);
            } else {
                sortDirections[1] = true;
                comparator = new Comparator<Ticket>() {

                    @Override
                    public int compare(Ticket lhs, Ticket rhs) {
                        return (int) (lhs.getDuration() - rhs.getDuration());
                    }
                };
                durationText.setCompoundDrawables(null, null, desc, null);
            }
            startTimeLayout.setSelected(false);
            durationLayout.setSelected(true);
            endTimeLayout.setSelected(false);
        }
        // Sorts the shared list in place, then hands it to the adapter to redraw.
        Collections.sort(tickets, comparator);
        ticketAdapter.setTickets(tickets);
    }

    /**
     * Converts HH:mm text to seconds since midnight: "08:30" gives 8*3600 + 30*60 = 30600. Text
     * without a colon returns 0, so such tickets sort as if they left at midnight.
     */
    private int durationToSeconds(String duration) {
        String[] parts = duration.split(":");
        return parts.length > 1 ? Integer.valueOf(parts[0]) * 60 * 60 + Integer.valueOf(parts[1]) * 60 : 0;
    }

    @Override
    public void onClick(View v) {
        // Date controls move or pick the date; header taps pass a null order, so each tap flips
        // that column's direction.
        switch (v.getId()) {
            case R.id.id_prev_day:
                moveTravelDate(-1);
                break;
            case R.id.id_current_date:
                pickDate();
                break;
            case R.id.id_next_day:
                moveTravelDate(1);
                break;
            case R.id.id_start_layout:
                sortTickets(-1, null);
                break;
            case R.id.id_duration_layout:
                sortTickets(0, null);
                break;
            case R.id.id_end_layout:
                sortTickets(1, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_DATE:
                // Requeries only when the picker returned OK with a date that differs from the
                // current one; picking the same day again does nothing.
                if (resultCode == RESULT_OK && data.getStringExtra("date") != null && !data.getStringExtra(
                        "date").equals(travelDate)) {
                    travelDate = data.getStringExtra("date");
                    // Unlike moveTravelDate, this branch can both hide and reveal the previous-day
                    // button, since a picked date may be today or later.
                    if (TimeUtils.isToday(travelDate)) {
                        prevDayButton.setVisibility(View.GONE);
                    } else if (prevDayButton.getVisibility() == View.GONE) {
                        prevDayButton.setVisibility(View.VISIBLE);
                    }
                    travelDateText.setText(travelDate);
                    queryTickets();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Both overloads show the shaking tip dialog; this one takes a string resource, the other a
     * ready message such as the ticket's buy-time tip.
     */
    private void showErrorDialog(int strId) {
        DialogUtils.showDialogByResWithEffect(this, R.string.tip,
                strId, Effectstype.Shake);
    }

    private void showErrorDialog(String msg) {
        DialogUtils.showDialogWithEffect(this, getString(R.string.tip), msg,
                Effectstype.Shake);
    }
}
