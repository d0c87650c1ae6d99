/*
 * Uploads one pothole report as a multipart form to the given URL and returns the server's reply
 * as text. The form carries the user's credentials, the position as "lat,long", the device IMEI,
 * fixed source and version strings, report details read from static fields of
 * HttpContractData.ReportPotholeData, and the stored bitmap as a JPEG part. doPotholeReport builds
 * the body with createMultipartEntity, posts it on the calling thread, and turns the reply stream
 * into text with parseResponse. Those static fields are shared state, and they must be filled in,
 * including the image, before the call. Errors come back as "UE", "CPE" or "IOE" instead of a
 * body.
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

public class HttpReportPothole 
{
	private String userName;
	private String password;
	private String webURL;
	private String lat;
	private String longitude;
	private String sourceOfReport;
	private Context context;
	
	/**
	 * Latitude and longitude stay strings here and are joined with a comma only when the body is
	 * built.
	 */
	public HttpReportPothole(String userName, String password, String webURL, String lat, String longitude, Context context)
	{
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.lat = lat;
		this.longitude = longitude;
		this.context = context;
	}
	
	//Sends pothole report to server
	public String doPotholeReport()
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(this.webURL);
		MultipartEntity entity;
		String response = "";
		entity = createMultipartEntity();
		
		
		// A null entity means a StringBody could not be created; this is reported as "UE" before
		// any connection opens.
		if(entity != null)
		{
			post.setEntity(entity);
			try 
			{
				HttpResponse responses = client.execute(post);
				
				InputStream inputs = responses.getEntity().getContent();
				
				response = parseResponse(inputs);
				
				
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				response = "CPE";
			}
			catch (IOException e)
			{
				e.printStackTrace();
				response = "IOE";
			}
			finally
			{
				// This runs after parseResponse has consumed the stream, so the shutdown cannot
				// cut the reply short; each call creates its own client, which is not used again.
				client.getConnectionManager().shutdown();
			}
		
		}
		else
			response = "UE";
				
		return response;
	}
	
	//Converts response input stream to string
	private String parseResponse(InputStream inputs) 
	{
		BufferedReader reader = null;
		String output = "";
		
		try 
		{ 
			reader = new BufferedReader(new InputStreamReader(inputs, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "UE";
		}
		
		StringBuilder sb = new StringBuilder();
		   
		String line = null;
				   
		try {   
		   // readLine drops the line endings and each is put back as "\n", so any non-empty reply
		   // ends with a newline.
		   while ((line = reader.readLine()) != null) 
		   {
			   sb.append(line + "\n");  
		   }   
		   
		   output = sb.toString();
		}   
		catch (IOException e) 
		{   
		   e.printStackTrace();
		   return "IOE";
		}   
		
		return output;
	}

	//Creates POST parameters to send to server
	private MultipartEntity createMultipartEntity() 
	{
		MultipartEntity mpEntity = null;
		
		try
		{ 
			mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			mpEntity.addPart("userName", new StringBody(this.userName));
			mpEntity.addPart("password", new StringBody(this.password));
			mpEntity.addPart("latLng", new StringBody(this.lat + "," + this.longitude));
			mpEntity.addPart("source", new StringBody("AndroidApp"));
			mpEntity.addPart("imei", new StringBody(DeviceProperties.getDeviceIMEI(context)));
			mpEntity.addPart("version", new StringBody("1.0"));
			mpEntity.addPart("email", new StringBody(HttpContractData.ReportPotholeData.EMAIL));
			mpEntity.addPart("mobile", new StringBody(HttpContractData.ReportPotholeData.MOBILE));
			// The type, sub-type and department values are picked from string resource arrays by
			// the stored indexes, so each index must lie within the bounds of its array.
			mpEntity.addPart("potholeType", new StringBody(context.getResources().getStringArray(R.array.pothole_type)[HttpContractData.ReportPotholeData.POTHOLE_TYPE]));
			mpEntity.addPart("potholeSubType", new StringBody(context.getResources().getStringArray(R.array.pothole_sub_type)[HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE]));
			// Only the free-text parts (landmark, address and comment) name UTF-8; the other parts
			// use the single-argument StringBody and its default charset.
			mpEntity.addPart("landmark", new StringBody(HttpContractData.ReportPotholeData.LANDMARK, Charset.forName("UTF-8")));
			mpEntity.addPart("address", new StringBody(HttpContractData.ReportPotholeData.ADDRESS, Charset.forName("UTF-8")));
			mpEntity.addPart("comment", new StringBody(HttpContractData.ReportPotholeData.COMMENT, Charset.forName("UTF-8")));
			mpEntity.addPart("department", new StringBody(context.getResources().getStringArray(R.array.departments)[HttpContractData.ReportPotholeData.DEPARTMENT]));
			
			
			//Convert image to byte array 
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			//compress image data
			HttpContractData.ReportPotholeData.IMAGE.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			
			//Create byte array body for image
			ByteArrayBody imageBody = new ByteArrayBody(bos.toByteArray(), "image/jpeg", "image");
			mpEntity.addPart("image", imageBody); 
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		
		
		return mpEntity;
	}
	
}
