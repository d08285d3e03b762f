/*
 * Shows a dialog after a recipe is created, where the user can rate the recipe and mark it as
 * cooked; each action builds a request URI and passes it to a SetterDownloaderThread. A static
 * visibility flag is shared by all instances, so showDialog does nothing while any instance is
 * marked visible. Every close path (the close button, dismissal and killDialog) ends in
 * closeAndBack, which returns to MainActivity and clears the flag. The constructor only prepares
 * the builder; the views are inflated and wired in show.
 */
package de.syrevel.android.cooking4life.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import de.syrevel.android.cooking4life.MainActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.SetterDownloadFeedback;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;

public class RecipeCreatedDialog implements SetterDownloadFeedback {

	/**
	 * Static, so it is shared across instances; it keeps a second dialog from opening and lets the
	 * static killDialog work without an instance reference.
	 */
	private static boolean isDialogVisible = false;

	private AlertDialog.Builder dialogBuilder = null;
	private AlertDialog dialog;

	private String cookbook;

	private Button buttonCooked;
	private TextView buttonMoreInfo;
	private RatingBar rating;
	private TextView recipeCookedInfo2;
	private String recipePk;

	/**
	 * Stores the recipe id used in both request URIs and the cookbook id that later picks the
	 * cooked button's label; nothing appears until showDialog is called.
	 */
	public RecipeCreatedDialog(Context context, String recipeNewID, String cookbook) {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(UIUtils.getLocal(R.string.createRecipeSuccesfull));

		dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeAndBack();
			}
		});

		recipePk = recipeNewID;
		this.cookbook = cookbook;
	}

	/**
	 * Does nothing when no dialog is marked visible; otherwise it navigates back to MainActivity
	 * and clears the flag.
	 */
	public static void killDialog() {
		if (isDialogVisible) {
			closeAndBack();
		}
	}

	public boolean isDialogShowing() {
		return isDialogVisible;
	}

	public void showDialog() {
		if (isDialogVisible) {
			return;
		}
		// Set before show, so a second call made before the dialog appears returns at the check
		// above.
		isDialogVisible = true;
		show();
	}

	protected void show() {
		dialog = dialogBuilder.create();

		View view = dialog.getLayoutInflater().inflate(R.layout.recipe_created_dialog, null);

		// A dismissal that does not come from the close button, such as the back key or a touch
		// outside, still triggers the return to MainActivity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// the close button has already gone back
				if (isDialogVisible) {
					closeAndBack();
				}
			}
		});

		rating = (RatingBar) view.findViewById(R.id.rating);
		rating.setNumStars(5);
		rating.setStepSize(1.0f);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only changes made by the user send a request. The float rating is cast to int,
				// so three stars send value=3; with a step size of 1 the value is always whole.
				if (fromUser) {
					String uri =
							"http://www.kitchen-app.example/rest_3.0.php?menu=setRating" + "&recipeID=" + recipePk
									+ NetworkHelper.addUserIdPassword();
					uri += "&value=" + (int) rating;

					SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(uri, MESSAGE.RATING, RecipeCreatedDialog.this);
					setterDownloaderThread.run();
				}
			}
		});

		recipeCookedInfo2 = (TextView) view.findViewById(R.id.recipeCookedInfo2);

		buttonMoreInfo = (TextView) view.findViewById(R.id.buttonMoreInfo);
		buttonMoreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recipeCookedInfo2.setVisibility(View.VISIBLE);
			}

		});

		buttonCooked = (Button) view.findViewById(R.id.buttonCooked);
		buttonCooked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri =
						"http://www.kitchen-app.example/rest_3.0.php?menu=setRecipeCooked&recipeID=" + recipePk
								+ NetworkHelper.addUserIdPassword();

				SetterDownloaderThread cooked = new SetterDownloaderThread(uri, MESSAGE.COOKED, RecipeCreatedDialog.this);
				cooked.run();

				// INVISIBLE rather than GONE keeps the button's space in the layout, so the other
				// views do not shift.
				buttonCooked.setVisibility(View.INVISIBLE);
			}
		});
		// Any cookbook id other than the cooking cookbook constant gets the mixed label; cookbook
		// must be non-null here.
		if (cookbook.equals(Constants.PK.COOKBOOK.cookBook)) {
			buttonCooked.setText(UIUtils.getLocal(R.string.cookedIt));
		} else {
			buttonCooked.setText(UIUtils.getLocal(R.string.mixedIt));
		}
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task by removing the
	 * activities above it, instead of stacking a new copy.
	 */
	private static void closeAndBack() {
		Intent intent = new Intent(UIUtils.getCurrentContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		UIUtils.getCurrentContext().startActivity(intent);

		isDialogVisible = false;
	}

	/**
	 * The outcomes of the rating and cooked requests are not acted on; both callbacks are empty.
	 */
	@Override
	public void downloadFinished(MESSAGE msg, String message) {
	}

	@Override
	public void downloadFailed(MESSAGE msg, String message) {
	}
}
