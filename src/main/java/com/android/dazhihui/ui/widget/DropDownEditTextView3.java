/*
 * Shows one chosen string in a text view, with a button that opens a popup list of choices under
 * the widget. setData replaces the list and the selection and can notify the item listener.
 * Picking a row updates the text and calls the listener only when the row differs from the stored
 * position. It then stores the new position and, when a linked EditText is set, clears and focuses
 * it. The popup is built on first open, and the adapter reads dataList directly, so rows come from
 * the latest setData call. setText hides the drop-down button, and setData with a non-empty list
 * shows it again.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

public class DropDownEditTextView3 extends RelativeLayout {
    private RelativeLayout rootLayout;
    private CustomTextView textView;
    private ImageView selectButton;
    private ColorStateList textColors;

    private ListView listView;
    private View popupView;
    private PopupWindow popupWindow = null;
    private DropDownAdapter adapter;
    /**
     * -1 means nothing selected; setData stores -1 for null or empty data, and setCurrentPositon
     * stores any value without a range check.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList<String> dataList = null;
    OnItemChangeListener onItemChangeListener;
    TextChangeListener textChangeListener;
    OnListItemImageClickListener onListItemImageClickListener;
    /**
     * Read each time a row is bound, so a change shows on the next rebind, which showDropDown
     * forces through notifyDataSetChanged.
     */
    boolean canDelItem = false;
    private android.widget.EditText destEditText;

    public DropDownEditTextView3(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DropDownEditTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DropDownEditTextView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.trade_edit_selecter3, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        textView = (CustomTextView) findViewById(R.id.textView);
        // The full color state list is saved before any change so setEditable(true) can restore it
        // after setEditable(false) replaced it with one fixed color.
        textColors = textView.getTextColors();
        selectButton = (ImageView) findViewById(R.id.btn_select);
        selectButton.setImageResource(R.drawable.trade_dropdown);
        selectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no items the button does nothing; otherwise each tap toggles the popup
                // between shown and dismissed.
                if (adapter.getCount() > 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showDropDown();
                    }
                }
            }
        });

        adapter = new DropDownAdapter();
        // Inflated once with no parent and reused as the popup's content every time it opens.
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_edittext_popup, null);
        listView = (ListView) popupView.findViewById(R.id.dropdown_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = dataList.get(position);
                // Computed before selectedPosition is updated, so the listener check and the
                // clearing of the linked field both compare against the old choice; e.g. stored 2
                // and tapping row 2 resets the text and closes the popup, with no listener call
                // and the field kept.
                boolean changed = position != selectedPosition;
                textView.setText(item);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (onItemChangeListener != null && position != selectedPosition) {
                    onItemChangeListener.onItemChange(item, position);
                }

                // Stored after the listener runs, so getSelectedItemPosition still returns the
                // previous position inside onItemChange.
                selectedPosition = position;

                // A new choice empties the field that belongs to it and moves the focus there.
                if (destEditText != null && changed) {
                    destEditText.setText("");
                    destEditText.requestFocus();
                }
            }
        });
    }

    /** The field whose text belongs to the chosen item (e.g. the verify code of a verify type). */
    public void setDestET(android.widget.EditText editText) {
        this.destEditText = editText;
    }

    public void setSelectIcon(int resId) {
        selectButton.setImageResource(resId);
    }

    public void setCanDropDown(boolean flag) {
        if (flag) {
            selectButton.setVisibility(VISIBLE);
        } else {
            selectButton.setVisibility(GONE);
        }
    }

    private void showDropDown() {
        if (popupWindow == null) {
            // The width is taken from getWidth() on the first open only, so a later resize of the
            // widget does not resize the popup; the true argument makes the popup focusable.
            popupWindow = new PopupWindow(popupView, getWidth(), LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // A transparent background is set together with outside touchability so a tap outside
            // the list closes the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        if (adapter.getCount() != 0) {
            // Refreshes the rows because dataList may have been replaced by setData since the
            // popup was last shown.
            adapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(this);
        }
    }

    /**
     * When data is non-empty, position must be a valid index or data.get throws. canNotify false
     * sets an initial selection without firing the listener. Empty or null data clears the text
     * and the selection but leaves the button's visibility as it was. An open popup is closed in
     * every case.
     */
    public void setData(ArrayList<String> data, int position, boolean canNotify) {
        dataList = data;
        if (data == null || data.size() == 0) {
            textView.setText("");
            selectedPosition = -1;
        } else {
            // Shows the button again after an earlier setText hid it.
            setCanDropDown(true);
            selectedPosition = position;
            String currentItem = data.get(position);
            textView.setText(currentItem);
            if (onItemChangeListener != null && canNotify) {
                onItemChangeListener.onItemChange(data.get(position), position);
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setCurrentPositon(int position){
        // Changes only the stored index, not the displayed text; it decides whether the next row
        // tap counts as a change.
        selectedPosition = position;
    }
    public void setCanDelItem(boolean isDelete) {
        canDelItem = isDelete;
    }

    /**
     * 设置输入是否隐藏
     * @param method
     */
    public void setTransformationMethod(TransformationMethod method) {
        if (textView != null) {
            textView.setTransformationMethod(method);
        }
    }

    /**
     * 设置可编辑与不可编辑 true：可编辑， false：不可编辑
     * @param isEnabled
     */
    public void setEditable(boolean isEnabled) {
        if (isEnabled) {
            textView.setTextColor(textColors);
        } else {
            // setTextColor with a single int makes the color the same in every state, so disabled
            // text keeps the default color instead of the state list's disabled color.
            textView.setTextColor(textColors.getDefaultColor());
        }
        textView.setEnabled(isEnabled);
    }

    public void setText(String content) {
        // Writes text without touching dataList or selectedPosition, so getCurrentItem may then
        // return a value not in the list.
        setCanDropDown(false);
        textView.setText(content);
    }

    /**
     * 文本改变的监听
     * @param textChangeListener
     */
    public void setAddTextChangedListener (TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * 选项改变的监听
     * @param onItemChangeListener
     */
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    public OnItemChangeListener getOnItemChangeListener(){
        return onItemChangeListener;
    }

    public void setOnListItemImageClickListener(OnListItemImageClickListener onListItemImageClickListener) {
        this.onListItemImageClickListener = onListItemImageClickListener;
    }

    public String getCurrentItem() {
        // Returns the displayed text, not dataList at selectedPosition, so it reflects setText and
        // setData alike.
        return textView.getText().toString();
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }
    // =======================Class=============================

    public class DropDownAdapter extends BaseAdapter {

        class ViewHolder {
            TextView textView;
            ImageView imageView;
        }

        @Override
        public int getCount() {
            // Null and empty lists both count as zero rows, which keeps the button and
            // showDropDown from opening an empty popup.
            return dataList == null ? 0 : (dataList.size() < 1 ? 0 : dataList.size());
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : (dataList.size() < 1 ? null : dataList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the ListView has no recycled view; the ViewHolder tag
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dropdown_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.textView.setText(dataList.get(position));
            // Set on every bind because a recycled row keeps the visibility from its previous use.
            if (canDelItem){
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            // A new listener per bind captures this row's position and reads dataList at click
            // time.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onListItemImageClickListener != null) {
                        onListItemImageClickListener.onImageClick(dataList.get(position));
                    }
                    // Closing the popup from the image leaves the text and selectedPosition
                    // unchanged.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            return convertView;
        }

    }

    // =======================Interface===========================

    public interface TextChangeListener {

    }

    public interface OnItemChangeListener {
        public void onItemChange(String item, int postion);
    }

    public interface OnListItemImageClickListener {
        public void onImageClick(String item);
    }

}
