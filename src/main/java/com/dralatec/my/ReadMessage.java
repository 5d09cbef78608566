/*
 * Displays one push message's date and content. When the launching intent carries a numeric id, a
 * background thread POSTs that id to the push server and parses the JSON reply. It then hands the
 * first entry of the reply's history array to the UI thread to fill the two text views. Without an
 * id, both fields are read from a serialized MessageBean passed in the same intent. Both back
 * paths return to PushNotice.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadMessage extends Activity implements View.OnClickListener {
	
	private TextView time;
	private TextView content;
	
	private ImageButton back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_message);
		
		back = (ImageButton)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		time = (TextView)findViewById(R.id.time);
		content = (TextView)findViewById(R.id.content);
		
		// getIntExtra returns the default -1 when no id extra is present, and -1 selects the
		// serialized MessageBean branch below.
		final int id = getIntent().getIntExtra("id", -1);
		if(id != -1) {
			// The HTTP call runs on a separate thread because Android rejects network access on
			// the main thread.
			new Thread() {
				public void run() {
					
					try {
						
						HttpPost httppost = new HttpPost("http://push.example:8000/get_single_push/");
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				        // The id is sent as a form field, so id 42 becomes the body message_id=42.
				        pairs.add(new BasicNameValuePair("message_id",String.valueOf(id)));
				        httppost.setEntity(new UrlEncodedFormEntity(pairs));
				        
				        HttpParams httpParameters = new BasicHttpParams();
				        // Limits only the connect phase to 5000 ms, or 5 seconds.
				        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				        HttpClient httpclient = new DefaultHttpClient(httpParameters);
						HttpResponse response = httpclient.execute(httppost);
						
						// Only a 200 reply is parsed; any other status is just logged in the else
						// branch.
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							
							Log.e("HttpStatus.SC_OK","200");
							String json = EntityUtils.toString(response.getEntity());
							
				        	JSONTokener jsonParser = new JSONTokener(json);
				        	JSONObject obj = new JSONObject(jsonParser);
				        	Log.e("obj",obj.toString());
				        	
				        	int result = obj.getInt("result");
				        	Log.e("result", ""+result);
				        	
				        	// Any result other than 1 leaves the views with their layout text.
				        	if(result==1){
				        		final JSONArray array = obj.getJSONArray("push_history");
				        		
				        		// Only the first history entry is shown; an empty array makes
				        		// get(0) throw a JSONException, which is caught at the bottom.
				        		final JSONObject jsonObject = (JSONObject) array.get(0);
				        		Log.e("MessageBean", jsonObject.getInt("id")+" " + jsonObject.getString("title")+" " + jsonObject.getString("content")+" " + jsonObject.getString("date"));
								
								// Views may only be touched on the UI thread, so the parsed object
								// is handed over with runOnUiThread.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											time.setText(jsonObject.getString("date"));
											content.setText(jsonObject.getString("content"));
										} catch(JSONException e) {
											e.printStackTrace();
										}
									}
								});
				        	}
						}
						
						else {
							Log.e("connection failed", ""+response.getStatusLine().getStatusCode());
						}
						
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		else {
			MessageBean msg = (MessageBean) getIntent().getSerializableExtra("MessageBean");
			time.setText(msg.time);
			content.setText(msg.content);
		}
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing PushNotice instance forward instead of stacking a new
	 * one, and finish() drops this screen from the back stack.
	 */
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(ReadMessage.this, PushNotice.class);	
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The on-screen back button reuses onBackPressed, so both exits behave the same.
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
