/*
 * Runs a questionnaire screen. It shows an introductory tip, fetches the questions with a trade
 * query and lists them as single- or multiple-choice rows. It checks that each question has a
 * selection and then submits the answers as groups of 1-based option numbers. With market flag
 * 8635 or 8654, it first runs the shared AppropriatenessFlow and waits for its onShowMessage
 * callback before showing the tip. Every server reply arrives in handleResponse, which compares
 * the request object with the three stored requests to decide whether it holds questions, a
 * preliminary result or the final submission result. The questions list, the answersSubmitted flag
 * and the category read from the intent are shared by the adapter, the click listeners and the
 * network code.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for the appropriateness flow's callbacks, the verify-code dialog and the
 * header, so all of those call straight back into this activity.
 */
public class ApproriatenessTest extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener,
        AppropriatenessFlow.ResultCallback, VerifyCodeDialog.VerifyCallback, DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    public static String sharedTag;
    private TextView tipText;
    private ScrollView tipScroll;
    private ListView listView;
    /**
     * evaluationRequest, submitRequest and resultRequest are each replaced on every send, and
     * handleResponse routes a reply by comparing identity with them, so only the latest request of
     * each kind is recognised.
     */
    private TradeRequest evaluationRequest;
    private TradeRequest submitRequest;
    private LayoutInflater inflater;
    /**
     * One entry per question row returned by query 12184, kept in server order. A list position is
     * also the adapter position, the groupIndex used by click listeners and the position of that
     * question's group in the submitted answer string.
     */
    private ArrayList<Question> questions;
    private QuestionAdapter adapter;
    private Button actionButton;
    private TradeRequest resultRequest;
    /**
     * Created lazily on the first forced confirmation and reused afterwards, so its institution
     * code and account id stay those of the first creation.
     */
    VerifyCodeDialog verifyCodeDialog;
    private DzhHeader header;
    /**
     * Defaults to 2 and is overwritten from the intent extra "category". It is sent as field 1671,
     * and the values 7, 8 and 11 switch request fields, exit behaviour and header titles.
     */
    private int category = 2;
    /**
     * Filled only by the flow callbacks onShowMessage and onResult. It is added as field 6225 to
     * every query only while it is non-null.
     */
    private String institutionCode;
    private String otcInstitutionCode;
    private boolean isNewGgtOpen;
    /**
     * Stays false until the tip has been passed, either by the first button press or directly in
     * showTipText. While false, the button requests questions; once true, the button validates and
     * submits.
     */
    private boolean answersSubmitted = false;

    /**
     * Only title and container come from the inflated layout. The row, icon, label and divider
     * arrays are rebuilt on every getView call.
     */
    class QuestionViewHolder {
        LinearLayout container;
        LinearLayout[] rows;
        ImageView[] icons;
        TextView[] labels;
        View[] dividers;
        TextView title;

        QuestionViewHolder() {
        }
    }

    /**
     * One instance is attached to each option row. A click changes the question's selection array
     * in place and then refreshes the adapter, so the list always redraws from the Question
     * objects.
     */
    class OptionClickListener implements View.OnClickListener {
        private int groupIndex;
        private int optionIndex;

        public OptionClickListener() {
        }

        public void setGroupIndex(int gIndex) {
            this.groupIndex = gIndex;
        }

        public void setOptionIndex(int oIndex) {
            this.optionIndex = oIndex;
        }

        @Override
        public void onClick(View v) {
            // Questions that already carry a stored answer cannot be changed
            if (TextUtils.isEmpty(((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getAnswerText())) {
                // The conflict check runs before any change, so a conflicting click is discarded
                // and question 5 (list index 4) is cleared completely rather than partly applied.
                if (hasEducationConflict()) {
                    ApproriatenessTest.this.showToast("第5题与存于个人信息中的学历信息冲突，请您依据学历信息重新作答。");
                    // A conflict can only be reported for groupIndex 4, so clearing index 4 clears
                    // the question that was just clicked.
                    for (int i = 0; i < ((Question) ApproriatenessTest.this.questions.get(4)).getSelected().length; i++) {
                        ((Question) ApproriatenessTest.this.questions.get(4)).getSelected()[i] = false;
                    }
                    ApproriatenessTest.this.adapter.notifyDataSetChanged();
                    return;
                }
                // In single choice, the clicked option is set and every other option is cleared,
                // so clicking an already selected option leaves it selected. Multiple choice
                // simply toggles the clicked option.
                if (((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).isSingleChoice()) {
                    if (!((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[this.optionIndex]) {
                        ((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[this.optionIndex] = true;
                    }
                    for (int j = 0; j < ((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected().length; j++) {
                        if (this.optionIndex != j) {
                            ((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[j] = false;
                        }
                    }
                } else if (((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[this.optionIndex]) {
                    ((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[this.optionIndex] = false;
                } else {
                    ((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).getSelected()[this.optionIndex] = true;
                }
                ApproriatenessTest.this.adapter.notifyDataSetChanged();
                // Auto-scroll runs only for single choice with market flag 8659 and never past the
                // last question; for example, answering index 2 of 5 scrolls the list to index 3.
                if (((Question) ApproriatenessTest.this.questions.get(this.groupIndex)).isSingleChoice() && 8659 == AppConfig.getMarketFlag() && this.groupIndex != ApproriatenessTest.this.questions.size() - 1) {
                    ApproriatenessTest.this.listView.setSelection(this.groupIndex + 1);
                }
            }
        }

        /**
         * Applies only with market flag 8654 and a click on list index 4. It splits the stored
         * answer of the question at index 18 on commas and returns true if any entry is "1" or "2"
         * while the clicked option is the second one (index 1). For example, stored "2,5" and a
         * tap on the second option returns true.
         */
        private boolean hasEducationConflict() {
            if (8654 == AppConfig.getMarketFlag()) {
                String hisAnswer = ((Question) ApproriatenessTest.this.questions.get(18)).getAnswerText();
                if (this.groupIndex == 4 && !TextUtils.isEmpty(hisAnswer)) {
                    for (String str : hisAnswer.split(",")) {
                        if ((str.equals("1") || str.equals("2")) && this.optionIndex == 1) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Reads the activity's questions list directly without copying it, so any change to the list
     * or to a selection array appears on the next notifyDataSetChanged.
     */
    class QuestionAdapter extends BaseAdapter {

        QuestionAdapter() {
        }

        @Override
        public int getCount() {
            return ApproriatenessTest.this.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return ApproriatenessTest.this.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder;
            Question q = (Question) ApproriatenessTest.this.questions.get(position);
            // At least ten rows are built for every question and rows beyond its option count are
            // hidden. For example, 4 options give 10 rows with 6 hidden, and 12 options give 12
            // rows.
            int optionCount = 10;
            if (q.getOptionCount() > 10) {
                optionCount = q.getOptionCount();
            }
            // A recycled view keeps its title and container but loses its old rows, because the
            // rows are created again below for the current question's row count.
            if (convertView == null) {
                convertView = ApproriatenessTest.this.inflater.inflate(R.layout.investment_test_layout, null);
                holder = new QuestionViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.container = (LinearLayout) convertView.findViewById(R.id.checkviewLL);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
                holder.container.removeAllViews();
            }
            holder.rows = new LinearLayout[optionCount];
            holder.icons = new ImageView[optionCount];
            holder.labels = new TextView[optionCount];
            holder.dividers = new View[optionCount];
            // Each row holds an icon scaled to half size and a label, and a one-pixel divider
            // follows each row inside the container.
            for (int i = 0; i < optionCount; i++) {
                holder.rows[i] = new LinearLayout(ApproriatenessTest.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.rows[i].setLayoutParams(lp);
                holder.rows[i].setOrientation(LinearLayout.HORIZONTAL);
                holder.rows[i].setGravity(Gravity.CENTER_VERTICAL);
                holder.rows[i].setPadding(10, 0, 10, 0);
                holder.icons[i] = new ImageView(ApproriatenessTest.this);
                holder.icons[i].setScaleX(0.5f);
                holder.icons[i].setScaleY(0.5f);
                holder.rows[i].addView(holder.icons[i]);
                holder.labels[i] = new TextView(ApproriatenessTest.this);
                holder.labels[i].setTextSize(16.0f);
                holder.labels[i].setTextColor(Color.BLACK);
                holder.labels[i].setPadding(10, 15, 10, 15);
                holder.dividers[i] = new View(ApproriatenessTest.this);
                holder.dividers[i].setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                holder.dividers[i].setBackgroundColor(-1710619);
                holder.rows[i].addView(holder.labels[i]);
                holder.container.addView(holder.rows[i]);
                holder.container.addView(holder.dividers[i]);
            }
            // New listeners are created on every bind. Their indices are set at the end of
            // getView, so a recycled row never keeps the position it had before.
            OptionClickListener[] listeners = new OptionClickListener[optionCount];
            for (int j = 0; j < optionCount; j++) {
                listeners[j] = new OptionClickListener();
                holder.rows[j].setOnClickListener(listeners[j]);
            }
            // The group name and a dot are prefixed only when the group name is non-blank, and the
            // suffix shows single or multiple choice; for example, group "3" and title "X" give
            // "3.X（单选）".
            String title = ((q.getGroupName() == null || q.getGroupName().trim().length() <= 0) ? q.getTitle() : q.getGroupName() + "." + q.getTitle()) + (q.isSingleChoice() ? "（单选）" : "（多选）");
            holder.title.setText(title);
            // The branches cover each pair of selected and single-choice values. Selected options
            // use the "_enable" drawable variant when the question has a stored answer, which
            // marks answers that clicks cannot change.
            for (int m = 0; m < optionCount; m++) {
                // Rows past the question's own option count are hidden together with their
                // dividers, so a reused ten-row layout shows only real options.
                if (m >= q.getOptionCount()) {
                    holder.rows[m].setVisibility(View.GONE);
                    holder.dividers[m].setVisibility(View.GONE);
                } else if (q.getSelected()[m] && q.isSingleChoice()) {
                    if (TextUtils.isEmpty(((Question) ApproriatenessTest.this.questions.get(position)).getAnswerText())) {
                        holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected));
                    } else {
                        holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected_enable));
                    }
                    holder.rows[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setVisibility(View.VISIBLE);
                    holder.dividers[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setText(q.getOptionTexts()[m]);
                } else if (!q.getSelected()[m] && q.isSingleChoice()) {
                    holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape));
                    holder.rows[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setVisibility(View.VISIBLE);
                    holder.dividers[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setText(q.getOptionTexts()[m]);
                } else if (q.getSelected()[m] && !q.isSingleChoice()) {
                    if (TextUtils.isEmpty(((Question) ApproriatenessTest.this.questions.get(position)).getAnswerText())) {
                        holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    } else {
                        holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected_enable));
                    }
                    holder.rows[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setVisibility(View.VISIBLE);
                    holder.dividers[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setText(q.getOptionTexts()[m]);
                } else if (!(q.getSelected()[m] || q.isSingleChoice())) {
                    holder.icons[m].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    holder.rows[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setVisibility(View.VISIBLE);
                    holder.dividers[m].setVisibility(View.VISIBLE);
                    holder.labels[m].setText(q.getOptionTexts()[m]);
                }
            }
            // The indices are assigned last, after the rows are filled, so every listener refers
            // to this position and its own option.
            for (int n = 0; n < optionCount; n++) {
                listeners[n].setOptionIndex(n);
                listeners[n].setGroupIndex(position);
            }
            return convertView;
        }
    }

    /**
     * Views and data must exist before either branch, because both the flow path and showTipText
     * use tipScroll, actionButton and the adapter. The button listener is bound after either
     * branch.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        initViews();
        initData();
        if (8635 == AppConfig.getMarketFlag() || 8654 == AppConfig.getMarketFlag()) {
            startAppropriatenessFlow();
        } else {
            showTipText();
        }
        bindNextButton();
    }

    /**
     * The tip and the button stay hidden until the flow calls onShowMessage. The shared flow
     * instance is reset first so that state from an earlier run is not carried into this one.
     */
    private void startAppropriatenessFlow() {
        this.tipScroll.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.GONE);
        AppropriatenessFlow.getSecondInstance().reset();
        AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "28", null, "0");
    }

    /**
     * Advances the flow only when the new appropriateness mode is on, this activity is the flow's
     * current callback and the flow has recorded that the user navigated away, for example on
     * return from a screen the flow opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getSecondInstance().isCallbackCurrent(this) && AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
            AppropriatenessFlow.getSecondInstance().advance();
        }
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.main_header);
        this.listView = (ListView) findViewById(R.id.listview);
        this.actionButton = (Button) findViewById(R.id.btn);
        this.tipScroll = (ScrollView) findViewById(R.id.sv_tip);
        this.tipText = (TextView) findViewById(R.id.tv_tip);
    }

    /**
     * Without extras, the defaults stay in place: category 2, a null OTC institution code and
     * isNewGgtOpen false. The adapter is bound to an empty list that handleResponse fills later.
     */
    private void initData() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.category = extra.getInt("category", 2);
            this.otcInstitutionCode = extra.getString("otcinstitutioncode");
            this.isNewGgtOpen = extra.getBoolean("isnewggtopen", false);
        }
        this.header.setup(this, this);
        this.inflater = LayoutInflater.from(this);
        this.questions = new ArrayList<>();
        this.listView.setDivider(null);
        this.adapter = new QuestionAdapter();
        this.listView.setAdapter(this.adapter);
        // With market flag 8634 the first-press label changes. showTipText can still overwrite it
        // afterwards.
        if (8634 == AppConfig.getMarketFlag()) {
            this.actionButton.setText("我已阅读");
        }
    }

    /**
     * The button works in two phases, keyed on answersSubmitted: the first press swaps the tip for
     * the question list and loads the questions, and later presses validate and submit.
     */
    private void bindNextButton() {
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected;
                // The flag is set before the request is sent, so a quick second press goes to
                // validation instead of requesting the questions again.
                if (!ApproriatenessTest.this.answersSubmitted) {
                    ApproriatenessTest.this.answersSubmitted = true;
                    ApproriatenessTest.this.tipScroll.setVisibility(View.GONE);
                    ApproriatenessTest.this.listView.setVisibility(View.VISIBLE);
                    ApproriatenessTest.this.actionButton.setText("提交");
                    ApproriatenessTest.this.requestQuestions();
                } else if (ApproriatenessTest.this.questions.size() == 0) {
                    ApproriatenessTest.this.showMessage("未取到题目。");
                } else {
                    // Walks the questions in order and stops at the first one with no option
                    // selected; qIndex tracks its position so that the list can scroll to it.
                    // Category 8 shows the exit confirmation instead of a toast.
                    int qIndex = -1;
                    for (Question q : ApproriatenessTest.this.questions) {
                        qIndex++;
                        selected = false;
                        for (int i = 0; i < q.getSelected().length; i++) {
                            if (q.getSelected()[i]) {
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) {
                            if (8 == ApproriatenessTest.this.category) {
                                ApproriatenessTest.this.showExitConfirm();
                            } else {
                                ApproriatenessTest.this.showToast("请先完成做题。");
                                ApproriatenessTest.this.listView.setSelection(qIndex);
                            }
                            return;
                        }
                    }
                    // Market flags 8684 and 8635 skip the investor statement and send the
                    // preliminary submission, whose result dialog leads to the final submission.
                    if (8684 == AppConfig.getMarketFlag() || 8635 == AppConfig.getMarketFlag()) {
                        ApproriatenessTest.this.submitAnswersDirect();
                        return;
                    }
                    // Market flag 8647 picks the statement variant with the added responsibility
                    // clause; every other flag gets the shorter text.
                    String message = 8647 == AppConfig.getMarketFlag() ? "        投资者签署确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整并对其负责。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n" : "        投资者确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
                    CommonDialog dialog = new CommonDialog();
                    dialog.setMessage("信息提示");
                    dialog.setContentText(message);
                    dialog.setConfirmButton("确认", new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            ApproriatenessTest.this.submitAnswers();
                        }
                    });
                    dialog.setCancelButton("取消", null);
                    dialog.showDialog(ApproriatenessTest.this);
                }
            }
        });
    }

    /**
     * Builds query 12184 with the entrust kind and the category. Category 7 adds 2315 = "2" and
     * the OTC institution code in 6110, using an empty string when that code is null; every other
     * category sends 2315 = "0". The reply is matched through evaluationRequest.
     */
    private void requestQuestions() {
        QueryResult result = TradeSession.createQuery("12184").put("1352", "0").put("1353", "100").put("1350", RiskEvaluationNew.entrustKind).put("1671", this.category);
        if (this.institutionCode != null) {
            result.put("6225", this.institutionCode);
        }
        if (this.category == 7) {
            result.put("2315", "2").put("6110", this.otcInstitutionCode == null ? "" : this.otcInstitutionCode);
        } else {
            result.put("2315", "0");
        }
        Packet packet = new Packet(result.build());
        this.evaluationRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.evaluationRequest);
        sendRequest(this.evaluationRequest, true);
    }

    /**
     * Encodes each question's selected options as 1-based numbers, each followed by a comma, and
     * ends each question with a semicolon. For example, option 2 on the first question and options
     * 1 and 3 on the second give "2,;1,3,;". A question with nothing selected contributes a bare
     * ";".
     */
    private void submitAnswers() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.questions.size(); i++) {
            for (int j = 0; j < ((Question) this.questions.get(i)).getSelected().length; j++) {
                if (((Question) this.questions.get(i)).getSelected()[j]) {
                    buffer.append((j + 1) + ",");
                }
            }
            buffer.append(";");
        }
        // Query 12186 carries the real category and the same 2315 and 6110 rules as the question
        // query. Its reply is matched through submitRequest.
        QueryResult result = TradeSession.createQuery("12186");
        result.put("1671", this.category);
        result.put("1333", buffer.toString());
        result.put("1350", RiskEvaluationNew.entrustKind);
        if (this.institutionCode != null) {
            result.put("6225", this.institutionCode);
        }
        if (this.category == 7) {
            result.put("2315", "2").put("6110", this.otcInstitutionCode == null ? "" : this.otcInstitutionCode);
        } else {
            result.put("2315", "0");
        }
        Packet packet = new Packet(result.build());
        this.submitRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    /**
     * Uses the same answer encoding but sends 1671 = 9 and 2315 = "0" with no 6110. It is stored
     * as resultRequest, so its reply opens the result dialog, whose buttons may then call
     * submitAnswers for the final submission.
     */
    private void submitAnswersDirect() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.questions.size(); i++) {
            for (int j = 0; j < ((Question) this.questions.get(i)).getSelected().length; j++) {
                if (((Question) this.questions.get(i)).getSelected()[j]) {
                    buffer.append((j + 1) + ",");
                }
            }
            buffer.append(";");
        }
        QueryResult result = TradeSession.createQuery("12186");
        result.put("1671", 9);
        result.put("1333", buffer.toString());
        result.put("1350", RiskEvaluationNew.entrustKind);
        result.put("2315", "0");
        if (this.institutionCode != null) {
            result.put("6225", this.institutionCode);
        }
        Packet packet = new Packet(result.build());
        this.resultRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.resultRequest);
        sendRequest(this.resultRequest, true);
    }

    /**
     * The loading dialog is dismissed before routing. The body runs only when showFailToastIfNull
     * returns true for the packet.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, this)) {
            QueryResult result = QueryResult.parse(packet.getData());
            boolean hasAnswer;
            String anwer;
            if (request == this.evaluationRequest) {
                if (result.isSuccess()) {
                    // With zero rows nothing is added and the list stays empty, so a later submit
                    // press shows the no-questions message.
                    int recordCount = result.getRowCount();
                    if (recordCount != 0) {
                        for (int i = 0; i < recordCount; i++) {
                            // Each row supplies the question code from 1672, the title from 1673,
                            // the group name from 1360 and a combined option field from 1867. The
                            // value of 1867 decides which of the two option shapes is used.
                            int staticCode = Functions.toInt(Functions.nonNull(result.getString(i, "1672")));
                            String title = Functions.nonNull(result.getString(i, "1673"));
                            String groupName = Functions.nonNull(result.getString(i, "1360"));
                            String options = Functions.nonNull(result.getString(i, "1867"));
                            int count;
                            String[] optionTexts;
                            boolean[] selected;
                            if (TextUtils.isEmpty(options)) {
                                // Up to ten options delivered in separate fields
                                selected = new boolean[]{false, false, false, false, false, false, false, false, false, false};
                                // In this shape, the count comes from field 1381 separately from
                                // the ten texts, and the adapter hides the rows past that count.
                                count = Functions.toInt(Functions.nonNull(result.getString(i, "1381")));
                                optionTexts = new String[]{Functions.nonNull(result.getString(i, "1361")), Functions.nonNull(result.getString(i, "1362")), Functions.nonNull(result.getString(i, "1363")), Functions.nonNull(result.getString(i, "1364")), Functions.nonNull(result.getString(i, "1365")), Functions.nonNull(result.getString(i, "1366")), Functions.nonNull(result.getString(i, "1367")), Functions.nonNull(result.getString(i, "1368")), Functions.nonNull(result.getString(i, "1369")), Functions.nonNull(result.getString(i, "1370"))};
                            } else {
                                // Options delivered as one '|'-separated field
                                optionTexts = options.split("\\|");
                                // For example, "A|B|C" gives three options. Because String.split
                                // drops trailing empty strings, "A|B||" gives only two.
                                count = optionTexts.length;
                                selected = new boolean[count];
                                for (int k = 0; k < count; k++) {
                                    optionTexts[k] = Functions.nonNull(optionTexts[k]);
                                    selected[k] = false;
                                }
                            }
                            // hasAnswer is reset for each row, so a valid stored answer on one
                            // question does not mark the next one.
                            hasAnswer = false;
                            anwer = Functions.nonNull(result.getString(i, "1333"));
                            if (!TextUtils.isEmpty(anwer)) {
                                // Stored answer: comma-separated 1-based option numbers
                                String[] answerArray = anwer.split(",");
                                for (int s = 0; s < answerArray.length; s++) {
                                    int index = Functions.toInt(answerArray[s]);
                                    // Accepts 1-based option numbers from 1 up to the size of the
                                    // selection array: 10 for the separate-field shape, the number
                                    // of pieces for the single-field shape. For example, with 4
                                    // pieces only 1 to 4 pass this check. Entries that do not
                                    // parse or fall outside the range are skipped.
                                    if (index > 0 && index <= selected.length) {
                                        selected[index - 1] = true;
                                        hasAnswer = true;
                                    }
                                }
                                // A stored answer with no usable number, such as "0,x", is
                                // cleared. The question then stays editable, because
                                // OptionClickListener acts only while the answer text is empty.
                                if (!hasAnswer) {
                                    anwer = "";
                                }
                            }
                            // Questions are appended and never cleared here, which is why
                            // showResultDialog clears the list before asking for the questions
                            // again.
                            this.questions.add(new Question(staticCode, title, groupName, count, optionTexts, selected, anwer));
                        }
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                showMessage(result.getMessage(), true);
            } else if (request == this.resultRequest) {
                if (result.isSuccess()) {
                    if (result.getRowCount() > 0) {
                        String info = result.getString(0, "1208", "");
                        final String accountId = result.getString(0, "1800");
                        CommonDialog dialog = new CommonDialog();
                        dialog.setMessage("提示信息");
                        dialog.setContentText(info);
                        showConfirmDialog(dialog, accountId);
                        dialog.showDialog(this);
                        return;
                    }
                    return;
                }
                showToast(result.getMessage());
            } else if (request == this.submitRequest) {
                // agreeFlag is reset on every successful submission. The message (1208) and the
                // window flag (6191) come from the first row when rows exist, and otherwise from
                // the result-level fields.
                if (result.isSuccess()) {
                    String message;
                    String global;
                    TradeLoginInfoScreen.agreeFlag = false;
                    if (result.getRowCount() > 0) {
                        message = Functions.nonNull(result.getString(0, "1208"));
                        global = Functions.nonNull(result.getString(0, "6191"));
                    } else {
                        message = Functions.nonNull(result.getString("1208"));
                        global = Functions.nonNull(result.getString("6191"));
                    }
                    // The branch order matters. Category 8 only shows the message; then market
                    // flag 8684 always opens the risk query. For example, category 11 with flag
                    // 8684 goes to the risk query and never reaches the result dialog.
                    if (8 == this.category) {
                        if (!TextUtils.isEmpty(message)) {
                            showMessage(message, true);
                        }
                    } else if (8684 == AppConfig.getMarketFlag()) {
                        openRiskAbilityQuery();
                        finish();
                    } else if (this.isNewGgtOpen || 11 == this.category) {
                        showResultDialog(global, message);
                    } else if (message.equals("")) {
                        openRiskAbilityQuery();
                        finish();
                    } else {
                        CommonDialog dialog = new CommonDialog();
                        dialog.setMessage("提示信息");
                        dialog.setContentText(message);
                        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                ApproriatenessTest.this.openRiskAbilityQuery();
                                ApproriatenessTest.this.finish();
                            }
                        });
                        dialog.showDialog(this);
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    }

    /**
     * window comes from field 6191 and is never null. "1" gives a single button that sets result
     * code 1 and finishes. Any other value offers to retake the test: yes clears the questions and
     * requests them again, and no finishes.
     */
    private void showResultDialog(String window, String message) {
        if (window.equals("1")) {
            showDialog("信息提示", message, "确定", null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    ApproriatenessTest.this.setResult(1);
                    ApproriatenessTest.this.finish();
                }
            }, null, null);
        } else {
            showDialog("信息提示", message, "是", "否", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    ApproriatenessTest.this.questions.clear();
                    ApproriatenessTest.this.adapter.notifyDataSetChanged();
                    ApproriatenessTest.this.requestQuestions();
                }
            }, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    ApproriatenessTest.this.finish();
                }
            }, null);
        }
    }

    /**
     * Only market flags 8635 and 8684 receive buttons here, and both make the dialog
     * non-cancelable so that a button has to be chosen.
     */
    private void showConfirmDialog(CommonDialog dialog, final String accountId) {
        if (8635 == AppConfig.getMarketFlag()) {
            dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // When the flow requires a forced confirmation, a verify-code dialog is shown
                    // using the flow's forced tip, and VerifyCallback then handles the result.
                    // Otherwise the final submission is sent at once.
                    if (AppropriatenessFlow.getSecondInstance().isForcedCallback(ApproriatenessTest.this)) {
                        if (ApproriatenessTest.this.verifyCodeDialog == null) {
                            ApproriatenessTest.this.verifyCodeDialog = new VerifyCodeDialog(ApproriatenessTest.this.institutionCode, accountId);
                            ApproriatenessTest.this.verifyCodeDialog.setMessage(AppropriatenessFlow.getSecondInstance().getForcedTip());
                            ApproriatenessTest.this.verifyCodeDialog.setCallback(ApproriatenessTest.this);
                        }
                        ApproriatenessTest.this.verifyCodeDialog.show();
                        return;
                    }
                    ApproriatenessTest.this.submitAnswers();
                }
            });
            dialog.setCancelable(false);
        } else if (8684 == AppConfig.getMarketFlag()) {
            dialog.setDialogStyle(2);
            // The first button only opens a browser screen with a fixed image address and a title
            // from resources. It leaves the dialog's answers and state unchanged.
            dialog.setConfirmButton("客户与产品风险等级对照表", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", "http://download.broker.example/app/images/fxdjdzb.jpg");
                    bundle.putString("names", ApproriatenessTest.this.getString(R.string.TradeAppropriatenessMenu_FXDJDZB));
                    ApproriatenessTest.this.startScreen(BrowserActivity.class, bundle);
                }
            });
            // Retest replaces the selections of every question without a stored answer with an
            // all-false array sized to its option count. Stored answers cannot be changed, so they
            // stay. Nothing is sent to the server.
            dialog.setConfirm2Button("重新测评", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    for (Question question : ApproriatenessTest.this.questions) {
                        if (!TextUtils.isEmpty(question.getAnswerText())) {
                            continue;
                        }
                        boolean[] selecteds = new boolean[question.getOptionCount()];
                        for (int k = 0; k < question.getOptionCount(); k++) {
                            selecteds[k] = false;
                        }
                        question.setSelected(selecteds);
                    }
                    ApproriatenessTest.this.adapter.notifyDataSetChanged();
                }
            });
            // Despite its role as the cancel slot, this button confirms the result and sends the
            // final submission.
            dialog.setCancelButton("确认评估结果", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    ApproriatenessTest.this.submitAnswers();
                }
            });
            dialog.setCancelable(false);
        }
    }

    /**
     * Passes the current category along. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * RiskAbilityQuery instance to the front instead of stacking a new one.
     */
    private void openRiskAbilityQuery() {
        Bundle optionBundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this, RiskAbilityQuery.class);
        optionBundle.putInt("category", this.category);
        intent.putExtras(optionBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The loading dialog is dismissed first, then the base class handles the network error.
     */
    @Override
    public void netException(Request2 request, Exception e) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.netException(request, e);
    }

    /**
     * Like netException, this closes the loading dialog before the base class handles the timeout.
     */
    @Override
    public void handleTimeout(Request2 request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.handleTimeout(request);
    }

    /**
     * Category 8 cannot be left with Back and gets the exit confirmation instead. Every other
     * category sets FundEntrust.returnFlag to 1 before finishing.
     */
    @Override
    public void onBackPressed() {
        if (8 == this.category) {
            showExitConfirm();
            return;
        }
        super.onBackPressed();
        FundEntrust.returnFlag = 1;
        finish();
    }

    /**
     * Tag 0 behaves like Back. Every other tag is consumed by returning true without any action.
     */
    @Override
    public boolean onHeaderButtonClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                if (8 == this.category) {
                    showExitConfirm();
                } else {
                    FundEntrust.returnFlag = 1;
                    finish();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The confirm button has no listener and only closes the dialog so that answering continues.
     * Cancel logs out, clears the trade accounts and leaves trading. The dialog cannot be
     * dismissed any other way.
     */
    private void showExitConfirm() {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getResources().getString(R.string.warn));
        dialog.setContentText("尊敬的客户，您当前尚有题目还未完成，请继续答题！点击取消，则会直接退出登录");
        dialog.setConfirmButton("继续答题", null);
        dialog.setCancelButton("取消", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeSession.logout();
                TradeAccountManager.getInstance().clear();
                TradeSession.exitTrade((Context) ApproriatenessTest.this);
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(this);
    }

    /**
     * The title is chosen in priority order: category 8, then isNewGgtOpen, then category 11, then
     * the default risk-assessment title.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        if (8 == this.category) {
            config.title = "新开户自主回访";
        } else if (this.isNewGgtOpen) {
            config.title = "港股通知识测评";
        } else if (11 == this.category) {
            config.title = "科创板知识测评";
        } else {
            config.title = "风险承受能力测评";
        }
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }

    /**
     * Non-null data from the flow is shown as a message; null finishes the screen.
     */
    @Override
    public void onPass(String jsonData) {
        if (jsonData != null) {
            showMessage(jsonData, true);
        } else {
            finish();
        }
    }

    /**
     * Called by the flow when it fails, and only reports the interruption message.
     */
    @Override
    public void initCategory() {
        showMessage("网络或接口异常，适当性检查中断", true);
    }

    /**
     * The flow hands over the institution code, and the tip is shown only now. This completes the
     * path begun in startAppropriatenessFlow.
     */
    @Override
    public void onShowMessage(String jsonData) {
        this.institutionCode = jsonData;
        showTipText();
    }

    /**
     * After the code is verified, this activity is registered as the flow's dialog callback.
     */
    @Override
    public void onVerified() {
        AppropriatenessFlow.getSecondInstance().setDialogCallback(this);
    }

    @Override
    public void onCodeReceived(String message) {
        if (message != null) {
            showToast(message);
        }
    }

    /**
     * Stores the institution code from the flow and sends the final submission with it.
     */
    @Override
    public void onResult(String jsonData) {
        this.institutionCode = jsonData;
        submitAnswers();
    }

    /**
     * Starts from a default text. Market flag 8617 swaps in a shorter text, and flags 8647, 8654
     * and 8634 read the stored TIP_JSON list and use the first content entry of the first item. An
     * empty list falls back to a fixed text, and a parse exception is logged and keeps the default
     * text.
     */
    private void showTipText() {
        String text = "尊敬的客户：\n        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
        if (8617 == AppConfig.getMarketFlag()) {
            text = "尊敬的客户：\n        本问卷旨在了解您可承受的风险承受能力等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。\n        本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。请您如实提供相关信息及证明材料，并对真实性、准确性、完整性负责。如当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺将对您在本问卷中所提供的一切信息严格保密。\n";
        } else if (8647 == AppConfig.getMarketFlag() || 8654 == AppConfig.getMarketFlag() || 8634 == AppConfig.getMarketFlag()) {
            String yyzString = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
            try {
                List<TipJson> list = (List) new Gson().fromJson(yyzString, new TypeToken<List<TipJson>>() {
                }.getType());
                if (list == null || list.size() <= 0) {
                    text = "尊敬的客户：\n        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
                } else {
                    text = ((TipJson.Content) ((TipJson) list.get(0)).getData().getFCTS().get(0)).getInfo();
                }
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        this.tipText.setText(text);
        // Category 8, category 11 and the new GGT opening skip the tip. The screen sets
        // answersSubmitted and requests the questions at once, exactly as the first button press
        // would.
        if (8 == this.category || this.isNewGgtOpen || 11 == this.category) {
            this.answersSubmitted = true;
            this.tipScroll.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.actionButton.setText("提交");
            requestQuestions();
        } else {
            this.tipScroll.setVisibility(View.VISIBLE);
        }
        // Makes the button visible again, undoing the hiding done in startAppropriatenessFlow.
        this.actionButton.setVisibility(View.VISIBLE);
        // This runs after the branch above, so with market flag 8654 it replaces "提交" as well when
        // the questions were requested directly.
        if (8654 == AppConfig.getMarketFlag()) {
            this.actionButton.setText("知道了，开始测评");
        }
    }
}
