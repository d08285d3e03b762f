package de.syrevel.android.cooking4life.utils;

import android.app.ProgressDialog;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;

/**
 * Utils to create a loading dialog
 * 
 */
public class ProgressBarDialog {

	private static boolean isDialogVisible = false;

	private ProgressDialog progressDialog = null;

	/**
	 * Creates a progress dialog to start later
	 */
	public void setUpDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(UIUtils.getCurrentContext());
			progressDialog.setMessage(UIUtils.getLocal(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
		}
	}

	/**
	 * Marks the progressbar as visible and shows the dialog if it is not already showing
	 */
	public void showDialog() {
		isDialogVisible = true;
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Dismisses the progressbar dialog and notifies the current activity
	 */
	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			BaseActivity baseActivity = UIUtils.getCurrentBaseActivity();
			baseActivity.onCommandLoadingFinished();
		}
	}

	/**
	 * Marks the progressbar as not to be shown
	 */
	public void killDialog() {
		isDialogVisible = false;
	}

	/**
	 * Is the progressbar to be shown or not
	 * 
	 * @return Return true if the progressbar is to be shown
	 */
	public boolean isDialogShowing() {
		return isDialogVisible;
	}
}
