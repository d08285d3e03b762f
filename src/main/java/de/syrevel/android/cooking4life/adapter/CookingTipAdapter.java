package de.syrevel.android.cooking4life.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;

import java.util.ArrayList;
import java.util.List;

/**
 * Display cooking tips
 */
public class CookingTipAdapter extends BaseAdapter {

	/** Original cookingtip list */
	private List<CookingTip> cookingTipsOrginal;

	/** Current cookingtip list */
	private List<CookingTip> cookingTips = new ArrayList<CookingTip>();

	/** Current filter query */
	private String filterQuery = "";

	/**
	 * Constructor
	 * 
	 * @param ct
	 *            Cookingtip list
	 */
	public CookingTipAdapter(List<CookingTip> ct) {
		// The list is kept by reference. The empty starting query is applied, so every tip is
		// listed at first.
		cookingTipsOrginal = ct;
		this.setFilter(filterQuery);
	}

	/**
	 * Define filter query (case insensitive)
	 * 
	 * @param filter
	 *            Filter query
	 */
	public void setFilter(String filter) {

		// use lowercase
		filter = filter == null ? "" : filter;
		// Null counts as empty, and an empty query matches every tip.
		filterQuery = filter.toLowerCase();

		// clear old lsit with entries
		cookingTips.clear();

		// check if cookingtip should be displayed
		for (CookingTip cookingTip : cookingTipsOrginal) {

			// Matching uses toString() but the row shows getSummary(), so a hit can come from text
			// the list does not show.
			if (cookingTip.toString().toLowerCase().contains(filterQuery)) {
				cookingTips.add(cookingTip);
			}

		}

		// update ui
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return cookingTips.size();
	}

	@Override
	public Object getItem(int position) {
		return cookingTips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID comes from the tip counter, so it stays with the tip through filtering.
		return cookingTips.get(position).getCounter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// get current cookingtip
		CookingTip cookingTip = cookingTips.get(position);

		LinearLayout linearLayout;

		if (parent != null) {

			// create new linearlayout
			linearLayout = (LinearLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(R.layout.listview_cookingtip, parent, false);

		} else {

			// use existing linearlayout
			linearLayout = (LinearLayout) convertView;

		}

		// get ui elements
		TextView textViewName = (TextView) linearLayout.findViewById(R.id.textViewName);

		// set data
		textViewName.setText(cookingTip.getSummary());

		return linearLayout;
	}
}
