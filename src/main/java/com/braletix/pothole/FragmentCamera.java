/*
 * Lets the user photograph a pothole with a camera app and hands the photo on for geolocation. A
 * click launches the capture intent with an output uri from UriProvider; onActivityResult sets
 * photoTaken and clears gotLocation, and the next onResume asks the host activity through
 * UserLocationCallback to locate that uri. Once gotLocation is true and IMAGE_PATH is set,
 * onResume decodes that file and shows it. Both flags are static, so they outlive this fragment
 * instance.
 */
package com.braletix.pothole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.braletix.pothole.httpReportData.HttpContractData;
import com.peldetor.cameraemployee.UriManager;
import com.peldetor.cameraemployee.UriProvider;

public class FragmentCamera extends Fragment implements View.OnClickListener {

	private View view;

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int CAMERA = 1;

	public static boolean photoTaken = false;
	public static boolean gotLocation = false;

	private ImageButton cameraButton;
	private ImageView cameraImageView;

	private UserLocationCallback userLocationCallback;
	
	private Uri uri;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		userLocationCallback = (UserLocationCallback)activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_camera, null);

		cameraButton = view.findViewById(R.id.img_bt_camera);
		cameraImageView = view.findViewById(R.id.camera_image);

		cameraButton.setOnClickListener(this);

		// The fragment may be recreated while the camera app is open; the photo's uri comes
		// back with its saved state.
		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("uri");
		}

		return view;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// onActivityResult runs before onResume, so flags set there are already visible when the
		// camera app returns.
		if (photoTaken) {
			// While gotLocation stays false, every resume after a photo starts location services
			// again.
			if (!FragmentCamera.gotLocation) {
				userLocationCallback.startAsyncConnectLocationServices(uri);
			} else if (HttpContractData.CommanPotholeData.IMAGE_PATH != null) {
				CreateImageFromBitmap createImageFromBitmap = new CreateImageFromBitmap(
						HttpContractData.CommanPotholeData.IMAGE_PATH);
				Bitmap decoded = createImageFromBitmap.decodeBitmap(getActivity());
				cameraImageView.setImageBitmap(decoded);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bt_camera:
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getActivity()
					.getPackageManager()) != null) {

				UriProvider uriProvider = UriManager
						.getImageUriProvider(Constants.APP_IMG_DIR);
				uri = uriProvider.getImageUri(getActivity());
				// With EXTRA_OUTPUT the camera app writes the photo to uri, which is why uri is
				// kept in the saved state.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(takePictureIntent, CAMERA);
			}

			else {
				Toast.makeText(getActivity().getApplicationContext(),
						"We dont find camera app to take Pothole photo.",
						Toast.LENGTH_LONG).show();
			}

			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CAMERA: {
			if (resultCode == Activity.RESULT_OK) {
				photoTaken = true;
				// A new photo clears gotLocation so onResume requests a fresh position for it.
				FragmentCamera.gotLocation = false;

			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"You have not taken photo.", Toast.LENGTH_LONG).show();
			}
			break;

		}

		}
	}
}
