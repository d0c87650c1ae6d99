/*
 * Sends a multipart POST with credentials, location, a pothole number, a financial year and a JPEG
 * photo, and returns the server's reply as text. Only the credentials, URL, coordinates and
 * context come through the constructor. The pothole number, the financial-year index and the image
 * are read from static fields of HttpContractData.AttendPotholeData, so these must be filled in
 * before doPotholeAttendRequest is called. That method builds the body with createMultipartEntity,
 * executes it, reads the reply with parseResponse and shuts the client down, reporting failures as
 * "UE", "CPE" or "IOE".
 */
package com.braletix.pothole.HttpRequests;

import android.content.Context;
import android.graphics.Bitmap;

import com.braletix.pothole.DeviceProperties;
import com.braletix.pothole.R;
import com.braletix.pothole.httpReportData.HttpContractData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpAttendPothole {

	private String userName;
	private String password;
	private String webURL;
	private String lat;
	private String longitude;
	private Context context;
	private String userKey;
	private String designationKey;
	private String potholeNo;
	
	public HttpAttendPothole(String userName, String password, String webURL, 
			String lat, String longitude, Context context, String userKey,
			String designationKey) {
		super();
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.lat = lat;
		this.longitude = longitude;
		this.context = context;
		this.userKey = userKey;
		this.designationKey = designationKey;
	}
	
	public String doPotholeAttendRequest() {
		String resultString;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(webURL);
		MultipartEntity multipartEntity = createMultipartEntity();
		HttpResponse httpResponse;
		InputStream inputStream;
		
		// A null entity means a StringBody could not be encoded; no request is sent and "UE" is
		// returned.
		if (multipartEntity != null) {
			httpPost.setEntity(multipartEntity);
			try {
				httpResponse = httpClient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();
				// This must happen inside the try, before the finally block shuts down the
				// connection manager that owns the stream.
				resultString = parseResponse(inputStream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				resultString = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				resultString = "IOE";
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		else {
			resultString = "UE";
		}
		return resultString;
	}
	
	/**
	 * Every line read as UTF-8 gets a trailing "\n", so a reply "1" comes back as "1\n". A read
	 * failure discards the partial text and returns the bare "IOE".
	 */
	private String parseResponse(InputStream inputStream) {
		String resultString;
		String currentLine;
		
		try {
			BufferedReader bufferedReader = new BufferedReader(new 
					InputStreamReader(inputStream, "UTF-8"));
			StringBuilder stringBuilder = new StringBuilder();
			while (true) {
				try {
					if ((currentLine = bufferedReader.readLine()) != null) {
						stringBuilder.append(currentLine + "\n");
					}
					else {
						resultString = stringBuilder.toString();
						break;
					}
				}
				catch(IOException e) {
					e.printStackTrace();
					resultString = "IOE";
					break;
				}
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			resultString = "UE";
		}
		return resultString;
	}
		
	private MultipartEntity createMultipartEntity() {
		MultipartEntity multipartEntity = null;
		
		try {
			// BROWSER_COMPATIBLE mode writes only the minimal part headers that a browser form
			// upload sends.
			multipartEntity  = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			//user credentials
			multipartEntity.addPart("userName", new StringBody(userName));
			// An UnsupportedEncodingException from any of these StringBody constructors goes to
			// the catch below, which throws away the entity built so far.
			multipartEntity.addPart("password", new StringBody(password));
			multipartEntity.addPart("userKey", new StringBody(userKey));
			multipartEntity.addPart("designationKey", new StringBody(designationKey));
			
			//version of the program
			multipartEntity.addPart("version", new StringBody("1.0"));
			
			//location data
			multipartEntity.addPart("latLng", new StringBody(lat + "," + longitude));
			
			//source of reporting
			multipartEntity.addPart("sourceOfReporting", 
					new StringBody("AndroidApp"));
			
			//phone data
			multipartEntity.addPart("imei", 
					new StringBody(DeviceProperties.getDeviceIMEI(context)));
			
			//pothole data
			multipartEntity.addPart("potholeno", 
					new StringBody(HttpContractData.AttendPotholeData.POTHOLE_NOS[HttpContractData.
					                                                AttendPotholeData.POTHOLE_NO]));
			// FINANCIAL_YEAR selects an entry of the financial_year string-array resource by
			// position; for example, 0 sends the first year listed. Both this index and POTHOLE_NO
			// above throw when they fall outside their array, because only encoding errors are
			// caught.
			multipartEntity.addPart("financialyear", 
					new StringBody(context.getResources().
					getStringArray(R.array.financial_year)[HttpContractData.AttendPotholeData.FINANCIAL_YEAR]));
			
			// Image
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The bitmap in AttendPotholeData.IMAGE is compressed to JPEG at quality 60 (on a 0 to
			// 100 scale) into memory, so it must be set before this method runs.
			HttpContractData.AttendPotholeData.IMAGE.
			                 compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
			// The bytes become a file-style part with content type image/jpeg and file name
			// "image".
			ByteArrayBody byteArrayBody = new ByteArrayBody(byteArrayOutputStream.
					toByteArray(), "image/jpeg", "image");
			multipartEntity.addPart("image", byteArrayBody);
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			// Setting null here means the caller sees a failed build rather than a half-filled
			// body.
			multipartEntity = null;
		}
		return multipartEntity;
	}
}
