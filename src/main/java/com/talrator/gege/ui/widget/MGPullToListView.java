/*
 * Sets up a PullToRefreshListView in every constructor for both pull directions. The start and end
 * loading layouts each get Chinese pull, refreshing and release labels and the same loading
 * drawable.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrator.gege.R;

public class MGPullToListView extends PullToRefreshListView {
	private boolean pullingUp;
	private int activeMode;
	private float startX;
	private float startY;
	private float lastX;
	private float lastY;
	private float slideDistance;
	private static String TAG = "MGPullToListView+";

	public MGPullToListView(Context context, AttributeSet attr) {
		super(context, attr);
		initLabels(context);
	}

	public MGPullToListView(Context context) {
		super(context);
		initLabels(context);
	}

	public MGPullToListView(Context context, Mode mode) {
		super(context, mode);
		initLabels(context);
	}

	private void initLabels(Context context) {
		// 设置默认刷新模式
		setMode(Mode.BOTH);
		// 下拉时总是显示刷新
		ILoadingLayout startLabels = getLoadingLayoutProxy(true, false);
		// getLoadingLayoutProxy(true, false) targets only the top layout, so these labels apply to
		// pull-down.
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		startLabels.setLoadingDrawable(getResources().getDrawable(
				R.drawable.loading));

		// 上拉时总是显示加载
		ILoadingLayout endLabels = getLoadingLayoutProxy(false, true);
		// The (false, true) proxy applies these to the bottom layout used when pulling up.
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		endLabels.setLoadingDrawable(getResources().getDrawable(
				R.drawable.loading));
	}

	public void setChangeView(ViewGroup group) {
	};
}
