/*
 * Sends HTTP POST requests to the app's server and returns the response body as a string.
 * getAppData and saveEmail each put their target in the url field and their form fields in
 * postParams. getJSONResponse then builds a fresh client with 30-second connect and read timeouts
 * and sends the request. Because url and postParams are instance fields, calls on one instance
 * must not overlap.
 */
package com.obvenix.android.util;

import android.util.Log;

import com.obvenix.android.AppConstants;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LibHttp {
	private String url;
	private DefaultHttpClient hc;
	private ArrayList<NameValuePair> postParams;
	private HttpPost httpPost;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public LibHttp()
	{
		this.hc=new DefaultHttpClient();
		this.postParams = new ArrayList<NameValuePair>();
	}
	
	public String getAppData() throws Exception
	{
		url=AppConstants.APP_DATA_URL;
		
		// Spanish is the only language sent as itself; every other device language is sent as en.
		// The parameter is joined with &, which assumes APP_DATA_URL already carries a query
		// string.
		String lang=Locale.getDefault().getLanguage();
		if(lang.equals("es"))
		{	
			this.url+="&lang="+lang; 
		}
		else
		{
			this.url+="&lang=en"; 
		}
		Log.v("9DOL", "URL :"+this.url);
		
		// Cleared so that no field left from an earlier saveEmail call is sent. With no fields,
		// the POST has no body.
		postParams.clear();
		return this.getJSONResponse();
	}
	
	public String saveEmail(String email) throws Exception
	{
		url=AppConstants.APP_EMAIL_URL;
		postParams.clear();
		postParams.add(new BasicNameValuePair("user_email", email));
		return this.getJSONResponse();
	}

	private String getJSONResponse()throws Exception
	{	httpPost = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		// Timeouts are in milliseconds. Each call builds a new client, replacing the one made in
		// the constructor.
		hc = new DefaultHttpClient(httpParameters);
		httpPost=new HttpPost(url);
		if(postParams.size()>0)
		{	
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		}
	 
		HttpResponse res = hc.execute(httpPost);
		
		// Any status other than 200, including other 2xx codes, throws with the code in the
		// message.
		if(res.getStatusLine().getStatusCode()==200)
		{
			Reader is = new InputStreamReader(res.getEntity().getContent(), "UTF-8");
			StringBuilder sb = new StringBuilder();
			
			int ch;
			// The body is read as UTF-8, one char at a time, and zero chars are dropped.
			while((ch=is.read())!=-1) {
				if(ch != 0)
					sb.append((char)ch);
			}
			
			return sb.toString();
		}
		else
		{
			throw new Exception("HTTP Response is NOT OK ("+res.getStatusLine().getStatusCode()+")");
		}
	}
}
