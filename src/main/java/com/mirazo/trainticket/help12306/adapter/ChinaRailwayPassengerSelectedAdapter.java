/*
 * Lists the passengers chosen for a booking and lets the user drop them or add children under an
 * adult, editing the shared list in place. A row's select button removes that passenger, and for
 * an adult it also removes every child linked to it. The add-child button inserts a child right
 * after its adult. A child is tied to its adult only by a remark that holds the adult's id. Every
 * change ends with notifyDataSetChanged, so rows rebind with fresh positions and listeners. The
 * add-child button works only while the list holds fewer than five entries.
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
import com.mirazo.utils.T;

import java.util.Iterator;
import java.util.List;

/**
 * 12306 选中的乘客列表适配器
 */
public class ChinaRailwayPassengerSelectedAdapter extends BaseAdapter {
    Context mContext;
    /**
     * This is the list the caller passed in, so removals and insertions made here are visible to
     * the caller.
     */
    List<Passenger> mList;
    /**
     * Icon size in pixels, 15 times the screen density, the same rule the passenger list adapter
     * uses.
     */
    private int mDrawableSize;

    public ChinaRailwayPassengerSelectedAdapter(Context context, List<Passenger> list) {
        mContext = context;
        mList = list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.passenger_selected_item, parent, false);
            holder.placeholder = convertView.findViewById(R.id.id_placeholder);
            holder.select = (ImageButton) convertView.findViewById(R.id.id_passenger_select);
            holder.name = (TextView) convertView.findViewById(R.id.id_passenger_name);
            holder.identify = (TextView) convertView.findViewById(R.id.id_passenger_identify);
            holder.edit = (TextView) convertView.findViewById(R.id.id_add_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Passenger item = getItem(position);
        holder.select.setSelected(item.isSelected());
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getTypeName().equals("儿童")) {
                    // A child is removed by the position captured at bind time; the position stays
                    // current because every change calls notifyDataSetChanged, which rebinds the
                    // listeners with new positions.
                    mList.remove(position);
                } else if (item.getTypeName().equals("成人")) {
                    // 移除该成人及其名下添加的儿童
                    for (Iterator<Passenger> iterator = mList.iterator(); iterator.hasNext(); ) {
                        Passenger passenger = iterator.next();
                        // Matches the adult by its code and any child whose remark is that
                        // code. If the adult's code is null, neither test matches and nothing is
                        // removed.
                        if ((passenger.getRemark() != null && passenger.getRemark().equals(item.getId()))
                                || (passenger.getId() != null && passenger.getId().equals(item.getId()))) {
                            iterator.remove();
                        }
                    }
                }
                // Other passenger types remove nothing here, but the list still redraws.
                notifyDataSetChanged();
            }
        });
        holder.name.setText(item.getName());
        //设置不同的图片
        setLevelDrawable(holder.name, item.getTypeName());
        holder.identify.setText(item.getIdentifyNo());
        // A child cannot have children of its own, so a child row shows the spacer instead of the
        // add-child button; both visibilities are set every time because rows are recycled.
        if (item.getTypeName().equals("儿童")) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
        } else {
            holder.placeholder.setVisibility(View.GONE);
            holder.edit.setVisibility(View.VISIBLE);
        }
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts every entry, children included: with four entries a child is added to
                // make five, and the next click shows the ticket-limit toast.
                if (mList.size() < 5) {
                    Passenger newItem = new Passenger();
                    newItem.setTypeName("儿童");
                    newItem.setName(item.getName() + "的儿童");
                    // The child copies the adult's identity type code, and no id or identity
                    // number is set for it here.
                    newItem.setIdentifyTypeCode(item.getIdentifyTypeCode());
                    newItem.setSelected(true);
                    newItem.setRemark(item.getId());
                    // The new child is inserted right after its adult and linked by its remark, so
                    // removing the adult also removes it.
                    mList.add(position + 1, newItem);
                    notifyDataSetChanged();
                } else {
                    T.showShortToast(mContext, mContext.getString(R.string.ticket_count_limit));
                }
            }
        });
        return convertView;
    }

    private static final class ViewHolder {
        public View placeholder;
        public ImageButton select;
        public TextView name;
        public TextView identify;
        public TextView edit;
    }

    private void setLevelDrawable(TextView tv, String type) {
        Drawable drawable = null;
        // Uses the same mapping as the passenger list: exact type names pick the icon, unknown
        // names clear it, and a null type throws.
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
            drawable.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        tv.setCompoundDrawables(null, null, drawable, null);
    }
}
