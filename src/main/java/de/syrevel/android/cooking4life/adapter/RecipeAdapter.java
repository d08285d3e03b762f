/*
 * List adapter that shows a mixed list of recipe entries and cooking-tip entries from one row
 * layout, with a search filter applied over a kept copy of the full list. setFilter rebuilds the
 * visible list from the source list and notifies the view, and the constructor and updateDataSet
 * both go through it. getView picks a row builder by which payload the entry carries, and both
 * builders share the user-image and click wiring. Clicks on the user area or the picture are
 * forwarded as ordinary item clicks, and a static flag records which area was hit until
 * getButtonClicked reads and clears it.
 */
package de.syrevel.android.cooking4life.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTipActivityEntry;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.ListEntry;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipeAdapter extends BaseAdapter {

	/**
	 * Static, so shared by every adapter instance: 1 after a click on the user area, 0 after a
	 * click on a picture, reset to 0 when read.
	 */
	private static int buttonClicked = 0;

	/**
	 * Visible, filtered subset of recipesOriginal; all position-based methods index into this
	 * list.
	 */
	private List<ListEntry> recipes = new ArrayList<ListEntry>();
	/**
	 * Full source list, held by reference; setFilter must run again after it changes for the
	 * visible list to follow.
	 */
	private List<ListEntry> recipesOriginal;

	private int layout;
	private String filterQuery = "";


	public RecipeAdapter(List<ListEntry> recipes, int layout) {
		this.recipesOriginal = recipes;
		this.layout = layout;
		setFilter(filterQuery);
	}

	/**
	 * Case-insensitive substring match on each entry's summary; null is treated as an empty query,
	 * and an empty query keeps every entry because every string contains "". Example: "Pasta"
	 * becomes "pasta" and keeps "Pasta al forno" but drops "Risotto".
	 */
	public void setFilter(String query) {
		filterQuery = query == null ? "" : query;
		filterQuery = filterQuery.toLowerCase();
		recipes.clear();
		for (ListEntry listRecipeEntry : recipesOriginal) {
			if (listRecipeEntry.getSummary().toLowerCase().contains(filterQuery))
				recipes.add(listRecipeEntry);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recipes.size();
	}

	@Override
	public Object getItem(int position) {
		return recipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entry's counter, not the position, is the id passed on to item-click listeners.
		return recipes.get(position).getCounter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ListEntry listEntry = recipes.get(position);
		Recipe recipe = listEntry.getRecipe();
		CookingTipActivityEntry cookingTipActivityEntry = listEntry.getCookingTipActivityEntry();

		// The recipe payload wins when both are set; an entry with neither yields a null view.
		if (recipe != null) {
			view = generateRecipeView(convertView, parent, listEntry, recipe, position);
		}
		else if (cookingTipActivityEntry != null) {
			view = generateCookingTipActivityView(convertView, parent, listEntry, cookingTipActivityEntry, position);
		}
		
		return view;
	}

	private View generateRecipeView(View convertView, ViewGroup parent, ListEntry listRecipeEntry, Recipe recipe, int position) {
		View view;
		// When a parent is given, a fresh row is inflated; the supplied convertView is only used
		// when parent is null.
		if (parent != null) {
			view = LayoutInflater.from(UIUtils.getCurrentContext()).inflate(layout, parent, false);
		}
		else {
			view = convertView;
		}
		
		ImageView imageViewRecipe = (ImageView) view.findViewById(R.id.imageViewRecipe);
		View imageViewCookingTip = view.findViewById(R.id.imageViewCookingTip);
		TextView textViewSummary = (TextView) view.findViewById(R.id.textViewSummary);
		RatingBar ratingBarCommunity = (RatingBar) view.findViewById(R.id.ratingBarCommunity);
		ImageView imageViewType = (ImageView) view.findViewById(R.id.imageViewType);
		ImageView imageViewTypeSmall = (ImageView) view.findViewById(R.id.imageViewTypeSmall);
		ImageView imageViewNotifyType = (ImageView) view.findViewById(R.id.imageViewNotifyType);
		TextView textViewInfotext = (TextView) view.findViewById(R.id.textViewInfotext);
		TextView textViewLastCooked = (TextView) view.findViewById(R.id.textViewLastCooked);
		ImageView imageViewUserImage = (ImageView) view.findViewById(R.id.imageViewUserImage);

		textViewSummary.setText(recipe.getSummary());
		
		// Several widgets are looked up optionally because the layout passed to the constructor
		// may omit them, so each is null-checked before use.
		if (ratingBarCommunity != null) {
			ratingBarCommunity.setNumStars(5);
			ratingBarCommunity.setStepSize((float) 0.5);
			ratingBarCommunity.setRating(recipe.getRating());
		}
		
		if (textViewLastCooked != null) {
			textViewLastCooked.setText(listRecipeEntry.getInfoText());
		}
		
		// The entry's main image is only taken when the layout has an info-text field; otherwise,
		// or if it is null, the first recipe image is used.
		Image image = null;
		if (textViewInfotext != null) {
			textViewInfotext.setText(listRecipeEntry.getInfoText());
			image = listRecipeEntry.getMainImage();
		}
		
		ArrayList<Image> images = recipe.getImages();

		if (image == null && images.size() > 0) {
			image = images.get(0);
		}

		Bitmap bitmap = null;
		// With no cached medium bitmap, a download is started that targets imageViewRecipe while
		// the gallery placeholder is shown meanwhile.
		if (image != null) {
			bitmap = image.getMediumBitmap();
			if (bitmap == null) {
				ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
				imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewRecipe);
			}
		}

		if (bitmap != null) {
			imageViewRecipe.setImageBitmap(bitmap);
		}
		else {
			imageViewRecipe.setImageResource(R.drawable.ic_menu_gallery);
		}

		if (imageViewType != null) {
			// Any cookbook value other than the cook-book constant gets the cocktail icon.
			if (recipe.getCookbook().equals(Constants.PK.COOKBOOK.cookBook)) {
				imageViewType.setImageResource(R.drawable.book_cook);
			}
			else {
				imageViewType.setImageResource(R.drawable.book_cocktail);
			}
		}
		
		if (imageViewTypeSmall != null) {
			if (recipe.getCookbook().equals(Constants.PK.COOKBOOK.cookBook)) {
				imageViewTypeSmall.setImageResource(R.drawable.book_cook_small);
			}
			else {
				imageViewTypeSmall.setImageResource(R.drawable.book_cocktail_small);
			}
		}
		
		if (imageViewNotifyType != null) {
			// Info icon "comment", "cooked" and "image" each map to their own drawable; any other
			// value falls back to the "new" icon.
			if (listRecipeEntry.getInfoIcon().equals("comment")) {
				imageViewNotifyType.setImageResource(R.drawable.notify_small_comment);
			}
			else if (listRecipeEntry.getInfoIcon().equals("cooked")) {
				imageViewNotifyType.setImageResource(R.drawable.notify_small_cooked);
			}
			else if (listRecipeEntry.getInfoIcon().equals("image")) {
				imageViewNotifyType.setImageResource(R.drawable.notify_small_image);
			}
			else {
				imageViewNotifyType.setImageResource(R.drawable.notify_small_new);
			}
		}

		fillUser(imageViewUserImage, listRecipeEntry);
		initUserClick(position, view);
  
		// Visibility is set explicitly because tip rows hide these same widgets; a reused row
		// would otherwise keep the other kind's state.
		if (imageViewType != null) {
			imageViewType.setVisibility(View.VISIBLE);
		}
		
		if (imageViewTypeSmall != null) {
			imageViewTypeSmall.setVisibility(View.VISIBLE);
		}
		
		if (imageViewCookingTip != null) {
			imageViewCookingTip.setVisibility(View.GONE);
		}
		
		imageViewRecipe.setVisibility(View.VISIBLE);
		
		return view;
	}

	private RelativeLayout generateCookingTipActivityView(View convertView, ViewGroup parent, ListEntry listRecipeEntry, CookingTipActivityEntry cookingTipActivityEntry, int position) {
		
		RelativeLayout view;
		if (parent != null) {
			view = (RelativeLayout)LayoutInflater.from(UIUtils.getCurrentContext()).inflate(layout, parent, false);
		}
		else {
			view = (RelativeLayout)convertView;
		}

		ImageView imageViewRecipe = (ImageView) view.findViewById(R.id.imageViewRecipe);
		ImageView imageViewCookingTip = (ImageView) view.findViewById(R.id.imageViewCookingTip);
		TextView textViewSummary = (TextView) view.findViewById(R.id.textViewSummary);
		TextView textViewInfotext = (TextView) view.findViewById(R.id.textViewInfotext);
		ImageView imageViewNotifyType = (ImageView) view.findViewById(R.id.imageViewNotifyType);
		ImageView imageViewType = (ImageView) view.findViewById(R.id.imageViewType);
		ImageView imageViewTypeSmall = (ImageView) view.findViewById(R.id.imageViewTypeSmall);
		ImageView imageViewUserImage = (ImageView) view.findViewById(R.id.imageViewUserImage);

		textViewSummary.setText(cookingTipActivityEntry.getSummary());
		
		// Tip rows know only the "comment" icon; every other value shows the "new" icon.
		if (listRecipeEntry.getInfoIcon().equals("comment")) {
			imageViewNotifyType.setImageResource(R.drawable.notify_small_comment);
		}
		else {
			imageViewNotifyType.setImageResource(R.drawable.notify_small_new);
		}

		if (textViewInfotext != null) {
			textViewInfotext.setText(listRecipeEntry.getInfoText());
		}
		
		fillUser(imageViewUserImage, listRecipeEntry);

		if (imageViewType != null) {
			imageViewType.setVisibility(View.GONE);
		}
		
		if (imageViewTypeSmall != null) {
			imageViewTypeSmall.setVisibility(View.GONE);
		}
		
		initUserClick(position, view);
		
		// Mirror of the recipe row: the recipe picture and type icons are hidden and the tip
		// picture is shown.
		imageViewRecipe.setVisibility(View.GONE);
		imageViewCookingTip.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * All three listeners are installed only when the layout has a user area. Each one sets the
	 * flag before calling performItemClick, so the list's item-click listener can read it through
	 * getButtonClicked. They rely on the row's parent being an AdapterView.
	 */
	private void initUserClick(final int position, final View main) {
		LinearLayout linearLayoutUser = (LinearLayout)main.findViewById(R.id.linearLayoutUser);
		if (linearLayoutUser != null) {
			linearLayoutUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the click as coming from the user area before forwarding it as an item
					// click for this row.
					RecipeAdapter.buttonClicked = 1;
					((AdapterView<?>) main.getParent()).performItemClick(main, position, getItemId(position));
				}
			});
			
			ImageView imageViewRecipe = (ImageView)main.findViewById(R.id.imageViewRecipe);
			ImageView imageViewCookingTip = (ImageView)main.findViewById(R.id.imageViewCookingTip);
			imageViewRecipe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecipeAdapter.buttonClicked = 0;
					((AdapterView<?>) main.getParent()).performItemClick(main, position, getItemId(position));
				}
			});
			
			imageViewCookingTip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecipeAdapter.buttonClicked = 0;
					((AdapterView<?>) main.getParent()).performItemClick(main, position, getItemId(position));
				}
			});
		}		
	}

	/**
	 * Loads the user's medium image into the row, starting a download and showing the default user
	 * drawable when it is not cached yet.
	 */
	private void fillUser(ImageView imageViewUserImage, ListEntry listRecipeEntry) {
		if (imageViewUserImage != null) {
			Bitmap bitmap = null;
			Image image = listRecipeEntry.getInfoUserImage();
			bitmap = image.getMediumBitmap();
			if (bitmap == null) {
				ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
				imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewUserImage);
			}

			if (bitmap != null) {
				imageViewUserImage.setImageBitmap(bitmap);
			}
			else {
				imageViewUserImage.setImageResource(R.drawable.user_medium);
			}
		}
	}

	/**
	 * Read-and-clear: a second call returns 0 until another click sets the flag.
	 */
	public int getButtonClicked() {
		int temp = buttonClicked;
		buttonClicked = 0;
		return temp;
	}

	/**
	 * Replaces the source list and reapplies the current query, so the visible list stays filtered
	 * the same way.
	 */
	public void updateDataSet(ArrayList<ListEntry> recipes) {
		this.recipesOriginal = recipes;
		setFilter(filterQuery);

	}
}
