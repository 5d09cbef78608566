/*
 * Backs a list of messages whose rows are SlideView items: each row shows a message's content, a
 * state label and a time, and can be slid open to reveal a delete control. At most one row stays
 * slid open, because the adapter listens to every row's slide events and shrinks the previously
 * opened one. In delete mode (del) each row shows a checkbox whose ticks are recorded by position
 * in isSelected. Tapping a row fetches that message from a server on a background thread and
 * starts the read-message activity with the result, while the delete control removes the message
 * from the local push_notice table and from the list.
 */
package com.dralatec.my;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.DataBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class PrivateListingAdapter extends BaseAdapter implements
		SlideView.OnSlideListener {
	private static final String TAG = "SlideAdapter";
	private Context mContext;
	/**
	 * The one row last reported as slid open; onSlide shrinks it when a different row moves.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private LayoutInflater mInflater;
	public List<MessageBean> mMessageItems = new ArrayList<MessageBean>();
	/**
	 * Keys are list positions whose checkbox is ticked; only true is ever stored, so an absent key
	 * means unchecked.
	 */
	public HashMap<Integer, Boolean> isSelected;
	/**
	 * When true, getView shows the checkboxes; setmMessageItems turns it back off.
	 */
	public boolean del;

	PrivateListingAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		isSelected = new HashMap<Integer, Boolean>();
	}

	public void setmMessageItems(List<MessageBean> list) {
		mMessageItems = list;
        del=false;
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one so the count is 0 instead of failing.
		if(mMessageItems==null)
			mMessageItems = new ArrayList<MessageBean>();
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		// A fresh row gets its holder built once, this adapter as its slide listener, and the
		// holder stored in its tag for reuse.
		if (slideView == null) {
			slideView = new SlideView(mContext);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		final MessageBean item = mMessageItems.get(position);
	    item.slideView = slideView;
	    // A recycled row may have been left open, so it is closed before being bound to this item.
	    item.slideView.shrink();
		// The old listener is cleared first so the setChecked calls below do not write into
		// isSelected.
		holder.cb.setOnCheckedChangeListener(null);
		if (del) {
			holder.cb.setVisibility(View.VISIBLE);
			if (isSelected.get(position) != null) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
		}else{
			holder.cb.setVisibility(View.GONE);
		}
		
		this.notifyDataSetChanged();

		holder.title.setText(item.content);
		// The tap handler posts message_id to the server off the UI thread and waits at most 5000
		// ms to connect.
		holder.llayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					 public void run(){
						try{
						HttpPost httpRequest = new HttpPost("http://api.example:8000/get_single_push/");
						
						List <NameValuePair> params = new ArrayList<NameValuePair>(); 
					    Log.e("id",""+item.id);
						params.add(new BasicNameValuePair("message_id",""+item.id));
											
						httpRequest.setEntity(new UrlEncodedFormEntity(params));
						
						HttpParams httpParameters = new BasicHttpParams();  		             
				        // 设置连接超时     
				        HttpConnectionParams.setConnectionTimeout(httpParameters, 5*1000);   		             
				        HttpClient httpclient = new DefaultHttpClient(httpParameters);   		             
				        // 取得HTTP response  		             
				        HttpResponse response = httpclient.execute(httpRequest);  	  		             
				        // 若状态码为200 ok  		             
				        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  		                 
				             // 取出回应字串
				        	Log.e("HttpStatus.SC_OK",""+HttpStatus.SC_OK);
				            String strResult = EntityUtils.toString(response.getEntity());  		                 
				             // 将服务器返回的JSON字符串转换成JSONObject   		                 
				            JSONTokener jsonParser = new JSONTokener(strResult);  		                 
				            JSONObject obj = new JSONObject(jsonParser);	
				            Log.e("obj",""+obj.toString());
				            // Only a result of 1 opens the message; any other value is merely
				            // logged.
				            int result =obj.getInt("result");
							
							Log.e("result",""+result);
				            if(result==1){
				            	Intent intent = new  Intent();
				            	JSONArray array = obj.getJSONArray("push_history");
				            	// Only the first push_history entry is used to build the
				            	// MessageBean passed in the intent.
				            	JSONObject push_history_obj=(JSONObject) array.get(0);
				            	Log.e("MessageBean",""+push_history_obj.getInt("id")+" "+push_history_obj.getString("title")
				            			+" "+push_history_obj.getString("content")+" "+push_history_obj.getString("date"));
								intent.putExtra("MessageBean", new MessageBean(push_history_obj.getInt("id"),push_history_obj.getString("title"), push_history_obj.getString("content"), push_history_obj.getString("date"),0));
								intent.setAction("com.dralatec.itravel.readMessage");
								mContext.startActivity(intent);
								}
					          		                    
				        }  		                 
				        else {
				         Log.e("connection failed", ""+response.getStatusLine().getStatusCode());  		                 
				       } 
					}catch (ClientProtocolException e) {  		                 
		                 e.printStackTrace();  		             
		             } catch (IOException e) {  		                 
		                 e.printStackTrace();  		             
		             } catch (JSONException e) {  		                 
		                 e.printStackTrace();  		            
		             } 
				}
			}.start();
			}
		});
		holder.state = item.state;
		
		// States 0 and 1 get their own fixed labels; any other value leaves the label text
		// unchanged.
		switch (holder.state) {
		case 0 :
			holder.type.setText("未读");
			break;

		case 1 :
			holder.type.setText("已读");
			break;

		default:
			break;
		}

		holder.date.setText(item.time);

		// The position is captured per binding, so ticking records or clears exactly this row's
		// entry in isSelected.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSelected.put(position, true);
				} else {
					isSelected.remove(position);
				}

			}
		});
		// The delete control removes the row from the push_notice table by message id, then drops
		// it from the list at the captured position and refreshes.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataBase db =new DataBase(mContext);
				SQLiteDatabase dbdata=db.getWritableDatabase();
				dbdata.delete("push_notice", "id=?", new String[]{""+item.id});
				dbdata.close();
				mMessageItems.remove(position);
				notifyDataSetChanged();
			}
		});

		return slideView;
	}

	/**
	 * For example, with row A open and row B sliding, A is shrunk; if B reaches STATUS_ON it
	 * becomes the remembered row.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Caches the child views of a SlideView row so getView skips repeated lookups when the row is
	 * reused.
	 */
	private static class ViewHolder {
		public LinearLayout llayout;
		public CheckBox cb;
		public TextView title;
		public TextView type;
		public TextView date;
		public int state;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			llayout = (LinearLayout) view.findViewById(R.id.llayout);
			cb = (CheckBox) view.findViewById(R.id.cb);
			title = (TextView) view.findViewById(R.id.title);
			type = (TextView) view.findViewById(R.id.type);
			date = (TextView) view.findViewById(R.id.date);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
