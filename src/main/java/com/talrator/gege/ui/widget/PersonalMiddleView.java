/*
 * Shows the user's balance, order count and coupon count as three labels, and sends a tap on each
 * one to its own screen through UINavi. Construction inflates the layout into this view, binds the
 * fields with ButterKnife, reads the unit text size and then sets all three values to zero. After
 * that, the setters can be called with real numbers.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrator.gege.R;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.helper.UINavi;

/**
 * 用户中心个人信息中间区域显示
 */
public class PersonalMiddleView extends LinearLayout {

	private int textSize;
	@Bind(R.id.txt_balance)
	TextView mTxtBalance;
	@Bind(R.id.txt_order)
	TextView mTxtOrder;
	@Bind(R.id.txt_coupon)
	TextView mTxtCoupon;

	public PersonalMiddleView(Context context) {
		super(context);
		initView();
	}

	public PersonalMiddleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		// attachToRoot is true, so the layout's views become children of this LinearLayout before
		// the binding looks them up.
		LayoutInflater.from(getContext()).inflate(R.layout.custom_personal_middle_view, this, true);
		ButterKnife.bind(this);
		// This must be read before the setters below, because they use it to size the unit
		// character.
		textSize = getResources().getInteger(R.integer.me_text_size);

		setBalance(0);
		setCouponCount(0);
		setOrderCount(0);
	}
	
	/**
	 * ButterKnife attaches this method to all three containers, and the tapped view's id chooses
	 * which screen opens.
	 */
	@OnClick({R.id.order,R.id.coupon,R.id.balance})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.order:
			//跳转到我的订单界
			UINavi.openOrders(getContext());
			break;

		case R.id.coupon:
			//跳转到我的优惠券
			UINavi.openCoupon(getContext());
			break;

		case R.id.balance:
			// 跳转到帐户
			UINavi.openQueryBalance(getContext());
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置余额
	 * 
	 * @param mount
	 *            余额
	 */
	public void setBalance(int mount) {
		// Formats the amount as money inside the balance string, then resizes only the single "元"
		// character. For example, if it sits at index 5, the span covers 5 to 6.
		String balance = getResources()
				.getString(R.string.balance, FormatUtils.formatMoney((double) mount));
		SpannableString ss = MyTextUtils.createSizeSpan(balance, textSize,
				balance.indexOf("元"), balance.indexOf("元") + 1);
		if (mTxtBalance != null) {
			mTxtBalance.setText(ss);
		}
	}

	public void setCouponCount(int count) {
		// Uses the same steps as setBalance, here with the count and the "张" unit character.
		String couponCount = getResources().getString(R.string.coupon, count);
		SpannableString ss = MyTextUtils.createSizeSpan(couponCount, textSize,
				couponCount.indexOf("张"), couponCount.indexOf("张") + 1);
		if (mTxtCoupon != null) {
			mTxtCoupon.setText(ss);
		}
	}

	public void setOrderCount(int count) {
		// Uses the same steps again, with the count and the "笔" unit character.
		String orderCount = getResources().getString(R.string.order, count);
		SpannableString ss = MyTextUtils.createSizeSpan(orderCount, textSize,
				orderCount.indexOf("笔"), orderCount.indexOf("笔") + 1);
		if (mTxtOrder != null) {
			mTxtOrder.setText(ss);
		}
	}
}
