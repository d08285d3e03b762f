package de.syrevel.android.cooking4life.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.syrevel.android.cooking4life.BaseActivity;

/**
 * Utils for the UI
 * 
 */
public class UIUtils {

	private static BaseActivity baseActivity = null;
	private static Context context = null;

	private static Toast toast = null;

	/**
	 * Sets the current activity to be shown
	 * 
	 * @param _baseActivity
	 *            the current activity to be shown
	 * @param _context
	 *            the current context of the activity
	 */
	public static void setup(BaseActivity _baseActivity, Context _context) {
		baseActivity = _baseActivity;
		context = _context;
	}

	/**
	 * Get the activity on top of the backstack
	 * 
	 * @return Return the activity on top of the backstack
	 */
	public static BaseActivity getCurrentBaseActivity() {
		return baseActivity;
	}

	/**
	 * Get the current context of the activity on top of the backstack
	 * 
	 * @return Return the current context object of the activity on top of the backstack
	 */
	public static Context getCurrentContext() {
		return context;
	}
	

	/**
	 * Cancel a toast message before it has been shown
	 */
	public static void cancelToastMessage() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Creates a toast message
	 * 
	 * @param stringId
	 *            the id of the string
	 */
	public static void createToastMessage(int stringId) {
		String message = getLocal(stringId);
		createToastMessage(message);
	}

	/**
	 * Creates a toast message
	 * 
	 * @param message
	 *            the message to be shown
	 */
	public static void createToastMessage(String message) {
		toast = Toast.makeText(getCurrentContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Creates a toast message with an image next to the message
	 * 
	 * @param stringId
	 *            the id of the string
	 * @param drawableId
	 *            the id of the drawable to be shown next to the message
	 */
	public static void createToastMessage(int stringId, int drawableId) {
		String message = getLocal(stringId);
		createToastMessage(message, drawableId);
	}

	/**
	 * Creates a toast message with an image next to the message
	 * 
	 * @param message
	 *            the message to be shown
	 * @param drawable
	 *            the drawable to be shown next to the message
	 */
	public static void createToastMessage(String message, int drawable) {
		toast = createToastMessageIternal(message, drawable);
		toast.show();
	}

	/**
	 * Creates a toast message with an image next to the message
	 * 
	 * @param text
	 *            the message to be shown
	 * @param icon
	 *            the drawable to be shown next to the message
	 */
	private static Toast createToastMessageIternal(CharSequence text, int icon) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

		LinearLayout linearLayout = null;
		TextView textView = null;

		View layout = toast.getView();
		if (layout instanceof LinearLayout) {
			linearLayout = (LinearLayout) layout;
			if (linearLayout.getChildCount() == 1) {
				View child = linearLayout.getChildAt(0);
				if (child instanceof TextView) {
					textView = (TextView) child;
				}
			}
		}

		if (linearLayout != null && textView != null) {
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;

			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float density = metrics.density;

			int sizePixels = (int) (25 * density + 0.5f);
			int marginPixels = (int) (15 * density + 0.5f);

			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(sizePixels,
					sizePixels);
			imageParams.setMargins(0, 0, marginPixels, 0);
			imageParams.gravity = Gravity.CENTER_VERTICAL;

			ImageView imageViewNotify = new ImageView(context);
			imageViewNotify.setImageResource(icon);
			imageViewNotify.setLayoutParams(imageParams);

			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(imageViewNotify, 0);
		}

		return toast;
	}

	/**
	 * Get the local string according to the language of the phone
	 * 
	 * @param id
	 *            the id of the string
	 * @return the local string according to the language of the phone
	 */
	public static String getLocal(int id) {
		String text = "";
		try {
			text = getCurrentContext().getResources().getString(id);
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Get the index of an element in a spinner
	 * 
	 * @param spinnerAdapter
	 *            the spinner to search
	 * @param value
	 *            the value to be looked for
	 * @return the index of the element, or 0 if it is not found
	 */
	public static int getIndexFromElement(SpinnerAdapter spinnerAdapter, String value) {

		for (int ii = 0; ii < spinnerAdapter.getCount(); ii++) {
			if (spinnerAdapter.getItem(ii).equals(value)) {
				return ii;
			}
		}

		return 0;
	}

	/**
	 * Get the index of an element in a list
	 * 
	 * @param adapter
	 *            the list to search
	 * @param value
	 *            the value to be looked for
	 * @return the index of the element, or -1 if it is not found
	 */
	public static int getIndexFromElement(ListAdapter adapter, String value) {

		for (int ii = 0; ii < adapter.getCount(); ii++) {
			if (adapter.getItem(ii).equals(value)) {
				return ii;
			}
		}

		return -1;
	}

	/**
	 * Changes the transparency of a view
	 * 
	 * @param view
	 *            the view to be changed
	 * @param alpha
	 *            the transparency level
	 */
	public static void setAlphaForView(View view, float alpha) {
		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
		alphaUp.setDuration(0);
		alphaUp.setFillAfter(true);
		view.startAnimation(alphaUp);
	}
}
