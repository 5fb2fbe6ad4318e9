/*
 * Inflates a layout with two buttons into this LinearLayout and forwards their clicks to one
 * optional listener, with one callback per button. Clicks that arrive before setListener is
 * called, or after null is passed to it, are dropped.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrator.gege.R;

public class DeliveryMiddleView extends LinearLayout implements View.OnClickListener
{

	private Context context;

	private DeliveryMiddleViewListener listener;

	public DeliveryMiddleView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	public DeliveryMiddleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views as children of this layout, which is why
		// findViewById on this view can find the buttons next.
		inflater.inflate(R.layout.custom_delivery_middle_view, this, true);

		Button mBtnStore = findViewById(R.id.btn_store);
		Button mBtnSendDelivery = findViewById(R.id.btn_sendDelivery);

		mBtnStore.setOnClickListener(this);
		mBtnSendDelivery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_store:
			if (listener != null)
				listener.onStoreClick();
			break;
		case R.id.btn_sendDelivery:
			if (listener != null)
				listener.onSendDeliveryClick();
			break;
		}
	}

	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setListener(DeliveryMiddleViewListener listener) {
		this.listener = listener;
	}

	public interface DeliveryMiddleViewListener
	{
		void onStoreClick();

		void onSendDeliveryClick();
	}
}
