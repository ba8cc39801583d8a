/*
 * Lets the user pick a start and an end date for a fund history query and hands them back to the
 * calling screen. Each date field opens a BirthPicker that writes the picked string into the
 * field, and an icon swaps the two fields. The search button checks that both dates are present
 * and in order, then returns them as the activity result. Tapping the blank area closes the page
 * without a result.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.helper.BirthPicker;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 基金查询选择起始日期页面
 */
public class HistoryDateSelecteActivity extends DelegateBaseActivity {

    //开始时间
    private EditText startDateInput;
    //结束时间
    private EditText endDateInput;
    //两个日期切换
    private ImageView changeImage;
    //查询
    private TextView searchView;
    //空白区域，点击关闭页面
    private LinearLayout emptyLayout;


    /**
     * init lays out the screen, finds the views, then attaches listeners; findViewById needs the
     * layout first, and listeners need the views found.
     */
    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.history_date_select_activity);
        initViews();
        setListeners();
    }

    private void initViews() {
        startDateInput = findViewById(R.id.et_startDate);
        endDateInput = findViewById(R.id.et_endDate);
        changeImage = findViewById(R.id.img_change);
        searchView = findViewById(R.id.tv_search);
        emptyLayout = findViewById(R.id.linear_empty);
    }

    private void setListeners() {
        startDateInput.setOnClickListener(clickListener);
        endDateInput.setOnClickListener(clickListener);
        changeImage.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        emptyLayout.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five views and branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.et_startDate) {
                // A fresh picker is built on each tap, and its callback writes the chosen date
                // string straight into the start field.
                final BirthPicker picker = new BirthPicker(HistoryDateSelecteActivity.this);
                picker.setTipText("起始时间");
                picker.setCallback(new BirthPicker.OnPickedListener() {
                    @Override
                    public void onPicked(String date) {
                        startDateInput.setText(date);
                    }
                });
                picker.show(startDateInput);
            } else if (viewID == R.id.et_endDate) {
                final BirthPicker picker = new BirthPicker(HistoryDateSelecteActivity.this);
                picker.setTipText("结束时间");
                picker.setCallback(new BirthPicker.OnPickedListener() {
                    @Override
                    public void onPicked(String date) {
                        endDateInput.setText(date);
                    }
                });
                picker.show(endDateInput);

            } else if (viewID == R.id.img_change) {
                String startDateV = Functions.trimText(startDateInput.getText().toString());
                String endDateV = Functions.trimText(endDateInput.getText().toString());
                // The swap runs when at least one field has text, so a single filled field moves
                // its value across and leaves the other side empty.
                if (!TextUtils.isEmpty(startDateV) || !TextUtils.isEmpty(endDateV)) {
                    startDateInput.setText(endDateV);
                    endDateInput.setText(startDateV);
                }
            } else if (viewID == R.id.tv_search) {
                String startDateV = Functions.trimText(startDateInput.getText().toString());
                String endDateV = Functions.trimText(endDateInput.getText().toString());
                // Both trimmed values must be non-empty before any parsing, so toDateNumber never
                // sees an empty string here.
                if (TextUtils.isEmpty(startDateV) || TextUtils.isEmpty(endDateV)) {
                    showMessage("起始时间或者结束时间不能为空");
                } else {
                    String startDateNumber = toDateNumber(startDateV);
                    String endDateNumber = toDateNumber(endDateV);

                    // The numbers are compared as strings. This matches numeric order only when
                    // both have the same digit count, as with two four-digit years that each give
                    // eight digits.
                    if (startDateNumber.compareTo(endDateNumber) > 0) {
                        showMessage("　　起始日期不能比结束日期晚。");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The trimmed strings are returned as the user saw them, not the numeric
                        // form used for the check.
                        bundle.putString("startdate", startDateV);
                        bundle.putString("enddate", endDateV);
                        intent.putExtras(bundle);
                        HistoryDateSelecteActivity.this.setResult(1, intent);
                        HistoryDateSelecteActivity.this.finish();
                    }
                }
            } else if (viewID == R.id.linear_empty) {
                // No setResult is called here, so the caller gets the activity's default cancelled
                // result.
                finish();
            }
        }
    };

    // 使日期能比较大小：yyyy-MM-dd 转为 yyyyMMdd
    private String toDateNumber(String dateString) {
        // The date splits on '-', and the parts are weighted year*10000 + month*100 + day. A
        // one-digit month or day such as 5 still lands in the right place, so padded and unpadded
        // text give the same number.
        String[] dateArray = dateString.split("-");
        int result = Functions.toInt(dateArray[0]) * 10000 + Functions.toInt(dateArray[1]) * 100;
        result += Functions.toInt(dateArray[2]);
        return String.valueOf(result);
    }

}
