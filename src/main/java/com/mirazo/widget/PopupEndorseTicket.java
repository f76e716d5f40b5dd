/*
 * Shows a bottom popup with one checkbox row per ticket, showing the passenger, the ticket type
 * and the seat. Checked tickets are collected in selectedTickets and handed to the
 * IGetSelectedTickets listener when confirm is pressed. Checking a box adds the ticket held in its
 * tag and unchecking removes it, so the list follows the order of checking. Cancel and confirm
 * both dismiss the popup, but only confirm reports to the listener.
 */
package com.mirazo.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;

import java.util.ArrayList;
import java.util.List;

public class PopupEndorseTicket extends PopupWindow implements View.OnClickListener {

	private List<ChinaRailwayTicket> tickets;
	private Activity activity;
	List<ChinaRailwayTicket> selectedTickets = new ArrayList<ChinaRailwayTicket>();
	
	private IGetSelectedTickets listener;
	
	public PopupEndorseTicket(Activity act, List<ChinaRailwayTicket> list, IGetSelectedTickets listener) {
		this.tickets = list;
		this.activity = act;	
		this.listener = listener;
		setAnimationStyle(R.style.popup_animation);
		// Being focusable lets the popup receive key events such as back.
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(background);
		LinearLayout view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.endorse_ticket, null);
		setContentView(view);
		
		view.findViewById(R.id.cancle).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		
		// Rows are appended to the inflated layout below whatever views it already holds, one per
		// ticket in list order.
		for (ChinaRailwayTicket ticket : tickets) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.endorse_ticket_item, null);
			final CheckBox checkBox = (CheckBox) item.findViewById(R.id.select);
			// The ticket is kept in the checkbox tag so the change listener can read it back
			// without the loop variable.
			checkBox.setTag(ticket);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedTickets.add((ChinaRailwayTicket) checkBox.getTag());
					}else {
						// List.remove relies on equals and removes only the first match.
						selectedTickets.remove(checkBox.getTag());
					}
				}
			});
			TextView name = (TextView) item.findViewById(R.id.name);
			TextView type = (TextView) item.findViewById(R.id.ticket_type);
			TextView seatInfo = (TextView) item.findViewById(R.id.seat_info);
			name.setText(ticket.getPassenger_name());
			type.setText(getTicketTypeName(ticket.getTicket_type_code()));
			// Seat type name and seat name are joined with no separator between them.
			seatInfo.setText(ticket.getSeat_type_name() + ticket.getSeat_name());
			view.addView(item);
		}
	}
	
	/**
	 * Code 1 gives the adult label and 2 the child label; any other code, such as 0 or 3, falls
	 * back to the adult label.
	 */
	private String getTicketTypeName(int ticket_type_code) {
		if (ticket_type_code == 1) return activity.getString(R.string.adult_ticket);
		if (ticket_type_code == 2) return activity.getString(R.string.child_ticket);
		return activity.getString(R.string.adult_ticket);
		
	}
	
	public void show() {
		this.showAtLocation(activity.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
	}
	
	public interface IGetSelectedTickets {
		void getSelectedTickes(List<ChinaRailwayTicket> tickets);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancle:
				this.dismiss();
				break;
			case R.id.confirm:
				// The listener receives the same list object that the checkboxes edit, not a copy.
				listener.getSelectedTickes(selectedTickets);
				this.dismiss();
				break;
		}
	}
}
