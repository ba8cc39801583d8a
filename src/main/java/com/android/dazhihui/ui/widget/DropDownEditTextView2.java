/*
 * Combines an EditText, an arrow ImageView and a PopupWindow list, all built in initView. Two
 * strings are kept in step: mRealContent holds the full account and mHiddenContent its masked
 * form, and the field shows one or the other according to hiddenPartContent. Choosing from the
 * list, setData, refreshContent and clearContent write the field with selfUpdate set, while typing
 * goes through the TextWatcher, which rebuilds mRealContent from the edit. Callers hook in through
 * the listener setters, whose listeners the inner views forward their events to.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * The trade-login account box: an editable field with an arrow that opens the list of saved
 * accounts (each row with a delete image). With the hidden-part flag ("account protection") the
 * field shows the account with its middle digits masked while getmRealContent keeps what was typed
 * or chosen.
 */
public class DropDownEditTextView2 extends LinearLayout {
    private EditText editText;
    private ImageView selectButton;
    private PopupWindow popupWindow;
    private ListView listView;
    private DropDownAdapter adapter;
    private ArrayList<String> dataList;
    /**
     * Index into dataList of the account last selected, or -1 for none; used to tell whether a
     * list click changes the selection.
     */
    private int selectedPosition = -1;
    /**
     * Read by the adapter when rows are bound, to show or hide each row's delete image.
     */
    private boolean canDelItem = false;
    private boolean hiddenPartContent = false;
    private String mRealContent = "";
    private String mHiddenContent = "";
    /** Set while this view writes the field itself, so the watcher leaves the real content alone. */
    private boolean selfUpdate = false;

    private OnMyTouchListener onMyTouchListener;
    private OnMyFocusChangeListener onMyFocusChangeListener;
    private AddTextChangedListener addTextChangedListener;
    private OnItemChangeListener onItemChangeListener;
    private OnItemClickedListener onItemClickedListener;
    private OnListItemImageClickListener onListItemImageClickListener;

    public DropDownEditTextView2(Context context) {
        super(context);
        initView();
    }

    public DropDownEditTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setBackgroundColor(0);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint("请输入账号");
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        selectButton = new ImageView(getContext());
        selectButton.setImageResource(R.drawable.trade_dropdown);
        // Hidden until setData supplies a non-empty list.
        selectButton.setVisibility(GONE);
        addView(selectButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showDropDown();
                }
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With a touch listener set, the field consumes every touch and passes on only
                // ACTION_UP, so the EditText's own touch handling does not run; without one,
                // touches reach the EditText as usual.
                if (onMyTouchListener != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onMyTouchListener.onTouch(v, event);
                    }
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onMyFocusChangeListener != null) {
                    onMyFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes made by this view skip this block, else the masked text it writes would
                // replace the real account with stars.
                if (!selfUpdate) {
                    // When masking is on and the real string is as long as the text was before the
                    // edit, the edit is spliced into the real string at the same offsets, so the
                    // hidden digits survive: real 12345678901 shown as 123******01, deleting the
                    // last character (start 10, before 1, count 0) leaves real 1234567890. Any
                    // other case takes the field text as it stands.
                    if (hiddenPartContent && mRealContent.length() == s.length() - count + before) {
                        mRealContent = mRealContent.substring(0, start) + s.subSequence(start, start + count)
                                + mRealContent.substring(start + before);
                    } else {
                        mRealContent = s.toString();
                    }
                    // Recomputed after every user edit, whether masking is on or not.
                    mHiddenContent = mask(mRealContent);
                }
                // Called for every change, including the ones this view makes itself.
                if (addTextChangedListener != null) {
                    addTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new DropDownAdapter();
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_edittext_popup, null);
        listView = (ListView) popupView.findViewById(R.id.dropdown_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Compared before select() overwrites selectedPosition.
                boolean changed = position != selectedPosition;
                select(position);
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClicked();
                }
                // Picking the account already selected calls only onItemClicked, not
                // onItemChanged.
                if (changed && onItemChangeListener != null) {
                    onItemChangeListener.onItemChanged(dataList.get(position), position);
                }
            }
        });
        // Focusable popup with a transparent background drawable, so a touch outside it dismisses
        // it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void showDropDown() {
        // A null or empty list opens nothing.
        if (adapter.getCount() == 0) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The popup takes this view's width at the moment it opens and drops down under it.
        popupWindow.setWidth(getWidth());
        popupWindow.showAsDropDown(this);
    }

    /** Keeps the first 3 and last 2 characters of an account longer than 5, masking the rest. */
    private static String mask(String s) {
        // Null becomes "" and 5 or fewer characters come back as they are, leaving nothing to
        // mask.
        if (s == null || s.length() <= 5) {
            return s == null ? "" : s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, 3));
        // Stars run from index 3 up to, not including, length - 2: 12345678 gives 123***78.
        for (int i = 3; i < s.length() - 2; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - 2)).toString();
    }

    private void select(int position) {
        selectedPosition = position;
        // Both strings come from the list before the field is written, so getmRealContent returns
        // the chosen account even while the field shows the mask.
        mRealContent = dataList.get(position);
        mHiddenContent = mask(mRealContent);
        showContent();
    }

    private void showContent() {
        // setText calls the watcher at once; the flag around it keeps mRealContent as just set.
        selfUpdate = true;
        editText.setText(hiddenPartContent ? mHiddenContent : mRealContent);
        // Puts the caret at the end of the shown text.
        editText.setSelection(editText.getText().length());
        selfUpdate = false;
    }

    /**
     * Sets the saved accounts; a valid position selects that account (with canNotify the item
     * listener is told even if it is the one already shown). A null or empty list empties the box.
     */
    public void setData(ArrayList<String> data, int position, boolean canNotify) {
        dataList = data;
        // With no accounts the arrow is hidden and the field emptied too.
        if (data == null || data.size() == 0) {
            selectButton.setVisibility(GONE);
            selectedPosition = -1;
            clearContent();
        } else {
            selectButton.setVisibility(VISIBLE);
            // An out-of-range position, such as -1, leaves the field text and selectedPosition as
            // they were.
            if (position >= 0 && position < data.size()) {
                select(position);
                if (canNotify && onItemChangeListener != null) {
                    onItemChangeListener.onItemChanged(data.get(position), position);
                }
            }
        }
        // Refreshes the rows and closes an open popup, so it does not go on showing rows from
        // before the call.
        adapter.notifyDataSetChanged();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public void setCanDelItem(boolean canDelete) {
        canDelItem = canDelete;
    }

    /** Account protection: show the masked account instead of the full one. */
    public void setHiddenPartContentFlag(boolean hidden) {
        // Only stores the flag; the field follows at the next showContent, e.g. through
        // refreshContent, while list rows follow at their next bind.
        hiddenPartContent = hidden;
    }

    /** Shows the real or masked account again after the flag changed. */
    public void refreshContent() {
        mHiddenContent = mask(mRealContent);
        showContent();
    }

    public void clearContent() {
        mRealContent = "";
        mHiddenContent = "";
        selectedPosition = -1;
        // Keeps the watcher from recomputing the strings just set to empty.
        selfUpdate = true;
        editText.setText("");
        selfUpdate = false;
    }

    public String getmRealContent() {
        return mRealContent;
    }

    public String getmHiddenContent() {
        return mHiddenContent;
    }

    public EditText getMEditText() {
        return editText;
    }

    public void setMyOnTouchListener(OnMyTouchListener l) {
        onMyTouchListener = l;
    }

    public void setMyOnFocusChangeListener(OnMyFocusChangeListener l) {
        onMyFocusChangeListener = l;
    }

    public void setAddTextChangedListener(AddTextChangedListener l) {
        addTextChangedListener = l;
    }

    public void setOnItemChangeListener(OnItemChangeListener l) {
        onItemChangeListener = l;
    }

    public void setMyOnItemClickedListener(OnItemClickedListener l) {
        onItemClickedListener = l;
    }

    public void setOnListItemImageClickListener(OnListItemImageClickListener l) {
        onListItemImageClickListener = l;
    }

    private class DropDownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as no rows, which also keeps showDropDown from opening.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_list_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // Rows use the same masking flag as the field.
            text.setText(hiddenPartContent ? mask(dataList.get(position)) : dataList.get(position));
            image.setVisibility(canDelItem ? VISIBLE : GONE);
            // A new click listener on each bind, so a recycled row reports the account at its
            // current position.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onListItemImageClickListener != null) {
                        onListItemImageClickListener.onImageClick(dataList.get(position));
                    }
                    // The popup closes after a delete tap, whether or not a listener is set.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    public interface OnMyTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public interface OnMyFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface AddTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnItemChangeListener {
        void onItemChanged(String item, int position);
    }

    public interface OnItemClickedListener {
        void onItemClicked();
    }

    public interface OnListItemImageClickListener {
        void onImageClick(String item);
    }
}
