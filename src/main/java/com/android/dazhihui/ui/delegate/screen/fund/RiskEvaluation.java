/*
 * Runs a multiple-choice risk questionnaire fetched from the trading server and submits the
 * collected answers. init binds ten radio buttons and requests the questions. handleResponse turns
 * the question reply into Question objects and shows the first, and nextQuestion steps through
 * them, appending each choice to the answer string. After the last question the answers are sent;
 * the submit reply stores the risk type and level on FundMenu's static fields and reports the
 * result, in one case offering a retest that clears state and requests the questions again. The
 * static type and marketCode are sent with both requests.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class RiskEvaluation extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button btnNext;
    private Button btnReturn;
    private RadioGroup ansRadioGroup;
    private ArrayList<Question> questions = new ArrayList<>();
    /**
     * Row count of the last question reply; nextQuestion compares currentQuestion against it to
     * decide when to switch the button label and when to submit.
     */
    private int questionTotal;
    private int currentQuestion;
    /**
     * Page index sent as field 1352; it stays 0 here, so only the first page of up to 30 rows is
     * requested.
     */
    private int requestPage = 0;
    /**
     * Accumulated answers in question order, one "N,;" entry each, so choosing option 2 and then
     * option 1 gives "2,;1,;".
     */
    private StringBuffer answers = new StringBuffer();
    /**
     * Current choice as a 1-based option number followed by a comma; it defaults to the first
     * option.
     */
    private String selAnswer = "1,";
    private TextView titleView;
    private TradeRequest itemRequest;
    private TradeRequest submitRequest;
    private ArrayList<RadioButton> answersView = new ArrayList<>();
    /**
     * Static, so the value outlives this screen and is shared with any other instance or class
     * that reads it.
     */
    public static int type;
    public static int marketCode;
    /**
     * Maps radio ids answer_0 to answer_9 onto "1," to "10,"; an id outside that set leaves the
     * reset value "1,".
     */
    private RadioGroup.OnCheckedChangeListener ansRadioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RiskEvaluation.this.selAnswer = "1,";
            if (checkedId == R.id.answer_0) {
                RiskEvaluation.this.selAnswer = "1,";
            } else if (checkedId == R.id.answer_1) {
                RiskEvaluation.this.selAnswer = "2,";
            } else if (checkedId == R.id.answer_2) {
                RiskEvaluation.this.selAnswer = "3,";
            } else if (checkedId == R.id.answer_3) {
                RiskEvaluation.this.selAnswer = "4,";
            } else if (checkedId == R.id.answer_4) {
                RiskEvaluation.this.selAnswer = "5,";
            } else if (checkedId == R.id.answer_5) {
                RiskEvaluation.this.selAnswer = "6,";
            } else if (checkedId == R.id.answer_6) {
                RiskEvaluation.this.selAnswer = "7,";
            } else if (checkedId == R.id.answer_7) {
                RiskEvaluation.this.selAnswer = "8,";
            } else if (checkedId == R.id.answer_8) {
                RiskEvaluation.this.selAnswer = "9,";
            } else if (checkedId == R.id.answer_9) {
                RiskEvaluation.this.selAnswer = "10,";
            }
        }
    };

    public class Question {
        /**
         * Response field keys for answer texts, indexed by answer position; with ten keys at most
         * ten answers per question can be read, matching the ten radio buttons.
         */
        public final String[] ANSWER_KEYS;
        String content;
        int questionId;
        int answerNum;
        String[] answers;

        public Question() {
            this.ANSWER_KEYS = new String[]{"1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370"};
        }

        @Override
        public String toString() {
            return "id=" + this.questionId + ", content" + this.content + ", answerNum=" + this.answerNum + "anwsers={" + this.answers.toString() + "}";
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundrisk_evaluation);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, type keeps whatever static value it already had; with extras but no
            // "type" key it becomes 2.
            type = extras.getInt("type", 2);
        }
        this.titleView = (TextView) findViewById(R.id.title_content);
        this.ansRadioGroup = (RadioGroup) findViewById(R.id.ansRadioGroup);
        this.ansRadioGroup.setOnCheckedChangeListener(this.ansRadioListener);
        this.answersView.add((RadioButton) findViewById(R.id.answer_0));
        this.answersView.add((RadioButton) findViewById(R.id.answer_1));
        this.answersView.add((RadioButton) findViewById(R.id.answer_2));
        this.answersView.add((RadioButton) findViewById(R.id.answer_3));
        this.answersView.add((RadioButton) findViewById(R.id.answer_4));
        this.answersView.add((RadioButton) findViewById(R.id.answer_5));
        this.answersView.add((RadioButton) findViewById(R.id.answer_6));
        this.answersView.add((RadioButton) findViewById(R.id.answer_7));
        this.answersView.add((RadioButton) findViewById(R.id.answer_8));
        this.answersView.add((RadioButton) findViewById(R.id.answer_9));
        this.btnNext = (Button) findViewById(R.id.btnNext);
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiskEvaluation.this.nextQuestion();
            }
        });
        this.btnReturn = (Button) findViewById(R.id.btnReturn);
        this.btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                // Type 2 picks the first message text, any other type the second.
                if (RiskEvaluation.type == 2) {
                    message = "\u662f\u5426\u4e2d\u65ad\u57fa\u91d1\u98ce\u9669\u8bc4\u6d4b\u6d4b\u8bd5\uff1f";
                } else {
                    message = "\u662f\u5426\u4e2d\u65ad\u8bc1\u5238\u98ce\u9669\u8bc4\u6d4b\u6d4b\u8bd5\uff1f";
                }
                // Under this market flag a dialog is shown whose confirm button sets
                // FundEntrust.returnFlag to 1 and closes the screen; under other flags the same
                // text goes through showMessage instead.
                if (AppConfig.getMarketFlag() == 8647) {
                    CommonDialog dialog = new CommonDialog();
                    dialog.setMessage(RiskEvaluation.this.getResources().getString(R.string.warn));
                    dialog.setContentText(message);
                    dialog.setConfirmButton(RiskEvaluation.this.getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrust.returnFlag = 1;
                            RiskEvaluation.this.finish();
                        }
                    });
                    // Dismissing the dialog does nothing, so the test stays open.
                    dialog.setDismissListener(new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                        }
                    });
                    dialog.showDialog(RiskEvaluation.this);
                    return;
                }
                RiskEvaluation.this.showMessage(message, true);
            }
        });
        requestQuestions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back sets the same return flag as a confirmed interrupt.
        FundEntrust.returnFlag = 1;
    }

    private void requestQuestions() {
        // Builds request 12184 with page, page size 30, market code and type; itemRequest is kept
        // so handleResponse can tell this reply from the submit reply by identity.
        QueryResult queryItem = TradeSession.createQuery("12184").put("1352", this.requestPage).put("1353", 30).put("1350", marketCode).put("1671", type);
        this.itemRequest = new TradeRequest(new Packet[]{new Packet(queryItem.build())});
        registRequestListener(this.itemRequest);
        sendRequest(this.itemRequest, true);
    }

    private void submitAnswers() {
        // Sends every accumulated answer as one string in field 1333, with the same market code
        // and type as the question request.
        QueryResult queryResult = TradeSession.createQuery("12186").put("1350", marketCode).put("1671", type).put("1333", this.answers.toString());
        this.submitRequest = new TradeRequest(new Packet[]{new Packet(queryResult.build())});
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // A null response is ignored, leaving the screen as it was.
        if (response != null) {
            Toast tip;
            if (request == this.itemRequest) {
                Packet packet = ((TradeResponse) response).getPacket();
                // Parsing runs only when this helper returns true for the packet.
                if (Packet.showFailToastIfNull(packet, this)) {
                    QueryResult result = QueryResult.parse(packet.getData());
                    if (result.isSuccess()) {
                        this.questionTotal = result.getRowCount();
                        // A count of zero shows nothing, so no question appears and the button has
                        // nothing to step through.
                        if (this.questionTotal != 0) {
                            for (int i = 0; i < this.questionTotal; i++) {
                                Question question = new Question();
                                question.questionId = result.getInt(i, "1673");
                                question.content = result.getString(i, "1360");
                                question.answerNum = result.getInt(i, "1381");
                                // answerNum must not exceed ten, since each answer text is read
                                // through ANSWER_KEYS[j] and shown on answersView[j].
                                question.answers = new String[question.answerNum];
                                for (int j = 0; j < question.answerNum; j++) {
                                    question.answers[j] = result.getString(i, question.ANSWER_KEYS[j]);
                                }
                                // Questions are appended rather than replaced, which is why the
                                // retest path clears the list before requesting again.
                                this.questions.add(question);
                            }
                            showQuestion();
                        }
                    } else {
                        tip = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                        tip.setGravity(Gravity.CENTER, 0, 0);
                        tip.show();
                    }
                }
            } else if (request == this.submitRequest) {
                Packet pkt = ((TradeResponse) response).getPacket();
                if (Packet.showFailToastIfNull(pkt, this)) {
                    QueryResult rst = QueryResult.parse(pkt.getData());
                    if (!rst.isSuccess()) {
                        showMessage(rst.getMessage(), true);
                    } else {
                        // The risk type and level are written to FundMenu's static fields, so they
                        // remain readable after this screen closes.
                        FundMenu.riskTypeName = rst.getString(0, "1336");
                        FundMenu.riskLevelName = rst.getString(0, "1322");
                        String recommendFund = rst.getString(0, "1208");
                        TradeLoginInfoScreen.agreeFlag = false;
                        // Only account type 1 under this one market flag parses the level as a
                        // number and considers a recommendation; every other case just reports the
                        // risk type.
                        if (TradeSession.accountType == 1 && AppConfig.getMarketFlag() == 8661) {
                            int riskScore = -99;
                            // An empty level keeps the -99 marker instead of being parsed; a
                            // non-empty level must be numeric text.
                            if (!TextUtils.isEmpty(FundMenu.riskLevelName)) {
                                riskScore = Integer.valueOf(FundMenu.riskLevelName);
                            }
                            if (TextUtils.isEmpty(recommendFund)) {
                                showMessage("\u7b54\u9898\u6210\u529f\uff01\u4f60\u5f53\u524d\u7684\u98ce\u9669\u7b49\u7ea7\u4e3a\uff1a" + FundMenu.riskTypeName, true);
                            } else {
                                showScoreResult(riskScore, recommendFund);
                            }
                        } else {
                            showMessage("\u7b54\u9898\u6210\u529f\uff01\u4f60\u5f53\u524d\u7684\u98ce\u9669\u7b49\u7ea7\u4e3a\uff1a" + FundMenu.riskTypeName, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scores above 2 and the -99 empty-level marker only show the recommendation; any other score,
     * such as 1, shows a dialog whose first button restarts the test while the other two close the
     * screen.
     */
    private void showScoreResult(int riskScore, String recommend) {
        if (riskScore > 2) {
            showMessage("\u7b54\u9898\u6210\u529f\uff01" + recommend, true);
        } else if (riskScore == -99) {
            showMessage("\u7b54\u9898\u6210\u529f\uff01" + recommend, true);
        } else {
            showDialog("\u63d0\u793a", "\u7b54\u9898\u6210\u529f\uff01" + recommend, "\u7acb\u5373\u6d4b\u8bc4", "\u53d6\u6d88", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // Resets both answers and questions before asking again, since the reply
                    // handler appends to questions and nextQuestion appends to answers.
                    RiskEvaluation.this.answers = new StringBuffer();
                    RiskEvaluation.this.questions.clear();
                    RiskEvaluation.this.requestQuestions();
                }
            }, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    RiskEvaluation.this.finish();
                }
            }, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    RiskEvaluation.this.finish();
                }
            });
        }
    }

    /**
     * Always shows question 0: all radios are hidden, then one is revealed per answer. The first
     * option is not checked here, so selAnswer keeps whatever value it already held.
     */
    private void showQuestion() {
        hideAnswers();
        this.currentQuestion = 0;
        Question questionItem = this.questions.get(this.currentQuestion);
        this.titleView.setText(questionItem.questionId + "\uff0c" + questionItem.content);
        for (int i = 0; i < questionItem.answerNum; i++) {
            RadioButton rd = this.answersView.get(i);
            rd.setVisibility(View.VISIBLE);
            rd.setText(questionItem.answers[i]);
        }
        this.btnNext.setText("下一题");
    }

    private void hideAnswers() {
        int num = this.answersView.size();
        for (int i = 0; i < num; i++) {
            this.answersView.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * With questionTotal 3, clicks move currentQuestion to 1, 2 and 3. The first two each record
     * the previous choice and show the next question, and the second also switches the button to
     * the submit label. The third records the last choice and submits. Further clicks submit again
     * without appending, since currentQuestion is then past questionTotal.
     */
    private void nextQuestion() {
        this.currentQuestion++;
        if (this.currentQuestion >= this.questionTotal) {
            if (this.currentQuestion == this.questionTotal) {
                this.answers.append(this.selAnswer + ";");
            }
            submitAnswers();
        } else if (this.currentQuestion == this.questionTotal - 1) {
            this.btnNext.setText("提交");
        }
        // Runs only while a following question exists, so the submit step does not index past the
        // list.
        if (this.currentQuestion <= this.questionTotal - 1) {
            hideAnswers();
            // Record the answer to the previous question before showing the next one
            this.answers.append(this.selAnswer + ";");
            Question questionItem = this.questions.get(this.currentQuestion);
            this.titleView.setText(questionItem.questionId + "\uff0c" + questionItem.content);
            for (int i = 0; i < questionItem.answerNum; i++) {
                RadioButton rd = this.answersView.get(i);
                rd.setVisibility(View.VISIBLE);
                rd.setText(questionItem.answers[i]);
                // setChecked fires the listener only if the checked state changes, so selAnswer is
                // also set directly to match the default first option.
                if (i == 0) {
                    rd.setChecked(true);
                    this.selAnswer = "1,";
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Header clicks are not handled, and configureHeader and setHeader leave the header
        // unchanged.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
    }

    @Override
    public void setHeader(DzhHeader header) {
    }
}
