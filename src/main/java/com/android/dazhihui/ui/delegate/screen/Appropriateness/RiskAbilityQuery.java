/*
 * Activity that queries the user's investor risk profile and lays it out: level, test and expiry
 * dates, optional investment preference rows, yes/no flags, a tip, and a gauge drawn by
 * RiskLevelView. init wires the views, reads the category extra, sets up the header and buttons,
 * then sends query 12282. onResume sends it again, so the screen refreshes whenever it comes back
 * to the front. handleResponse accepts only the reply to the latest riskRequest and fills the
 * views from row 0. It also stores the report fields that the report button later uses to open a
 * page or a document.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.PDFActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

public class RiskAbilityQuery extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private ScrollView scrollView;
    private RiskLevelView riskLevelView;
    private TextView testDateView;
    private TextView dqDateNameView;
    private TextView dqDateView;
    private TextView dqFlagView;
    private TextView investSignView;
    private LinearLayout investTermLayout;
    private TextView investTermView;
    private LinearLayout investKindLayout;
    private TextView investKindView;
    private LinearLayout avaMaxLossLayout;
    private TextView avaMaxLossView;
    private LinearLayout expectedReturnLayout;
    private TextView expectedReturnView;
    private LinearLayout investmentExpertLayout;
    private TextView investmentExpertView;
    private LinearLayout riskControlLayout;
    private TextView riskControlView;
    private TextView riskTipView;
    private Button testButton;
    /**
     * Set to the server's risk level on every successful response, before any display override,
     * and readable from other classes.
     */
    public static String currentLevel;
    /**
     * Chosen by the caller through the "category" extra, default 2. Value 7 changes both the
     * header title and the query fields; value 1 and every other value differ only in the 1671
     * field sent.
     */
    private int category = 2;
    /**
     * Only the reply to this request is handled; each query replaces it, so replies to earlier
     * queries are ignored.
     */
    private TradeRequest riskRequest = null;
    /**
     * Report type, link and opening mode from the last response; the report button stays hidden
     * unless all three are non-empty.
     */
    private String reportType;
    private String reportUrl;
    private String reportMode;
    private Button reportButton;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.risk_ability_query_layout);
        // initViews must come first because initHeader calls setup on the header it looks up.
        // queryRiskAbility runs last because it needs the category that initHeader reads.
        initViews();
        initHeader();
        initListeners();
        queryRiskAbility();
    }

    @Override
    protected void onResume() {
        // Queries again on every resume, so returning from the screen opened by the test button
        // shows fresh results; init has already sent one query.
        super.onResume();
        queryRiskAbility();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        scrollView = (ScrollView) findViewById(R.id.sv_risk_level);
        riskLevelView = (RiskLevelView) findViewById(R.id.risklevelview);
        testDateView = (TextView) findViewById(R.id.tv_test_date);

        dqDateNameView = (TextView) findViewById(R.id.tv_dq_date_name);
        dqDateView = (TextView) findViewById(R.id.tv_dq_date);
        dqFlagView = (TextView) findViewById(R.id.tv_dq_flag);
        investSignView = (TextView) findViewById(R.id.tv_invest_sign);
        investTermLayout = (LinearLayout) findViewById(R.id.ll_invest_term);
        investTermView = (TextView) findViewById(R.id.tv_invest_term);
        investKindLayout = (LinearLayout) findViewById(R.id.ll_invest_kind);
        investKindView = (TextView) findViewById(R.id.tv_invest_kind);
        avaMaxLossLayout = (LinearLayout) findViewById(R.id.ll_ava_max_loss);
        avaMaxLossView = (TextView) findViewById(R.id.tv_ava_max_loss);
        expectedReturnLayout = (LinearLayout) findViewById(R.id.ll_expected_return);
        expectedReturnView = (TextView) findViewById(R.id.tv_expected_return);
        investmentExpertLayout = (LinearLayout) findViewById(R.id.ll_investment_expert);
        investmentExpertView = (TextView) findViewById(R.id.tv_investment_expert);
        riskControlLayout = (LinearLayout) findViewById(R.id.ll_risk_control);
        riskControlView = (TextView) findViewById(R.id.tv_risk_control);
        riskTipView = (TextView) findViewById(R.id.riskTip);
        testButton = (Button) findViewById(R.id.btn);
        reportButton = (Button) findViewById(R.id.btn_qrs);

        // Only the market flag decides this, except for 8602, where the test button is hidden only
        // when TradeSession.accountType is 1.
        if (AppConfig.getMarketFlag() == 8624 || AppConfig.getMarketFlag() == 8660 ||
                AppConfig.getMarketFlag() == 8642 || (AppConfig.getMarketFlag() == 8602 && TradeSession.accountType == 1)) {
            testButton.setVisibility(View.GONE);// 部分券商适当性信息查询不提供重新测评
        }
        // For market 8678 the sign view starts hidden, and handleResponse shows it once any of the
        // four investment rows has content.
        if (AppConfig.getMarketFlag() == 8678) {
            investSignView.setVisibility(View.GONE);
        }
    }

    /**
     * Without extras, or without the key, category keeps its default of 2.
     */
    private void initHeader() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            category = extras.getInt("category", 2);
        }
        header.setup(this, this);
    }

    private void initListeners() {
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeSession.openFunction(RiskAbilityQuery.this, category);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless type and link are non-empty. Mode "1" (after trimming)
                // opens the link directly, and mode "0" goes through showDocument to choose
                // between the PDF viewer and a web page. Any other or empty mode is ignored.
                if (reportType == null || reportType.length() <= 0) {
                    return;
                }
                if (reportUrl == null || reportUrl.length() <= 0) {
                    return;
                }
                if (reportMode != null && reportMode.length() > 0) {
                    if (reportMode.trim().equals("1")) {
                        StockNavigator.openUrl(RiskAbilityQuery.this, null, reportUrl, null);
                        return;
                    } else if (reportMode.trim().equals("0")) {
                        showDocument(reportType, reportUrl);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        });
    }

    /**
     * Field values by category: 7 sends 2315="2" with an empty 1671; 1 sends 1671="1"; anything
     * else, such as the default 2, sends 1671="2". The new request replaces riskRequest before it
     * is sent, so handleResponse drops replies to any earlier one.
     */
    private void queryRiskAbility() {
        QueryResult queryResult = TradeSession.createQuery("12282");
        if (category == 7) {
            queryResult.put("2315", "2");
            queryResult.put("1671", "");

        } else if (category == 1) {
            queryResult.put("1671", "1");
        } else {
            queryResult.put("1671", "2");
        }
        riskRequest = new TradeRequest(new Packet[]{new Packet(queryResult.build())});
        registRequestListener(riskRequest);
        sendRequest(riskRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the response first; the rest applies only to the current
        // riskRequest.
        super.handleResponse(request, response);
        if (response != null && request == riskRequest) {
            Packet data = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(data, this)) {
                QueryResult queryResult = QueryResult.parse(data.getData());
                if (queryResult.isSuccess() && queryResult.getRowCount() != 0) {
                    // nonNull and trim turn a missing or padded flag into a plain string that can
                    // be compared with "0" below.
                    String resultFlag = Functions.nonNull(queryResult.getString(0, "1580")).trim();
                    String riskLevel = queryResult.getString(0, "1336");
                    currentLevel = riskLevel;
                    String expireDate = queryResult.getString(0, "1337");
                    String testDate = queryResult.getString(0, "1351");
                    String investTerm = queryResult.getString(0, "6079");
                    String investKind = queryResult.getString(0, "6080");
                    String maxLoss = queryResult.getString(0, "6217");
                    String expectedReturn = queryResult.getString(0, "6222");
                    String levelList = queryResult.getString(0, "6228");
                    String score = queryResult.getString(0, "1393");
                    String expertFlag = queryResult.getString(0, "6233");
                    String riskControlFlag = queryResult.getString(0, "6234");
                    String riskTip = queryResult.getString(0, "1208");
                    // Read with an empty-string fallback, so the length checks that set the report
                    // button's visibility get a string even when the field is missing.
                    this.reportType = queryResult.getString(0, "6219", "");
                    this.reportUrl = queryResult.getString(0, "6220", "");
                    this.reportMode = queryResult.getString(0, "6224", "");
                    // The not-tested and expired prompts appear only when the flag is "0", and
                    // both can appear together.
                    if (resultFlag.equals("0")) {
                        if (riskLevel == null || riskLevel.length() == 0) {
                            showMessage("未查询到风险等级，您可能还未测评，请进行测评。");
                        }
                        // Both date strings are compared as numbers, so an expiry string
                        // numerically below the current date string counts as expired; an empty
                        // expiry string skips the test.
                        if (Functions.nonNull(expireDate).length() > 0
                                && Functions.toNumber(expireDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
                            showMessage("您的风险测评已过期，请再次参加测评。");
                        }
                    }
                    testDateView.setText(Functions.nonNull(testDate));
                    // Market 8661 shows an expired/not-expired label from field 6073 instead of
                    // the date. "0" reads expired (已过期), "1" reads not expired (未过期), and null or
                    // any other value shows "--".
                    if (AppConfig.getMarketFlag() == 8661) {
                        dqFlagView.setVisibility(View.VISIBLE);
                        dqDateView.setVisibility(View.GONE);
                        dqDateNameView.setVisibility(View.GONE);
                        String expireFlag = queryResult.getString(0, "6073");
                        if (expireFlag == null || !expireFlag.equals("0")) {
                            if (expireFlag == null || !expireFlag.equals("1")) {
                                dqFlagView.setText("--");
                            } else {
                                dqFlagView.setText("未过期");
                            }
                        } else {
                            dqFlagView.setText("已过期");
                        }
                    } else {
                        dqDateView.setText(Functions.nonNull(expireDate));
                    }
                    // Each optional row is made visible only when its trimmed field is non-empty.
                    // This method never hides these rows again, so a row shown by an earlier
                    // response stays visible, with its old text, if a later response leaves the
                    // field blank.
                    if (Functions.nonNull(investTerm).trim().length() > 0) {
                        investTermLayout.setVisibility(View.VISIBLE);
                        investTermView.setText(investTerm);
                        if (AppConfig.getMarketFlag() == 8678) {
                            investSignView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Functions.nonNull(investKind).trim().length() > 0) {
                        investKindLayout.setVisibility(View.VISIBLE);
                        investKindView.setText(investKind);
                        if (AppConfig.getMarketFlag() == 8678) {
                            investSignView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Functions.nonNull(maxLoss).trim().length() > 0) {
                        avaMaxLossLayout.setVisibility(View.VISIBLE);
                        avaMaxLossView.setText(Functions.nonNull(maxLoss));
                        if (AppConfig.getMarketFlag() == 8678) {
                            investSignView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Functions.nonNull(expectedReturn).trim().length() > 0) {
                        expectedReturnLayout.setVisibility(View.VISIBLE);
                        expectedReturnView.setText(Functions.nonNull(expectedReturn));
                        if (AppConfig.getMarketFlag() == 8678) {
                            investSignView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Exactly "1" shows yes (是); any other non-blank value shows no (否).
                    if (Functions.nonNull(expertFlag).trim().length() > 0) {
                        investmentExpertLayout.setVisibility(View.VISIBLE);
                        if (Functions.nonNull(expertFlag).equals("1")) {
                            investmentExpertView.setText("是");
                        } else {
                            investmentExpertView.setText("否");
                        }
                    }

                    if (Functions.nonNull(riskControlFlag).trim().length() > 0) {
                        riskControlLayout.setVisibility(View.VISIBLE);
                        if (Functions.nonNull(riskControlFlag).equals("1")) {
                            riskControlView.setText("是");
                        } else {
                            riskControlView.setText("否");
                        }
                    }
                    if (!TextUtils.isEmpty(riskTip)) {
                        riskTipView.setVisibility(View.VISIBLE);
                        riskTipView.setText(riskTip);
                    }
                    // Only market 8635 passes the score to the gauge, which then draws it under
                    // the level.
                    if (8635 == AppConfig.getMarketFlag() && Functions.nonNull(score).trim().length() > 0) {
                        riskLevelView.setMyScore(score);
                    }

                    // For market 8684, a risk-control flag of "1" replaces the displayed level
                    // with the lowest category. currentLevel was already set above and keeps the
                    // server value.
                    if (AppConfig.getMarketFlag() == 8684 && !TextUtils.isEmpty(riskControlFlag) && riskControlFlag.equals("1")) {
                        riskLevel = "C1（最低类别）";
                    }

                    // setMyLevel runs before setLevels, which sets the level again and starts the
                    // pointer animation.
                    if (Functions.nonNull(riskLevel).trim().length() > 0) {
                        riskLevelView.setMyLevel(riskLevel);
                    }
                    // split takes a regex, so the bar is escaped; for example "C1|C2|C3" becomes
                    // three labels. nonNull matters because setLevels calls equals on the level it
                    // receives.
                    if (Functions.nonNull(levelList).trim().length() > 0) {
                        riskLevelView.setLevels(levelList.split("\\|"), Functions.nonNull(riskLevel));
                    }
                    // All three report fields must be non-empty for the button to show; the click
                    // handler further requires a mode of "0" or "1".
                    if (this.reportType.length() <= 0 || this.reportUrl.length() <= 0 || this.reportMode.length() <= 0) {
                        this.reportButton.setVisibility(View.GONE);
                    } else {
                        this.reportButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Shown when the query failed or returned no rows; every view keeps what an
                    // earlier response set.
                    Toast toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View item) {
        // Only the item tagged 0 closes the screen; false is returned for every item.
        if (((Integer) item.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Category 7 gets the OTC suitability title; every other category gets the string-resource
        // title.
        if (this.category == 7) {
            config.title = "OTC投资者适当性信息";
        } else {
            config.title = getString(R.string.TradeAppropriatenessMenu_FXXXCX);
        }
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Keeps the header instance handed back, which applyTheme later refreshes.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }

    /** Opens the risk report: a PDF in the PDF viewer, anything else as a web page. */
    private void showDocument(String type, String url) {
        // Either test selects the viewer: a type of "pdf" in any case with spaces trimmed, or a
        // link ending in .pdf in any case. For example, type "html" with a link ending in ".PDF"
        // still opens PDFActivity, which receives the link under PDF_URL. url is non-null here
        // because the click handler checks it first.
        if ("pdf".equalsIgnoreCase(type == null ? "" : type.trim()) || url.toLowerCase().endsWith(".pdf")) {
            Bundle bundle = new Bundle();
            bundle.putString("PDF_URL", url);
            startScreen(PDFActivity.class, bundle);
        } else {
            StockNavigator.openUrl(this, url, getString(R.string.TradeAppropriatenessMenu_FXXXCX));
        }
    }
}
