/*
 * Shows a filterable list of categories, one inflated row per category. The full list given to the
 * constructor is kept, and setFilter rebuilds the shown list from it by a case-insensitive
 * substring match on each category's toString. The count, item, id and row methods all read only
 * the filtered list, so a change to the full list shows up only after the next setFilter call.
 * Each row gets a book icon chosen by cookbook key, the name and a recipe count.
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
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters categories
 */
public class CategoryAdapter extends BaseAdapter {

	/** Filtered categories */
	private List<Category> categories = new ArrayList<Category>();

	/** Original categories */
	private List<Category> categoriesOrginal;

	/** Current filter query */
	private String filterQuery = "";

	/** Resource ID of the list entry */
	private int viewID = 0;

	/**
	 * Constructor
	 * 
	 * @param categories
	 *            categories
	 */
	public CategoryAdapter(List<Category> categories) {
		// Must be set before setFilter, because setFilter loops over this list to fill the shown
		// list, which stays empty until then.
		categoriesOrginal = categories;
		this.viewID = R.layout.listview_category;
		this.setFilter(filterQuery);
	}

	/**
	 * Constructor
	 * 
	 * @param categories
	 *            categories
	 * @param viewID
	 *            ID of layout resource
	 */
	public CategoryAdapter(List<Category> categories, int viewID) {
		categoriesOrginal = categories;
		this.viewID = viewID;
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
		// Query and candidate are both lowercased, so "Sal" becomes "sal" and matches a category
		// whose toString is "Salate".
		filterQuery = filter.toLowerCase();

		// clear old filtered categories
		categories.clear();

		// filter categories
		for (Category category : categoriesOrginal) {
			// Matching uses toString, not getName, so the searched text may differ from the
			// displayed name.
			if (category.toString().toLowerCase().contains(filterQuery)) {
				categories.add(category);
			}
		}

		// update UI
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the category's counter rather than its position, so it does not depend on
		// where the filter puts the row.
		return categories.get(position).getCounter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// get current category
		Category category = categories.get(position);

		LinearLayout linearLayout;

		// A fresh row is inflated whenever a parent is passed; convertView is used only with no
		// parent and must then be a LinearLayout holding these view ids.
		if (parent != null) {

			// create new linearlayout
			linearLayout = (LinearLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(this.viewID, parent, false);

		} else {

			// use existing linearlayout
			linearLayout = (LinearLayout) convertView;

		}

		// get ui elements
		ImageView imageViewType = (ImageView) linearLayout.findViewById(R.id.imageViewType);
		TextView textViewName = (TextView) linearLayout.findViewById(R.id.textViewName);
		TextView textViewRecipeCount = (TextView) linearLayout.findViewById(R.id.textViewRecipeCount);

		// Any cookbook key other than the cookbook constant gets the cocktail icon.
		if (category.getCookbookPk().equals(Constants.PK.COOKBOOK.cookBook)) {
			imageViewType.setImageResource(R.drawable.book_cook_big);
		} else {
			imageViewType.setImageResource(R.drawable.book_cocktail_big);
		}

		textViewName.setText(category.getName());
		// The count is joined with a fixed suffix, so 12 shows as "12 Rezepte".
		textViewRecipeCount.setText(category.getRecipeCount() + " Rezepte");

		return linearLayout;
	}
}
