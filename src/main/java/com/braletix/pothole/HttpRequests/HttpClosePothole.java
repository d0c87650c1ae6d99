/*
 * Builds and sends a multipart POST that closes a pothole report. It carries credentials, user
 * keys, coordinates, the pothole number, an address, the financial year and a JPEG photo, and
 * returns the server's reply as text or a failure code. The constructor stores the
 * request-specific values. The pothole number, address and financial-year index come from static
 * fields of HttpContractData.ClosePotholeData, and the photo comes from
 * HttpContractData.CommanPotholeData, so all of these must be set before doClosePotholeRequest
 * runs. That method chains createMultipartEntity, the HTTP call and parseResponse, and shuts the
 * client down after any attempted request.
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
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClosePothole {

	private String userName;
	private String password;
	private String webURL;
	private String lat;
	private String longitude;
	private Context context;
	private String userKey;
	private String designationKey;
	private String stage;
	
	public HttpClosePothole(String userName, String password, String webURL, 
			String lat, String longitude, Context context, String userKey,
			String designationKey, String stage) {
		super();
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.lat = lat;
		this.stage = stage;
		this.longitude = longitude;
		this.context = context;
		this.userKey = userKey;
		this.designationKey = designationKey;
	}

	/**
	 * Outcomes: a null entity gives "UE" with no request sent, a ClientProtocolException gives
	 * "CPE", any other IOException gives "IOE", and otherwise the reply text is returned.
	 */
	public String doClosePotholeRequest() {
		String resultString;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(webURL);
		MultipartEntity multipartEntity = createMultipartEntity();
		HttpResponse httpResponse;
		InputStream inputStream;
		
		if (multipartEntity != null) {
			httpPost.setEntity(multipartEntity);
			try {
				httpResponse = httpClient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();
				// The stream must be read inside the try, because the shutdown in finally releases
				// the connection behind it.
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
	 * Each line is read as UTF-8 and appended with "\n"; for example, a two-line reply "ok" then
	 * "7" returns "ok\n7\n". A read error drops what was gathered and returns "IOE".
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
		
	/**
	 * Suppresses the deprecation warnings raised by the multipart calls in this method. All parts
	 * are built in one try, so any encoding failure discards the whole entity and returns null.
	 * The coordinates go in a single "latLng" part written as lat then a comma then longitude, for
	 * example "18.52,73.85".
	 */
	@SuppressWarnings("deprecation")
	private MultipartEntity createMultipartEntity() {
		MultipartEntity multipartEntity = null;
		
		try {
			multipartEntity  = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			//user credential
			multipartEntity.addPart("userName", new StringBody(userName));
			multipartEntity.addPart("password", new StringBody(password));
			
			//location data
			multipartEntity.addPart("latLng", new StringBody(lat + "," + longitude));
			
			//user data
			multipartEntity.addPart("userKey", new StringBody(userKey));
			multipartEntity.addPart("designationKey", new StringBody(designationKey));
			
			//version of this app
			multipartEntity.addPart("version", new StringBody("1.0"));
			
			//source of reporting
			multipartEntity.addPart("sourceOfReporting", 
					new StringBody("AndroidApp"));
			
			//phone data
			multipartEntity.addPart("imei", 
					new StringBody(DeviceProperties.getDeviceIMEI(context)));
			
			//pothole data
			// POTHOLE_NO is an index into POTHOLE_NOS. An index outside the array throws, since
			// only encoding errors are caught.
			multipartEntity.addPart("potholeno", 
					new StringBody(HttpContractData.ClosePotholeData.POTHOLE_NOS[HttpContractData.
					                   ClosePotholeData.POTHOLE_NO]));
			// Only the address is encoded with an explicit UTF-8 charset, so non-ASCII characters
			// in it are sent as UTF-8. The other parts use StringBody's default charset.
			multipartEntity.addPart("address", 
					new StringBody(HttpContractData.ClosePotholeData.ADDRESS, Charset.forName("UTF-8")));
			// FINANCIAL_YEAR picks an entry of the financial_year string-array resource by
			// position; for example, 1 selects the second year listed.
			multipartEntity.addPart("financialyear",
					new StringBody(context.getResources().getStringArray
							(R.array.financial_year)[HttpContractData.
					                                           ClosePotholeData.FINANCIAL_YEAR]));
			
			// Image
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The photo comes from CommanPotholeData, not ClosePotholeData, and is compressed to
			// JPEG at quality 60 into an in-memory buffer.
			HttpContractData.CommanPotholeData.IMAGE.compress(Bitmap.CompressFormat.JPEG, 60, 
					byteArrayOutputStream);
			// The bytes are sent as a file part named "image" with MIME type image/jpeg.
			ByteArrayBody byteArrayBody = new ByteArrayBody(byteArrayOutputStream.toByteArray(), "image/jpeg", "image");
			multipartEntity.addPart("image", byteArrayBody);
			
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			// Null tells doClosePotholeRequest to skip the request and return "UE".
			multipartEntity = null;
		}
		return multipartEntity;
	}
}
