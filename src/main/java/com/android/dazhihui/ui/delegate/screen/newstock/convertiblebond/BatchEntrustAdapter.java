/*
 * Binds a list of StockBatchEntrust items to editable rows, each with a checkbox, stock details, a
 * number field with minus-10 and plus-10 buttons and a clear icon. Every edit is written straight
 * into the item for its row (setNum, setIschecked), so the list handed to the constructor is the
 * state the caller reads back. A CheckChangeListener and a NumWatcher are made once per row view,
 * kept as tags, and pointed at the current position on each bind. A checkbox change re-checks
 * whether every item is ticked and reports that to the AllCheckedListener. setQuantities must be
 * called before the list is drawn, because getView reads its length.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * Description:批量转股填写页Adapter
 */

public class BatchEntrustAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor, so the caller and this adapter share the same items.
     */
    private ArrayList<StockBatchEntrust> entrusts = null;
    private Context context = null;
    /**
     * Row and x position of the last finger lift on a number field, with -1 meaning none; after a
     * redraw they give focus back to that row and put the cursor near where it was tapped.
     */
    private int lastTouchPos = -1;
    private float lastTouchX = -1;
    /**
     * One display string per row, shown only when its length equals the row count.
     */
    private String[] quantities;

    public BatchEntrustAdapter(ArrayList<StockBatchEntrust> ebi, Context context) {
        this.entrusts = ebi;
        this.context = context;
    }

    /**
     * Marks every item and redraws; rebinding a checkbox whose state flips fires its listener,
     * which then reports the all-checked state.
     */
    public void selectAll() {
        for (StockBatchEntrust ebi : entrusts) {
            ebi.setIschecked(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (StockBatchEntrust ebi : entrusts) {
            ebi.setIschecked(false);
        }
        notifyDataSetChanged();
    }

    public void setQuantities(String[] quantities) {
        this.quantities = quantities;
    }

    @Override
    public int getCount() {
        return entrusts.size();
    }

    @Override
    public Object getItem(int i) {
        return entrusts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        CheckChangeListener checkChangeListener;
        NumWatcher numWatcher;

        // New row views are built here only when there is no recycled view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.trade_con_onekey_item, null);

            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.codeView = (TextView) view.findViewById(R.id.code);
            viewHolder.priceView = (TextView) view.findViewById(R.id.price);
            viewHolder.upperLimitView = (TextView) view.findViewById(R.id.upperLimit);
            viewHolder.lowerLimitView = (TextView) view.findViewById(R.id.lowerLimit);
            viewHolder.avaNumView = (TextView) view.findViewById(R.id.ava_num);
            viewHolder.quantityView = (TextView) view.findViewById(R.id.quantity);
            viewHolder.numEdit = (EditText) view.findViewById(R.id.et_num);
            viewHolder.reduceButton = (Button) view.findViewById(R.id.reduce);
            viewHolder.plusButton = (Button) view.findViewById(R.id.plus);
            viewHolder.clearButton = (ImageView) view.findViewById(R.id.clear);
            viewHolder.boundLayout = (LinearLayout) view.findViewById(R.id.ll_bound);

            // Listeners are made once per view and stored under the child ids as tag keys, so a
            // recycled view reuses them; adding a TextWatcher on every bind would stack watchers
            // on the same field.
            checkChangeListener = new CheckChangeListener();
            viewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);

            numWatcher = new NumWatcher();
            viewHolder.numEdit.addTextChangedListener(numWatcher);
            //调用setTag()方法进行绑定
            view.setTag(viewHolder);
            view.setTag(viewHolder.checkBox.getId(), checkChangeListener);
            view.setTag(viewHolder.numEdit.getId(), numWatcher);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            checkChangeListener = (CheckChangeListener) view.getTag(viewHolder.checkBox.getId());
            numWatcher = (NumWatcher) view.getTag(viewHolder.numEdit.getId());
        }
        viewHolder.nameView.setText(entrusts.get(position).getName());
        viewHolder.codeView.setText(entrusts.get(position).getCode());
        viewHolder.priceView.setText(entrusts.get(position).getPrice());
        viewHolder.avaNumView.setText(entrusts.get(position).getAvanum());
        viewHolder.upperLimitView.setText(entrusts.get(position).getUpperLimit());
        viewHolder.lowerLimitView.setText(entrusts.get(position).getLowerLimit());
        // The limit range is hidden when either limit is empty.
        if (TextUtils.isEmpty(entrusts.get(position).getUpperLimit()) || TextUtils.isEmpty(entrusts.get(position).getLowerLimit())) {
            viewHolder.boundLayout.setVisibility(View.GONE);
        } else {
            viewHolder.boundLayout.setVisibility(View.VISIBLE);
        }
        // Quantities are shown only when there is exactly one per row.
        if (quantities.length == entrusts.size()) {
            viewHolder.quantityView.setText(quantities[position]);
        }

        // The watcher must point at this position before the setText below, since that call fires
        // afterTextChanged and would otherwise write into the item the recycled view showed
        // before.
        numWatcher.setPosition(position);
        numWatcher.setClearView(viewHolder.clearButton);
        numWatcher.setEditText(viewHolder.numEdit);

        final ViewHolder finalViewHolder = viewHolder;
        // Returns false so the field still handles the tap as usual; this only records where it
        // happened.
        viewHolder.numEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //记录触摸的坐标
                    lastTouchPos = position;
                    lastTouchX = event.getX();
                }
                return false;
            }
        });

        // Focus goes back only to the last tapped row, and the cursor is placed after setText so
        // the new text does not move it.
        viewHolder.numEdit.clearFocus();
        if (lastTouchPos != -1 && lastTouchPos == position) {
            viewHolder.numEdit.requestFocus();
        }
        viewHolder.numEdit.setText(entrusts.get(position).getNum());
        if (lastTouchPos != -1 && lastTouchPos == position) {
            setCursorByX(lastTouchX, finalViewHolder.numEdit);
        }

        // Same rule as NumWatcher: the clear icon shows only for a focused, non-empty field.
        if (finalViewHolder.numEdit.hasFocus() && finalViewHolder.numEdit.getText().length() > 0) {
            finalViewHolder.clearButton.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.clearButton.setVisibility(View.INVISIBLE);
        }
        viewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalViewHolder.numEdit.setText("");
                entrusts.get(position).setNum("");
            }
        });

        viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewHolder.numEdit.getText().length() != 0) {
                    // Subtracts 10 and never goes below 0: "25" gives "15" and "7" gives "0". An
                    // empty field is left as it is.
                    int reduced = CommonUtils.parseIntOrZero(finalViewHolder.numEdit.getText().toString()) - 10;
                    if (reduced <= 0) {
                        finalViewHolder.numEdit.setText("0");
                        entrusts.get(position).setNum("0");
                    } else {
                        finalViewHolder.numEdit.setText(reduced + "");
                        entrusts.get(position).setNum(reduced + "");
                    }
                    finalViewHolder.numEdit.setSelection(finalViewHolder.numEdit.length());
                }
            }
        });

        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so the first tap gives "10"; "25" gives "35".
                int plused = 0;
                if (finalViewHolder.numEdit.getText().length() != 0) {
                    plused = CommonUtils.parseIntOrZero(finalViewHolder.numEdit.getText().toString());
                }
                plused += 10;
                finalViewHolder.numEdit.setText("" + plused);
                finalViewHolder.numEdit.setSelection(String.valueOf(plused).length());
                entrusts.get(position).setNum(plused + "");
            }
        });

        // The position is set before setChecked so the change event writes to this row's item.
        checkChangeListener.setPosition(position);
        viewHolder.checkBox.setChecked(entrusts.get(position).ischecked());
        return view;
    }

    /**
     * Maps the tap x to a character index by its share of the text width. For example, padding 10,
     * width 100, x 60 and 5 characters give (50 / 100) × 5 = 2. The result is kept between 0 and
     * the text length.
     */
    public void setCursorByX(float x, EditText editText) {
        if (editText.getText() != null && !editText.getText().toString().equals("")) {
            int textWidth = DrawUtil.measureTextWidthFloat(editText.getText().toString(), editText.getTextSize());

            int index = (int) ((x - editText.getPaddingLeft()) / textWidth * editText.getText().toString().length());
            if (index > editText.getText().toString().length()) {
                index = editText.getText().toString().length();
            }
            if (index < 0) {
                index = 0;
            }

            editText.setSelection(index);
        }
    }

    /**
     * One per row view; position, clear icon and field are re-pointed on each bind by getView.
     */
    class NumWatcher implements TextWatcher {

        int position;
        ImageView clearView;
        EditText editText;

        public NumWatcher() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setClearView(ImageView clearView) {
            this.clearView = clearView;
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each text change is copied into the item, whether typed, set by the buttons, or
            // restored by getView.
            entrusts.get(position).setNum(s.toString());
            if (editText.hasFocus() && s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * One per row view; it writes the new state to the item at its current position, then redraws
     * the list.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public CheckChangeListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
            entrusts.get(position).setIschecked(ischecked);
            updateCheckAll();
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        EditText numEdit;
        CheckBox checkBox;
        Button reduceButton;
        Button plusButton;
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView upperLimitView;
        TextView lowerLimitView;
        TextView avaNumView;
        TextView quantityView;
        ImageView clearButton;
        LinearLayout boundLayout;
    }

    private AllCheckedListener checkAllListener = null;

    /**
     * ANDs the checked flag of every item, so an empty list counts as all checked. It reports only
     * when a listener is set.
     */
    private void updateCheckAll() {
        boolean flag = true;
        for (StockBatchEntrust ebi : entrusts) {
            flag &= ebi.ischecked();
        }
        if (checkAllListener != null) {
            if (flag) {
                checkAllListener.onAllChecked(true);
            } else {
                checkAllListener.onAllChecked(false);
            }
        }
    }

    public void setCheckAllListener(AllCheckedListener listener) {
        this.checkAllListener = listener;
    }

    public interface AllCheckedListener {
        void onAllChecked(boolean checked);
    }

}
