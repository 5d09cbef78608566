/*
 * Handles JPush broadcasts by action: a registration event only asks JPush for the ID, and a
 * custom message is forwarded whole to PushNotice. An opened notification is reported to JPush and
 * opens ReadMessage with the id parsed from the extras JSON. A received notification is parsed,
 * stored in push_notice through DataBase and rebroadcast as a MessageBean. All branches read the
 * same extras bundle, which must be non-null or the first print throws.
 */
package com.dralatec.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dralatec.my.MessageBean;
import com.dralatec.my.PushNotice;
import com.dralatec.my.ReadMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyReceiver extends BroadcastReceiver {
	private SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		System.out.println("bundle:" + bundle.toString());
		Log.d("action", intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			System.out.println("收到了注册ID的消息");
			JPushInterface.getRegistrationID(context);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			System.out.println("收到了自定义消息，内容是：" + msg);
			// 发自定义点对点消息
			Intent noticeIntent = new Intent();
			// A BroadcastReceiver context is not an Activity, so starting an activity from it
			// needs FLAG_ACTIVITY_NEW_TASK.
			noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			noticeIntent.setClass(context, PushNotice.class);
			noticeIntent.putExtras(bundle);
			context.startActivity(noticeIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			System.out.println("用户点击打开了通知");
			Log.e("用户点击打开了通知", "用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			// -1 stays as the id passed to ReadMessage when the extras JSON lacks an integer id or
			// fails to parse.
			int id = -1;
			Intent readIntent = new Intent();
			readIntent.setClass(context, ReadMessage.class);
			JSONTokener jsonTokener = new JSONTokener(
					bundle.getString(JPushInterface.EXTRA_EXTRA));
			try {
				id = new JSONObject(jsonTokener).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			readIntent.putExtra("id", id);
			context.startActivity(readIntent);
			// 打开自定义的Activity，启动阅读消息界面
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到一条消息");
			int id = 0;
			String title = bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			Log.e("EXTRA_NOTIFICATION_ID", bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)+"");
			Log.e("EXTRA_EXTRA", "" + bundle.getString(JPushInterface.EXTRA_EXTRA));
			// 收到一条消息的时候本地也保存一份，保存在数据库中
			JSONTokener jsonTokener = new JSONTokener(
					bundle.getString(JPushInterface.EXTRA_EXTRA));
			try {
				id = new JSONObject(jsonTokener).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// category is the text before the first colon, or the whole alert when it has no
			// colon; e.g. "ABCD:road closed" gives category "ABCD", and since its length 16
			// exceeds 5, content becomes "road closed" by dropping the first five characters,
			// while an alert of five characters or fewer is stored unchanged.
			String[] parts=content.split(":");
			String category=parts[0];
			if(content.length()>5){
			content=content.substring(5);
			}
			int type=0;    //交管消息的type为1
			Log.e("ctype", category);
			if(category!=null&&category.equals("交管消息")){
				type=1;
				Log.e("type", "changed");
			}
			Log.e("type", type+"");
			String time=formatter.format(new Date(System.currentTimeMillis()));
			Log.e("msg", "id:"+id+"title:"+title+"content:"+content+"time:"+time);
			// The two arrays pair up by position, so type is written into the column named state.
			DataBase.inserttable(context, "push_notice", new String[]{"id","title","content","time","state"}, new String[]{id+"",title,content,time,type+""});
			int rows =DataBase.query(context, "push_notice");
			Log.e("insert number", rows+"");
			//将消息对象广播出去
			Intent broadcast=new Intent();
			broadcast.putExtra("message_bean", new MessageBean(id, title, content, time, type));
			// Listeners must register for this exact action string, spelling included, to receive
			// the MessageBean under the message_bean extra.
			broadcast.setAction("com.dralatec.itravel.updateNoticication");
			context.sendBroadcast(broadcast);

		} else {
			System.out.println(intent.getAction());
		}

	}
}
