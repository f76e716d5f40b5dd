/*
 * Shows the passengers already chosen and edits the passed-in list in place, so the caller sees
 * each removal and addition. The selectable flag hides the tick and add-child controls when a row
 * is inflated. When selectable is false, non-child rows show add-child. A non-child row can add a
 * child copy placed right after it, up to five rows in all. Tapping a row's tick removes the row;
 * a non-child also takes every entry that shares its id or has it as parent id.
 */
package com.mirazo.trainticket.passenger.adapter;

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

public class PassengerSelectedAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list, changed in place by the row buttons.
     */
    List<Passenger> passengers;
    private int iconSize;
    private boolean selectable;

    @Override
    public Object getItem(int position) {
        return getPassenger(position);
    }

    public PassengerSelectedAdapter(Context context, List<Passenger> passengers, boolean selectable) {
        this.context = context;
        this.passengers = passengers;
        iconSize = (int) (SystemUtils.getScreenDensity(this.context) * 15);
        this.selectable = selectable;
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.passenger_selected_item, parent, false);
            viewHolder.placeholder = convertView.findViewById(R.id.id_placeholder);
            viewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.id_passenger_select);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_passenger_name);
            viewHolder.identifyView = (TextView) convertView.findViewById(R.id.id_passenger_identify);
            viewHolder.addChildButton = (TextView) convertView.findViewById(R.id.id_add_child);
            // With selectable set, both controls are hidden once at inflate. The bind below shows
            // add-child again only when selectable is false.
            if (selectable){
                viewHolder.addChildButton.setVisibility(View.INVISIBLE);
                viewHolder.selectButton.setVisibility(View.INVISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The passenger and position are captured per bind. notifyDataSetChanged after each change
        // rebinds rows, so the captured values are refreshed.
        final Passenger passenger = getPassenger(position);
        viewHolder.selectButton.setSelected(passenger.isSelected());
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A child removes only its own row by position; any other passenger removes itself
                // and every entry whose parent id or id equals its id.
                if (passenger.getPassengerType().equals("儿童")){
                    // A child row is removed by its bound position only. The adult and any other
                    // children stay.
                    passengers.remove(position);
                }else {
                    // removing an adult also removes the children attached to it
                    Iterator<Passenger> ita = passengers.iterator();
                    while (ita.hasNext()) {
                        Passenger p = ita.next();
                        // A child made here copies the adult's id, so this test removes the adult
                        // and its children together. For example, [A, A's child, B] becomes [B]
                        // after tapping A.
                        if ((p.getParentId()!=null&&p.getParentId().equals(passenger.getId()))||(p.getId()!=null&&p.getId().equals(passenger.getId()))){
                            ita.remove();
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
        setPassengerTypeIcon(viewHolder.nameView, passenger.getPassengerType());
        viewHolder.identifyView.setText(passenger.getIdNumber());
        // Child rows show the indent placeholder, lose the add-child button, and get "的儿童" added
        // to the copied name.
        if (passenger.getPassengerType().equals("儿童")) {
            viewHolder.placeholder.setVisibility(View.VISIBLE);
            viewHolder.addChildButton.setVisibility(View.GONE);
            viewHolder.nameView.setText(passenger.getName()+"的儿童");
        } else {
            viewHolder.placeholder.setVisibility(View.GONE);
            if (!selectable){
                viewHolder.addChildButton.setVisibility(View.VISIBLE);
            }
            viewHolder.nameView.setText(passenger.getName());
        }
        
        viewHolder.addChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count includes children. With 4 rows a child is added to make 5; at 5 the
                // limit toast shows instead.
                if (passengers.size()<5) {
                    Passenger passengerChild = new Passenger();
                    passengerChild.setPassengerType("儿童");
                    passengerChild.setName(passenger.getName());
                    passengerChild.setIdType(passenger.getIdType());
                    passengerChild.setIdentifyTypeCode(passenger.getIdentifyTypeCode());
                    passengerChild.setIdNumber(passenger.getIdNumber());
                    // parentId takes the adult's local id, while id copies its id, which the
                    // removal test above relies on.
                    passengerChild.setParentId(passenger.getLocalId());
                    passengerChild.setSelected(true);
                    passengerChild.setId(passenger.getId());
                    // Inserted right after its adult and pre-selected.
                    passengers.add(position + 1, passengerChild);
                    notifyDataSetChanged();
                }else{
                    T.showShortToast(context,context.getString(R.string.ticket_count_limit));
                }
            }
        });
        return convertView;
    }

    /**
     * Same type-to-icon mapping as PassengerListAdapter, without the extra padding. A null
     * drawable clears the icon on recycled rows.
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
    }

    /**
     * Cached per row view through setTag.
     */
    private static final class ViewHolder {
        public View placeholder;
        public ImageButton selectButton;
        public TextView nameView;
        public TextView identifyView;
        public TextView addChildButton;
    }
}
