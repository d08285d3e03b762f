package de.syrevel.android.cooking4life.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

/**
 * Over this class it is possible to calculate another portion.
 * */
public abstract class PortionPickerDialog {
	/**
	 * The dialog
	 */
	private AlertDialog dialog;
	/**
	 * The picker for the portions.
	 */
	private NumberPicker numberPickerPortions;
	/**
	 * The builder for the dialog
	 */
	private AlertDialog.Builder dialogBuilder = null;
	
	/**
	 * The original value
	 */
	private int calculationOrg = 0;
	
	/**
	 * Calculated result
	 */
	private int calculationResult = 0;

	
	/**
	 * Constructor
	 * @param context The context.
	 */
	public PortionPickerDialog(Context context, int portions, int portionsOrg) {
		
		calculationOrg = portionsOrg;
		calculationResult = portions;
		
		// Create the dialog
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(UIUtils.getLocal(R.string.portionsTitle));
		dialogBuilder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// reset ro original value
				calculationResult = calculationOrg;
				onSelected();
			}
		});
		dialogBuilder.setPositiveButton(R.string.calculate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calculationResult = numberPickerPortions.getValue();
				onSelected();
			}
		});
	}
	
	/**
	 * Show the dialog
	 */
	public void show() {
		dialog = dialogBuilder.create();
		
		// Load the picker
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.portionpicker, null);
		numberPickerPortions = (NumberPicker)view.findViewById(R.id.numberPickerPortions);
		numberPickerPortions.setMaxValue(50);
		numberPickerPortions.setMinValue(1);
		numberPickerPortions.setValue(calculationResult);
		

		// set the view
		dialog.setView(view);
		// Show the dialog
		dialog.show();
	}
	
	/**
	 * Get the result.
	 * @return The amount of portions.
	 */
	public int getResult() {
		return calculationResult;
	}
	
	/**
	 * Subclass this method to react on the event.
	 */
	public abstract void onSelected();
}
