/*
 * Backs the coupon ListView with its own list, which setCoupons replaces wholesale. getCoupons
 * reads rows back by position, and the activity also uses it to return a tapped row. Rows reuse
 * inflated views through ViewHolder tags. Each row is painted from one Coupons: a background level
 * chosen by status, plus five text fields.
 */
package com.mirazo.trainticket.coupons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.coupons.bean.Coupons;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends BaseAdapter {
    private Context context;
    /**
     * 优惠数据
     */
    private List<Coupons> coupons;
    /**
     * 布局填充器
     */
    private LayoutInflater inflater;

    public CouponsAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount is 0 before the first setCoupons.
        this.coupons = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * 设置优惠数据
     */
    public void setCoupons(List<Coupons> couponses) {
        // Copies the given elements into the adapter's own list, so the caller's list is not kept.
        // Pass an empty list, not null, to clear it, as the activity does, since addAll(null)
        // throws.
        this.coupons.clear();
        this.coupons.addAll(couponses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupons(position);
    }

    /**
     * 根据index获取Coupons
     *
     * @param position index
     * @return coupons
     */
    public Coupons getCoupons(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupons_item, parent, false);
            holder.priceView = (TextView) convertView.findViewById(R.id.id_coupons_price);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_coupons_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.id_coupons_number);
            holder.statusView = (TextView) convertView.findViewById(R.id.id_coupons_status);
            holder.expireView = (TextView) convertView.findViewById(R.id.id_coupons_expire);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 填充bean数据到视图
        Coupons coupons = getCoupons(position);
        // Both branches set a level because a recycled row keeps its previous background state;
        // status 1 gives level 2, any other status level 4.
        if (coupons.getStatus() == 1) {
            holder.priceView.getBackground().setLevel(2);
        } else {
            holder.priceView.getBackground().setLevel(4);
        }
        holder.priceView.setText("￥" + coupons.getPrice());
        holder.nameView.setText(coupons.getTypeDesc());
        holder.numberView.setText("优惠码：" + coupons.getId());
        holder.statusView.setText(coupons.getStatusDesc());
        holder.expireView.setText("有效期至：" + coupons.getEndTime());
        return convertView;
    }

    private static final class ViewHolder {
        public TextView priceView;
        public TextView nameView;
        public TextView numberView;
        public TextView statusView;
        public TextView expireView;
    }
}
