/*
 * Looks up a readable address for one coordinate pair. It sends a GET to
 * Constants.REVERSE_GEOCODING_URL with a latlng parameter and takes the first result's
 * formatted_address from the JSON reply. doReverseGeocoding builds the URL, executes the request
 * on the calling thread, and passes the stream to parseResponse, which reads it and then calls
 * getAddress. Besides an address, the method can return "ZERO_RESULTS", "CPE", "IOE" or "UE".
 */
package com.braletix.pothole.HttpRequests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import com.braletix.pothole.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReverseGeocoding 
{
	private double latitude;
	private double longitude;
	
	public HttpReverseGeocoding(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	//Requests the address of the coordinates from the geocoding service
	public String doReverseGeocoding()
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet get;
		String response = "";
		
		try 
		{
			get = new HttpGet(createRequestUrl());
			
			HttpResponse responses = client.execute(get);
			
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
		
		return response;
	}

	private String createRequestUrl() 
	{
		String url = "";
		// The doubles are written with Double.toString, so 12.5 and 77.25 give
		// "latlng=12.5,77.25"; a magnitude below 0.001, such as 0.0005, comes out as 5.0E-4.
		String parameters ="latlng=" + this.latitude + "," + this.longitude; 
		
		url = Constants.REVERSE_GEOCODING_URL 
			+ parameters;
		
		return url;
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
		   while ((line = reader.readLine()) != null) 
		   {
			   sb.append(line + "\n");  
		   }   
		   
		   output = sb.toString();
		   output = getAddress(output);
		}   
		catch (IOException e) 
		{   
		   e.printStackTrace();
		   return "IOE";
		}   
		
		return output;
	}

	private String getAddress(String output) 
	{
		String address = "";
		JSONObject json;
		JSONArray jsonArray;
		
		try 
		{
			json = new JSONObject(output);
			Object status = json.get("status");
			
			// Any status other than "OK" is reported as "ZERO_RESULTS", not only an empty result.
			if(status.equals("OK"))
			{
				jsonArray = (JSONArray)json.get("results");
				json = (JSONObject)jsonArray.get(0);
				address = (String)json.get("formatted_address");
			}
			else
			{
				address = "ZERO_RESULTS";
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Malformed JSON, a missing key and an empty results array all end up here, and they
			// share the "IOE" code with read failures.
			address = "IOE";
		}
		
		return address;
	}
}
