/*
 * Builds an order for a ticket received as an Intent extra. The user picks one seat class that has
 * seats left, picks passengers in PassengerListActivity and a coupon in CouponsActivity, and can
 * edit the contact, which is prefilled from stored user info. The total is redrawn after each
 * change. Which seat is selected lives in the ticket's own Seat objects, so the grid adapter,
 * getSelectedSeat and the total all read the same flags. Submitting validates the input, flattens
 * everything into a string map and hands it to TicketBiz. onSubmitResult then opens the order
 * detail or shows the reason.
 */
package com.mirazo.trainticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirazo.R;
import com.mirazo.trainticket.coupons.CouponsActivity;
import com.mirazo.trainticket.coupons.bean.Coupons;
import com.mirazo.trainticket.order.OrderDetailActivity;
import com.mirazo.trainticket.passenger.PassengerListActivity;
import com.mirazo.trainticket.passenger.adapter.PassengerSelectedAdapter;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.ticket.biz.OnOrderSubmitListener;
import com.mirazo.trainticket.ticket.biz.TicketBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;
import com.mirazo.widget.NoScrollGridView;
import com.mirazo.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本平台下单：车次、座位、乘车人、优惠券、联系人与总价，提交后打开订单详情。
 */
public class SubmitOrderActivity extends BaseActivity implements OnClickListener, OnOrderSubmitListener {

    /**
     * Tell onActivityResult which child screen answered.
     */
    public static final int PASSENGER_REQUEST_CODE = 1;
    public static final int COUPONS_REQUEST_CODE = 2;

    /**
     * Its seats carry the selected flag that the grid, the total and submitOrder all read.
     */
    Ticket ticket;
    /**
     * This one list instance is also held by passengerSelectedAdapter, so it is changed in place
     * and never replaced.
     */
    ArrayList<Passenger> passengers = new ArrayList<>();
    /**
     * Null until a coupon is picked; null means no discount and no coupon keys in the request.
     */
    Coupons coupons;

    private ChinaRailwaySubmitOrderActivity.TicketTypeAdapter ticketTypeAdapter;
    private PassengerSelectedAdapter passengerSelectedAdapter;
    private TextView couponsText;
    private EditText contactNameEdit;
    private EditText contactMobileEdit;
    private TextView totalPriceView;
    private ProgressBar loadingBar;
    private UserBiz userBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order_activity);
        setHeadBar("填写订单", null, -1, null);
        ticket = (Ticket) getIntent().getParcelableExtra("ticket");
        // Without a ticket nothing below can run, so the screen closes before any view reads it.
        if (ticket == null) {
            finish();
            return;
        }
        userBiz = new UserBiz(this);
        ((TextView) findViewById(R.id.id_origin)).setText(ticket.getFromStationName());
        ((TextView) findViewById(R.id.id_destination)).setText(ticket.getToStationName());
        ((TextView) findViewById(R.id.id_start_time)).setText(ticket.getStartTime());
        ((TextView) findViewById(R.id.id_end_time)).setText(ticket.getEndTime());
        ((TextView) findViewById(R.id.id_train_number)).setText(ticket.getStationTrainCode());
        ((TextView) findViewById(R.id.id_start_date)).setText(ticket.getTrainDate() + "出发");

        NoScrollGridView ticketTypeGrid = (NoScrollGridView) findViewById(R.id.id_ticket_type_gv);
        ticketTypeAdapter = new ChinaRailwaySubmitOrderActivity.TicketTypeAdapter(this, ticket.getSeats());
        ticketTypeGrid.setAdapter(ticketTypeAdapter);
        ticketTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Seat seat = ticketTypeAdapter.getSeat(position);
                // A seat class with zero seats left cannot be chosen and the tap is ignored.
                // Otherwise every flag is cleared before one is set, so taps leave only one class
                // selected.
                if (seat.getLeftCount() != 0) {
                    for (Seat other : ticket.getSeats()) {
                        other.setSelected(false);
                    }
                    seat.setSelected(true);
                    ticketTypeAdapter.notifyDataSetChanged();
                    updateTotalPrice();
                }
            }
        });
        // Gets the same passengers list as the field, which is why onActivityResult refills it
        // rather than assigning a new one.
        passengerSelectedAdapter = new PassengerSelectedAdapter(this, passengers, false);
        ((NoScrollListView) findViewById(R.id.id_passenger_list)).setAdapter(passengerSelectedAdapter);

        couponsText = (TextView) findViewById(R.id.id_coupons_text);
        contactNameEdit = (EditText) findViewById(R.id.id_contact_name);
        contactMobileEdit = (EditText) findViewById(R.id.id_contact_mobile);
        totalPriceView = (TextView) findViewById(R.id.id_total_price);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        // Both contact fields come from stored user info and stay editable; only the mobile number
        // is validated on submit.
        contactNameEdit.setText(userBiz.getUserInfo().get(UserBiz.KEY_NAME));
        contactMobileEdit.setText(userBiz.getUserInfo().get(UserBiz.KEY_MOBILE));
        // 配置关闭优惠券时不显示优惠券
        if (QmpApplication.config != null && !QmpApplication.config.isCoupons()) {
            findViewById(R.id.id_coupons).setVisibility(View.GONE);
        }

        findViewById(R.id.id_passenger).setOnClickListener(this);
        findViewById(R.id.id_passenger_edit).setOnClickListener(this);
        findViewById(R.id.id_coupons).setOnClickListener(this);
        findViewById(R.id.id_submit_order).setOnClickListener(this);
        // If no seat arrives selected this shows ￥0.0.
        updateTotalPrice();
    }

    /**
     * Returns the first seat flagged as selected, or null when none is.
     */
    final Seat getSelectedSeat() {
        for (Seat seat : ticket.getSeats()) {
            if (seat.isSelected()) {
                return seat;
            }
        }
        return null;
    }

    /** 总价 = 座位票价 × 乘车人数 − 优惠券（不少于0） */
    final float getTotalPrice() {
        Seat seat = getSelectedSeat();
        // Example: seat 100.5 with 2 passengers gives 201.0. With no seat the total is 0, whatever
        // the passenger count.
        float total = seat == null ? 0 : seat.getPrice() * passengers.size();
        if (coupons != null) {
            // A 20 coupon makes that 181.0. A 300 coupon is clamped to 0 instead of going
            // negative.
            total = Math.max(0, total - coupons.getPrice());
        }
        return total;
    }

    private void updateTotalPrice() {
        // Locale.US keeps a dot as the decimal mark; one decimal place, e.g. 181 → "￥181.0", drawn
        // in the highlight color.
        totalPriceView.setText(Html.fromHtml("总价：<font color=\"#fb3536\">￥"
                + String.format(Locale.US, "%.1f", getTotalPrice()) + "</font>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_passenger:
            case R.id.id_passenger_edit:
                // Both the row and its edit button open the picker with the current passengers so
                // it can show them as chosen.
                Intent intent = new Intent(this, PassengerListActivity.class);
                intent.putParcelableArrayListExtra("passengers", passengers);
                startActivityForResult(intent, PASSENGER_REQUEST_CODE);
                startJumpAnimation();
                break;
            case R.id.id_coupons:
                // No current coupon is passed, so the coupon screen starts without a choice.
                startActivityForResult(new Intent(this, CouponsActivity.class), COUPONS_REQUEST_CODE);
                startJumpAnimation();
                break;
            case R.id.id_submit_order:
                submitOrder();
                break;
            default:
                break;
        }
    }

    private void submitOrder() {
        // Checks run in order: seat, then passengers, then mobile. The first failure shows a toast
        // and returns before the loading bar appears.
        Seat seat = getSelectedSeat();
        if (seat == null) {
            T.showShortToast(this, "请选择座位类型");
            return;
        }
        if (passengers.size() == 0) {
            T.showShortToastRes(this, R.string.no_passenger);
            return;
        }
        String mobile = contactMobileEdit.getText().toString().trim();
        if (!SystemUtils.isMobileNumber(mobile)) {
            T.showShortToast(this, "请填写正确的联系人手机号");
            return;
        }
        // Each passenger becomes a four-key map; Gson turns the list into one JSON array string
        // under "passengers".
        List<Map<String, String>> riders = new ArrayList<>();
        for (Passenger passenger : passengers) {
            Map<String, String> rider = new HashMap<>();
            rider.put("name", passenger.getName());
            rider.put("idType", passenger.getIdType());
            rider.put("idNo", passenger.getIdNumber());
            rider.put("type", passenger.getPassengerType());
            riders.add(rider);
        }
        Map<String, String> params = new HashMap<>();
        // User id and private code come from the stored user info, not from the screen.
        params.put("cur_user_id", userBiz.getUserInfo().get(UserBiz.KEY_USER_ID));
        params.put("privateCode", userBiz.getUserInfo().get(UserBiz.KEY_CODE));
        params.put("trainNumber", ticket.getStationTrainCode());
        params.put("trainDate", ticket.getTrainDate());
        params.put("fromStation", ticket.getFromStationTelecode());
        params.put("toStation", ticket.getToStationTelecode());
        params.put("fromStationName", ticket.getFromStationName());
        params.put("toStationName", ticket.getToStationName());
        params.put("startTime", ticket.getStartTime());
        params.put("endTime", ticket.getEndTime());
        params.put("seatType", seat.getSeatType());
        params.put("seatName", seat.getName());
        // Per-seat price as String.valueOf(float), e.g. "100.5". totalPrice below uses two
        // decimals instead, e.g. "181.00".
        params.put("price", String.valueOf(seat.getPrice()));
        params.put("passengers", new Gson().toJson(riders));
        // Coupon keys are sent only when a coupon was picked.
        if (coupons != null) {
            params.put("couponId", coupons.getId());
            params.put("couponPrice", String.valueOf(coupons.getPrice()));
        }
        params.put("contactName", contactNameEdit.getText().toString().trim());
        params.put("contactMobile", mobile);
        params.put("totalPrice", String.format(Locale.US, "%.2f", getTotalPrice()));
        // Stays visible until onSubmitResult hides it.
        loadingBar.setVisibility(View.VISIBLE);
        new TicketBiz(this).submitOrder(params, this);
    }

    @Override
    public void onSubmitResult(int operation, String reason, Map<String, String> params) {
        loadingBar.setVisibility(View.GONE);
        // 200 means the order was created. The reply params are expected to hold orderId, which
        // opens the detail screen marked as coming from submit. This screen then finishes, so Back
        // does not return to the submitted form.
        if (operation == 200) {
            T.showShortToastRes(this, R.string.submit_order_succeed);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("id", params.get("orderId"));
            intent.putExtra("from", "submit");
            startActivity(intent);
            finish();
        } else {
            // A null reason falls back to a generic message.
            T.showShortToast(this, reason == null ? "未知错误" : reason);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or one that returns no data changes nothing, and the total is
        // not redrawn.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PASSENGER_REQUEST_CODE) {
            // The list is cleared and refilled in place so the adapter keeps pointing at it.
            passengers.clear();
            ArrayList<Passenger> picked = data.getParcelableArrayListExtra("passengers");
            passengers.addAll(picked);
            passengerSelectedAdapter.setPassengers(passengers);
        } else if (requestCode == COUPONS_REQUEST_CODE) {
            // A newly picked coupon replaces the old one; the label shows its face value and type
            // name.
            coupons = data.getParcelableExtra("coupons");
            couponsText.setText("￥" + coupons.getPrice() + " " + coupons.getTypeDesc());
        }
        // Runs after either kind of result, because both passengers and coupon change the total.
        updateTotalPrice();
    }
}
