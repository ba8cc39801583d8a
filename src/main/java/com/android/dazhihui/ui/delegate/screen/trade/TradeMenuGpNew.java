package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoEntryChecker;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenu;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotHelper;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockHandler;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseMain;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseStatusChecker;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSession;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundTabActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeNewStockPresenter;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeSharePurchase;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrHelper;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppropriatenessDialogHelper;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TradeMenuGpNew extends DelegateBaseFragment implements TradeSessionManager.AccountListener, NewRobotListener {
    private static CommonDialog sharedDialog;

    /** Orders rows by the numeric value in column 1, largest first; short or null rows sort as given. */
    public static final Comparator<String[]> VALUE_DESC_COMPARATOR = new Comparator<String[]>() {
        @Override
        public int compare(String[] strArr, String[] strArr2) {
            return compareByValue(strArr, strArr2);
        }

        public int compareByValue(String[] first, String[] second) {
            int result = 1;
            if (first != null && first.length >= 2) {
                if (second != null && second.length >= 2) {
                    result = (int) (Double.valueOf(second[1]) - Double.valueOf(first[1]));
                }
            } else {
                result = -1;
            }
            return result;
        }
    };
    private TextView valueView3;
    private TextView valueView4;
    private TextView valueView5;
    private TextView capitalName1;
    private TextView capitalName2;
    private TextView capitalName3;
    private TextView capitalName4;
    private TextView capitalName5;
    private TextView capitalValue1;
    private TextView capitalValue2;
    private TextView capitalValue3;
    private TextView capitalValue4;
    private TextView capitalValue5;
    private TextView dailyProfitLossView;
    private TextView nationalDebtView;
    private TextView transferView;
    private ImageView dropdownIcon;
    private Button ttyButton;
    private Button yjbxButton;
    public CommonDialog confirmDialog;
    private LinearLayout remindLayout;
    private ImageView closeIcon;
    private TextView[] popupValueViews;
    private String[] fieldNames;
    private String[] fieldCodes;
    private int fieldCount;
    private QueryResult capitalResult;
    private int capitalRow;
    private boolean useAltCapitalLayout;
    private AppropriatenessDialogHelper appropriatenessHelper;
    private String gotoFlag;
    private String dynaMenu;
    private boolean skipNextResume;
    private TradeRequest newStockCheckRequest;
    private Button zydxButton;
    private Button yzzzButton;
    private Button yzzz2Button;
    private LinearLayout profitLayout;
    private LinearLayout buyLayout;
    private LinearLayout sellLayout;
    private LinearLayout cancelLayout;
    private LinearLayout searchLayout;
    private LinearLayout holdingLayout;
    private RelativeLayout contentLayout;
    private SelfPopwindow fieldPopup;
    private boolean justCreated;
    private String availableFunds;
    private LinearLayout tipLayout;
    private TextView TV_xgsgMsg;
    private TextView TV_xgsgPay;
    private String accountCode;
    private LinearLayout listContainer;
    private LinearLayout.LayoutParams[] Lst_zdy_pram;
    private NoScrollListView[] Lst_zdy;
    private String[][] zdy_items;
    private MenuListAdapter[] mlas;
    private ImageView pullDownIcon;
    private TradeRequest dailyEarningsRequest;
    private Vector<Integer> idList = new Vector<Integer>();
    private Vector<String[]> dataList = new Vector<String[]>();
    private Vector<String[]> holdList = new Vector<String[]>();
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout capitalInfoLayout;
    private LinearLayout capitalInfoLayout2;
    private TextView labelView1;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelView4;
    private TextView labelView5;
    private TextView valueView1;
    private TextView valueView2;
    private String[] holdingLabels = {"", "", "", "", "", "", "", ""};
    private String[] holdingCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    private String[] detailLabels = {"", "", "", "", "", "", "", "", "", "", ""};
    private String[] detailCodes = {"1037", "1065", "1064", "1060", "1036", "1062", "1181", "1065", "1320", "1019", "1021"};
    private int selectedIndex = -1;
    private Double assetValue = 0.0;
    private int lastPosition = -1;
    private NewStockHandler newStockHandler = null;
    private boolean customCapitalFields = false;
    private boolean capitalRequestReady = true;
    private boolean hasNewStock = false;
    private boolean hasNewBond = false;
    private boolean hasThreeTradeStock = false;
    private AppropriatenessDialogHelper.ResultCallback appropriatenessCallback = new AppropriatenessDialogHelper.ResultCallback() {
        @Override
        public void onFinish() {
            if (TradeSession.isLoggedIn() && !TradeMenuGpNew.this.hidden) {
                TradeMenuGpNew.this.advanceLoginStep();
            }
        }

        @Override
        public void onRetry() {
            TradeMenuGpNew.this.launchGotoPage();
        }

        @Override
        public void onError(String str) {
            TradeMenuGpNew.this.showDialog("", str, "", null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    TradeMenuGpNew.this.advanceLoginStep();
                }
            }, null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (TradeSession.isLoggedIn() && !TradeMenuGpNew.this.hidden) {
                        TradeMenuGpNew.this.advanceLoginStep();
                    }
                }
            });
        }
    };
    private boolean hidden = false;
    private TradeRequest menuRequest = null;
    private TradeRequest capitalRequest = null;
    private TradeRequest newStockListRequest = null;
    private TradeRequest winningRequest = null;
    private TradeRequest winRecordRequest = null;
    private TradeRequest otcRequest = null;
    private TradeRequest xwrRequest = null;
    private TradeRequest appropriatenessRequest = null;
    Handler invalidateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TradeMenuGpNew.this.contentLayout.invalidate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.trade_menu_main_gp_test, viewGroup, false);
        findViews();
        initMenuLists();
        setupClickListeners();
        resetViews();
        if (this.customCapitalFields) {
            setFieldLabels();
        }
        requestCapitalInfo(false);
        this.justCreated = true;
        return this.rootView;
    }

    private void showBrokerNotice() {
        if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
            this.confirmDialog = new CommonDialog();
            StringBuffer stringBuffer = new StringBuffer().append("" + Security.infoText + "\n")
                    .append("" + Security.timeText + "\n")
                    .append("" + Security.addressText + "\n");
            this.confirmDialog.setMessage("");
            this.confirmDialog.setContentText(stringBuffer.toString());
            if (AppConfig.getMarketFlag() == 8654) {
                this.confirmDialog.setConfirmButton("", null);
                this.confirmDialog.showDialog(getActivity());
            } else {
                SettingsStore settingsStore = SettingsStore.getInstance(getActivity());
                if (settingsStore.getYyzBoolean("YLXX", true) && !TextUtils.isEmpty(Security.infoText)) {
                    this.confirmDialog.setConfirmButton("", new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            settingsStore.putYyzBoolean("YLXX", false);
                        }
                    });
                    this.confirmDialog.setCancelButton("", null);
                    this.confirmDialog.showDialog(getActivity());
                }
            }
        }
    }

    private void readGotoExtras() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.gotoFlag = extras.getString("gotoFlag");
            this.dynaMenu = extras.getString("DynaMenu");
        }
    }

    public void resetViews() {
        this.capitalRequestReady = true;
        this.valueView1.setText("--");
        this.valueView2.setText("--");
        this.valueView5.setText("--");
        this.valueView4.setText("--");
        this.valueView3.setText("--");
        this.capitalValue1.setText("--");
        this.capitalValue2.setText("--");
        this.dailyProfitLossView.setText("--");
        this.capitalValue3.setText("--");
        this.capitalValue4.setText("--");
        this.capitalValue5.setText("--");
        this.selectedIndex = -1;
        if (AppConfig.getListShowMode() != 0) {
            this.holdList.removeAllElements();
            this.idList.removeAllElements();
            this.dataList.removeAllElements();
        }
        this.fieldPopup = null;
        OtcSession.currentAccount = null;
        this.remindLayout.setVisibility(View.GONE);
        this.TV_xgsgPay.setText("");
    }

    @Override
    public void onAccountChanged() {
        if (this.appropriatenessHelper != null) {
            this.appropriatenessHelper.dismissDialog();
        }
        if (sharedDialog != null) {
            sharedDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TradeSession.isLoggedIn()) {
            if (!isHidden() && !this.hidden && !this.justCreated && !TradeSessionManager.getInstance(getActivity()).isLocked() && TradeSession.isLoggedIn()) {
                requestCapitalInfo(false);
            }
            if (TradeLogin.sTradeLoginEnabled && !isHidden() && !this.hidden) {
                TradeLogin.sTradeLoginEnabled = false;
                showBrokerNotice();
            }
            this.justCreated = false;
            if (TradeSession.accountType == 0 && (TradeLoginInfoScreen.hasAccounts() || !TextUtils.isEmpty(TradeLoginInfoScreen.prompt)) && !this.appropriatenessHelper.isProcessing()
                    && !this.hidden) {
                if (TradeSession.isLoggedIn() && AppropriatenessDialogHelper.savedIndex == -1) {
                    AppropriatenessDialogHelper.savedSubIndex = TradeLoginInfoScreen.accountItems.length;
                    AppropriatenessDialogHelper.savedIndex = 0;
                    this.appropriatenessHelper.showTipByIndex(AppropriatenessDialogHelper.savedIndex, getActivity(), this);
                } else {
                    if (this.skipNextResume) {
                        this.skipNextResume = false;
                        return;
                    }
                    if (AppropriatenessDialogHelper.savedIndex < AppropriatenessDialogHelper.savedSubIndex) {
                        String stepType = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][1];
                        // the step's fields are separated by \u0002
                        String separator = String.valueOf('\u0002');
                        String[] fields = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][0].split("\\" + separator, -1);
                        if (!stepType.equals("2") || !TradeLoginInfoScreen.riskFlag) {
                            if (stepType.equals("8") && fields.length > 2 && fields[2].trim().equals("1")) {
                                TradeSession.logout();
                                TradeAccountManager.getInstance().clear();
                                TradeSession.promptRelogin(getActivity());
                                return;
                            }
                            if (AppropriatenessDialogHelper.jumpedToBrowser) {
                                AppropriatenessDialogHelper.jumpedToBrowser = false;
                            } else {
                                AppropriatenessDialogHelper.savedIndex++;
                            }
                        }
                        this.appropriatenessHelper.showTipByIndex(AppropriatenessDialogHelper.savedIndex, getActivity(), this);
                    }
                }
            }
            if (!TradeSession.gotoHandled) {
                readGotoExtras();
            }
            launchGotoPage();
            checkPasswordReset();
        }
    }

    private void advanceLoginStep() {
        AppropriatenessDialogHelper.savedIndex++;
        this.appropriatenessHelper.showTipByIndex(AppropriatenessDialogHelper.savedIndex, getActivity(), this);
        launchGotoPage();
    }

    private void launchGotoPage() {
        if (TextUtils.isEmpty(this.gotoFlag) || TradeSession.gotoHandled || (AppropriatenessDialogHelper.savedIndex <= AppropriatenessDialogHelper.savedSubIndex && this.appropriatenessHelper.isProcessing())) {
            return;
        }
        TradeSession.openDynaMenu(getActivity(), this.gotoFlag, this.dynaMenu);
        this.gotoFlag = null;
        this.dynaMenu = "";
        TradeSession.gotoHandled = true;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == 2) {
            this.appropriatenessHelper.dismissDialog();
        } else if (i2 == 100) {
            this.skipNextResume = true;
            if (AppConfig.getMarketFlag() == 8678) {
                this.appropriatenessHelper.startSign();
            } else if (TradeSession.isLoggedIn() && !this.hidden) {
                advanceLoginStep();
            }
        }
    }

    private void checkPasswordReset() {
        if (AppConfig.getMarketFlag() == 8617 && AuthenticationPass.currentState != AuthenticationPass.STATE_IDLE) {
            showPasswordResetDialog(" 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ");
        }
    }

    private void showPasswordResetDialog(String str) {
        sharedDialog = new CommonDialog();
        sharedDialog.setContentText(str);
        sharedDialog.setMessage("");
        sharedDialog.setCancelable(false);
        sharedDialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_FORCE", true);
                TradeMenuGpNew.this.startScreen(AuthenticationPass.class, bundle);
            }
        });
        sharedDialog.showDialog(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.fieldPopup != null && this.fieldPopup.isShowing()) {
            this.fieldPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        TradeSessionManager.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        this.hidden = z;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.fieldPopup != null) {
            if (this.fieldPopup.isShowing()) {
                this.fieldPopup.dismiss();
                this.fieldPopup = null;
                showFieldPopup(this.capitalResult, true);
                return;
            }
            this.fieldPopup = null;
        }
    }

    private void showFieldPopup(QueryResult queryResult, boolean toggle) {
        if (this.fieldPopup == null) {
            String[][] columnPair = QueryCodeBuilder.loadColumnPair("11105");
            this.fieldNames = columnPair[0];
            this.fieldCodes = columnPair[1];
            this.fieldCount = this.fieldCodes.length;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) linearLayout.findViewById(R.id.auto_table);
            TableRow[] tableRows = new TableRow[this.fieldCount];
            TextView[] labelViews = new TextView[this.fieldCount];
            this.popupValueViews = new TextView[this.fieldCount];
            for (int i = 0; i < this.fieldCount; i++) {
                if (AppConfig.getMarketFlag() != 8678 || !this.fieldCodes[i].equals("1415")) {
                    tableRows[i] = new TableRow(getActivity());
                    tableRows[i].setGravity(Gravity.CENTER);
                    labelViews[i] = new TextView(getActivity());
                    labelViews[i].setTextColor(getResources().getColor(R.color.black));
                    labelViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    labelViews[i].setPadding(10, 5, 10, 5);
                    tableRows[i].addView(labelViews[i]);
                    labelViews[i].setText(this.fieldNames[i]);
                    this.popupValueViews[i] = new TextView(getActivity());
                    this.popupValueViews[i].setTextColor(getResources().getColor(R.color.black));
                    this.popupValueViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    this.popupValueViews[i].setPadding(70, 5, 10, 5);
                    tableRows[i].addView(this.popupValueViews[i]);
                    this.popupValueViews[i].setText("--");
                    tableLayout.addView(tableRows[i]);
                }
            }
            this.fieldPopup = new SelfPopwindow(getActivity());
            this.fieldPopup.addBottomView(linearLayout);
            this.fieldPopup.setTitle("");
        }
        for (int i = 0; i < this.fieldCount; i++) {
            if (AppConfig.getMarketFlag() != 8678 || !this.fieldCodes[i].equals("1415")) {
                String value = Functions.nonNull(queryResult != null && queryResult.getRowCount() != 0 ? queryResult.getString(this.capitalRow, this.fieldCodes[i]) : "");
                if (this.fieldCodes[i].equals("1028")) {
                    value = TradeSession.getMoneyTypeName(value);
                }
                if (this.fieldCodes[i].equals("1064") || this.fieldCodes[i].equals("2223") || this.fieldCodes[i].equals("6099")) {
                    colorizeChangeText(value, this.popupValueViews[i]);
                }
                if (value.equals("")) {
                    value = "";
                }
                this.popupValueViews[i].setText(value);
            }
        }
        if (toggle) {
            this.fieldPopup.toggle(this.rootView);
        }
    }

    /** Shown again (TradeMainFragment.switchTo): the capital is asked again. */
    @Override
    public void restartRequests() {
        super.restartRequests();
        onRefresh();
    }

    public void onRefresh() {
        if (this.rootView != null) {
            resetViews();
            requestCapitalInfo(false);
        }
    }

    private void findViews() {
        this.capitalInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.capital_info_ll);
        this.capitalInfoLayout2 = (LinearLayout) this.rootView.findViewById(R.id.capital_info_ll2);
        this.labelView1 = (TextView) this.rootView.findViewById(R.id.tv1);
        this.valueView1 = (TextView) this.rootView.findViewById(R.id.tv11);
        this.labelView2 = (TextView) this.rootView.findViewById(R.id.tv2);
        this.valueView2 = (TextView) this.rootView.findViewById(R.id.tv22);
        this.labelView3 = (TextView) this.rootView.findViewById(R.id.tv3);
        this.valueView3 = (TextView) this.rootView.findViewById(R.id.tv33);
        this.labelView4 = (TextView) this.rootView.findViewById(R.id.tv4);
        this.valueView4 = (TextView) this.rootView.findViewById(R.id.tv44);
        this.labelView5 = (TextView) this.rootView.findViewById(R.id.tv5);
        this.valueView5 = (TextView) this.rootView.findViewById(R.id.tv55);
        this.ttyButton = (Button) this.rootView.findViewById(R.id.btn_tty);
        this.yjbxButton = (Button) this.rootView.findViewById(R.id.btn_yjbx);
        this.zydxButton = (Button) this.rootView.findViewById(R.id.btn_zydx);
        this.yzzzButton = (Button) this.rootView.findViewById(R.id.btn_yzzz);
        this.yzzz2Button = (Button) this.rootView.findViewById(R.id.btn_yzzz2);
        this.profitLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zyk);
        this.capitalName1 = (TextView) this.rootView.findViewById(R.id.name_tv1);
        this.capitalName2 = (TextView) this.rootView.findViewById(R.id.name_tv2);
        this.capitalName3 = (TextView) this.rootView.findViewById(R.id.name_tv3);
        this.capitalName4 = (TextView) this.rootView.findViewById(R.id.name_tv4);
        this.capitalName5 = (TextView) this.rootView.findViewById(R.id.name_tv5);
        this.capitalValue1 = (TextView) this.rootView.findViewById(R.id.value_tv1);
        this.capitalValue2 = (TextView) this.rootView.findViewById(R.id.value_tv2);
        this.capitalValue3 = (TextView) this.rootView.findViewById(R.id.value_tv3);
        this.capitalValue4 = (TextView) this.rootView.findViewById(R.id.value_tv4);
        this.capitalValue5 = (TextView) this.rootView.findViewById(R.id.value_tv5);
        this.dailyProfitLossView = (TextView) this.rootView.findViewById(R.id.drckyk_tv1);
        this.nationalDebtView = (TextView) this.rootView.findViewById(R.id.nationalDebt_tv);
        this.transferView = (TextView) this.rootView.findViewById(R.id.transfer_tv);
        this.dropdownIcon = (ImageView) this.rootView.findViewById(R.id.down_iv);
        this.buyLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_buy);
        this.sellLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_sell);
        this.cancelLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_cancel);
        this.searchLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_search);
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl);
        this.holdingLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_holding);
        this.listContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_listview);
        this.tipLayout = (LinearLayout) this.rootView.findViewById(R.id.tip);
        this.TV_xgsgMsg = (TextView) this.rootView.findViewById(R.id.xgsgMsg);
        this.TV_xgsgPay = (TextView) this.rootView.findViewById(R.id.xgsgPay);
        this.pullDownIcon = (ImageView) this.rootView.findViewById(R.id.img_xiala);
        this.remindLayout = (LinearLayout) this.rootView.findViewById(R.id.remind);
        this.closeIcon = (ImageView) this.rootView.findViewById(R.id.close);
    }

    private void notifyMenuAdapters() {
        for (int i = 0; i < this.mlas.length; i++) {
            this.mlas[i].notifyDataSetChanged();
        }
    }

    public void showRemindMessage(String str) {
        this.remindLayout.setVisibility(View.VISIBLE);
        this.TV_xgsgPay.setText(str);
    }

    private boolean containsMenuItem(String item) {
        boolean found = false;
        for (int i = 0; i < this.mlas.length; i++) {
            int[] iArr = new int[this.zdy_items[i].length];
            String[] strArr = new String[this.zdy_items[i].length];
            for (int j = 0; j < this.zdy_items[i].length; j++) {
                if (this.zdy_items[i][j].equals(item)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private void initMenuLists() {
        if (AppConfig.getMarketFlag() == 8660) {
            this.customCapitalFields = true;
        }
        if (AppConfig.getMarketFlag() == 8646) {
            this.useAltCapitalLayout = true;
        } else {
            this.useAltCapitalLayout = false;
        }
        this.appropriatenessHelper = new AppropriatenessDialogHelper(this.appropriatenessCallback);
        TradeSessionManager.getInstance(getActivity()).addListener(this);
        this.inflater = LayoutInflater.from(getActivity());
        String[] stringArray = getResources().getStringArray(R.array.TradeMenuMainIds);
        int length = stringArray.length;
        this.Lst_zdy = new NoScrollListView[length];
        this.zdy_items = new String[length][];
        this.mlas = new MenuListAdapter[length];
        this.Lst_zdy_pram = new LinearLayout.LayoutParams[length];
        for (int i = 0; i < length; i++) {
            this.zdy_items[i] = getResources().getStringArray(getResources().getIdentifier(stringArray[i], "array", getActivity().getPackageName()));
            this.mlas[i] = new MenuListAdapter();
            this.mlas[i].setItems(this.zdy_items[i]);
            this.Lst_zdy[i] = new NoScrollListView(getActivity());
            this.Lst_zdy[i].setAdapter(this.mlas[i]);
            this.Lst_zdy[i].setBackgroundColor(Color.WHITE);
            this.Lst_zdy[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            this.Lst_zdy[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            this.Lst_zdy[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            this.Lst_zdy_pram[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                this.Lst_zdy_pram[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            this.listContainer.addView(this.Lst_zdy[i], this.Lst_zdy_pram[i]);
        }
        if (this.useAltCapitalLayout) {
            this.capitalInfoLayout.setVisibility(View.GONE);
            this.capitalInfoLayout2.setVisibility(View.VISIBLE);
            if (containsMenuItem(getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase))) {
                this.nationalDebtView.setVisibility(View.VISIBLE);
            } else {
                this.nationalDebtView.setVisibility(View.GONE);
            }
        } else {
            this.capitalInfoLayout.setVisibility(View.VISIBLE);
            this.capitalInfoLayout2.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        MenuClickListener menuClickListener = new MenuClickListener();
        this.nationalDebtView.setOnClickListener(menuClickListener);
        this.transferView.setOnClickListener(menuClickListener);
        this.dropdownIcon.setOnClickListener(menuClickListener);
        this.ttyButton.setOnClickListener(menuClickListener);
        this.yjbxButton.setOnClickListener(menuClickListener);
        this.zydxButton.setOnClickListener(menuClickListener);
        this.buyLayout.setOnClickListener(menuClickListener);
        this.sellLayout.setOnClickListener(menuClickListener);
        this.cancelLayout.setOnClickListener(menuClickListener);
        this.searchLayout.setOnClickListener(menuClickListener);
        this.holdingLayout.setOnClickListener(menuClickListener);
        this.yzzzButton.setOnClickListener(menuClickListener);
        this.yzzz2Button.setOnClickListener(menuClickListener);
        this.closeIcon.setOnClickListener(menuClickListener);
        MenuItemClickListener menuItemClickListener = new MenuItemClickListener();
        for (int i = 0; i < this.Lst_zdy.length; i++) {
            this.Lst_zdy[i].setOnItemClickListener(menuItemClickListener);
        }
        this.TV_xgsgMsg.setOnClickListener(menuClickListener);
        this.TV_xgsgPay.setOnClickListener(menuClickListener);
        this.pullDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeMenuGpNew.this.capitalRequestReady = true;
                TradeMenuGpNew.this.requestCapitalInfo(true);
            }
        });
    }

    private void setFieldLabels() {
        String[][] columnPair = QueryCodeBuilder.loadColumnPair("");
        this.fieldNames = columnPair[0];
        this.fieldCodes = columnPair[1];
        if (this.fieldNames == null || this.fieldCodes == null) {
            this.fieldNames = new String[]{""};
            this.fieldCodes = new String[]{""};
            return;
        }
        if (this.fieldNames.length > 0) {
            this.labelView1.setText(this.fieldNames[0]);
            this.capitalName1.setText(this.fieldNames[0]);
        }
        if (this.fieldNames.length > 1) {
            this.labelView2.setText(this.fieldNames[1]);
            this.capitalName2.setText(this.fieldNames[1]);
        }
        if (this.fieldNames.length > 2) {
            this.labelView3.setText(this.fieldNames[2]);
            this.capitalName3.setText(this.fieldNames[2]);
        }
        if (this.fieldNames.length > 3) {
            this.labelView4.setText(this.fieldNames[3]);
            this.capitalName4.setText(this.fieldNames[3]);
        }
        if (this.fieldNames.length > 4) {
            this.labelView5.setText(this.fieldNames[4]);
            this.capitalName5.setText(this.fieldNames[4]);
        }
    }

    public void requestCapitalInfo(boolean showPopup) {
        if (TradeSession.isLoggedIn()) {
            if (this.capitalRequestReady) {
                this.capitalRequestReady = false;
                QueryResult query = TradeSession.createQuery("11104").put("1028", "0").put("1234", "1");
                if (AppConfig.getMarketFlag() != 8682) {
                    query.put("6098", "1");
                }
                this.capitalRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
                this.capitalRequest.setUserData(Boolean.valueOf(showPopup));
                registRequestListener(this.capitalRequest);
                sendRequestWithDialog(this.capitalRequest, true);
            }
        }
    }

    public void requestNewStockList() {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery(String.valueOf(12924)).put("1206", 0).put("1022", "").put("1023", "").put("1277", 20).put("2315", "4").put("1972", "");
            this.newStockListRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            registRequestListener(this.newStockListRequest);
            sendRequestWithDialog(this.newStockListRequest, true);
        }
    }

    private void requestNewStockCheck(boolean newStocksFound) {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12924").put("1036", "").put("1022", "").put("1023", "").put("1206", "").put("1277", "").put("2315", "4").put("1972", "").put("1026", "2");
            this.newStockCheckRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            this.newStockCheckRequest.setUserData(Boolean.valueOf(newStocksFound));
            registRequestListener(this.newStockCheckRequest);
            sendRequestWithDialog(this.newStockCheckRequest, true);
        }
    }

    public void requestNewStockResult() {
        if (TradeSession.isLoggedIn()) {
            QueryResult newQuery = TradeSession.createQuery(TradeSession.accountType == 1 ? "18418" : "18416");
            if (TradeSession.accountType == 0) {
                newQuery.put("1552", "0");
            } else if (TradeSession.accountType == 1) {
                newQuery.put("1552", "1");
            }
            this.winningRequest = new TradeRequest(new Packet[]{new Packet(newQuery.build())});
            registRequestListener(this.winningRequest);
            sendRequestWithDialog(this.winningRequest, false);
        }
    }

    public void requestWinRecords(boolean showDialog) {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery(String.valueOf(12024)).put("1206", 0).put("1277", 20).put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
            this.winRecordRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            registRequestListener(this.winRecordRequest);
            this.winRecordRequest.setUserData(Boolean.valueOf(showDialog));
            sendRequestWithDialog(this.winRecordRequest, true);
        }
    }

    public void requestOtcStatus() {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12376").put("1026", "6");
            this.otcRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            registRequestListener(this.otcRequest);
            sendRequestWithDialog(this.otcRequest, true);
        }
    }

    private void requestXwrStatus() {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12764").put("1750", "7").put("2315", 0);
            this.xwrRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            registRequestListener(this.xwrRequest);
            sendRequestWithDialog(this.xwrRequest, true);
        }
    }

    private void requestDailyEarnings(boolean showDialog) {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12298").put("1552", "");
            this.dailyEarningsRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
            registRequestListener(this.dailyEarningsRequest);
            sendRequestWithDialog(this.dailyEarningsRequest, showDialog);
        }
    }

    public void requestAppropriateness() {
        QueryResult query = TradeSession.createQuery("12282").put("1671", "1");
        this.appropriatenessRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.appropriatenessRequest);
        sendRequestWithDialog(this.appropriatenessRequest, true);
    }

    public void showThreeTradeDialog() {
        if (AppConfig.isSupportThreeMarketStock20200107()) {
            ThreeTradeNewStockPresenter threeTradeNewStockPresenter = new ThreeTradeNewStockPresenter();
            threeTradeNewStockPresenter.setCallback(new ThreeTradeNewStockPresenter.StockListCallback() {
                @Override
                public void onStockList(List<ThreeTradeNewStock> list) {
                    if (list != null && list.size() > 0) {
                        TradeMenuGpNew.this.hasThreeTradeStock = true;
                        TradeMenuGpNew.this.notifyMenuAdapters();
                        if (TradeMenuGpNew.this.getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)
                                && TradeSession.accountType == 1
                                && TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "1") == 1) {
                            TradeMenuGpNew.this.showThreeTradeStocks(list);
                            TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0", "1");
                        }
                    } else {
                        TradeMenuGpNew.this.hasThreeTradeStock = false;
                    }
                }

                @Override
                public void onEmpty() {
                    TradeMenuGpNew.this.hasThreeTradeStock = false;
                }

                @Override
                public void onStart() {
                    TradeMenuGpNew.this.getLoadingDialog().show();
                }

                @Override
                public void onFinish() {
                    TradeMenuGpNew.this.getLoadingDialog().dismiss();
                }
            });
            threeTradeNewStockPresenter.queryStockList(4097);
        }
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        if (response2 != null && isAdded()) {
            if (request2 != this.menuRequest) {
                if (request2 == this.capitalRequest) {
                    this.capitalRequestReady = true;
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        int count = result.getRowCount();
                        this.capitalResult = result;
                        if (count > 0) {
                            int i = 0;
                            while (true) {
                                if (i >= count) {
                                    i = 0;
                                    break;
                                }
                                String value = result.getString(i, "1415");
                                if (value != null && value.equals("1")) {
                                    break;
                                }
                                i++;
                            }
                            this.availableFunds = result.getString(i, "1078");
                            if (this.customCapitalFields) {
                                fillCapitalValues(result, i);
                            } else {
                                String value1087 = result.getString(i, "1087");
                                String value1064 = result.getString(i, "1064");
                                String value1065 = result.getString(i, "1065");
                                String value1079 = result.getString(i, "1079");
                                String value2223 = result.getString(i, "2223");
                                this.valueView4.setText(Functions.nonNull(this.availableFunds));
                                this.valueView1.setText(Functions.nonNull(value1087));
                                this.valueView2.setText(Functions.nonNull(value1065));
                                this.valueView3.setText(Functions.nonNull(value1064));
                                this.valueView5.setText(Functions.nonNull(value1079));
                                this.capitalValue1.setText(Functions.nonNull(value1087));
                                this.capitalValue2.setText(Functions.nonNull(value1064));
                                this.dailyProfitLossView.setText(Functions.nonNull(value2223));
                                this.capitalValue3.setText(Functions.nonNull(value1065));
                                this.capitalValue4.setText(Functions.nonNull(this.availableFunds));
                                this.capitalValue5.setText(Functions.nonNull(value1079));
                                colorizeChange(this.valueView3, value1064 == null ? "" : value1064);
                                colorizeChange(this.capitalValue2, value1064 == null ? "" : value1064);
                                colorizeChange(this.dailyProfitLossView, value2223 == null ? "" : value2223);
                            }
                            this.capitalRow = i;
                        }
                        boolean showPopup = (Boolean) request2.getUserData();
                        showFieldPopup(this.capitalResult, showPopup);
                        if (!showPopup) {
                            requestNewStockList();
                            showThreeTradeDialog();
                        }
                    }
                } else if (request2 == this.newStockListRequest) {
                    if (AppConfig.getMarketFlag() != 8621 && TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                        if (getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)) {
                            requestWinRecords(true);
                        } else if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                            requestNewStockResult();
                        } else {
                            requestWinRecords(false);
                        }
                    }
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            this.hasNewStock = false;
                            if (TradeSession.shouldRemind(getActivity(), 0)) {
                                requestNewStockCheck(false);
                            }
                            return;
                        }
                        int count = result.getRowCount();
                        if (AppConfig.getMarketFlag() == 8621) {
                            if (count == 0) {
                                if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockResult();
                                        return;
                                    }
                                    requestWinRecords(false);
                                }
                                return;
                            }
                            if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0") == 1) {
                                String[][] columnPair = QueryCodeBuilder.loadColumnPair("");
                                String[] names = columnPair[0];
                                String[] codes = columnPair[1];
                                String[] shownNames = {""};
                                ArrayList lines = new ArrayList();
                                for (int row = 0; row < count; row++) {
                                    int length = codes.length >= 3 ? 3 : codes.length;
                                    shownNames = new String[length];
                                    String line = "";
                                    for (int column = 0; column < length; column++) {
                                        shownNames[column] = names[column];
                                        String value = result.getString(row, codes[column]);
                                        if (value == null) {
                                            value = "";
                                        }
                                        if (codes[column].equals("1026")) {
                                            value = TradeSession.formatDate(value);
                                        } else if (codes[column].equals("1028")) {
                                            value = TradeSession.formatAmount(value);
                                        } else if (codes[column].equals("1214")) {
                                            value = TradeSession.formatDirection(value);
                                        } else if (codes[column].equals("1193")) {
                                            value = TradeSession.formatRatio(value);
                                        } else if (codes[column].equals("1021")) {
                                            value = TradeSession.formatPercent(value);
                                        }
                                        line = line + (value + "    ");
                                    }
                                    lines.add(line);
                                }
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 0; i < shownNames.length; i++) {
                                    stringBuffer.append(shownNames[i] + "  ");
                                }
                                stringBuffer.append("\n");
                                Iterator it = lines.iterator();
                                while (it.hasNext()) {
                                    stringBuffer.append(((String) it.next()) + "\n");
                                }
                                StringBuffer content = stringBuffer.append("");
                                sharedDialog = new CommonDialog();
                                sharedDialog.setMessage("今日新股信息提醒");
                                sharedDialog.setContentText(content.toString());
                                sharedDialog.setConfirmButton("", new CommonDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                                            if (TradeMenuGpNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                                TradeMenuGpNew.this.requestNewStockResult();
                                            } else {
                                                TradeMenuGpNew.this.requestWinRecords(false);
                                            }
                                        }
                                        ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(NewStockTwoMainActivity.class);
                                        TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0", "0");
                                    }
                                });
                                sharedDialog.setCancelButton("", new CommonDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                                            if (TradeMenuGpNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                                TradeMenuGpNew.this.requestNewStockResult();
                                            } else {
                                                TradeMenuGpNew.this.requestWinRecords(false);
                                            }
                                        }
                                        TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0", "0");
                                    }
                                });
                                sharedDialog.setCancelable(false);
                                sharedDialog.showDialog(getActivity());
                            } else if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                                if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                    requestNewStockResult();
                                } else {
                                    requestWinRecords(false);
                                }
                            }
                        }
                        if (count > 0) {
                            this.hasNewStock = true;
                            notifyMenuAdapters();
                        } else {
                            this.hasNewStock = false;
                        }
                        if (TradeSession.shouldRemind(getActivity(), 0)) {
                            requestNewStockCheck(count > 0);
                        }
                    }
                } else if (request2 == this.newStockCheckRequest) {
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        ((Boolean) this.newStockCheckRequest.getUserData()).booleanValue();
                        if (!result.isSuccess()) {
                            this.hasNewBond = false;
                            return;
                        }
                        if (result.getRowCount() > 0) {
                            this.hasNewBond = true;
                            notifyMenuAdapters();
                        }
                    }
                } else if (request2 == this.winRecordRequest) {
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            return;
                        }
                        int count = result.getRowCount();
                        if (count > 0) {
                            String remindText = "";
                            String dialogText = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                            for (int i = 0; i < count; i++) {
                                String code = Functions.nonNull(result.getString(i, "1036"));
                                String name = Functions.nonNull(result.getString(i, "1037"));
                                String line = remindText + name + " (" + code + " )";
                                String amount = Functions.nonNull(result.getString(i, "1219"));
                                if (TextUtils.isEmpty(amount)) {
                                    amount = Functions.nonNull(result.getString(i, "1047"));
                                }
                                remindText = line + amount + "";
                                dialogText = dialogText + name + " (" + code + "" + amount + "";
                            }
                            String remindMessage = remindText + "";
                            if ((Boolean) this.winRecordRequest.getUserData()) {
                                CommonDialog commonDialog = new CommonDialog();
                                commonDialog.setMessage("");
                                commonDialog.setContentText(dialogText);
                                commonDialog.setConfirmButton("恩，我知道了", null);
                                commonDialog.setCancelable(false);
                                commonDialog.showDialog(getActivity());
                                TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0");
                            } else if (TradeSession.getNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey) == 1) {
                                showRemindMessage(remindMessage);
                            }
                        }
                    }
                } else if (request2 == this.winningRequest) {
                    QueryResult result = QueryResult.parse(((TradeResponse) response2).getPacket().getData());
                    if (result.isSuccess()) {
                        int count = result.getRowCount();
                        if (count <= 0) {
                            return;
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
                        int searchFrom = 0;
                        boolean hasWinning = false;
                        String text = "";
                        for (int i = 0; i < count; i++) {
                            String code = Functions.nonNull(result.getString(i, "1036"));
                            String name = Functions.nonNull(result.getString(i, "1037"));
                            String value1060 = "" + CommonUtils.parseIntOrZero(Functions.nonNull(result.getString(i, "1060")));
                            String drawNum = Functions.nonNull(result.getString(i, "6134"));
                            if (Functions.toFloat(value1060) > 0.0f) {
                                String entry = name + "\t" + code + "" + value1060 + ""
                                        + drawNum + "";
                                text = text + entry;
                                spannableStringBuilder.append(entry);
                                int indexOf = text.indexOf("" + drawNum, searchFrom);
                                searchFrom = indexOf + 1;
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), indexOf + 2, indexOf + 2 + drawNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                hasWinning = true;
                            }
                        }
                        spannableStringBuilder.append("请于今日16点前确保您的可用资金。\n");
                        if (hasWinning) {
                            if (AppConfig.getMarketFlag() == 8621) {
                                spannableStringBuilder.append("");
                                showXwrTip(spannableStringBuilder);
                            } else {
                                showTransferTip(spannableStringBuilder);
                            }
                            TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0");
                        }
                    }
                } else if (request2 == this.dailyEarningsRequest) {
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        String value1011 = result.getString(0, "1011");
                        if (value1011.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), DailyEarningsCanYu.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromGP", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (value1011.equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MyDailyEarning.class);
                            startActivity(intent);
                        }
                    }
                } else if (request2 == this.otcRequest) {
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            showMessage(result.getMessage());
                            return;
                        }
                        OtcSession.currentAccount = result.getString(0, "1863");
                        if (OtcSession.currentAccount == null) {
                            OtcSession.currentAccount = "0";
                        }
                        navigateToOtc();
                    }
                } else if (request2 == this.xwrRequest) {
                    QueryResult result = QueryResult.parse(((TradeResponse) response2).getPacket().getData());
                    if (!result.isSuccess()) {
                        showMessage(result.getMessage());
                        return;
                    }
                    String value1739 = result.getString(0, "1739");
                    if (value1739 == null) {
                        return;
                    }
                    XwrHelper.showXwrInfo(getActivity(), value1739.toCharArray());
                } else if (request2 == this.appropriatenessRequest) {
                    Packet packet = ((TradeResponse) response2).getPacket();
                    if (Packet.showFailToastIfNull(packet, getActivity())) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        AppropriatenessMenu.assessDate = result.getString(0, "1393");
                        AppropriatenessMenu.riskLevelName = result.getString(0, "1336");
                        AppropriatenessMenu.riskLevel = result.getString(0, "1322");
                        AppropriatenessMenu.assessResult = result.getString(0, "1351");
                        AppropriatenessMenu.expiryDate = result.getString(0, "1337");
                        if (TextUtils.isEmpty(AppropriatenessMenu.riskLevelName) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                            showMessage("未查询到您的风险等级");
                            return;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskLevelName + "");
                        if (AppropriatenessMenu.expiryDate != null) {
                            sb.append("\n风险测评到期日为：" + AppropriatenessMenu.expiryDate + ",");
                        }
                        if (AppropriatenessMenu.expiryDate != null && Functions.toNumber(AppropriatenessMenu.expiryDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
                            sb.append("您的风险测评已过期，请再次参加测评。");
                        } else if (AppropriatenessMenu.expiryDate != null) {
                            sb.append("请于此日期前再次参加测评。");
                        }
                        showMessage(sb.toString());
                    }
                }
            }
            if (this.newStockHandler != null) {
                this.newStockHandler.handleResponse(request2, response2);
            }
        }
    }

    private void colorizeChange(TextView textView, String str) {
        if (!str.equals("") && Double.parseDouble(str) > 0.0d) {
            textView.setTextColor(Color.RED);
        } else if (!str.equals("") && Double.parseDouble(str) < 0.0d) {
            textView.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    private void fillCapitalValues(QueryResult queryResult, int row) {
        for (int i = 0; i < this.fieldCodes.length; i++) {
            String value = queryResult.getString(row, this.fieldCodes[i]);
            String formatFieldValue = TradeSession.formatValue(this.fieldCodes[i], value);
            if (i == 0) {
                this.valueView1.setText(formatFieldValue == null ? "" : formatFieldValue);
            }
            if (i == 1) {
                this.valueView2.setText(formatFieldValue == null ? "" : formatFieldValue);
            }
            if (i == 2) {
                this.valueView3.setText(formatFieldValue == null ? "" : formatFieldValue);
            }
            if (i == 3) {
                this.valueView4.setText(formatFieldValue == null ? "" : formatFieldValue);
            }
            if (i == 4) {
                this.valueView5.setText(formatFieldValue == null ? "" : formatFieldValue);
            }
            if (this.fieldCodes[i].equals("1064")) {
                if (!formatFieldValue.equals("") && Double.parseDouble(formatFieldValue) > 0.0d) {
                    switch (i) {
                        case 0:
                            this.valueView1.setTextColor(Color.RED);
                            break;
                        case 1:
                            this.valueView2.setTextColor(Color.RED);
                            break;
                        case 2:
                            this.valueView3.setTextColor(Color.RED);
                            break;
                        case 3:
                            this.valueView4.setTextColor(Color.RED);
                            break;
                        case 4:
                            this.valueView5.setTextColor(Color.RED);
                            break;
                        default:
                            break;
                    }
                } else if (!formatFieldValue.equals("") && Double.parseDouble(formatFieldValue) < 0.0d) {
                    switch (i) {
                        case 0:
                            this.valueView1.setTextColor(getResources().getColor(R.color.bule_color));
                            break;
                        case 1:
                            this.valueView2.setTextColor(getResources().getColor(R.color.bule_color));
                            break;
                        case 2:
                            this.valueView3.setTextColor(getResources().getColor(R.color.bule_color));
                            break;
                        case 3:
                            this.valueView4.setTextColor(getResources().getColor(R.color.bule_color));
                            break;
                        case 4:
                            this.valueView5.setTextColor(getResources().getColor(R.color.bule_color));
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            this.valueView1.setTextColor(Color.BLACK);
                            break;
                        case 1:
                            this.valueView2.setTextColor(Color.BLACK);
                            break;
                        case 2:
                            this.valueView3.setTextColor(Color.BLACK);
                            break;
                        case 3:
                            this.valueView4.setTextColor(Color.BLACK);
                            break;
                        case 4:
                            this.valueView5.setTextColor(Color.BLACK);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private class MenuListAdapter extends BaseAdapter {
        public String[] items;

        private MenuListAdapter() {
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int i) {
            return this.items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuItemViewHolder menuItemViewHolder;
            if (view == null) {
                view = TradeMenuGpNew.this.inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                menuItemViewHolder = new MenuItemViewHolder();
                menuItemViewHolder.titleView = (TextView) view.findViewById(R.id.tv);
                menuItemViewHolder.hintView = (TextView) view.findViewById(R.id.tv1);
                view.setTag(menuItemViewHolder);
            } else {
                menuItemViewHolder = (MenuItemViewHolder) view.getTag();
            }
            menuItemViewHolder.titleView.setText(this.items[i]);
            if (this.items[i].equals(TradeMenuGpNew.this.getResources().getString(R.string.NewStockMenu_XGSG))) {
                if (TradeMenuGpNew.this.hasNewStock && TradeMenuGpNew.this.hasNewBond && TradeSession.shouldRemind(TradeMenuGpNew.this.getActivity(), 0)) {
                    menuItemViewHolder.hintView.setVisibility(View.VISIBLE);
                    menuItemViewHolder.hintView.setText("今日有新股新债");
                } else if (TradeMenuGpNew.this.hasNewStock) {
                    menuItemViewHolder.hintView.setVisibility(View.VISIBLE);
                    menuItemViewHolder.hintView.setText("");
                } else if (TradeMenuGpNew.this.hasNewBond && TradeSession.shouldRemind(TradeMenuGpNew.this.getActivity(), 0)) {
                    menuItemViewHolder.hintView.setVisibility(View.VISIBLE);
                    menuItemViewHolder.hintView.setText("");
                } else {
                    menuItemViewHolder.hintView.setVisibility(View.GONE);
                }
            } else if (!this.items[i].equals(TradeMenuGpNew.this.getResources().getString(R.string.ConvertibleBondMenu_KZZSG)) && !this.items[i].equals(TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_ConvertibleBond)) || !TradeMenuGpNew.this.hasNewBond) {
                if (this.items[i].equals(TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_ThreeTrade)) && AppConfig.isSupportThreeMarketStock20200107() && TradeMenuGpNew.this.hasThreeTradeStock) {
                    menuItemViewHolder.hintView.setVisibility(View.VISIBLE);
                    menuItemViewHolder.hintView.setText("");
                } else {
                    menuItemViewHolder.hintView.setVisibility(View.GONE);
                }
            } else {
                menuItemViewHolder.hintView.setVisibility(View.VISIBLE);
                menuItemViewHolder.hintView.setText("今日有可转债");
            }
            return view;
        }
    }

    class MenuItemViewHolder {
        TextView titleView;
        TextView hintView;
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            String itemName = ((TextView) view.findViewById(R.id.tv)).getText().toString();
            Bundle bundle = new Bundle();
            if (itemName.equals(TradeMenuGpNew.this.getString(R.string.NewStockMenu_XGSG))) {
                if (TradeMenuGpNew.this.getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(NewStockTwoMainActivity.class, bundle);
                    return;
                }
                bundle.putString("name_Mark", TradeMenuGpNew.this.getString(R.string.TradeHeaderMenu_NewStock));
                bundle.putInt("mark_type", 4660);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                bundle.putString("name_Mark", itemName);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ConvertibleBond))) {
                bundle.putString("name_Mark", itemName);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_TenderOffer))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TenderOfferMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_CDR))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(CDRMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_HLTQX))) {
                bundle.putString("name_Mark", TradeMenuGpNew.this.getString(R.string.TradeMenu_HLTQX));
                bundle.putInt("type", 4099);
                bundle.putInt("mark_type", 2);
                TradeMenuGpNew.this.startScreen(CDRFragmentActivity.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_OpenFund))) {
                if (AppConfig.getMarketFlag() == 8631) {
                    bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
                    bundle.putString("names", "");
                    TradeMenuGpNew.this.startScreen(BrowserActivity.class, bundle);
                } else if (AppConfig.getMarketFlag() == 8617) {
                    Intent intent = new Intent();
                    bundle.putString("username", TradeAccountManager.getInstance().getCurrentOrder().getAccountNo());
                    bundle.putString("password", TradeAccountManager.getInstance().getCurrentOrder().getTradePassword());
                    intent.putExtras(bundle);
                    RedirectRouter.resolveIntent(new RedirectServiceData(TradeMenuGpNew.this.getActivity(), intent, 5001));
                } else {
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(FundActivity.class);
                }
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_IFund))) {
                if (AppConfig.getMarketFlag() == 8606) {
                    bundle.putInt("id_Mark", 12902);
                    bundle.putString("name_Mark", TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_IFund));
                    bundle.putInt("mark_type", 7);
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(StructuredFundActivity.class, bundle);
                    return;
                }
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(IFundMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_IFundBranch))) {
                bundle.putString("title", TradeMenuGpNew.this.getString(R.string.TradeMenu_IFundBranch));
                bundle.putBoolean("isbranch", true);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(IFundMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(LOFFundMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_More))) {
                bundle.putInt("type", 0);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeChecklistMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_NewRobot))) {
                if (TradeMenuGpNew.this.newStockHandler == null) {
                    TradeMenuGpNew.this.newStockHandler = new NewRobotHelper(TradeMenuGpNew.this, TradeMenuGpNew.this);
                }
                TradeMenuGpNew.this.newStockHandler.start();
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_CashBao))) {
                if (AppConfig.getMarketFlag() == 8626) {
                    CashBaoEntryChecker.create().checkSignAndGo(TradeMenuGpNew.this.getActivity());
                } else {
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(CashBaoMenu.class);
                }
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_MoneyFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(TianfuFundMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_FinancialMall))) {
                Bundle browserBundle = new Bundle();
                browserBundle.putString("nexturl", "https://mall.example/m/mall/index.html#!/main.html");
                browserBundle.putString("names", itemName);
                TradeMenuGpNew.this.startScreen(BrowserActivity.class, browserBundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ThreeTrade))) {
                bundle.putBoolean("has_new_stock", TradeMenuGpNew.this.hasThreeTradeStock);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(ThreeTradeMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_GgtTrade))) {
                bundle.putInt("sh_sz_type", 0);
                bundle.putString("title", itemName);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(GgtTradeMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_SgtTrade))) {
                bundle.putInt("sh_sz_type", 1);
                bundle.putString("title", itemName);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(GgtTradeMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_TechnologyOpen))) {
                TradeMenuGpNew.this.startScreen(TechnologyAuthorityActivity.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_TechnologyBoard))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(TechnologyTradeMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ChuangBoard))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(ChuangPanhouCommonStock.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                if (AppConfig.getMarketFlag() == 8646) {
                    bundle.putString("type", "delistopen");
                    TradeMenuGpNew.this.startScreen(DelistOrRiskOpen.class, bundle);
                    return;
                }
                bundle.putInt("Protocol", 0);
                TradeMenuGpNew.this.startScreen(SignProtocol.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                if (AppConfig.getMarketFlag() == 8646) {
                    bundle.putString("type", "riskopen");
                    TradeMenuGpNew.this.startScreen(DelistOrRiskOpen.class, bundle);
                    return;
                }
                bundle.putInt("Protocol", 1);
                TradeMenuGpNew.this.startScreen(SignProtocol.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Warrant))) {
                TradeMenuGpNew.this.startScreen(Warrant.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
                bundle.putInt("type", 0);
                TradeMenuGpNew.this.startScreen(AccountPass.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ETFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(ETFFundMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_TechnologyTrade))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TechnologyCommonStock.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Other))) {
                bundle.putInt("type", 1);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(TradeChecklistMenu.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ElectronContract))) {
                TradeMenuGpNew.this.startScreen(ElectronContractMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Otc))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(OtcMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
                bundle.putInt("type", 1);
                TradeMenuGpNew.this.startScreen(AccountPass.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Appropriateness))) {
                TradeMenuGpNew.this.startScreen(AppropriatenessMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                if (AppConfig.isNewAppropriateness()) {
                    TradeMenuGpNew.this.startScreen(RiskAbilityQuery.class);
                } else {
                    TradeMenuGpNew.this.requestAppropriateness();
                }
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeRightSet))) {
                TradeMenuGpNew.this.startScreen(TradeSignProtocolScreen.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_OfferRepurchase))) {
                if (AppConfig.isSupportTradeOfferRepurchase()) {
                    bundle.putString("name_Mark", TradeMenuGpNew.this.getString(R.string.TradeMenu_OfferRepurchase));
                    OfferRepurchaseStatusChecker.getInstance().start(TradeMenuGpNew.this.getActivity());
                    return;
                }
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(OfferRepurchaseMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_AgreedRepurchase))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(AgreedRepurchaseMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Financial))) {
                TradeMenuGpNew.this.startScreen(FinancialMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(LOFFundMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.Trade_Margin))) {
                ((TradeMainFragment) TradeMenuGpNew.this.getParentFragment()).submitOrder(1);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_StructuredFund))) {
                if (AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8606) {
                    bundle.putInt("id_Mark", 12902);
                    bundle.putString("name_Mark", TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_StructuredFund));
                    bundle.putInt("mark_type", 7);
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(StructuredFundActivity.class, bundle);
                } else if (AppConfig.getMarketFlag() == 8657) {
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(StructuredFundMenu.class);
                } else {
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(StructuredFundTabActivity.class);
                }
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_XWR))) {
                TradeMenuGpNew.this.requestXwrStatus();
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_NationalDebtReverseRepurchase))) {
                bundle.putString("money", TextUtils.isEmpty(TradeMenuGpNew.this.availableFunds) ? "0.00" : TradeMenuGpNew.this.availableFunds);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(NationalDebtMain.class, bundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_AccountStatement))) {
                Bundle browserBundle = new Bundle();
                browserBundle.putString("nexturl", FundWebHelper.buildStockMasterUrl());
                browserBundle.putString("names", itemName);
                TradeMenuGpNew.this.startScreen(BrowserActivity.class, browserBundle);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                if (AppConfig.isSupportVoteNewScreen()) {
                    TradeMenuGpNew.this.startScreen(VoteMenu.class);
                } else {
                    TradeMenuGpNew.this.startScreen(VoteListMenu.class);
                }
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_SetPlan))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(SetPlanMenu.class);
            } else if (itemName.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_BondBusiness))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(BondBusinessMenu.class);
            }
        }
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            int id = view.getId();
            Resources resources = TradeMenuGpNew.this.getResources();
            if (id == R.id.nationalDebt_tv) {
                bundle.putString("money", TextUtils.isEmpty(TradeMenuGpNew.this.availableFunds) ? "0.00" : TradeMenuGpNew.this.availableFunds);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startScreen(NationalDebtMain.class, bundle);
            } else if (id != R.id.btn_yzzz2 && id != R.id.btn_yzzz && id != R.id.transfer_tv) {
                if (id == R.id.down_iv) {
                    TradeMenuGpNew.this.capitalRequestReady = true;
                    TradeMenuGpNew.this.requestCapitalInfo(true);
                } else if (id == R.id.btn_tty) {
                    TradeMenuGpNew.this.requestDailyEarnings(true);
                } else if (id == R.id.img_refresh) {
                    TradeMenuGpNew.this.requestCapitalInfo(false);
                } else if (id == R.id.ll_buy) {
                    bundle.putInt("type", 0);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeCommonStock.class, bundle);
                } else if (id == R.id.ll_sell) {
                    bundle.putInt("type", 1);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeCommonStock.class, bundle);
                } else if (id == R.id.ll_cancel) {
                    bundle.putInt("type", 2);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeCommonStock.class, bundle);
                } else if (id == R.id.ll_search) {
                    bundle.putInt("type", 4);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeCommonStock.class, bundle);
                } else if (id == R.id.ll_more) {
                    bundle.putInt("type", 0);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeChecklistMenu.class, bundle);
                } else if (id == R.id.xgsgMsg) {
                    AccountSessionManager.getInstance().saveAccount(TradeMenuGpNew.this.accountCode);
                    NewStockFragmentMain.setPendingTab(0);
                    TradeSession.openMenuById(TradeMenuGpNew.this.getContext(), 1102);
                } else if (id == R.id.xgsgPay) {
                    bundle.putInt("id_Mark", 12024);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQCX));
                    TradeMenuGpNew.this.startScreen(NewStockFragmentActivity.class, bundle);
                } else if (id == R.id.ll_holding) {
                    bundle.putInt("type", 3);
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TradeCommonStock.class, bundle);
                } else if (id == R.id.close) {
                    TradeMenuGpNew.this.remindLayout.setVisibility(View.GONE);
                    TradeSession.setNewStockFlag("" + TradeSession.accountType, TradeConfig.newStockKey, "0");
                }
            } else {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startScreen(TransferMenuNew.class);
            }
        }
    }

    private void colorizeChangeText(String str, TextView textView) {
        if (!TextUtils.isEmpty(str) && Double.parseDouble(str) > 0.0d) {
            textView.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(str) && Double.parseDouble(str) < 0.0d) {
            textView.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    private void showThreeTradeStocks(List<ThreeTradeNewStock> list) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText("今日股转新股公开发行申购");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setTextColor(getResources().getColor(R.color.black_color));
        textView.setPadding((int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10), (int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10));
        linearLayout.addView(textView);
        for (int i = 0; i < list.size(); i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_sgtip_item, null);
            ((TextView) itemLayout.findViewById(R.id.tv_name)).setText(list.get(i).getStockName());
            ((TextView) itemLayout.findViewById(R.id.tv_code)).setText(list.get(i).getStockCode());
            linearLayout.addView(itemLayout);
        }
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage("");
        commonDialog.setCustomView(linearLayout);
        commonDialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeMenuGpNew.this.startScreen(ThreeTradeSharePurchase.class);
            }
        });
        commonDialog.setCancelButton("", null);
        commonDialog.setCancelable(false);
        commonDialog.showDialog(getActivity());
    }

    private void showTransferTip(SpannableStringBuilder spannableStringBuilder) {
        sharedDialog = new CommonDialog();
        sharedDialog.setMessage("");
        sharedDialog.setContentSpannable(spannableStringBuilder);
        sharedDialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeMenuGpNew.this.startScreen(TransferMenuNew.class);
            }
        });
        sharedDialog.setCancelButton("", null);
        sharedDialog.setCancelable(false);
        if (isAdded()) {
        }
        sharedDialog.showDialog(getActivity());
    }

    private void showXwrTip(SpannableStringBuilder spannableStringBuilder) {
        sharedDialog = new CommonDialog();
        sharedDialog.setMessage("");
        sharedDialog.setContentSpannable(spannableStringBuilder);
        sharedDialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeMenuGpNew.this.requestXwrStatus();
            }
        });
        sharedDialog.setCancelButton("", null);
        sharedDialog.setCancelable(false);
        if (isAdded()) {
        }
        sharedDialog.showDialog(getActivity());
    }

    @Override
    public void netException(Request2 request2, Exception exc) {
        super.netException(request2, exc);
        if (request2 == this.capitalRequest) {
            this.capitalRequestReady = true;
            if ((Boolean) request2.getUserData()) {
                if (this.fieldPopup == null) {
                    showFieldPopup(this.capitalResult, true);
                } else {
                    this.fieldPopup.toggle(this.rootView);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request2) {
        super.handleTimeout(request2);
        if (request2 == this.capitalRequest) {
            this.capitalRequestReady = true;
            if ((Boolean) request2.getUserData()) {
                if (this.fieldPopup == null) {
                    showFieldPopup(this.capitalResult, true);
                } else {
                    this.fieldPopup.toggle(this.rootView);
                }
            }
        }
    }

    public void navigateToOtc() {
        if (OtcSession.currentAccount == null) {
            requestOtcStatus();
        } else if (OtcSession.currentAccount.equals("1")) {
            ((BaseActivity) getActivity()).startScreen(OtcMenu.class);
        } else {
            showDialog("", "", "", getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_Mark", 12376);
                    bundle.putString("name_Mark", "");
                    bundle.putString("id_type", "1");
                    TradeMenuGpNew.this.startScreen(CashBaoQuirys.class, bundle);
                }
            }, null, null);
        }
    }

    @Override
    public void onNewRobotEvent(NewRobotHelper.NewRobotEvent newRobotEvent) {
        if (newRobotEvent.agreed) {
            ((BaseActivity) getActivity()).startScreen(NewRobotTabActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", newRobotEvent.content);
        ((BaseActivity) getActivity()).startScreen(NewRobotRiskAgreementActivity.class, bundle);
    }
}
