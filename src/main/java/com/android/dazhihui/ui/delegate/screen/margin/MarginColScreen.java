/*
 * Builds a transfer form and sends it as one order. init reads the starting direction from the
 * extras, then buildForm creates the radio choice and two fields, and the radio buttons keep
 * direction current. submit checks the login and the input before sending code, quantity and
 * direction. handleResponse matches the answer to the kept request and shows either the error text
 * or the answer's text with its order number.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 担保品划转 (MarginMenuMainFragmentNew after MarColVerify): moves a security between the ordinary and
 * the credit account (the form's choice 划入 credit 0 / 划出 1, first set from the "direction" extra) by
 * COLLATERAL_FUNCTION (1036 code, 1040 quantity, 1026 direction); the answer's text and number are shown.
 */
public class MarginColScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText codeEdit;
    private EditText countEdit;
    private TradeRequest submitRequest;
    private DzhHeader header;
    private static final String COLLATERAL_FUNCTION = "12164";
    /**
     * 0 for 划入 and 1 for 划出; stays 0 when no "direction" extra is given.
     */
    private int direction;

    private View buildForm() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels; on a screen with density 2.0 this is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView directionLabel = new TextView(this);
        directionLabel.setText("划转方向");
        root.addView(directionLabel);
        RadioGroup directions = new RadioGroup(this);
        directions.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = {"划入", "划出"};
        for (int i = 0; i < names.length; i++) {
            // The button index is the direction value, so 划入 sets 0 and 划出 sets 1.
            final int value = i;
            RadioButton button = new RadioButton(this);
            // Each button needs its own id for the RadioGroup to keep only one checked at a time.
            button.setId(View.generateViewId());
            button.setText(names[i]);
            directions.addView(button);
            // Set from direction, so readExtras must run before buildForm for a passed direction
            // to show as checked.
            button.setChecked(this.direction == value);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button writes direction; the other button's unchecked
                    // event is ignored.
                    if (isChecked) {
                        direction = value;
                    }
                }
            });
        }
        root.addView(directions);
        this.codeEdit = addField(root, "证券代码", false);
        this.countEdit = addField(root, "划转数量", true);
        Button submit = new Button(this);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        return root;
    }

    private void submit() {
        // Without a login the tap does nothing and shows no message.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Both values are trimmed, so input made only of spaces counts as empty, and the same
        // trimmed text is what gets sent.
        if (TextUtils.isEmpty(this.codeEdit.getText().toString().trim())) {
            showMessage("　　请输入证券代码。");
            return;
        }
        if (TextUtils.isEmpty(this.countEdit.getText().toString().trim())) {
            showMessage("　　请输入划转数量。");
            return;
        }
        QueryResult query = TradeSession.createQuery(COLLATERAL_FUNCTION);
        query.put("1036", this.codeEdit.getText().toString().trim());
        query.put("1040", this.countEdit.getText().toString().trim());
        // Sent as text, "0" or "1".
        query.put("1026", String.valueOf(this.direction));
        // Kept so handleResponse acts only on this request's answer.
        this.submitRequest = sendQuery(query);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        QueryResult result = answerOf(this.submitRequest, request, response);
        if (result == null) {
            return;
        }
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // Both values come from the first row; for example, text 成功 and number 123 give
        // "成功，委托编号：123".
        showMessage(Functions.nonNull(result.getString(0, "1208")) + "，委托编号：" + Functions.nonNull(result.getString(0, "1042")));
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        page.addView(this.header);
        // Extras are read before the form is built, since the radio buttons take their first state
        // from direction.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            readExtras(extras);
        }
        page.addView(buildForm());
        setContentView(page);
        this.header.setup(this, this);

    }

    private void readExtras(Bundle extras) {
        this.direction = extras.getInt("direction", 0);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; other tags are not handled here.
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "担保品划转";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
