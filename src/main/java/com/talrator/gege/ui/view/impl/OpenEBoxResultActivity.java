/*
 * Shows the outcome of opening a box from an OpenEboxResultModel that arrives as an intent extra.
 * bindResult reads that model to set the title, image, status text, hint, remaining-count line and
 * button label, all from the opened flag and leftCount. When the box opened, the button simply
 * closes the screen; otherwise it asks the presenter to retry with the same model. A retry shows
 * the spinner dialog, and the presenter delivers the new outcome through showResult, which
 * replaces the model and redraws the whole screen.
 */
package com.talrator.gege.ui.view.impl;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.presenter.OpenEBoxResultPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.IOpenEBoxResultView;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.helper.UINavi;

public class OpenEBoxResultActivity extends BaseActivity<IOpenEBoxResultView, OpenEBoxResultPresenter> implements IOpenEBoxResultView{
	private static final String TAG = "OpenEBoxResultActivity";
	@Bind(R.id.img_result)
	ImageView mImgResult;
	@Bind(R.id.ebox_status)
	TextView  mEboxStatus;
	@Bind(R.id.ebox_hint)
	TextView  mEboxHint;
	@Bind(R.id.btn_result)
	Button    mBtnResult;
	@Bind(R.id.unpicked_count)
	TextView  mUnpickedCount;

	private OpenEboxResultModel model;
	private ProgressDialog      progressDialog;

	@Override
	protected void readIntentExtras() {
		// bindResult dereferences this model, so it must be set before initViews runs.
		model = getIntent().getParcelableExtra(UINavi.EXTRA_OPEN_EBOX_MODEL);
	}

	@Override
	protected void initViews() {
		super.initViews();
		bindResult();
	}

	private void bindResult() {
		boolean opened = model.isOpened();

		setHeaderTitle(opened ? "开柜成功" : "开柜失败");
		mImgResult.setImageResource(opened ? R.drawable.ic_open_ebox_success : R.drawable.ic_open_ebox_fail);
		final String boxName = model.getBoxName();
		mEboxStatus.setText(opened ? boxName + "已打开" : boxName + "打开失败");

		final int color = getResources().getColor(R.color.btn_blue);
		if (opened) {
			mEboxHint.setText("请取出箱门内所有快件,谨防遗漏!");
		} else {
			String str = getString(R.string.retry_open_by_psw, model.getPassword());
			// Colours the fixed character range 6 to 12 of the formatted retry text.
			mEboxHint.setText(MyTextUtils.createColorSpan(str, color, 6, 12));
		}

		// INVISIBLE rather than GONE keeps the count's space in the layout when opening failed.
		mUnpickedCount.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
		final int leftCount = model.getLeftCount();
		if (opened) {
			if (leftCount == 0) {
				mUnpickedCount.setText("本柜未取件已取完");
			} else {
				String str = getString(R.string.ebox_unpicked_count, leftCount);
				// The span covers the count's digits after two leading characters, e.g. leftCount
				// 3 colours indices 2 to 3.
				mUnpickedCount.setText(MyTextUtils.createColorSpan(str, color, 2, 2 + String.valueOf(leftCount).length()));
			}
		}
		// Three labels: opened with none left, opened with some left, and failed.
		mBtnResult.setText(opened ? (leftCount == 0 ? "返回首页" : "继续取件") : "重试开柜");
	}

	@Override
	public void showOpening() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("开柜ing");
		}
		progressDialog.show();
	}

	@Override
	public void hideOpening() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@OnClick(R.id.btn_result)
	public void onClick() {
		// The button either closes the screen or retries with the current model, which showResult
		// may have replaced.
		if (model.isOpened()) {
			finish();
		} else {
			presenter.startOpen(model);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_ebox_result);
		ButterKnife.bind(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity is destroyed so it does not outlive its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public OpenEBoxResultPresenter createPresenter() {
		return new OpenEBoxResultPresenter(this);
	}

	@Override
	public IOpenEBoxResultView createView() {
		return this;
	}

	@Override
	public void showResult(OpenEboxResultModel model) {
		// Storing the new model first means onClick and any later redraw use this result.
		this.model = model;
		bindResult();
	}
}
