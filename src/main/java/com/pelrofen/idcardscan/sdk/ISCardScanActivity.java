package com.pelrofen.idcardscan.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelrofen.idcardscancaller.integration.R;
import com.pelrofen.nativelib.DLCardScan;

/**
 * The ID-card scan screen: the driving-licence scan screen with its appkey check and border
 * detection, recognizing the front of a second-generation ID card instead.
 */
public class ISCardScanActivity extends com.pelrofen.dlcardscansdk.ISCardScanActivity {

	public static final String EXTRA_KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false)) {
			// Closing returns RESULT_CANCELED with no data, as the back key does.
			Button close = new Button(this);
			close.setText(R.string.scan_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			pm.bottomMargin = (int) (50 * getResources().getDisplayMetrics().density);
			addContentView(close, pm);
		}
	}

	/**
	 * Called only for a frame whose border was detected, which needs the appkey check passed.
	 */
	@Override
	public int recognizeCard(byte[] data, int w, int h) {
		DLCardScan.Result result = new DLCardScan.Result();
		int code = DLCardScan.RecognizeCardPreview(data, w, h, result);
		if (code <= 0 || result.isEmpty() || result.getCardType() != DLCardScan.CARD_IC_SECOND) {
			return -1;
		}
		ResultData res = new ResultData();
		res.setName(result.getItemString(DLCardScan.ITEM_NAME));
		res.setSex(result.getItemString(DLCardScan.ITEM_SEX));
		res.setNational(result.getItemString(DLCardScan.ITEM_PEOPLE));
		res.setBirthday(result.getItemString(DLCardScan.ITEM_BIRTHDAY));
		res.setAddress(result.getItemString(DLCardScan.ITEM_ADDRESS));
		res.setId(result.getItemString(DLCardScan.ITEM_ID_NUMBER));
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_KEY_RESULT_DATA, res));
		finish();
		return 1;
	}
}
