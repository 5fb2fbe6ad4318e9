/*
 * Adds a Context to the list adapter base so subclasses can inflate rows, read strings and check
 * the network. The string helpers resolve resource ids through that context, with
 * getFormattedString filling the arguments into the format string, and showConnectFirstToast shows
 * the connected_first message.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;

import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;

/**
 * 带有缓存对象ListAdapter基类
 */
public abstract class BaseCachedListAdapter<T> extends BaseListAdapter<T> {
	protected Context context;

	public BaseCachedListAdapter(Context context) {
		this.context = context;
	}

	public String getFormattedString(int id, Object... args) {
		return context.getResources().getString(id, args);
	}

	public String getString(int id) {
		return context.getResources().getString(id);
	}
	
	protected boolean isNetworkConnected(){
		return MGDeviceInfoUtil.isNetworkAvailable(context);
	}

	protected void showConnectFirstToast(){
		MGToastUtil.showToast(R.string.connected_first);
	}
}
