package de.syrevel.android.cooking4life.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

/**
 * Over this class it is possible to select the print options.
 * */
public abstract class PrintDialog {
	/**
	 * The dialog
	 */
	private AlertDialog dialog;
	
	/**
	 * Print the images/comments
	 */
	private CheckBox checkBoxPrintImages;
	private CheckBox checkBoxPrintComments;
	
	/**
	 * Print images/comments
	 */
	private boolean printImages;
	private boolean printComments;
	
	/**
	 * The builder for the dialog
	 */
	private AlertDialog.Builder dialogBuilder = null;
	
	/**
	 * Constructor
	 * @param context The context.
	 */
	public PrintDialog(Context context) {
		// Create the dialog
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(UIUtils.getLocal(R.string.print));
		dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dialogBuilder.setPositiveButton(R.string.print, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				printImages = checkBoxPrintImages.isChecked();
				printComments = checkBoxPrintComments.isChecked();
				onSelected();
			}
		});
	}
	
	/**
	 * Show the dialog
	 */
	public void show() {
		dialog = dialogBuilder.create();
		
		// Load the options
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.print_dialog, null);
		checkBoxPrintImages = (CheckBox)view.findViewById(R.id.checkBoxPrintImages);
		checkBoxPrintComments = (CheckBox)view.findViewById(R.id.checkBoxPrintComments);
		
		// set the view
		dialog.setView(view);
		// Show the dialog
		dialog.show();
	}
	
	/**
	 * Is print comments selected
	 * @return boolean print comments
	 */
	public boolean isPrintComments() {
		return printComments;
	}
	
	/**
	 * Is print images selected
	 * @return boolean print images
	 */
	public boolean isPrintImages() {
		return printImages;
	}
	
	/**
	 * Subclass this method to react on the event.
	 */
	public abstract void onSelected();
}
