/*
 * Builds a simple alert from a message and a title given as string resource ids, with a single Ok
 * button that dismisses it; call construct() to get the Dialog.
 */
package com.braletix.pothole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class LocationDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener  {
		
		private int dMessage,dTitle;
		public LocationDialog(int message,int title,Context context) {
			super(context);

			dMessage = message;
			dTitle = title;
			
		}

		public Dialog construct(){
			
			setMessage(dMessage);
			setTitle(dTitle);
			setPositiveButton("Ok", this);
			
			return create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();	
		}

}
