/*
 * Sends a sign-in request as a URL-encoded POST and returns the server's reply as text. The form
 * carries the user name, password, latitude, longitude, IMEI and a fixed reporting source.
 * doSignInRequest builds the form with createPostData, executes the POST on the calling thread,
 * and reads the reply through parseResponse before shutting the client down. On failure it returns
 * "UE" for encoding problems, "CPE" for protocol errors, or "IOE" for I/O errors.
 */
package com.braletix.pothole.HttpRequests;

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

public class HttpSignIn 
{
	String userName;
	String password;
	String webURL;
	String lat;
	String longitude;
	String imei;
	
	/**
	 * Unlike the report requests, this class takes the IMEI as a ready string instead of reading
	 * it through a Context.
	 */
	public HttpSignIn(String userName, String password, String webURL, String lat, String longitude, String imei)
	{
		this.userName = userName;
		this.password = password;
		this.webURL = webURL;
		this.lat = lat;
		this.longitude = longitude;
		this.imei = imei;
	}
	
	//Sends signIn paramters to server
	public String doSignInRequest()
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(this.webURL);
		HttpEntity entity;
		String response = "";
		entity = createPostData();
		
		
		// A null entity comes only from a failed form encoding, and it yields "UE" without any
		// network call.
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
		   // Line endings are normalised: each line gets "\n", so a reply split by "\r\n" comes
		   // back joined by "\n" and ending in one.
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
		nameValuePairs.add(new BasicNameValuePair("lat", this.lat)); 
		// The longitude is sent under the key "long", whereas the pothole report sends the pair as
		// a single latLng part.
		nameValuePairs.add(new BasicNameValuePair("long", this.longitude)); 
		nameValuePairs.add(new BasicNameValuePair("sourceOfReporting", "AndroidApp")); 
		nameValuePairs.add(new BasicNameValuePair("imei", this.imei)); 
		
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
