/*
 * Variant of AgreementDialog2 whose hint is rendered from HTML and whose tick image toggles on
 * each tap. Its onContentViewCreated replaces the parent's without calling it, so the tip view,
 * the check-visibility setting and the read-every-row rule are not set up. Confirm reaches
 * confirmListener when the box is ticked or skipCheck is set; otherwise a prompt appears and the
 * dialog stays open.
 */
package com.android.dazhihui.ui.widget;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 协议对话框(html)
 */
public class HtmlAgreementDialog extends AgreementDialog2 {

	private boolean skipCheck = false;
	
	public void setSkipCheck(boolean skipCheck) {
		this.skipCheck = skipCheck;
	}

	@Override
	public void onContentViewCreated(View contentView) {
		checkImage = (ImageView) contentView.findViewById(R.id.imgCheck);
		hintView = (TextView) contentView.findViewById(R.id.tvHint);
		if(!TextUtils.isEmpty(hintText)){
			hintView.setText(Html.fromHtml(hintText));
		}
		checkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checked) {
					checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
					checked = false;
				} else {
					checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
					checked = true;
				}
			}
		});
	}

	@Override
	public void onButtonClick(View view)
	{
		if (view.getId() == R.id.confirm) {
			if (confirmListener != null) {
				if (checked || skipCheck) {
					confirmListener.onListener();
				} else {
					keepOpen = true;
					showAgreement("提示", "阅读完以上协议,请打钩“"
							+ hintView.getText().toString() + "”");
				}
			}
		} else if (view.getId() == R.id.cancel) {
			if (cancelListener != null) {
				cancelListener.onListener();
			}
		}
		// keepOpen is cleared so that the next button tap dismisses the dialog as usual.
		if (keepOpen) {
			keepOpen = false;
		} else {
			dismiss();
		}
	}
}
