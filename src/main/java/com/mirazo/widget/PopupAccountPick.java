/*
 * Shows a popup list of stored users for picking an account. Tapping a row posts a GetUserEvent
 * with that user on the default EventBus, and each row's delete icon removes the user from the
 * database and from the lists. The constructor builds the window and adapter, and updateUsers
 * swaps the list being shown. Clicks index into displayedUsers while rows are drawn from the
 * adapter's users, so the two must hold the same list.
 */
package com.mirazo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.event.GetUserEvent;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.db.UserDao;
import com.mirazo.utils.DensityUtils;
import com.mirazo.utils.SystemUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PopupAccountPick extends PopupWindow {
	
	List<User> userList;
	
	/**
	 * Starts as the same list object as userList, so a removal from one is seen through the other
	 * until updateUsers replaces it.
	 */
	List<User> displayedUsers;
	
	private UserListAdapter adapter;

	UserDao userDao;
	
	public PopupAccountPick(final Activity act, List<User> list) {
		this.userList = list;
		this.displayedUsers = list;
		setAnimationStyle(R.style.popup_animation);
		setTouchable(true);
		setOutsideTouchable(true);
		// The popup is as wide as the screen minus 30dp.
		this.setWidth(SystemUtils.getScreenWidth(act) - DensityUtils.dp2px(act, 30));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// platform versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		userDao = new UserDao(act);
		ListView allUsersListView = (ListView) LayoutInflater.from(act).inflate(R.layout.pick_account, null);
		setContentView(allUsersListView);
		adapter = new UserListAdapter(act, list);
		allUsersListView.setAdapter(adapter);
		allUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes from the adapter's rows, so this lookup is right only while
				// displayedUsers is the list the adapter shows.
				User user = displayedUsers.get(position);
				GetUserEvent event = new GetUserEvent(user);
				EventBus.getDefault().post(event);
			}
		});
	}
	
	/**
	 * Only the shown list changes; userList keeps the full list, so a delete made after filtering
	 * still removes the user from it.
	 */
	public void updateUsers(List<User> userList) {
		this.displayedUsers = userList;
		adapter.setUsers(userList);
	}
	
	
	public class UserListAdapter extends BaseAdapter {
		List<User> users;
		private LayoutInflater inflater;
		
		public UserListAdapter(Context context, List<User> users) {
			this.users = users;
			this.inflater = LayoutInflater.from(context);
		}
		
		public void setUsers(List<User> users) {
			this.users = users;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows rather than failing.
			return users == null ? 0 : users.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(users.get(position).getUserName());
			
			holder.nameView.setTag(users.get(position));
			
			// The listener is set again on every bind, so a recycled row captures its current
			// position and not the one it was first built for.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// userList and users may be the same list, so take the user once before removing
					User user = users.get(position);
					userDao.deleteUser(user);
					// If userList and users are the same list, the second remove finds nothing and
					// returns false, so nothing is removed twice.
					userList.remove(user);
					users.remove(user);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	private static final class ViewHolder {
		public TextView nameView;
		public ImageView deleteView;
	}
	
	
}
