/*
 * Shows a process-wide popup list of strings under a given anchor view and reports the tapped
 * string to a registered listener. getInstance creates the single instance once and keeps the
 * application context, an empty list and the resource helper. Callers then use setDataList,
 * setListener and setNotCloseAtView to configure it before calling show. show toggles: it builds
 * and opens a fresh popup when none is marked showing, and otherwise dismisses the open one.
 * Tapping an item or forwarding an outside finger lift to closeAtPoint also closes it.
 */
package com.welvinor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;
import com.welvinor.util.Res;

import java.util.ArrayList;

public class DropdownView {

	/**
	 * Shared by all callers, so the list, listener and exempt view set through the setters stay in
	 * place across show calls.
	 */
	private static DropdownView instance;

	private ArrayList<String> dataList;
	private Context cxt;
	private Res res;

	/**
	 * Only the first call's context is used, and only its application context is stored; later
	 * calls return the existing instance whatever context they pass.
	 */
	public static DropdownView getInstance(Context cxt) {
		if (instance == null) {
			instance = new DropdownView();
			instance.cxt = cxt.getApplicationContext();
			instance.dataList = new ArrayList<String>();
			instance.res = SdkUtil.getInstance().getRes();
		}
		return instance;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list appear in the next popup
	 * built by show; passing null makes show skip building and only close an open popup.
	 */
	public void setDataList(ArrayList<String> dataList) {
		this.dataList = dataList;
	}

	private OnClickDropdownViewListener listener;

	public void setListener(OnClickDropdownViewListener listener) {
		this.listener = listener;
	}

	public interface OnClickDropdownViewListener {
		public void onClick(String userName);
	}

	private PopupWindow popupWindow = null;
	/**
	 * True from a successful show until closePopWindow; it picks which branch show takes.
	 */
	private Boolean isShowing = false;

	/**
	 * Reacts only to ACTION_UP; a lift inside the view given to setNotCloseAtView leaves the popup
	 * open.
	 */
	public void closeAtPoint(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isShowing && !inRangeOfView(v, event)) {
				GALog.print("closePopWindow");
				closePopWindow();
			}
		}
	}

	/**
	 * Compares the event's getRawX/getRawY against the view's on-screen bounds, with edges counting
	 * as inside. For a view at (100, 200) sized 50x30, x from 100 to 150 and y from 200 to 230 count
	 * as in range.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
				|| ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	/**
	 * The view whose screen area closeAtPoint treats as exempt.
	 */
	private View v;

	public void setNotCloseAtView(View v) {
		this.v = v;
	}

	/**
	 * Example with a non-null list: the first call opens the popup, a second call while it is open
	 * dismisses it, and a third builds a new one. Each open makes a new adapter from the current
	 * list and listener.
	 */
	public void show(View view) {
		GALog.print("dataList = " + dataList);
		GALog.print("isShowing = " + isShowing);
		GALog.print("popupWindow = " + popupWindow);
		if (dataList != null && !isShowing) {
			LayoutInflater layoutInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = layoutInflater.inflate(res.layout("user_dropdownlist_popupwindow"), null, false);
			ListView listView = (ListView) contentView.findViewById(res.id("user_listView"));
			listView.setAdapter(new XCDropDownListAdapter(cxt, dataList, listener));
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(view);

			isShowing = true;
		} else if (popupWindow != null) {
			closePopWindow();
		}
	}

	/**
	 * Also works when nothing is open, since it then only clears the flag; nulling popupWindow
	 * stops a later show from dismissing a stale window.
	 */
	public void closePopWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		isShowing = false;
	}

	/**
	 * A non-static inner class, so each row's click handler can call the outer closePopWindow
	 * after notifying the listener.
	 */
	class XCDropDownListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<String> mData;
		LayoutInflater inflater;
		Res res;
		OnClickDropdownViewListener listener;

		public XCDropDownListAdapter(Context ctx, ArrayList<String> data,
				OnClickDropdownViewListener listener) {
			this.mContext = ctx;
			this.mData = data;
			inflater = LayoutInflater.from(mContext);
			this.listener = listener;
			this.res = SdkUtil.getInstance().getRes();
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ListItemView kept in the view's tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {

				convertView = inflater.inflate(res.layout("user_dropdown_list_item"), null);
				listItemView = new ListItemView();
				listItemView.tv = (TextView) convertView.findViewById(res.id("user_list_text"));
				listItemView.layout = (LinearLayout) convertView.findViewById(res.id("user_layout_container"));
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			listItemView.tv.setText(mData.get(position).toString());
			final String user_name = mData.get(position).toString();
			// The click listener is set again on every bind because a recycled row may now show a
			// different position.
			listItemView.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(user_name);
					closePopWindow();
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's container and text view and is stored as that row's tag.
	 */
	private static class ListItemView {
		LinearLayout layout;
		TextView tv;
	}
}
