/*
 * Sends a URL-encoded form POST to the given address and returns the response body as text. The
 * constructor only stores the inputs. doSignInRequest builds the form with createPostData, runs it
 * on a new client, reads the reply with parseResponse and then shuts the client down. Failures
 * come back as short codes instead of exceptions: "UE" when encoding fails, "CPE" for protocol
 * errors and "IOE" for I/O errors. The call blocks on the network, so it has to run off the
 * Android main thread.
 */
package com.braletix.pothole.HttpRequests;

import android.content.Context;

import com.braletix.pothole.DeviceProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpAssignPothole {
	
	private String userName;
	private String password;
	private String webURL;
	private String lat;
	private String longitude;
	private String userKey;
	private String designationKey;
	private Context context;
	
	public HttpAssignPothole(String userName, String password, String webURL, 
			String lat, String longitude, String userKey, String designationKey,
			Context context) {
		super();
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.lat = lat;
		this.userKey = userKey;
		this.designationKey = designationKey;
		this.longitude = longitude;
		this.context = context;
	}

	public String doSignInRequest() {
		String resultString;
		
		// A new client is created on each call, and it is not reused once the finally block has
		// shut its connection manager down.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(webURL);
		HttpEntity postData = createPostData();
		HttpResponse httpResponse;
		InputStream inputStream;
		
		// createPostData returns null only when form encoding fails; in that case no request is
		// sent and the result is "UE".
		if (postData != null) {
			httpPost.setEntity(postData);
			try {
				httpResponse = httpClient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();
				// The body is read here, inside the try, because the finally block shuts the
				// connection down and the stream could not be read after that.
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
	 * Reads the stream as UTF-8, line by line, and joins the lines back with "\n". A body "OK"
	 * returns "OK\n" and an empty body returns "". Any non-empty body ends in a newline, so it
	 * never equals the bare codes "IOE" or "UE" that this method returns on failure. Text read
	 * before a failed line is dropped.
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
	 * These keys are the names the server receives: the longitude goes under "long", and
	 * "sourceOfReporting" and "imei" are added here rather than passed in.
	 */
	private HttpEntity createPostData() {
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair("userName", userName));
		postData.add(new BasicNameValuePair("password", password));
		postData.add(new BasicNameValuePair("lat", lat));
		postData.add(new BasicNameValuePair("userKey", userKey));
		postData.add(new BasicNameValuePair("designationKey", 
				designationKey));
		postData.add(new BasicNameValuePair("long", longitude));
		postData.add(new BasicNameValuePair("sourceOfReporting", 
				"AndroidApp"));
		postData.add(new BasicNameValuePair("imei", 
				DeviceProperties.getDeviceIMEI(context)));
		
		// If encoding throws, this stays null, and doSignInRequest turns that into "UE".
		UrlEncodedFormEntity urlEncoder = null;
		try {
			urlEncoder = new UrlEncodedFormEntity(postData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlEncoder;
	}

}
