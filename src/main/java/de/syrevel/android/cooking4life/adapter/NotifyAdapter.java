/*
 * Shows notifications as list rows, each with a date, summary, text, an icon picked by the
 * notification type and a marker for new entries. The given list is used as is, with no filtering;
 * ids are positions.
 */
package de.syrevel.android.cooking4life.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Notify;

import java.util.ArrayList;
import java.util.List;

/**
 * Show notifies
 */
public class NotifyAdapter extends BaseAdapter {

	/** Notifies */
	private List<Notify> notifys = new ArrayList<Notify>();

	/**
	 * Constructor
	 * 
	 * @param notifys
	 *            Notifications
	 */
	public NotifyAdapter(List<Notify> notifys) {
		// The caller's list is held by reference, so later changes to it appear on the next
		// redraw.
		this.notifys = notifys;
	}

	@Override
	public int getCount() {
		return this.notifys.size();
	}

	@Override
	public Object getItem(int position) {
		return this.notifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// get current notify
		Notify notify = this.notifys.get(position);

		LinearLayout linearLayout;

		// A row is inflated whenever a parent is given; only without a parent is convertView used,
		// cast to LinearLayout.
		if (parent != null) {

			// create new linearlayout
			linearLayout = (LinearLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(R.layout.listview_notify, parent, false);

		} else {

			// use existing linearlayout
			linearLayout = (LinearLayout) convertView;

		}

		// get ui elements
		ImageView imageViewNew = (ImageView) linearLayout.findViewById(R.id.imageViewNew);
		ImageView imageViewType = (ImageView) linearLayout.findViewById(R.id.imageViewType);
		TextView textViewDate = (TextView) linearLayout.findViewById(R.id.textViewDate);
		TextView textViewSummary = (TextView) linearLayout.findViewById(R.id.textViewSummary);
		TextView textViewText = (TextView) linearLayout.findViewById(R.id.textViewText);

		// set data
		textViewDate.setText(notify.getDate());
		textViewSummary.setText(notify.getSummary());
		textViewText.setText(notify.getText());

		// set a type image
		if (notify.getType().equals("comment")) {
			imageViewType.setImageResource(R.drawable.notify_big_comment);
		} else if (notify.getType().equals("cooked")) {
			imageViewType.setImageResource(R.drawable.notify_big_cooked);
		} else if (notify.getType().equals("image")) {
			imageViewType.setImageResource(R.drawable.notify_big_image);
		} else if (notify.getType().equals("achievement")) {
			imageViewType.setImageResource(R.drawable.notify_big_achievement);
		}

		// show the new marker if the notify is new
		if (notify.isNewFlag()) {
			imageViewNew.setImageResource(R.drawable.notify_big_new);
			imageViewNew.setVisibility(View.VISIBLE);
		} else {
			// The marker is hidden explicitly so a reused row that showed it before does not keep
			// it for an older notification.
			imageViewNew.setVisibility(View.GONE);
		}

		// update ui
		linearLayout.requestLayout();

		return linearLayout;
	}
}
