/*
 * Shows rows that can each be ticked on or off, and reports the ticked values as one string.
 * parseItems fills the parallel values and labels lists first. onContentViewCreated then builds
 * one row per label, uses each row's index as its view id, and sizes selectedStates and
 * selectedValues to match. The shared click listener toggles a row's state, its point image and
 * its entry in selectedValues, where "-1" marks a row as unselected.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 多项选择对话框
 */
public class MultiChoiceDialog extends CommonDialog {
    /**
     * Parallel to labels: index i holds the value reported when row i is ticked.
     */
    private ArrayList<String> values = new ArrayList();
    private ArrayList<String> labels = new ArrayList();
    /**
     * Both arrays are created in onContentViewCreated, so getSelectedValues and the click listener
     * can work only after the rows are built.
     */
    private boolean[] selectedStates;
    private String[] selectedValues;
    private String[] defaultSelected;
    private LinearLayout container;
    private ArrayList<ImageView> pointImages = new ArrayList();

    @Override
    protected View inflateLayout(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.basedialog_layout3, null);
    }

    @Override
    public void onContentViewCreated(View contentView)
    {
        container = (LinearLayout)contentView.findViewById(R.id.checkviewLL);
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();

        // Rows are built only when the tracked current activity exists and is not finishing, and
        // both lists hold items; otherwise the container stays empty.
        if (activity != null && !activity.isFinishing()) {
            if (values == null || values.size() <= 0)
                return;

            if (labels == null || labels.size() <= 0)
                return;
            // The row count follows labels, and values must have at least as many entries for the
            // default and click lookups.
            int num = labels.size();
            selectedStates = new boolean[num];
            selectedValues = new String[num];
            for (int i = 0; i < num; i++) {
                final String label = labels.get(i);
                selectedStates[i] = false;
                selectedValues[i] = "-1";

                LinearLayout itemLayout = new LinearLayout(activity);
                itemLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                itemLayout.setOrientation(0);
                itemLayout.setPadding(10, 0, 10, 0);

                ImageView pointImage = new ImageView(activity);
                pointImage.setScaleX(0.5F);
                pointImage.setScaleY(0.5F);
                pointImage.setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                itemLayout.addView(pointImage);
                pointImages.add(pointImage);

                TextView textView = new TextView(activity);
                textView.setTextAppearance(activity, android.R.style.TextAppearance_Small);
                textView.setText(label);
                textView.setTextColor(-16777216);
                textView.setPadding(10, 15, 10, 15);
                itemLayout.addView(textView);

                // The id is the row index that itemClickListener uses to find the state, image and
                // value.
                itemLayout.setId(i);
                itemLayout.setOnClickListener(itemClickListener);
                container.addView(itemLayout);
            }

            // Defaults are matched against labels, not values, and the match is case-sensitive. A
            // default list longer than the row count is ignored entirely. Example: labels Stock
            // and Fund with defaults [Fund] ticks row 1 only.
            if (defaultSelected != null && defaultSelected.length != 0 && defaultSelected.length <= num) {
                for (int i = 0; i < num; i++) {
                    for (int k = 0; k < defaultSelected.length; k++)
                        if (labels.get(i).equals(defaultSelected[k])) {
                            selectedStates[i] = true;
                            selectedValues[i] = values.get(i);
                            pointImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        }
                }
            }
        }
    }

    /**
     * 每项格式为 "值,显示文字"
     */
    public void parseItems(ArrayList<String> items) {
        // Each item must contain a comma, or parts[1] throws, and any text after a second comma is
        // dropped. Example: "01,Stock" adds 01 to values and Stock to labels. Each call appends,
        // so repeated calls extend both lists.
        for (int i = 0; i < items.size(); i++) {
            String[] parts = items.get(i).split(",");
            values.add(parts[0]);
            labels.add(parts[1]);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // Flips the row's state, then sets its image and stored value to match the new state.
            selectedStates[i] = (!selectedStates[i]);
            if (selectedStates[i]) {
                pointImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                selectedValues[i] = values.get(i);
            } else {
                pointImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                selectedValues[i] = "-1";
            }
        }
    };

    /**
     * Joins the ticked values in row order with no separator. Example: values A, B and C with rows
     * 0 and 2 ticked gives "AC"; with nothing ticked it gives an empty string.
     */
    public String getSelectedValues() {
        int count = selectedValues.length;
        String str = "";
        for (int j = 0; j < count; j++) {
            if (!selectedValues[j].equals("-1"))
                str = str + selectedValues[j];
        }
        return str;
    }

    public void setDefaultSelected(String[] selected) {
        defaultSelected = selected;
    }
}
