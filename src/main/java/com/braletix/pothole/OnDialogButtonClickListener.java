/*
 * Callbacks for dialog buttons; dialogKey tells the receiver which dialog was clicked.
 */
package com.braletix.pothole;

public interface OnDialogButtonClickListener {
	public void onPositiveButtonClick(int dialogKey);
	
	public void onNegativeButtonClick(int dialogKey);
	
	public void onNeutralButtonClick(int dialogKey);
}
