/*
 * Shows passengers in passenger_item rows, each with an optional selection button, the name with a
 * passenger-type icon, and the identity number. The selection state is stored on each Passenger
 * object, so toggling a row changes the list item itself and the redraw that follows reflects it.
 * The caller can read the same objects back to find who was picked. setData replaces the list and
 * refreshes the rows.
 */
package com.mirazo.trainticket.help12306.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.utils.SystemUtils;

import java.util.List;

/**
 * 12306 乘客列表适配器
 */
public class ChinaRailwayPassengerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Passenger> mList;
    /**
     * When false, every row hides its selection button; the flag is fixed at construction, so
     * recycled rows never need the button shown again.
     */
    private boolean mNeedSelect;
    /**
     * Icon size in pixels: 15 × density, so 1.5 density gives 22.
     */
    private int mDrawableSize;

    public ChinaRailwayPassengerListAdapter(Context context, List<Passenger> list, boolean needSelect) {
        mContext = context;
        mList = list;
        mNeedSelect = needSelect;
        mDrawableSize = (int) (SystemUtils.getScreenDensity(mContext) * 15);
    }

    public void setData(List<Passenger> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Passenger getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching lets the layout's own params apply,
            // while the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.passenger_item, parent, false);
            holder.select = (ImageButton) convertView.findViewById(R.id.id_passenger_select);
            holder.name = (TextView) convertView.findViewById(R.id.id_passenger_name);
            holder.identify = (TextView) convertView.findViewById(R.id.id_passenger_identify);
            holder.edit = (TextView) convertView.findViewById(R.id.id_passenger_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Passenger item = getItem(position);
        if (!mNeedSelect) {
            holder.select.setVisibility(View.GONE);
        }
        // The selected state is set again on every bind because a recycled row may still show the
        // previous passenger's state.
        holder.select.setSelected(item.isSelected());
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the bound Passenger, then redraws so the button's state is
                // refreshed from the data.
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            }
        });
        holder.name.setText(item.getName());
        setLevelDrawable(holder.name, item.getTypeName());

        holder.identify.setText(item.getIdentifyNo());

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    //设置计票人的类型
    private void setLevelDrawable(TextView textView, String type) {
        Drawable drawable = null;
        // Type names are matched exactly. A null type throws, and an unknown type leaves the
        // drawable null, which clears any icon a recycled row still carried.
        if (type.equals("成人")) {
            drawable = mContext.getResources().getDrawable(R.drawable.ticket_adult);
        } else if (type.equals("儿童")) {
            drawable = mContext.getResources().getDrawable(R.drawable.ticket_child);
        } else if (type.equals("军人")) {
            drawable = mContext.getResources().getDrawable(R.drawable.ticket_armyman);
        } else if (type.equals("残疾人")) {
            drawable = mContext.getResources().getDrawable(R.drawable.ticket_disabled);
        } else if (type.equals("未成年人")) {
            drawable = mContext.getResources().getDrawable(R.drawable.ticket_minor);
        }
        if (drawable != null) {
            // Drawables placed with setCompoundDrawables need explicit bounds, here a square of
            // mDrawableSize pixels.
            drawable.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        textView.setCompoundDrawables(null, null, drawable, null);
        // The padding of 15 is in raw pixels and is not scaled by density.
        textView.setCompoundDrawablePadding(15);
    }

    private static final class ViewHolder {
        public ImageButton select;
        public TextView name;
        public TextView identify;
        public TextView edit;
    }
}
