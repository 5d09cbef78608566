/*
 * Fetches district and trade-circle lists from the server, writes each entry to the local
 * database, then tells the caller's handler once everything is stored. doget starts the request,
 * and the handler field receives the reply on the main thread, passing circles to the database
 * first and districts second before sending the caller a message whose what is 127. Failures
 * surface only as toasts; the caller receives no message then.
 */
package com.dralatec.park;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dralatec.tools.Constant;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

//获取行政区域和商圈信息的类
public class Region_TradeCircle {
	
	private Context context;
	private Handler myHandler;
	
	public Region_TradeCircle(Context context,Handler handler)
	{
		this.context=context;
		this.myHandler=handler;
	}
	
	/**
	 * context must be an Activity because of the cast; without a network a toast is shown and
	 * nothing is requested. The post carries no parameters.
	 */
	public void doget(){
		if(FunctionSource.isNetworkAvailable((Activity)context)){
			Constant.VersionName = FunctionSource.getversionName(context);
    		FunctionSource.PostData("http://api.carpark.example:8000/android/getdiscirinfo/", null, handler);
		}else{
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	//handler其中接收行政区域和商圈信息的json
	
	Handler handler=new Handler()
	{
		DataBase database=new DataBase(context);
		public void handleMessage(Message msg)
		{

			if(msg.what==Constant.NETWORK_ERROR){
				Toast.makeText(context, " 数据库同步失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
				String ret_json = (String)msg.obj;
				try {
					JSONTokener jsonParser = new JSONTokener(ret_json);
					JSONObject response_data = (JSONObject)jsonParser.nextValue();
					String result = response_data.getString("result");
					// Any result other than "0" is treated as success; "0" shows a server-error
					// toast.
					if (!result.equals("0")) {
						//获取商圈的json信息
						String circles=response_data.getString("circles");
						//获取行政区域的json信息
						String district = response_data.getString("districts");
						//将行政区域和商圈信息，更新所有信息到数据库
						JSONArray circle_array = new JSONArray(circles);
						// Each circle row is passed to updatetradecircle with its id, owning
						// district number and name.
						for(int i = 0; i < circle_array.length(); i++){
							ContentValues values = new ContentValues();
							values.put("tradecircle_id",circle_array.getJSONObject(i).getString("circle_id"));
							values.put("tradecircle_belong", circle_array.getJSONObject(i).getString("district_num"));
							values.put("tradecircle_name", circle_array.getJSONObject(i).getString("circle_name"));
							database.updatetradecircle(context, values);
						}
						JSONArray district_array = new JSONArray(district);
						for (int j=0;j<district_array.length();j++)
						{
							// dic_name and dic_code must be JSON strings, since the cast throws
							// ClassCastException on numbers, which the catch below reports as a
							// toast.
							String dic_name=(String)district_array.getJSONObject(j).get("dic_name");
							String dic_code=(String)district_array.getJSONObject(j).get("dic_code");
							ContentValues values=new ContentValues();
							values.put("name", dic_name);
							values.put("code", dic_code);
							database.updateregion(context, values);
						}						
						//当所有数据全部更新完成后，发送消息给调用方的handler
						Message message = new Message();
						// Sent only after both loops finish; an exception part way leaves earlier
						// rows stored and sends nothing.
						message.what = 127;
						myHandler.sendMessage(message);				
					} else {
						Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Shows the exception text to the user and skips the completion message.
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
  
	};
	
}
