/*
 * Binds passengers to list rows. Each row's tick button flips the Passenger's own selected flag,
 * which PassengerListActivity reads back on confirm. The row layout and an audit-status label
 * depend on QmpApplication.loginStatus when a row view is inflated. In railway mode, each row's
 * status code sets both the label and whether the tick shows. The edit link casts the context to
 * BaseActivity, so the adapter must be built with one.
 */
package com.mirazo.trainticket.passenger.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.passenger.PassengerEditActivity;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.utils.SystemUtils;

import java.util.List;

public class PassengerListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list, held by reference. Ticks write into the caller's Passenger objects.
     */
    private List<Passenger> passengers;
    private int iconSize;
    private boolean selectable;

    @Override
    public Object getItem(int position) {
        return getPassenger(position);
    }

    public PassengerListAdapter(Context context, List<Passenger> passengers,boolean selectable) {
        this.context = context;
        this.passengers = passengers;
        this.selectable = selectable;
        // Icon edge is 15 × density, for example 3.0 × 15 = 45 px and 1.5 × 15 = 22 px.
        iconSize = (int) (SystemUtils.getScreenDensity(this.context) * 15);
    }

    /**
     * Swaps in the new list and redraws every visible row.
     */
    public void setPassengers(List<Passenger> passengers) {
        this.passengers = passengers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    public Passenger getPassenger(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New row views are inflated by login status; recycled ones reuse their holder from the
        // tag. statusView is set only for the railway layout, and the bind below reads it only
        // under the same condition.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (QmpApplication.loginStatus==LoginStatus.ChinaRailway){
                convertView = LayoutInflater.from(context).inflate(R.layout.chinarailway_passenger_item, parent, false);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.id_check_stauts);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.passenger_item, parent, false);
            }
            viewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.id_passenger_select);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_passenger_name);
            viewHolder.identifyView = (TextView) convertView.findViewById(R.id.id_passenger_identify);
            viewHolder.editView = ((TextView) convertView.findViewById(R.id.id_passenger_edit));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Passenger passenger = getPassenger(position);
        // In read-only mode the tick is hidden. In railway mode getAuditStatus sets its visibility
        // again.
        if (!selectable){
            viewHolder.selectButton.setVisibility(View.GONE);
        }
        viewHolder.selectButton.setSelected(passenger.isSelected());
        // The listener is rebound on each bind and holds this row's passenger, so a recycled view
        // toggles the right item. notifyDataSetChanged redraws the tick state.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passenger.setSelected(!passenger.isSelected());
                notifyDataSetChanged();
            }
        });
        viewHolder.nameView.setText(passenger.getName());
        setPassengerTypeIcon(viewHolder.nameView, passenger.getPassengerType());
        viewHolder.identifyView.setText(passenger.getIdNumber());
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen passenger goes as the "passenger" extra. Request code 1 returns to
                // the host activity's onActivityResult.
                Intent editIntent = new Intent(context, PassengerEditActivity.class);
                editIntent.putExtra("passenger", passenger);
                ((BaseActivity) context).startActivityForResult(editIntent, 1);
                ((BaseActivity) context).startJumpAnimation();
            }
        });
        if (QmpApplication.loginStatus==LoginStatus.ChinaRailway){
            // In selectable mode a non-approved passenger's button becomes INVISIBLE and an
            // approved one VISIBLE; read-only rows keep it GONE.
            viewHolder.statusView.setText(getAuditStatus(passenger.getCheckStatus(), viewHolder.selectButton));
        }
        return convertView;
    }

    /**
     * Sets the tick visibility as a side effect and returns the label. For example, "95" gives
     * "已通过" with a visible tick in select mode. Any other code, null included because the literal
     * calls equals, gives "待审核" with an INVISIBLE tick that still keeps its space.
     */
    private String getAuditStatus(String status ,View selectButton){
        String statusText = "";
        if ("93".equals(status)||"97".equals(status)||"95".equals(status)||"99".equals(status)){
            selectButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
            statusText = "已通过";
        }else{
            selectButton.setVisibility(selectable ? View.INVISIBLE : View.GONE);
            statusText = "待审核";
        }
        return statusText;
    }
    
    /**
     * Maps the type text to an icon. An unknown type gives a null drawable, which clears any icon
     * left on a recycled row. value must be non-null, and the padding of 15 is in pixels.
     */
    private void setPassengerTypeIcon(TextView target,String value){
        Drawable drawable = null;
        if (value.equals("成人")){
            drawable = context.getResources().getDrawable(R.drawable.ticket_adult);
        }else if (value.equals("儿童")){
            drawable = context.getResources().getDrawable(R.drawable.ticket_child);
        }else if (value.equals("军人")){
            drawable = context.getResources().getDrawable(R.drawable.ticket_armyman);
        }else if (value.equals("残疾人")){
            drawable = context.getResources().getDrawable(R.drawable.ticket_disabled);
        }else if (value.equals("未成年人")){
            drawable = context.getResources().getDrawable(R.drawable.ticket_minor);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        target.setCompoundDrawables(null, null, drawable, null);
        target.setCompoundDrawablePadding(15);
    }
    /**
     * Cached on each row view through setTag, so findViewById runs only on inflate.
     */
    private static final class ViewHolder {
        public ImageButton selectButton;
        public TextView nameView;
        public TextView identifyView;
        public TextView editView;
        public TextView statusView;
    }

}
