/*
 * Shows a dialog with a vertical list of underlined, clickable link texts and confirm and cancel
 * buttons, and reports every click through one Listener. The constructor only stores the texts.
 * onCreate inflates the layout and calls initViews, which binds the buttons, adds one row per link
 * and widens the window to 90% of the screen. Each link row passes its array position to
 * onItemClick. The two buttons share one handler that tells them apart by view id. setListener has
 * to be called before the dialog takes clicks, because every handler calls the listener directly.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;

public class ProtocolDialog extends Dialog {

	private TextView confirmButton;
	private TextView cancelButton;
	private String confirmText;
	private String cancelText;
	private String[] items;
	private Listener listener;
	private LinearLayout protocolLayout;

	/**
	 * links may be null, in which case addItemViews adds no rows and only the two buttons show.
	 */
	public ProtocolDialog(Context context, String[] links, String confirmBtn, String cancelBtn) {
		super(context);
		this.items = links;
		this.confirmText = confirmBtn;
		this.cancelText = cancelBtn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_earning_dialog_layout);
		initViews();
	}

	public void initViews() {
		protocolLayout = (LinearLayout) findViewById(R.id.protocol_layout);
		confirmButton = (TextView) findViewById(R.id.confirm_btn);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		confirmButton.setOnClickListener(new ButtonClickListener());
		cancelButton.setOnClickListener(new ButtonClickListener());
		addItemViews();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The screen width is scaled and then truncated by the cast, so a 1080-pixel screen gives
		// a width of 972 and 1081 gives 972 as well.
		lp.width = (int) (ServerConnectionManager.getInstance().getScreenWidth() * 0.9);
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(R.color.white_color);
	}

	/**
	 * 添加子项view
	 */
	public void addItemViews() {
		if (items != null) {
			int len = items.length;
			for (int i = 0; i < len; i++) {
				TextView itemView = new TextView(getContext());
				itemView.setTextSize(18);
				itemView.setTextColor(getContext().getResources().getColor(R.color.contract_color));
				itemView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				itemView.getPaint().setAntiAlias(true);
				itemView.setText(items[i]);
				itemView.setClickable(true);
				// A final copy of the index is taken so each anonymous listener keeps its own
				// position and does not read the loop counter.
				final int index = i;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//第几项
						listener.onItemClick(index);
					}
				});
				itemView.setPadding(20, 10, 20, 0);
				protocolLayout.addView(itemView);
			}
		}
	}

	void setListener(Listener listener) {
		this.listener = listener;
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// Both buttons use one listener class, so the view id decides the callback, and a view
			// with another id is ignored.
			if (viewId == R.id.confirm_btn) {
				listener.onConfirm();
			} else if (viewId == R.id.cancel_btn) {
				listener.onCancel();
			}
		}
	}

	public interface Listener {
		void onItemClick(int index);

		void onConfirm();

		void onCancel();
	}
}
