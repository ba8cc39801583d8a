/*
 * Builds a configurable alert dialog as a DialogFragment: callers store a title, body text or a
 * custom view, button labels, colors, listeners and optional two-column table data in fields, and
 * the view reads them once it exists. onCreateView inflates the layout, looks up the views,
 * attaches one shared click handler and then applies the stored settings in updateViews, so
 * settings must be made before the dialog is created. Style 1 uses a cancel/confirm pair in one
 * bottom bar, and any other style uses up to three buttons in a second bar. A button click runs
 * its listener and then dismisses the dialog unless keepOpen is set.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommonDialog extends DialogFragment{


	/**
	 * Single-method callback used by the buttons, the search key and cancellation.
	 */
	public interface DialogListener{
		public void onListener();
	}
	private boolean hasMessage;
	private boolean hasCancelButton;
	private boolean hasConfirmButton;
	protected DialogListener cancelListener; 
	protected DialogListener confirmListener;
	private DialogListener dismissListener;
	private DialogListener confirm2Listener;
	private DialogListener searchKeyListener;
	/**
	 * Zero means unset: updateViews applies these only when non-zero, so fully transparent black
	 * cannot be chosen through them.
	 */
	private int cancelTextColor;
	private int confirmTextColor;
	private String message;
	private String contentText;
	private SpannableStringBuilder contentSpannable;
	private View customView;
	private String cancelText;
	private String confirmText;
	private TextView titleView;
	private TextView contentView;
	private NoScrollListView listView;
	protected LinearLayout contentContainer;
	private String[][] rows;
	private Button confirmButton;
	private Button confirm1Button;
	private Button confirm2Button;
	private Button cancel2Button;
	private Button cancelButton;
	private View divider;
	private View divider1;
	private View divider2;
	private LinearLayout bottomLayout;
	private View bottomDivider;
	private LinearLayout bottom2Layout;
	/**
	 * -1 marks these three colors as unset, so opaque white (0xFFFFFFFF, which is -1) counts as no
	 * override; when set, they are applied after cancelTextColor and confirmTextColor and win over
	 * them.
	 */
	private int cancelColor = -1;
	private int confirmColor = -1;
	private int contentColor = -1;
	private String middleText;
	/**
	 * 1 selects the two-button bottom bar; any other value selects the three-button style-2 bar.
	 */
	private int dialogStyle = 1;
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	protected boolean keepOpen = false;
	
	public void setMessage(String message){
		this.message = message;
		this.hasMessage = true;
	}
	
	public void setContentText(String text) {
		contentText = text;
	}
	
	public void setContentSpannable(SpannableStringBuilder spannable){
		contentSpannable = spannable;
	}
	
	public void setCustomView(View view) {
		this.customView = view;
	}

	/**
	 * The flag set here only matters for style 1; in other styles a button appears only when its
	 * text is non-empty.
	 */
	public void setCancelButton(String text,DialogListener listener){
		this.cancelText = text;
		this.hasCancelButton = true;
		this.cancelListener = listener;
	}
	
	public void setCancelColor(int color) {
		cancelColor = color;
	}
	public void setContentColor(int color) {
		this.contentColor = color;
	}
	public void setConfirmColor(int color) {
		confirmColor = color;
	}
	
	public void setConfirmButton(String text,DialogListener listener){
		this.confirmText = text;
		this.hasConfirmButton = true;
		this.confirmListener = listener;
	}
	
	/**
	 * Read only by styles other than 1; a null or empty text leaves the middle button hidden.
	 */
	public void setConfirm2Button(String text,DialogListener listener){
		this.middleText = text;
		this.confirm2Listener = listener;
	}
	
	/**
	 * Reaches the button directly as well as the field, so it requires findViews to have run.
	 */
	public void setConfirmText(String text){
		confirmText = text;
		confirmButton.setText(text);
	}
	
	public void setCancelTextColor(int color){
		this.cancelTextColor = color;
	}
	public void setConfirmTextColor(int color){
		this.confirmTextColor = color;
	}
	
	public void setDialogStyle(int style){
		this.dialogStyle = style;
	}
	
	/**
	 * Like setConfirmText, these act on the live buttons, require the view to exist and bypass the
	 * stored color fields.
	 */
	public void applyConfirmColor(int color){
		this.confirmButton.setTextColor(color);
	}
	public void applyCancelColor(int color){
		this.cancelButton.setTextColor(color);
	}
	
	/**
	 * Fired from onCancel, so it runs when the dialog is cancelled, not when a button click calls
	 * dismiss.
	 */
	public void setDismissListener(DialogListener l) {
		dismissListener = l;
	}
	
	public void setSearchKeyListener(DialogListener l){
		searchKeyListener=l;
	}
	public void setKeepOpen(boolean keepOpen){
		this.keepOpen=keepOpen;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Must happen before the dialog window gets its content view, which DialogFragment
		// attaches after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Returns true for every key, so all key events are consumed here before the dialog's own
		// handling; the search key also fires searchKeyListener.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					if (searchKeyListener != null) {
						searchKeyListener.onListener();
					}
				}
				return true;
			}
		});
		// Order matters: views must be found before listeners are bound and before updateViews
		// reads the stored settings.
		View contentView = inflateLayout(inflater);
		findViews(contentView);
		bindClickListeners();
		updateViews();
		return contentView;
	}
	
	/**
	 * An overriding layout must still contain every id that findViews looks up and
	 * bindClickListeners uses.
	 */
	protected View inflateLayout(LayoutInflater inflater){
		return inflater.inflate(R.layout.basedialog_layout, null);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.onListener();
		}
		super.onCancel(dialog);
	}
	
	private void updateViews(){
		if(this.hasMessage){
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(this.message);
		}
		
		// Style 1 chooses by which buttons were set: both show with the divider between them,
		// otherwise only the one set; with neither, the bottom bar keeps its layout state.
		if(dialogStyle == 1){
			if(this.hasCancelButton && this.hasConfirmButton){
				this.confirmButton.setVisibility(View.VISIBLE);
				this.cancelButton.setVisibility(View.VISIBLE);
				this.divider.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottomLayout.setVisibility(View.VISIBLE);
				this.confirmButton.setText(this.confirmText);
				this.cancelButton.setText(this.cancelText);
				
				if(confirmTextColor != 0){
					this.confirmButton.setTextColor(confirmTextColor);
				}
				if(cancelTextColor != 0){
					this.cancelButton.setTextColor(cancelTextColor);
				}
			}else if(this.hasCancelButton){
				this.cancelButton.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottomLayout.setVisibility(View.VISIBLE);
				this.cancelButton.setText(this.cancelText);
				if(cancelTextColor != 0){
					this.cancelButton.setTextColor(cancelTextColor);
				}
			}else if(this.hasConfirmButton){
				this.confirmButton.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottomLayout.setVisibility(View.VISIBLE);
				this.confirmButton.setText(this.confirmText);
				if(confirmTextColor != 0){
					this.confirmButton.setTextColor(confirmTextColor);
				}
			}
		}else{
			// Style 2 decides by non-empty text instead of the has-flags. Labels cross ids:
			// cancelText goes on confirm1_style2 and confirmText on cancel_style2, and
			// onButtonClick maps those ids back to cancelListener and confirmListener, so each
			// label still fires its matching listener.
			if(cancelText != null && !cancelText.equals("")){
				this.confirm1Button.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottom2Layout.setVisibility(View.VISIBLE);
				this.confirm1Button.setText(cancelText);
			}

			if(middleText != null && !middleText.equals("")){
				this.confirm2Button.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottom2Layout.setVisibility(View.VISIBLE);
				this.confirm2Button.setText(middleText);
				// divider1 shows whenever the middle or right button shows; divider2 only with the
				// right button.
				this.divider1.setVisibility(View.VISIBLE);
			}
			if(confirmText != null && !confirmText.equals("")){
				this.cancel2Button.setVisibility(View.VISIBLE);
				this.bottomDivider.setVisibility(View.VISIBLE);
				this.bottom2Layout.setVisibility(View.VISIBLE);
				this.cancel2Button.setText(confirmText);
				this.divider1.setVisibility(View.VISIBLE);
				this.divider2.setVisibility(View.VISIBLE);
			}
		}
		// A non-empty row array takes precedence over a custom adapter; the inflater is fetched
		// first because ButtonTableAdapter.getView uses it.
		if((rows != null && rows.length != 0)||(adapter!=null && adapter.getCount()!=0)){
			inflater = LayoutInflater.from(getActivity());
			setupTable();
		} else {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		}
		
		if(cancelColor != -1){
			this.cancelButton.setTextColor(cancelColor);
		}
		if(confirmColor != -1){
			this.confirmButton.setTextColor(confirmColor);
		}
		
		if(contentColor != -1){
			this.contentView.setTextColor(contentColor);
		}
		// contentText wins over contentSpannable when both are set.
		if(contentText != null){
			contentView.setText(contentText);
		} else {
			contentView.setText(contentSpannable);
		}
		// The custom view replaces every child of contentContainer.
		if (customView != null) {
			contentContainer.removeAllViews();
			contentContainer.addView(customView);
		}
		onUpdated();
	}
	/**
	 * Caches a row's two text views in its tag so recycled rows skip findViewById.
	 */
	class TableRowHolder {
		TextView nameView;
		TextView valueView;
	}
	
	private void bindClickListeners(){
		ButtonClickHandler handler = new ButtonClickHandler();
		this.confirmButton.setOnClickListener(handler);
		this.cancelButton.setOnClickListener(handler);
		this.confirm1Button.setOnClickListener(handler);
		this.confirm2Button.setOnClickListener(handler);
		this.cancel2Button.setOnClickListener(handler);
	}
	
	/**
	 * Both layouts' buttons land here: confirm and cancel_style2 run confirmListener, cancel and
	 * confirm1_style2 run cancelListener, and confirm2_style2 runs confirm2Listener.
	 */
	public void onButtonClick(View view){
		if(view.getId() == R.id.confirm||view.getId()== R.id.cancel_style2){
			if(confirmListener != null){
				confirmListener.onListener();
			}
		}else if(view.getId() == R.id.cancel||view.getId() == R.id.confirm1_style2){
			if(cancelListener != null){
				cancelListener.onListener();
			}
		}else if(view.getId() == R.id.confirm2_style2){
			if(confirm2Listener != null){
				confirm2Listener.onListener();
			}
		}
		// keepOpen is one-shot: with it true, one click runs its listener, leaves the dialog open
		// and clears the flag, so the next click closes it.
		if (keepOpen){
			keepOpen = false;
		} else {
			dismiss();
		}
	}
	
	private class ButtonClickHandler implements android.view.View.OnClickListener {
		ButtonClickHandler() {
		}

		@Override
		public void onClick(View view) {
			onButtonClick(view);
		}
	}
	private void findViews(View view){
		this.titleView = (TextView) view.findViewById(R.id.title);
		this.contentView = (TextView) view.findViewById(R.id.content);
		this.listView = (NoScrollListView) view.findViewById(R.id.table_content);
		this.contentContainer = (LinearLayout) view.findViewById(R.id.ll_content);
		this.confirmButton = (Button) view.findViewById(R.id.confirm);
		this.cancelButton = (Button) view.findViewById(R.id.cancel);
		this.divider = view.findViewById(R.id.divider);
		this.bottomDivider = view.findViewById(R.id.bottomDivider);
		this.bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
		this.confirm1Button = (Button) view.findViewById(R.id.confirm1_style2);
		this.confirm2Button = (Button) view.findViewById(R.id.confirm2_style2);
		this.cancel2Button = (Button) view.findViewById(R.id.cancel_style2);
		this.divider1 = view.findViewById(R.id.divider1_style2);
		this.divider2 = view.findViewById(R.id.divider2_style2);
		this.bottom2Layout = (LinearLayout) view.findViewById(R.id.bottom_style2);
		onContentViewCreated(view);		
	}
	
	/**
	 * Hook called right after the views are looked up, before listeners are bound or settings
	 * applied.
	 */
	public void onContentViewCreated(View view){
		
	}
	
	/**
	 * Hook called at the end of updateViews, after every stored setting is applied.
	 */
	public void onUpdated(){
		
	}
	
	/**
	 * Does nothing for a null or finishing activity; shows under an empty tag.
	 */
	public void showDialog(Activity activity) {
		if (activity == null || activity.isFinishing()) return;
		show(activity.getFragmentManager(), "");
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// super.show commits normally, which throws IllegalStateException once the activity has
		// saved its state.
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e){
			// Fall back to a commit that tolerates a saved instance state
			e.printStackTrace();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this,tag);
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Only the custom-adapter path attaches itemClickListener; the row table gets no item click
	 * listener.
	 */
	private void setupTable() {
		if (rows != null && rows.length > 0) {
			ButtonTableAdapter tableAdapter = new ButtonTableAdapter();
			listView.setAdapter(tableAdapter);
		} else if (adapter != null && adapter.getCount() > 0) {
			listView.setOnItemClickListener(itemClickListener);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Shows each row as a name/value pair, element 0 in tv_name and element 1 in tv_value, so
	 * every row needs at least two entries.
	 */
	class ButtonTableAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			return rows[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TableRowHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_dialog_adapter, null);
				holder = new TableRowHolder();

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
				convertView.setTag(holder);

			} else {
				holder = (TableRowHolder) convertView.getTag();
			}

			holder.nameView.setText(rows[position][0]);
			holder.valueView.setText(rows[position][1]);
			return convertView;
		}
		
    }
	
	/**
	 * Copies the list's array references into rows, sharing the arrays themselves. Call before the
	 * view is created, since rows is read only in updateViews.
	 */
	public void setTableData(List<String[]> data) {
		rows = new String[data.size()][];
		for (int i=0;i<data.size();i++) {
			rows[i] = data.get(i);
		}
	}
}
