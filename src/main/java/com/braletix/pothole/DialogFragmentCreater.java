/*
 * Builds one of several alert dialogs, chosen by the integer "dialogKey" in the fragment's
 * arguments, and reports button presses back to the host activity. onAttach stores the activity as
 * an OnDialogButtonClickListener, and each button handler calls its positive, negative or neutral
 * method with a dialog key, so the activity can tell dialogs apart. Some dialogs read extra
 * arguments: a status and request code, an error string, a message or a task number. Arguments
 * must be set before the dialog is created, since onCreateDialog reads them without a null check.
 */
package com.braletix.pothole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class DialogFragmentCreater extends DialogFragment {
	/**
	 * Replaced with a new builder in every branch that uses it, so nothing from an earlier dialog
	 * carries over.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Set in onAttach; every button handler goes through it, so it must be set before any click
	 * can arrive.
	 */
	private OnDialogButtonClickListener onDialogButtonClickListener;

	// DIALOG KEY
	static final int GMS_UNAVAILABLE = 1;
	/**
	 * Each key, the one above included, selects a branch in onCreateDialog and is also the value
	 * handed back to the listener, so the values must stay distinct.
	 */
	static final int GMS_CONNECTION_FAILED = 2;
	static final int GMS_RESOLUTION = 3;
	static final int NO_INTERNET_CONNECTION = 4;
	static final int HTTP_UNABLE_TO_PROCESS = 5;
	static final int CANCEL_TASK = 6;
	static final int GMS_DISCONNECTED = 7;
	static final int INFORM_USER_ABOUT_GPS = 8;
	static final int CHECK_FOR_UPDATED_GPS = 9;
	static final int HTTP_RESPONSE_SUCCESS = 10; // Got response From server -
													// success
	static final int HTTP_RESPONSE_SORRY = 11; // Got response From server - sorry no
												// task remaining
	static final int ON_BACK_PRESS = 12;
	static final int	UNABLE_TO_LOAD_GMAP = 13;
	static final int	GOT_LOCATION = 14;
	static final int	ENABLE_GPS = 15;

	// Dialog string
	private final String TITLE = "Pothole";
	private final String MSG_GMS_RESOLUTION = "We find resolution for the connection problem.";
	private final String RESOLVE = "RESOLVE";
	private final String NO_THANKS = "No thanks";
	private final String OK = "OK";
	private final String SETTING = "SETTING";
	private final String RETRY = "RETRY";
	private final String CANCEL_REPORT = "Cancel Task";
	private final String YES = "Yes";
	private final String NO = "No";
	private final String CHECK = "CHECK";
	private final String UPDATE = "UPDATE";
	private final String CANCEL = "CANCEL";
	private final String VIEW_ON_MAP = "View on map";
	private final String MSG_GOT_LOCATION = "We got your current location.";
	private final String CHECK_SD_CARD = "Check SD card";

	// DIALOG MSG
	private final String MSG_NO_INTERNET_CONNECTION = "No Internet cooncetion exist";
	private final String MSG_HTTP_UNABLE_TO_PROCESS = "Unable to process your request : \n\t"
			+ " 1. The server you are requesting may be busy.\n\t"
			+ " 2. Connection you are using may be slow.";
	private final String MSG_CANCEL_ASSIGN_POTHOLE = "Do you want cancel Pothole assignment ?";
	private final String MSG_CANCEL_ATTEND_POTHOLE = "Do you don't want to attend this pothole ?";
	private final String MSG_CANCEL_CLOSE_POTHOLE = "Do you don't want to close this pothole ?";
	private final String MSG_CANCEL_REPORTING_POTHOLE = "Do you cancel pothole reporting ?";
	private final String MSG_GMS_DISCONNECTED = "Disconnected from Google play service while getting your location.";
	private final String MSG_INFORM_USER ="";
	private final String MSG_CHECK_FOR_UPDATED_GPS = "Still you don't have updated Google Play Service.";
	private final String MSG_CANCEL = "Do you want to cancel pothole reporting?";
	/**
	 * Built from the SETTING and CHECK_SD_CARD labels so the text names the same buttons the
	 * UNABLE_TO_LOAD_GMAP dialog shows; both are constant strings, so they already hold their text
	 * here.
	 */
	private final String MSG_UNABLE_TO_LOAD_GMAP = "Unable to google map :\n"
			+ "1.You dont have internet connection- Check "+SETTING+" \n"
			+"2."+CHECK_SD_CARD+" is inserted or not";
	private final String MSG_ENABLE_GPS = "Your GPS is off. Please On it.";
	

	
	
	
	/**
	 * The cast throws ClassCastException when the host activity does not implement
	 * OnDialogButtonClickListener, so the mismatch shows at attach time rather than on the first
	 * click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onDialogButtonClickListener = (OnDialogButtonClickListener) activity;
	}

	/**
	 * Each branch assigns dialog once. No branch sets a cancel listener, so a dialog closed
	 * without pressing a button sends no callback to the activity.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		switch (getArguments().getInt("dialogKey")) {
		// Delegates to Google Play services for its standard error dialog; requestCode is the code
		// under which the activity later receives the result of the user's attempted fix.
		case GMS_UNAVAILABLE:
			int gmsStatusCode = getArguments().getInt("gmsStatusCode");
			int requestCode = getArguments().getInt("requestCode");

			dialog = GooglePlayServicesUtil.getErrorDialog(gmsStatusCode,
					getActivity(), requestCode);
			break;

		case GMS_CONNECTION_FAILED:
			builder = new AlertDialog.Builder(getActivity());
			// The text comes from the caller through the "errorString" argument rather than from a
			// constant in this class.
			builder.setTitle(TITLE).setMessage(getArguments().getString("errorString"))
					.setPositiveButton(OK, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(GMS_CONNECTION_FAILED);

						}
					});
			dialog = builder.create();
			break;

		case GMS_RESOLUTION:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE)
					.setMessage(MSG_GMS_RESOLUTION)
					.setPositiveButton(RESOLVE, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(GMS_RESOLUTION);

						}
					})
					.setNegativeButton(OK,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onDialogButtonClickListener
											.onNegativeButtonClick(GMS_RESOLUTION);

								}
							});

			dialog = builder.create();
			break;

		// One of two dialogs with three buttons; RETRY goes to onNeutralButtonClick so the
		// activity can tell a retry from a request to open settings.
		case NO_INTERNET_CONNECTION:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE).setMessage(MSG_NO_INTERNET_CONNECTION)
					.setPositiveButton(SETTING, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(NO_INTERNET_CONNECTION);

						}
					})
					.setNeutralButton(RETRY, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNeutralButtonClick(NO_INTERNET_CONNECTION);

						}
					})
					.setNegativeButton(NO_THANKS, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(NO_INTERNET_CONNECTION);
						}

					});
			dialog = builder.create();
			break;

		case HTTP_UNABLE_TO_PROCESS:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE).setMessage(MSG_HTTP_UNABLE_TO_PROCESS)
					.setPositiveButton(RETRY, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(HTTP_UNABLE_TO_PROCESS);

						}
					}).setNegativeButton(CANCEL, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(HTTP_UNABLE_TO_PROCESS);

						}
					});

			dialog = builder.create();
			break;

		// ON_BACK_PRESS falls through into CANCEL_TASK and gets the same dialog; both buttons
		// report CANCEL_TASK, so the listener cannot tell which key was shown.
		case ON_BACK_PRESS:
		case CANCEL_TASK:

			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE);
			
				// message depends on the task being cancelled
				switch (getArguments().getInt("whichTask")) {
				// whichTask 1 to 4 picks the question, e.g. 3 gives the close-pothole one; any
				// other value, including the 0 that getInt returns for a missing argument, leaves
				// a title and buttons but no message.
				case 1:
					builder.setMessage(MSG_CANCEL_ASSIGN_POTHOLE);
	
					break;
				case 2:
	
					builder.setMessage(MSG_CANCEL_ATTEND_POTHOLE);
					break;
	
				case 3:
					builder.setMessage(MSG_CANCEL_CLOSE_POTHOLE);
	
					break;
				case 4:
					builder.setMessage(MSG_CANCEL_REPORTING_POTHOLE);
	
					break;
				}

			builder.setPositiveButton(YES, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDialogButtonClickListener
							.onPositiveButtonClick(CANCEL_TASK);

				}
			});

			builder.setNegativeButton(NO, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDialogButtonClickListener
							.onNegativeButtonClick(CANCEL_TASK);

				}
			});
			dialog = builder.create();
			break;

		case GMS_DISCONNECTED:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE)
					.setMessage(MSG_GMS_DISCONNECTED)
					.setPositiveButton(RETRY, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(GMS_DISCONNECTED);

						}
					}).setNegativeButton(OK, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(GMS_DISCONNECTED);

						}
					});

			dialog = builder.create();

			break;

		case INFORM_USER_ABOUT_GPS:

			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Final so both handlers can look up the chkUserOption box in it and read its state at
			// click time, not at build time.
			final View view = inflater.inflate(
					R.layout.dialog_infrom_user_about_gps, null);
			// The pref_chk_Show_dialog flag is only ever written false in this class, when the box
			// is ticked; an unticked box leaves the stored value as it was.
			final SharedPreferences preferences = getActivity()
					.getSharedPreferences(
							getResources().getString(R.string.pref_file_name),
							Context.MODE_PRIVATE);

			builder = new AlertDialog.Builder(getActivity());
			builder.setView(view);
			builder.setTitle(TITLE)
					.setPositiveButton(CHECK, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean showDialog = preferences.getBoolean(
									getResources().getString(
											R.string.pref_chk_Show_dialog),
									true);

							CheckBox checkBox = view.findViewById(R.id.chkUserOption);

							if (checkBox.isChecked()) {
								// commit writes synchronously before the listener is called, so
								// the activity sees the new value if it reads it in its callback.
								preferences.edit()
										.putBoolean(
												getResources()
														.getString(
																R.string.pref_chk_Show_dialog),
												false).commit();
							}
							onDialogButtonClickListener
									.onPositiveButtonClick(INFORM_USER_ABOUT_GPS);

						}
					}).setNegativeButton(OK, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckBox checkBox = view.findViewById(R.id.chkUserOption);

							// Same saving step as the CHECK button, so the choice is stored
							// whichever button closes the dialog.
							if (checkBox.isChecked()) {
								preferences.edit()
										.putBoolean(
												getResources()
														.getString(
																R.string.pref_chk_Show_dialog),
												false).commit();
							}

							onDialogButtonClickListener
									.onNegativeButtonClick(INFORM_USER_ABOUT_GPS);

						}
					});

			dialog = builder.create();
			break;

		case CHECK_FOR_UPDATED_GPS:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE)
					.setMessage(MSG_CHECK_FOR_UPDATED_GPS)
					.setPositiveButton(UPDATE, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(CHECK_FOR_UPDATED_GPS);

						}
					})
					.setNegativeButton(NO_THANKS, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(CHECK_FOR_UPDATED_GPS);

						}
					});
			dialog = builder.create();
			break;

		// No title here; the text arrives as the "message" argument and the single OK button
		// reports HTTP_RESPONSE_SUCCESS.
		case HTTP_RESPONSE_SUCCESS:
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getArguments().getString("message"));

			builder.setPositiveButton(OK, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDialogButtonClickListener
							.onPositiveButtonClick(HTTP_RESPONSE_SUCCESS);
				}

			});
			dialog = builder.create();
			break;

		case HTTP_RESPONSE_SORRY:
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getArguments().getString("message"));
			// Only a negative button, so the sole button callback from this dialog is
			// onNegativeButtonClick(HTTP_RESPONSE_SORRY).
			builder.setNegativeButton(CANCEL_REPORT, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDialogButtonClickListener
							.onNegativeButtonClick(HTTP_RESPONSE_SORRY);
				}
			});
			dialog = builder.create();
			break;

		case UNABLE_TO_LOAD_GMAP:
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(TITLE).setMessage(MSG_UNABLE_TO_LOAD_GMAP)
					.setPositiveButton(SETTING, new OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(UNABLE_TO_LOAD_GMAP);
	
						}
					})
					.setNeutralButton(CHECK_SD_CARD, new OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNeutralButtonClick(UNABLE_TO_LOAD_GMAP);
	
						}
					})
					.setNegativeButton(OK, new OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(UNABLE_TO_LOAD_GMAP);
	
						}
	
					});
			dialog = builder.create();
			break;
		
		case GOT_LOCATION:
			builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(MSG_GOT_LOCATION)
					.setPositiveButton(VIEW_ON_MAP, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(GOT_LOCATION);
						}
					})
					.setNegativeButton(OK, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogButtonClickListener
									.onNegativeButtonClick(GOT_LOCATION);
						}
					});
			dialog = builder.create();
			break;
			
		case ENABLE_GPS:
			builder = new AlertDialog.Builder(getActivity());
			// Single SETTING button; closing the dialog any other way gives the activity no
			// callback, so it cannot learn the user declined.
			builder
					.setMessage(MSG_ENABLE_GPS)
					.setPositiveButton(SETTING, new OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							onDialogButtonClickListener
									.onPositiveButtonClick(ENABLE_GPS);

						}
					});
			dialog = builder.create();
			break;
			
			
		// Keys with no case, such as 0 when dialogKey is missing, get DialogFragment's plain
		// Dialog, which has no buttons and never calls the listener.
		default:
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}
		return dialog;
	}
}
