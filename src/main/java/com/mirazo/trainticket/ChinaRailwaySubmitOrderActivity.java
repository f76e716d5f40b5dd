/*
 * Shows the train ticket passed in the launching intent, lets the user pick a seat class and
 * passengers, collects taps on a captcha image, then checks and submits the order through the
 * ChinaRailwayBiz singleton. onCreate builds the views and calls loadTicketData, which hands the
 * shared handler to prepareSubmitOrder. When handler message 1 arrives, submitTokens is stored,
 * the submit button is enabled and the captcha image is loaded. A submit click runs a login check,
 * then checkOrderAndSubmit, then the unfinished-order check, the captcha check and finally
 * submitOrder or submitEndorseOrder on a worker thread, whose outcomes come back as handler
 * messages 0 to 5. In endorse mode the passengers come from the tickets in the intent and cannot
 * be edited.
 */
package com.mirazo.trainticket;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.help12306.ChinaRailwayOrderDetailActivity;
import com.mirazo.trainticket.help12306.ChinaRailwayPhoneCheckActivity;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckCodeResultHelp;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;
import com.mirazo.trainticket.help12306.bean.Point;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ICheckUnfinshedOrder;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.help12306.biz.IhandError;
import com.mirazo.trainticket.help12306.biz.onCheckCodeImageListener;
import com.mirazo.trainticket.passenger.PassengerListActivity;
import com.mirazo.trainticket.passenger.adapter.PassengerSelectedAdapter;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.DensityUtils;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;
import com.mirazo.widget.NoScrollGridView;
import com.mirazo.widget.NoScrollListView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick switch on the view id handles the refresh,
 * passenger, tip, agreement, submit and insurance clicks.
 */
public class ChinaRailwaySubmitOrderActivity extends BaseActivity implements OnClickListener {

    /**
     * Built over the same list object as passengers; onActivityResult hands it the replacement
     * list through setPassengers.
     */
    private PassengerSelectedAdapter passengerSelectedAdapter;

    /**
     * Tappable text drawn over the top band of the captcha image; setupCheckCodeImage sets its top
     * margin so it sits vertically centred in that band.
     */
    TextView refreshText;

    /**
     * Reused: it first holds refreshText's params in setupCheckCodeImage, then each captcha tap
     * replaces it with a fresh 50x50 params object for the new marker.
     */
    RelativeLayout.LayoutParams markerLayoutParams;

    /**
     * Fetched in initViews because loadTicketData needs it right away, and fetched again in
     * setupCheckCodeImage.
     */
    ChinaRailwayBiz biz;

    /**
     * Read from the "ticket" extra; when it is absent, loadTicketData finishes the activity before
     * any view is filled.
     */
    Ticket ticket;

    /**
     * Built from points by biz.getRandCode only when the order is submitted, and sent as the
     * "randCode" field of the captcha check.
     */
    private String randCode;

    ProgressBar loadingBar;

    /**
     * Stays null until handler message 1 stores it. checkOrderAndSubmit reads its
     * "globalRepeatSubmitToken" entry and passes the whole map to the submit calls.
     */
    public Map<String, String> submitTokens;

    /**
     * Captcha taps in the image's original 293x190 coordinate space, kept in tap order. A point is
     * removed when its marker is tapped, and the list is cleared on refresh.
     */
    List<Point> points = new ArrayList<Point>();

    /**
     * Passengers selected to travel
     */
    ArrayList<Passenger> passengers = new ArrayList<>();

    /**
     * Assigned in checkOrderAndSubmit from the first seat whose selected flag is set; the
     * assignment only happens when such a seat exists.
     */
    Seat selectedSeat;

    ImageView checkCodeImage;

    /**
     * Sized in setupCheckCodeImage; its width and height are the scale used to turn touch pixels
     * into original image coordinates.
     */
    ViewGroup.LayoutParams checkCodeImageParams;

    RelativeLayout checkCodeContainer;

    /**
     * Marker views in the same order as points. hideMarkers only sets them GONE, so hidden markers
     * stay in this list and in the container.
     */
    List<ImageView> markerViews = new ArrayList<>();

    /**
     * Touch x in the image view's pixels; it is used directly as the horizontal centre of the
     * marker.
     */
    float touchX;
    /**
     * Touch y measured from the bottom edge of the top band, that is, the raw y minus
     * checkCodeOffset.
     */
    float touchY;
    /**
     * Height in pixels of the image's top band, 3/19 of the scaled image height; taps in the band
     * are ignored.
     */
    float checkCodeOffset;

    /**
     * First of the endorse tickets; it is passed to submitEndorseOrder, and its sequence number is
     * sent on by handler message 5. It is only set in endorse mode.
     */
    ChinaRailwayTicket firstTicket;

    public static final int PASSENGER_REQUEST_CODE = 1;

    /**
     * Read from the "isEndorse" extra. It chooses submitEndorseOrder over submitOrder and locks
     * passenger editing.
     */
    boolean isEndorse = false;

    /**
     * Read from the "chinaRailwayTickets" extra in endorse mode; each entry becomes one passenger.
     */
    private ArrayList<ChinaRailwayTicket> endorseTickets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before the content view is inflated, so the layout is built full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_china_railway_submit_activity);
        // Registration lets onEventMainThread receive LoginSucceedEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The views must exist before loadTicketData fills them and uses biz, so the order of
        // these two calls matters.
        initViews();
        loadTicketData();
    }

    private void initViews() {
        setHeadBar("填写订单", null, -1, null);
        setRightButton(getResources().getString(R.string.friendly_tip), this);
        // the layout for displaying ticket info
        originView = (TextView) findViewById(R.id.id_origin);
        startTimeView = (TextView) findViewById(R.id.id_start_time);
        destinationView = (TextView) findViewById(R.id.id_destination);
        endTimeView = (TextView) findViewById(R.id.id_end_time);
        trainNumberView = (TextView) findViewById(R.id.id_train_number);
        startDateView = (TextView) findViewById(R.id.id_start_date);
        ticketTypeGrid = (NoScrollGridView) findViewById(R.id.id_ticket_type_gv);
        // the layout for passenger information
        passengerLayout = (RelativeLayout) findViewById(R.id.id_passenger);
        passengerEditButton = (ImageButton) findViewById(R.id.id_passenger_edit);
        passengerListView = (NoScrollListView) findViewById(R.id.id_passenger_list);
        // the checkcode container view
        checkCodeContainer = (RelativeLayout) findViewById(R.id.id_container_checkcode);
        submitButton = (Button) findViewById(R.id.id_submit_order);

        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        checkCodeImage = (ImageView) findViewById(R.id.id_check_code_image);
        refreshText = (TextView) findViewById(R.id.id_refresh);

        // The same listener is set again in setupCheckCodeImage; onClick routes it to the refresh
        // branch.
        refreshText.setOnClickListener(this);
        passengerLayout.setOnClickListener(this);
        passengerEditButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Needed here because loadTicketData calls biz.prepareSubmitOrder right after this method
        // returns.
        biz = ChinaRailwayBiz.getInstance(this);

    }

    /**
     * Called only from handler message 1. It scales the captcha to the screen width minus 30dp at
     * the source's 293:190 ratio. For example, a 1080 px screen at density 3 gives a width of 990,
     * a height of 990*190/293 = 641, and a band of 3*641/19 ≈ 101.2.
     */
    private void setupCheckCodeImage() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        int padding = DensityUtils.dp2px(this, 30);
        checkCodeImageParams = checkCodeImage.getLayoutParams();
        checkCodeImageParams.width = screenWidth - padding;
        // Integer arithmetic truncates, so the 641.98 of the example becomes 641.
        checkCodeImageParams.height = (checkCodeImageParams.width) * 190 / 293;
        checkCodeOffset = 3.0f * checkCodeImageParams.height / 19;
        // Centres refreshText inside the band. With the example band of 101.2 and a 42 px text
        // size, the margin is round(59.2/2) = 30.
        int marginTop = Math.round((checkCodeOffset - refreshText.getTextSize()) / 2.0f);
        markerLayoutParams = (RelativeLayout.LayoutParams) refreshText.getLayoutParams();
        markerLayoutParams.topMargin = marginTop;
        refreshText.setLayoutParams(markerLayoutParams);
        checkCodeImage.setLayoutParams(checkCodeImageParams);

        // Always returns true, so the image consumes every touch; only ACTION_DOWN places a
        // marker.
        checkCodeImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // 记住点击的点，在选中的时候显示到这个点，是点的中心
                        touchX = event.getX();
                        touchY = event.getY() - checkCodeOffset;
                        // A tap inside the top band gives a negative y and places no marker.
                        if (touchY < 0) {
                            break;
                        }
                        // In raw terms this rejects taps in the bottom 25 px of the image, where a
                        // 50 px marker centred on the tap would overhang the image.
                        if (touchY > checkCodeImageParams.height - checkCodeOffset - 25) {
                            break;
                        }
                        // 按照缩小后的比率计算实际的坐标,这个是原始的尺寸，293/190
                        Point point = new Point((int) (touchX * 293 / checkCodeImageParams.width),
                                (int) (touchY * 190 / checkCodeImageParams.height));
                        final ImageView markerView = new ImageView(ChinaRailwaySubmitOrderActivity.this);
                        markerView.setImageResource(R.drawable.selected);
                        // The tag holds the Point object itself, so the click listener below
                        // removes that same entry from points.
                        markerView.setTag(point);
                        // Tapping a marker hides it and drops both the marker and its point, so
                        // that tap no longer counts towards randCode.
                        markerView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                points.remove(markerView.getTag());
                                markerViews.remove(v);
                            }
                        });
                        markerViews.add(markerView);
                        points.add(point);
                        // The 50x50 marker is centred on the tap by subtracting 25 from both
                        // margins; the band offset is added back to get the container's y.
                        markerLayoutParams = new RelativeLayout.LayoutParams(50, 50);
                        markerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        markerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        markerLayoutParams.topMargin = (int) (touchY + checkCodeOffset - 25);
                        markerLayoutParams.leftMargin = (int) (touchX - 25);
                        markerView.setLayoutParams(markerLayoutParams);
                        checkCodeContainer.addView(markerView);
                        break;
                }
                return true;
            }
        });

        refreshText.setOnClickListener(this);

        biz = ChinaRailwayBiz.getInstance(this);
        // Loads the submit captcha. Both callbacks hide loadingBar, and a failure is shown only as
        // a toast, leaving the old image in place.
        biz.getCheckCodeImage(new onCheckCodeImageListener() {

            @Override
            public void onCheckCodeImage(Bitmap image) {
                loadingBar.setVisibility(View.GONE);
                checkCodeImage.setImageBitmap(image);

            }

            @Override
            public void onHandError(String errorInfo) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(ChinaRailwaySubmitOrderActivity.this, errorInfo);
            }
        }, ChinaRailwayBiz.CHECK_CODE_IMAGE_URL_SUBMIT);
    }

    private void loadTicketData() {
        isEndorse = getIntent().getBooleanExtra("isEndorse", false);
        ticket = (Ticket) getIntent().getParcelableExtra("ticket");
        // Without a ticket nothing can be shown or submitted, so the activity closes and the
        // return skips the rest.
        if (ticket == null) {
            finish();
            return;
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // 提交参数（消息 1）到达之前不能提交
            submitButton.setEnabled(false);
            // prepareSubmitOrder reports through handler, whose message 1 enables submitting. A
            // network error shows the message and closes the page.
            biz.prepareSubmitOrder(TAG, ticket, handler, new IhandError() {

                @Override
                public void onHandError(VolleyError error) {
                    T.showShortToast(ChinaRailwaySubmitOrderActivity.this,
                            VolleyErrorHelper.getMessage(error, ChinaRailwaySubmitOrderActivity.this));
                    finish();
                }
            }, isEndorse);

            originView.setText(ticket.getFromStationName());
            destinationView.setText(ticket.getToStationName());
            startTimeView.setText(ticket.getStartTime());
            endTimeView.setText(ticket.getEndTime());
            trainNumberView.setText(ticket.getTrainNo());
            startDateView.setText(ticket.getTrainDate() + "出发");

            // The adapter holds the ticket's own seat list, so the setSelected calls below on
            // ticket.getSeats() show up after notifyDataSetChanged.
            ticketTypeAdapter = new TicketTypeAdapter(ChinaRailwaySubmitOrderActivity.this,
                    ticket.getSeats());
            ticketTypeGrid.setAdapter(ticketTypeAdapter);
            ticketTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Seat seat = ticketTypeAdapter.getSeat(position);
                    // Taps on sold-out seats change nothing.
                    if (seat.getLeftCount() != 0) {
                        // 有余票
                        String tip = String.format(getString(R.string.leftTicket_tip), seat.getLeftCount());
                        // The warning shows when the count is at or below the configured
                        // threshold, or below 8 otherwise. For example, with a threshold of 3, a
                        // count of 5 fails the first test but passes 5 < 8, so the dialog is still
                        // shown.
                        if (QmpApplication.config != null
                                && seat.getLeftCount() <= QmpApplication.config.getLeftTicketNO()) {
                            DialogUtils.showDialogWithEffect(ChinaRailwaySubmitOrderActivity.this,
                                    getString(R.string.tip),
                                    tip,
                                    Effectstype.Shake);
                        } else if (seat.getLeftCount() < 8) {
                            DialogUtils.showDialogWithEffect(ChinaRailwaySubmitOrderActivity.this,
                                    getString(R.string.tip),
                                    tip,
                                    Effectstype.Shake);
                        }
                        // Tapping an unselected seat clears every seat and selects it; tapping the
                        // selected seat leaves it selected. Either way, exactly one seat is
                        // selected afterwards.
                        if (seat.isSelected() == false) {
                            // 其他阶段如果被选中，要取消掉
                            for (int i = 0; i < ticket.getSeats().size(); i++) {
                                ticket.getSeats().get(i).setSelected(false);
                            }
                        }
                        if (!seat.isSelected()) {
                            seat.setSelected(true);
                        }
                        ticketTypeAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (isEndorse) {
                passengerLayout.setEnabled(false);
                passengerEditButton.setVisibility(View.GONE);
                endorseTickets = getIntent().getParcelableArrayListExtra("chinaRailwayTickets");
                // get(0) requires the extra to be present and non-empty.
                firstTicket = endorseTickets.get(0);
                passengers.clear();
                for (int i = 0; i < endorseTickets.size(); i++) {
                    ChinaRailwayTicket tmp = endorseTickets.get(i);
                    Passenger passenger = new Passenger();
                    passenger.setName(tmp.getPassenger_name());
                    passenger.setIdentifyNo(tmp.getPassenger_id_no());
                    passenger.setIdentifyTypeName(tmp.getPassenger_id_type_name());
                    // Ticket type code 1 gets the first label and any other code gets the second.
                    passenger.setTypeName(tmp.getTicket_type_code() == 1 ? "成人" : "儿童");
                    passenger.setIdentifyTypeCode(tmp.getPassenger_id_type_code());
                    passengers.add(passenger);
                }
            }
            // The endorse flag is passed to the adapter along with the passengers list.
            passengerSelectedAdapter = new PassengerSelectedAdapter(this, passengers, isEndorse);
            passengerListView.setAdapter(passengerSelectedAdapter);
        }
    }

    private void openPassengerList() {
        Intent intent = new Intent(this, PassengerListActivity.class);
        // The current selection goes out so the list screen can start from it; the result returns
        // in onActivityResult under PASSENGER_REQUEST_CODE.
        intent.putParcelableArrayListExtra("passengers", passengers);
        this.startActivityForResult(intent, PASSENGER_REQUEST_CODE);
        startJumpAnimation();
    }

    /**
     * Check order records and submit
     */
    final void checkOrderAndSubmit() {
        // Takes the first selected seat; the click handling on the grid keeps at most one
        // selected.
        for (int i = 0; i < ticket.getSeats().size(); i++) {
            if (ticket.getSeats().get(i).isSelected()) {
                selectedSeat = ticket.getSeats().get(i);
                break;
            }
        }
        // The seat check comes before the passenger check, so with neither chosen the user sees
        // only the seat prompt.
        if (selectedSeat == null) {
            T.showShortToast(this, "请选择座位类型");
            return;
        }
        if (passengers.size() == 0) {
            T.showShortToastRes(this, R.string.no_passenger);
            return;
        }
        // begin to check order records and submit
        loadingBar.setVisibility(View.VISIBLE);
        // 获取点击选中的点选中的顺序文字
        randCode = biz.getRandCode(points);

        // Form fields for the captcha check; "rand" and "_json_att" are fixed values.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("rand", "randp");
        map.put("randCode", randCode);
        // submitTokens has been filled by message 1 (the submit button is enabled only then), because
        // the repeat-submit token is read from it here.
        map.put("REPEAT_SUBMIT_TOKEN", submitTokens.get("globalRepeatSubmitToken"));
        map.put("_json_att", "");
        // The steps run in a chain: first the unfinished-order check, then the captcha check, then
        // the submit. Each failure branch hides loadingBar and shows a toast.
        biz.checkUnfinshedOrder(new ICheckUnfinshedOrder() {

            @Override
            public void onHasOrder(boolean hasOrder) {
                if (hasOrder) {
                    loadingBar.setVisibility(View.GONE);
                    T.showShortToastRes(ChinaRailwaySubmitOrderActivity.this,
                            R.string.unfinished_order);
                } else {

                    biz.checkRandCode(map, new IRequestChinaRailway() {

                        @Override
                        public void onSucceed(BaseChinaRailway chinaRailwayBaseHelp) {
                            // A result of 1 is the only value that leads to submitting; any other
                            // result counts as a wrong captcha.
                            if (((CheckCodeResultHelp) chinaRailwayBaseHelp).getCheckCodeResult()
                                    .getResult() == 1) {
                                // The submit calls run on a new thread and may throw, so every
                                // result is posted to handler rather than touching views here.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isEndorse) {
                                                biz.submitEndorseOrder(TAG,
                                                        submitTokens,
                                                        points,
                                                        passengers,
                                                        selectedSeat,
                                                        ticket,
                                                        new IhandError() {
                                                            @Override
                                                            public void onHandError(VolleyError error) {
                                                                // Posted as message 0, so handleMessage hides
                                                                // loadingBar and shows the Volley error text.
                                                                Message message = Message.obtain();
                                                                message.what = 0;
                                                                message.obj = error;
                                                                handler.sendMessage(message);
                                                            }
                                                        },
                                                        handler, firstTicket);
                                            } else {
                                                biz.submitOrder(TAG,
                                                        submitTokens,
                                                        points,
                                                        passengers,
                                                        selectedSeat,
                                                        ticket,
                                                        new IhandError() {
                                                            @Override
                                                            public void onHandError(VolleyError error) {
                                                                // Same routing as in the endorse branch: message 0
                                                                // carries the VolleyError to the handler.
                                                                Message message = Message.obtain();
                                                                message.what = 0;
                                                                message.obj = error;
                                                                handler.sendMessage(message);
                                                            }
                                                        },
                                                        handler);
                                            }

                                        } catch (JSONException e) {
                                            // on this worker thread the message goes through the handler
                                            handler.obtainMessage(4, getString(R.string.generic_error)).sendToTarget();
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.obtainMessage(4, getString(R.string.generic_error)).sendToTarget();
                                        } finally {
                                            // Runs whether or not the submit call threw, and moves
                                            // to the UI thread because views may only be changed
                                            // there.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    loadingBar.setVisibility(View.GONE);
                                                }

                                            });
                                        }
                                    }
                                }.start();

                            } else {
                                loadingBar.setVisibility(View.GONE);
                                T.showShortToastRes(ChinaRailwaySubmitOrderActivity.this,
                                        R.string.check_code_error);
                                // Goes through onClick's refresh branch, which clears points,
                                // hides markers and loads a new image after a login check.
                                refreshText.performClick();
                            }
                        }

                        @Override
                        public void onFailed(BaseChinaRailway chinaRailwayBaseHelp) {
                            loadingBar.setVisibility(View.GONE);
                            T.showShortToastRes(ChinaRailwaySubmitOrderActivity.this,
                                    R.string.system_is_busy);

                        }

                        @Override
                        public void onHandError(VolleyError error) {
                            loadingBar.setVisibility(View.GONE);
                            T.showShortToast(ChinaRailwaySubmitOrderActivity.this,
                                    VolleyErrorHelper.getMessage(error,
                                            ChinaRailwaySubmitOrderActivity.this));

                        }

                    });
                }
            }

            @Override
            public void onHandError(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(ChinaRailwaySubmitOrderActivity.this,
                        VolleyErrorHelper.getMessage(error,
                                ChinaRailwaySubmitOrderActivity.this));
            }
        });

    }

    /**
     * A static class holding only a WeakReference, so queued messages do not keep the activity
     * alive; once the activity has been collected, messages are dropped. Every handled message
     * hides loadingBar first.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChinaRailwaySubmitOrderActivity> activityRef;

        public MyHandler(ChinaRailwaySubmitOrderActivity activity) {
            activityRef = new WeakReference<ChinaRailwaySubmitOrderActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                ChinaRailwaySubmitOrderActivity activity = activityRef.get();
                activity.loadingBar.setVisibility(View.GONE);
                switch (msg.what) {
                    case 0:
                        // Message 0 carries a VolleyError from a submit callback.
                        T.showShortToast(activity, VolleyErrorHelper.getMessage((VolleyError) msg.obj,
                                activity));
                        break;
                    case 1:
                        // Message 1 carries the submit tokens. A null map closes the page;
                        // otherwise the submit button is enabled and only then is the captcha set
                        // up.
                        activity.submitTokens = (Map<String, String>) msg.obj;
                        if (activity.submitTokens == null) {
                            T.showShortToastRes(activity, R.string.system_is_busy);
                            activity.finish();

                        } else {
                            activity.submitButton.setEnabled(true);
                            activity.setupCheckCodeImage();
                        }
                        break;
                    case 2:
                        // Message 2 carries a warning string. When it contains the fixed phrase,
                        // the phone check screen is opened. The page closes in both cases.
                        String warning = (String) msg.obj;
                        if (warning.contains("手机核验")) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ChinaRailwayPhoneCheckActivity.class);
                            activity.startActivity(intent);
                            T.showShortToastRes(activity, R.string.phone_unchecked);
                        } else {
                            T.showShortToast(activity, warning);
                        }
                        activity.finish();
                        break;
                    case 3:
                        T.showShortToastRes(activity, R.string.submit_order_succeed);
                        Intent intent = new Intent();
                        // The key is spelled "isEndrose", so the detail screen must read that same
                        // spelling.
                        intent.putExtra("isEndrose", activity.isEndorse);
                        intent.setClass(activity, ChinaRailwayOrderDetailActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case 4:
                        // Message 4 carries text from the worker thread; an empty or null text
                        // falls back to the busy message.
                        String response = (String) msg.obj;
                        if (!TextUtils.isEmpty(response)) {
                            T.showShortToast(activity, response);
                        } else {
                            T.showShortToastRes(activity, R.string.system_is_busy);
                        }
                        break;
                    case 5:
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, ChinaRailwayOrderDetailActivity.class);
                        intent1.putExtra("isEndrose", true);
                        // firstTicket and endorseTickets are set only in endorse mode, so this
                        // message needs that mode.
                        intent1.putExtra("sequenceNum", activity.firstTicket.getSequence_no());
                        intent1.putExtra("canEndroseTickets", activity.endorseTickets);
                        activity.startActivity(intent1);
                        activity.finish();
                        break;
                }
            }
        }
    }

    private void openExemptionsPage() {
        Intent intent = new Intent();
        intent.setClass(this, ExemptionsActivity.class);
        this.startActivity(intent);
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to prepareSubmitOrder.
     */
    Handler handler = new MyHandler(this);

    private TextView originView;
    private TextView startTimeView;
    private TextView destinationView;
    private TextView endTimeView;
    private TextView trainNumberView;

    private TextView startDateView;

    private NoScrollGridView ticketTypeGrid;

    /**
     * Package-visible so that the grid's item listener can look seats up by position.
     */
    TicketTypeAdapter ticketTypeAdapter;

    private RelativeLayout passengerLayout;

    private ImageButton passengerEditButton;

    private NoScrollListView passengerListView;

    private Button submitButton;

    /**
     * Static, so it holds no reference to the activity; it works on the seat list it is given,
     * which is the ticket's own list.
     */
    static class TicketTypeAdapter extends BaseAdapter {
        private ColorStateList textColors;
        private List<Seat> seats;
        private int grayColor;
        private LayoutInflater inflater;

        public TicketTypeAdapter(Context mContext, List<Seat> seats) {
            super();
            this.seats = seats;
            inflater = LayoutInflater.from(mContext);
            // A colour state list, so the setSelected calls in getView switch the text colour.
            textColors = mContext.getResources().getColorStateList(R.color.ticket_type_text);
            grayColor = mContext.getResources().getColor(R.color.gray_dark);
        }

        @Override
        public int getCount() {
            return seats.size();
        }

        public Seat getSeat(int position) {
            return seats.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getSeat(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the ViewHolder tag. Sold-out seats get the normal background and
         * gray text. Other seats get the selectable background, set to drawable level 1 when
         * selected and 0 otherwise, with the text's selected state tracking the seat.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ticket_type_item, parent, false);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_ticket_type_item);
                holder.infoText = (TextView) convertView.findViewById(R.id.id_ticket_type_info);
                holder.countText = (TextView) convertView.findViewById(R.id.id_ticket_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Seat seat = getSeat(position);

            if (seat.getLeftCount() == 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.ticket_type_normal);
                holder.infoText.setTextColor(grayColor);
                holder.countText.setTextColor(grayColor);
            } else {
                // The background is set again on every bind, so a recycled row never keeps the
                // previous seat's drawable level.
                holder.itemLayout.setBackgroundResource(R.drawable.ticket_type_bg);
                if (seat.isSelected()) {
                    holder.itemLayout.getBackground().setLevel(1);
                } else {
                    holder.itemLayout.getBackground().setLevel(0);
                }
                holder.infoText.setTextColor(textColors);
                holder.countText.setTextColor(textColors);
                holder.infoText.setSelected(seat.isSelected());
                holder.countText.setSelected(seat.isSelected());
            }
            holder.infoText.setText(seat.getName() + "\n￥" + seat.getPrice());
            holder.countText.setText("余票" + seat.getLeftCount() + "张");
            return convertView;
        }

        static final class ViewHolder {
            public LinearLayout itemLayout;
            public TextView infoText;
            public TextView countText;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_refresh:
                // The refresh is wrapped in checkLogin. Points are cleared and markers hidden
                // before the new image loads, so taps on the old image are never sent.
                biz.checkLogin(this, new ILoginSucceed() {

                    @Override
                    public void loginSucceed() {
                        loadingBar.setVisibility(View.VISIBLE);
                        // 清空选中的点
                        points.clear();
                        // 将所有选中的设置成gone
                        hideMarkers();
                        biz.getCheckCodeImage(new onCheckCodeImageListener() {

                            @Override
                            public void onCheckCodeImage(Bitmap image) {
                                loadingBar.setVisibility(View.GONE);
                                checkCodeImage.setImageBitmap(image);

                            }

                            @Override
                            public void onHandError(String errorInfo) {
                                loadingBar.setVisibility(View.GONE);
                                T.showShortToast(ChinaRailwaySubmitOrderActivity.this, errorInfo);
                            }
                        }, ChinaRailwayBiz.CHECK_CODE_IMAGE_URL_SUBMIT);

                    }
                }, loadingBar, TAG);

                break;
            case R.id.id_passenger_edit:
            case R.id.id_passenger:
                openPassengerList();
                break;
            case R.id.id_right_text:
                DialogUtils.showTipDialog(this, R.string.friendly_tip, R.string.chinarailway_friendly_tip_content);
                break;
            case R.id.id_read_agreement:
                openExemptionsPage();
                break;
            case R.id.id_submit_order:
                // checkOrderAndSubmit runs only after checkLogin calls loginSucceed, either
                // directly or later through LoginSucceedEvent.
                biz.checkLogin(this, new ILoginSucceed() {

                    @Override
                    public void loginSucceed() {
                        checkOrderAndSubmit();

                    }
                }, loadingBar, TAG);

                break;
            case R.id.id_insurance_read:
                DialogUtils.showTipDialog(this, R.string.insurance_explain, R.string.insurance_txt);
                break;
            default:
                break;
        }
    }

    /**
     * Replays the stored loginSucceed callback only for events whose tag is the same String
     * reference as this activity's TAG, since == compares references.
     */
    public void onEventMainThread(LoginSucceedEvent event) {
        if (TAG == event.getCallBackEvent().getTag()) {
            event.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

    /** 隐藏掉所有的点，在操作验证码的时候需要 */
    final void hideMarkers() {
        for (ImageView view : markerViews) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PASSENGER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Both the field and the adapter are switched to the returned list, so later
                    // submits use the new selection.
                    passengers = data.getParcelableArrayListExtra("passengers");
                    passengerSelectedAdapter.setPassengers(passengers);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping queued messages means no handler case runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
