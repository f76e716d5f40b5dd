/*
 * Shows a full-screen popup that lists share targets in a grid and reports the chosen SHARE_MEDIA
 * to a caller-supplied listener. The constructor inflates share_layout, makes a tap on its root
 * dismiss the popup, fills the grid through the nested ShareGridAdapter, and sets the content view
 * last. ShareGridAdapter reads straight from the list it was given, so the list's order is the
 * grid's order and grid position n maps to list index n.
 */
package com.mirazo.umeng.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.umeng_lib.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class SharePopupWindow extends PopupWindow {

    /**
     * Receives only the media value of the tapped entry, not the bean itself.
     */
    public interface OnShareItemClickListener {
        void onShare(SHARE_MEDIA media);
    }

    public SharePopupWindow(Context context, List<ShareBean> shareBeans,
                            final OnShareItemClickListener listener) {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Filling the screen makes the inflated root cover it, so the id_parent click handler
        // below turns any tap on that background into a dismiss.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popup_animation);

        View contentView = LayoutInflater.from(context).
                inflate(R.layout.share_layout, null);

        contentView.findViewById(R.id.id_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gridView = (GridView) contentView.findViewById(R.id.id_share_grid);
        final ShareGridAdapter adapter = new ShareGridAdapter(context, shareBeans);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareBean shareBean = adapter.getBean(position);
                // A null listener is allowed; the tap then only closes the popup.
                if (listener != null) {
                    listener.onShare(shareBean.getMedia());
                }
                // Dismissed after notifying, so the listener runs while the popup is still
                // showing.
                dismiss();
            }
        });
        setContentView(contentView);
    }

    /**
     * Static nested, so it keeps no reference to the popup, only the context and list it is given.
     */
    static final class ShareGridAdapter extends BaseAdapter {

        private Context context;
        private List<ShareBean> beans;

        public ShareGridAdapter(Context context, List<ShareBean> beans) {
            this.context = context;
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public ShareBean getBean(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id because entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows: a new share_item view and ViewHolder are made only when no
            // convertView is offered; otherwise the holder kept in its tag spares repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.id_share_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_share_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareBean bean = getBean(position);
            holder.iconView.setImageResource(bean.getIconResId());
            holder.nameView.setText(bean.getLabel());
            return convertView;
        }

        /**
         * Holds the icon and label views of one share_item row.
         */
        public static final class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
        }
    }
}
