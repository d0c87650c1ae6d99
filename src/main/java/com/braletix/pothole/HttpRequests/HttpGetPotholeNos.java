/*
 * Posts the user's credentials, stage, user key, designation key, a fixed reporting source and the
 * device IMEI as a URL-encoded form to the given URL, and returns the server's reply as text.
 * doPotholeNoRequest builds the body with createPostData, executes the POST on the calling thread,
 * and hands the response stream to parseResponse. On failure a short code comes back in place of a
 * body: "UE" when the form could not be encoded or the reply decoded, "CPE" for a protocol error,
 * and "IOE" for an I/O error.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpGetPotholeNos 
{
	private String userName;
	private String password;
	private String webURL;
	private Context context;
	private String userKey;
	private String stage;
	private String designationKey;
	
	/**
	 * Only stores the values; nothing is sent until doPotholeNoRequest runs, and the context is
	 * used only then, to read the IMEI.
	 */
	public HttpGetPotholeNos(String userName, String password, String webURL, Context context, String userKey, String designationKey, String stage)
	{
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.context = context;
		this.userKey = userKey;
		this.stage = stage;
		this.designationKey = designationKey;
	}
	
	//Sends pothole number request parameters to server
	public String doPotholeNoRequest()
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(webURL);
		HttpEntity entity;
		String response = "";
		entity = createPostData();
		
		
		// createPostData yields null only when form encoding failed, and that case is reported as
		// "UE" without opening a connection.
		if(entity != null)
		{
			post.setEntity(entity);
			try 
			{
				HttpResponse responses = client.execute(post);
				
				// The body must be read in full here, before the finally block shuts the
				// connection manager down and releases the connection.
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
		   // readLine drops each line terminator and "\n" is put back, so a non-empty body always
		   // ends in a newline; a reply of "OK" returns "OK\n", which keeps real replies apart
		   // from the bare error codes.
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
	private HttpEntity createPostData() 
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// Add your data   
		nameValuePairs.add(new BasicNameValuePair("userName", this.userName));   
		nameValuePairs.add(new BasicNameValuePair("password", this.password));   
		nameValuePairs.add(new BasicNameValuePair("sourceOfReporting", "AndroidApp")); 
		nameValuePairs.add(new BasicNameValuePair("stage", this.stage)); 
		nameValuePairs.add(new BasicNameValuePair("userKey", this.userKey));
		nameValuePairs.add(new BasicNameValuePair("designationKey", this.designationKey));
		nameValuePairs.add(new BasicNameValuePair("imei", DeviceProperties.getDeviceIMEI(context))); 
		
		UrlEncodedFormEntity entity = null;
		
		try 
		{
			entity = new UrlEncodedFormEntity(nameValuePairs);
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return entity;
	}
}
