/*
 * Receives JPush broadcasts and branches on the intent action. Registration ids and connection
 * changes are only logged. Custom messages and opened notifications launch TransparentActivity,
 * while an arriving notification hands off to PushHook. Every broadcast first has all its extras
 * dumped to the log, and the push's JSON extra decides whether the launched activity gets a url
 * and which intent flags it uses.
 */
package com.talrator.gege.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talrator.gege.ui.activity.TransparentActivity;
import com.talrator.mgbtlibrary.util.MGLogUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String logTag = "JPush";
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        MGLogUtil.log(logTag, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            MGLogUtil.log(logTag, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	String title = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            MGLogUtil.log(logTag, "[MyReceiver] 接收到推送下来的自定义消息: " + title);
            
            // A custom message and a tapped notification share one launch path, driven by the
            // extra JSON rather than by the message text.
            openTransparentActivity(context,bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            MGLogUtil.log(logTag, "[MyReceiver] 接收到推送下来的通知");
            
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            MGLogUtil.log(logTag, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // Arrival of a notification, not a tap on it, triggers the splash banner check;
            // PushHook throttles repeated checks.
            PushHook.onPushReceived(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	MGLogUtil.log(logTag, "[MyReceiver] 用户点击打开了通知");
            
        	openTransparentActivity(context,bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            MGLogUtil.log(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        	
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        	// The connection state is read from the intent rather than the bundle, and defaults to
        	// false when the extra is absent.
        	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        	MGLogUtil.debug(logTag, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            MGLogUtil.log(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key becomes its own line starting with a newline; the notification id and the
		// connection flag are read with their typed getters, and every other key is read as a
		// string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(logTag, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();
                    
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Every key of the extra JSON gets its own line, labelled with the outer
                        // bundle key; a malformed extra is only logged, and the loop still prints
                        // the remaining bundle keys.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(logTag, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void openTransparentActivity(Context context,Bundle bundle){
		String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// With no extra, the activity opens without a url, and CLEAR_TOP also closes any
		// activities above an existing TransparentActivity in its task.
		if (TextUtils.isEmpty(str)) {
			Intent i = new Intent(context, TransparentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else {
			try {
				JSONObject json = new JSONObject(str);
				// An empty object such as {} starts nothing. A non-empty object starts the
				// activity with NEW_TASK alone, passing a null url when the key is missing.
				// NEW_TASK is required because a receiver's context is not an Activity.
				if (json.length() > 0) {
					String url = json.has("url") ? json.opt("url").toString() : null;
					Intent i = new Intent(context, TransparentActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(TransparentActivity.EXTRA_URL, url);
					context.startActivity(i);
				}
			} catch (JSONException e) {
				// Extra text that is not valid JSON starts no activity; the exception is only
				// logged.
				MGLogUtil.logException(e);
			}
		}
	}
}
