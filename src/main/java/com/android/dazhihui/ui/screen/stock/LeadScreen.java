package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.controller.AppController;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The guide shown once per version before the main screen (from BulletScreen when
 * AppController.shouldShowGuide(); extra "gallry" 1): the app's name and a button that marks the
 * guide seen and goes on to the main screen (RedirectRouter type 2).
 */
public class LeadScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(28);
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        Button enter = new Button(this);
        enter.setText("立即体验");
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().setGuideShown();
                startActivity(RedirectRouter.resolveIntent(new RedirectServiceData(LeadScreen.this, 2)));
                finish();
            }
        });
        root.addView(enter);
        setContentView(root);
    }
}
