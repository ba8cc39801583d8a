/*
 * Drives the bottom bar of a stock screen: a top strip showing either a market index or the
 * logged-in trade account, a row of buttons whose visibility follows the stock's market class, and
 * an inline order panel for buy and sell orders. setStockVo and refreshStockType choose the
 * buttons; a buy or sell click runs switchTradeMode, which queries the shareholder account, and
 * handleResponse then fills the account codes and default prices and posts message 2 so
 * queryOrderCapital fetches the available volume. Confirming runs showEntrustConfirm and
 * submitEntrust, which either starts the appropriateness flow, reaching sendEntrust later through
 * onShowMessage, or calls sendEntrust at once. Responses are matched to the holderRequest,
 * accountRequest, orderRequest and entrustRequest fields by reference, and the panel's state lives
 * in tradeMode, accountCode, shareholderCode, entrustAccountType and availableVolume.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.LofFundDialog;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.hk.HkTradeDialog;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.manager.SelfStockCenter;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.AddWarningActivity;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.WeChatShare;
import com.android.dazhihui.R;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as click handler, request listener, connection listener, account-switch
 * listener, trade session listener, appropriateness flow callback, index data receiver and trade
 * keyboard listener; initContainer, setMarketType, bindTradeViews and doSwitchAccount hand this
 * widget to those sources, so removing an interface breaks the path that registers it.
 */
public class StockBottomFastWidget extends RelativeLayout
  implements View.OnClickListener, RequestListener, NetworkManager.ConnectionListener, TradeAccountManager.TradeDataListener, TradeSessionManager.SessionListener, AppropriatenessFlow.FlowListener, IRequestAdapterListener, DpIndexFrameWidget.DataReceiverListener, InputKeyboardHelper.TradeKeyboardListener, MinChartDetailSwitchView.PriceClickListener {
    private static final String[] indexCodes;
    private static final String[] indexNames;
    private static final String[] indexShortNames;
    private RelativeLayout zxLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout yjLayout;
    private RelativeLayout refreshLayout;
    private RelativeLayout hfLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout smLayout;
    /**
     * Created in bindTradeViews, so it is null until the first order panel opens; switchTradeMode
     * checks for null before passing the mode on.
     */
    private InputKeyboardHelper keyboardHelper;
    private RelativeLayout accountPopupLayout;
    private PopupWindow accountPopup;
    private AccountAdapter accountadapter;
    private ListView accountlist;
    private View entrustSetLayout;
    private ImageView entrustAddImage;
    private TextView entrustSetText;
    private View deliverView;
    private RelativeLayout buyPopupLayout;
    private PopupWindow buyPopup;
    private RelativeLayout sellPopupLayout;
    private PopupWindow sellPopup;
    private RelativeLayout morePopupLayout;
    private PopupWindow morePopup;
    private LinearLayout sharePopupLayout;
    private PopupWindow sharePopup;
    private MenuAdapter buyMenuAdapter;
    private MenuAdapter sellMenuAdapter;
    private MenuAdapter moreMenuAdapter;
    private ListView buylist;
    private ListView selllist;
    private ListView morelist;
    private Dialog entrustDialog;
    private TextView dtitle;
    private TextView daccount;
    private TextView dname;
    private TextView dstockcode;
    private TextView dcount;
    private TextView dprice;
    private Button daction;
    private Button dcancel;
    private LinearLayout lay_nationalDebt;
    private TextView tv_actual_day;
    /**
     * Holding days shown in the panel header and confirmation dialog in isHkMode; 0 means not set,
     * which hides the header line and shows -- in the dialog.
     */
    private int actualDay;
    private Dialog entrustBackDialog;
    private TextView tv_tip;
    private Button btn_sure;
    private Button btn_cancel;

    private Dialog tipDialog;
    private TextView tipTextView;
    private Button tipSureButton;

    /**
     * Labels of the buy popup; when logged in, row 0 leads to mode 5 and row 1 to mode 7. The
     * label count also sets the popup height.
     */
    private String[] marginBuyLabels;
    /**
     * Labels of the sell popup; when logged in, row 0 leads to mode 6 and row 1 to mode 8.
     */
    private String[] marginSellLabels;
    /**
     * Loaded from resources the first time setMarketType needs them; each entry names a button to
     * reveal for those market types.
     */
    private String[] othersMenuItems;
    private String[] hkMenuItems;
    private String[] hhMenuItems;
    /**
     * Built on the first use in the confirmation dialog and reused afterwards; it needs the
     * context to be an Activity.
     */
    private LofFundDialog lofFundDialog;
    /**
     * Set by the capital-account response in mode 1 and cleared by switchTradeMode; it decides
     * whether confirming a mode 1 order first shows the fund dialog.
     */
    private boolean isMarginBuyAllowed;
    /**
     * Drawable ids for the buy popup rows: row 0 for the black theme, row 1 for the white theme,
     * one column per label in marginBuyLabels.
     */
    private int[][] buyIconIds;
    private int[][] sellIconIds;
    /**
     * More menu labels and their icon table, filled once by buildMoreMenuIcons when the more popup
     * is first opened.
     */
    private String[] moreMenuItems;
    private int[][] moreMenuIcons;
    /**
     * Rows of the account popup, rebuilt by loadAccounts; null before the first call, which
     * AccountAdapter treats as empty.
     */
    private ArrayList<AccountItem> accountItems;
    private TradeViewListener tradeViewListener;
    private ChangeFaceListener changeFaceListener;
    private RefreshListener refreshListener;
    /**
     * Current order mode, 0 until switchTradeMode runs. Modes 1, 5, 7 and 9 get the buy styling
     * and modes 2, 6, 8 and 10 the sell styling; 9 and 10 come from the buy and sell buttons for
     * isHkTradeType stocks, and 5 to 8 from the credit popups.
     */
    private int tradeMode;
    private StockVo stockVo;
    private final String tradeModeBuyCode;
    private final String tradeModeSellCode;
    /**
     * Set by setStockVo for national-debt stocks when the build supports them; it changes the
     * required-capital label, the price step and the holding-days display.
     */
    private boolean isHkMode;
    /**
     * Taken from the shareholder response; isCreditAccount tests it for 22, the price step buttons
     * test it for 3, and order queries send it in field 1003 with 0 as fallback.
     */
    private String entrustAccountType;
    /**
     * Null until the shareholder response arrives and cleared by setStockVo and message 0;
     * showEntrustConfirm and the order queries refuse to proceed without it.
     */
    private String accountCode;
    /**
     * Shareholder code matched from TradeSession.accounts in handleResponse; null until then, and
     * a miss shows a toast.
     */
    private String shareholderCode;
    /**
     * Available volume as text from the capital response; resetInputs sets it to null and the
     * quick-fill buttons do nothing while it is null or empty.
     */
    private String availableVolume;
    /**
     * Per-unit amount read from field 6211 in isHkMode sell mode; message 1 multiplies it by the
     * count for the required-amount label.
     */
    private int availableCapital;
    /**
     * True after resetInputs or a chart price click; the price watcher then queries the volume
     * immediately on the next non-empty price and clears the flag.
     */
    private boolean priceChangedByUser;
    private int pendingMode;
    private ScreenState themeStyle;
    /**
     * Read once in initContainer; when true, account numbers in the strip and popup are masked by
     * CommonUtils.maskString.
     */
    private boolean protectAccount;
    private Toast centerToast;
    private TextView centerToastView;
    /**
     * The four request fields identify responses in handleResponse by reference; a new query
     * replaces its field, so only the latest request of each kind is handled.
     */
    private TradeRequest orderRequest;
    private TradeRequest holderRequest;
    private TradeRequest accountRequest;
    private TradeRequest entrustRequest;
    /**
     * Inflated bar content; bindTradeViews finds the panel inside it and the share sheet is
     * anchored to it.
     */
    RelativeLayout rootLayout;
    Dialog changingAccountDialog;
    private Context context;
    private int nameColor;
    private int bgColor;
    private LinearLayout dpIndexLayout;
    private TextView dpNameText;
    private TextView zsText;
    private TextView zdfText;
    private DpIndexFrameWidget dpIndexWidget;
    private LinearLayout festMenuLayout;
    private RelativeLayout tradeAccountLayout;
    private ImageView switchImage;
    private CustomTextView nameText;
    private CustomTextView accountText;
    private RelativeLayout tradeLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout sellLayout;
    private RelativeLayout cancelLayout;
    /**
     * Market class from refreshStockType: 0 tradable stock, 1 fund, 2 futures, 3 and 4 the two
     * foreign stock kinds, 5 index, 6 plate, 7 other, 8 option, 9 national debt, 10 and 11
     * three-board stocks, as decided by the Functions predicates.
     */
    private int marketType = 0;

    public final int ITEM_BUY;
    public final int ITEM_SELL;
    public final int ITEM_MORE;
    /**
     * Price decimals of the current stock, 2 by default; 3 makes the price steps 0.001 and selects
     * the alternate step icons.
     */
    int decimalLen;

    static {
        indexNames = new String[]{"上证指数", "深证成指", "创业板指"};
        indexShortNames = new String[]{"上证", "深证", "创业"};
        indexCodes = new String[]{"SH000001", "SZ399001", "SZ399006"};
    }

    /**
     * Order panel root, null until bindTradeViews runs; many methods check it before touching the
     * panel.
     */
    private LinearLayout tradeContentLayout;
    private TextView tv_stock_name;
    private TextView tv_stock_code;

    private TextView tv_actualDay;

    private ImageView img_close;
    private ImageView img_price_down;
    private ImageView img_price_up;
    private EditText et_price;
    private LinearLayout ll_zt;
    private LinearLayout ll_dt;
    private TextView tv_ztj;
    private TextView tv_dtj;
    private EditText et_count;
    private TextView tv_avacount;
    private TextView tv_need_captial;
    private LinearLayout ll_func;
    private Button btn_qc;
    private Button btn_bc;
    private Button btn_sc;
    private Button btn_entrust;
    // what 0: reset trade state, 1: recompute required capital, 2: query available volume
    Handler uiHandler;
    protected RequestAdapter requestAdapter;
    private View divideLine1;
    private View divideLine2;
    private View divideLine3;
    private TextView tab_text_buy;
    private TextView tab_text_sell;
    private TextView tab_text_cancel;
    private TextView tab_text_zx;
    private TextView tab_text_more;
    private TextView tab_text_yj;
    private TextView tab_text_refresh;
    private TextView tab_text_hf;
    private TextView tab_text_share;
    private TextView tab_text_sm;

    private ImageView tab_img_trade;
    private ImageView tab_img_buy;
    private ImageView tab_img_sell;
    private ImageView tab_img_cancel;
    private ImageView tab_img_zx;
    private ImageView tab_img_more;
    private ImageView tab_img_yj;
    private ImageView tab_img_refresh;
    private ImageView tab_img_hf;
    private ImageView tab_img_share;
    private ImageView tab_img_sm;

    /**
     * Code-only constructor; the three constructors set the same defaults, build the same
     * requestAdapter and uiHandler and end with initContainer, so a change to one must be copied
     * into the other two.
     */
    public StockBottomFastWidget(Context paramContext) {
        super(paramContext);
        this.ITEM_BUY = 0;
        this.ITEM_SELL = 1;
        this.ITEM_MORE = 2;
        this.marginBuyLabels = new String[]{ "担保买入", "融资买入" };
        this.marginSellLabels = new String[]{ "担保卖出", "融券卖出" };
        this.isMarginBuyAllowed = false;
        this.buyIconIds = new int[][]{{ R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black }, { R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white }};
        this.sellIconIds = new int[][]{{ R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black }, { R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white }};
        this.decimalLen = 2;
        this.tradeModeBuyCode = "3";
        this.tradeModeSellCode = "2";
        this.isHkMode = false;
        this.pendingMode = 0;
        this.themeStyle = ScreenState.BLACK;
        this.protectAccount = false;
        this.orderRequest = null;
        this.holderRequest = null;
        this.entrustRequest = null;
        // Routes the adapter callbacks for requests registered through registRequestListener back
        // into handleResponse, netException and handleTimeout.
        this.requestAdapter = new RequestAdapter() {
            @Override
            public void handleResponseEx(Request2 request, Response2 response) {
                StockBottomFastWidget.this.handleResponse(request, response);
            }

            @Override
            public void netExceptionEx(Request2 request, Exception exception) {
                StockBottomFastWidget.this.netException(request, exception);
            }

            @Override
            public void handleTimeoutEx(Request2 request) {
                StockBottomFastWidget.this.handleTimeout(request);
            }
        };
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // the widget must be built on the UI thread, where these messages then update views.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message paramAnonymousMessage) {
                // Message 0 drops the matched account codes so the next order queries them again,
                // returns from the order panel to the menu row and rebuilds the account list.
                if (paramAnonymousMessage.what == 0) {
                    StockBottomFastWidget.this.shareholderCode = null;
                    StockBottomFastWidget.this.accountCode = null;
                    StockBottomFastWidget.this.entrustAccountType = null;
                    StockBottomFastWidget.this.festMenuLayout.setVisibility(0);
                    // The panel is inflated lazily by bindTradeViews, so it may not exist yet.
                    if (StockBottomFastWidget.this.tradeContentLayout != null)
                        StockBottomFastWidget.this.tradeContentLayout.setVisibility(8);
                    StockBottomFastWidget.this.loadAccounts();
                } else if (paramAnonymousMessage.what == 1) {
                    // In isHkMode sell mode the required amount is availableCapital times the
                    // entered count rather than price times count; for example availableCapital
                    // 100 and count 10 show a product of 1000. A zero availableCapital or an empty
                    // count hides the label.
                    if ((StockBottomFastWidget.this.isHkMode) && (StockBottomFastWidget.this.tradeMode == 2)) {
                        if ((StockBottomFastWidget.this.availableCapital > 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                            String str = Functions.multiply("" + StockBottomFastWidget.this.availableCapital, StockBottomFastWidget.this.et_count.getText().toString()).toString();
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                            StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                        } else {
                            // Visibility 4 is INVISIBLE, so the label keeps its space and the
                            // panel does not shift; the 0 and 8 used elsewhere are VISIBLE and
                            // GONE.
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                        }
                    } else if ((!StockBottomFastWidget.this.et_price.getText().toString().equals(".")) && (StockBottomFastWidget.this.et_price.length() != 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                        String str = Functions.multiply(StockBottomFastWidget.this.et_price.getText().toString(), StockBottomFastWidget.this.et_count.getText().toString()).toString();
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                        StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                    } else {
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                    }
                } else if (paramAnonymousMessage.what == 2) {
                    // Message 2 comes from the price watcher and from the shareholder response;
                    // queryOrderCapital checks login, codes and price itself before sending.
                    StockBottomFastWidget.this.queryOrderCapital();
                }
            }
        };
        initContainer(paramContext);
    }

    /**
     * Constructor used when inflating from XML; the setup repeats the code-only constructor step
     * for step.
     */
    public StockBottomFastWidget(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.ITEM_BUY = 0;
        this.ITEM_SELL = 1;
        this.ITEM_MORE = 2;
        this.marginBuyLabels = new String[]{ "担保买入", "融资买入" };
        this.marginSellLabels = new String[]{ "担保卖出", "融券卖出" };
        this.isMarginBuyAllowed = false;
        this.buyIconIds = new int[][]{{ R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black }, { R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white }};
        this.sellIconIds = new int[][]{{ R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black }, { R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white }};
        this.decimalLen = 2;
        this.tradeModeBuyCode = "3";
        this.tradeModeSellCode = "2";
        this.isHkMode = false;
        this.pendingMode = 0;
        this.themeStyle = ScreenState.BLACK;
        this.protectAccount = false;
        this.orderRequest = null;
        this.holderRequest = null;
        this.entrustRequest = null;
        this.requestAdapter = new RequestAdapter() {
            @Override
            public void handleResponseEx(Request2 request, Response2 response) {
                StockBottomFastWidget.this.handleResponse(request, response);
            }

            @Override
            public void netExceptionEx(Request2 request, Exception exception) {
                StockBottomFastWidget.this.netException(request, exception);
            }

            @Override
            public void handleTimeoutEx(Request2 request) {
                StockBottomFastWidget.this.handleTimeout(request);
            }
        };
        // Same three-message handler as in the first constructor; the copies must stay in step.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message paramAnonymousMessage) {
                if (paramAnonymousMessage.what == 0) {
                    StockBottomFastWidget.this.shareholderCode = null;
                    StockBottomFastWidget.this.accountCode = null;
                    StockBottomFastWidget.this.entrustAccountType = null;
                    StockBottomFastWidget.this.festMenuLayout.setVisibility(0);
                    if (StockBottomFastWidget.this.tradeContentLayout != null)
                        StockBottomFastWidget.this.tradeContentLayout.setVisibility(8);
                    StockBottomFastWidget.this.loadAccounts();
                } else if (paramAnonymousMessage.what == 1) {
                    if ((StockBottomFastWidget.this.isHkMode) && (StockBottomFastWidget.this.tradeMode == 2)) {
                        if ((StockBottomFastWidget.this.availableCapital > 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                            String str = Functions.multiply("" + StockBottomFastWidget.this.availableCapital, StockBottomFastWidget.this.et_count.getText().toString()).toString();
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                            StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                        } else {
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                        }
                    } else if ((!StockBottomFastWidget.this.et_price.getText().toString().equals(".")) && (StockBottomFastWidget.this.et_price.length() != 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                        String str = Functions.multiply(StockBottomFastWidget.this.et_price.getText().toString(), StockBottomFastWidget.this.et_count.getText().toString()).toString();
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                        StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                    } else {
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                    }
                } else if (paramAnonymousMessage.what == 2) {
                    StockBottomFastWidget.this.queryOrderCapital();
                }
            }
        };
        initContainer(paramContext);
    }

    /**
     * Constructor with a default style attribute, again with the identical setup.
     */
    public StockBottomFastWidget(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.ITEM_BUY = 0;
        this.ITEM_SELL = 1;
        this.ITEM_MORE = 2;
        this.marginBuyLabels = new String[]{ "担保买入", "融资买入" };
        this.marginSellLabels = new String[]{ "担保卖出", "融券卖出" };
        this.isMarginBuyAllowed = false;
        this.buyIconIds = new int[][]{{ R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black }, { R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white }};
        this.sellIconIds = new int[][]{{ R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black }, { R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white }};
        this.decimalLen = 2;
        this.tradeModeBuyCode = "3";
        this.tradeModeSellCode = "2";
        this.isHkMode = false;
        this.pendingMode = 0;
        this.themeStyle = ScreenState.BLACK;
        this.protectAccount = false;
        this.orderRequest = null;
        this.holderRequest = null;
        this.entrustRequest = null;
        this.requestAdapter = new RequestAdapter() {
            @Override
            public void handleResponseEx(Request2 request, Response2 response) {
                StockBottomFastWidget.this.handleResponse(request, response);
            }

            @Override
            public void netExceptionEx(Request2 request, Exception exception) {
                StockBottomFastWidget.this.netException(request, exception);
            }

            @Override
            public void handleTimeoutEx(Request2 request) {
                StockBottomFastWidget.this.handleTimeout(request);
            }
        };
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message paramAnonymousMessage) {
                if (paramAnonymousMessage.what == 0) {
                    StockBottomFastWidget.this.shareholderCode = null;
                    StockBottomFastWidget.this.accountCode = null;
                    StockBottomFastWidget.this.entrustAccountType = null;
                    StockBottomFastWidget.this.festMenuLayout.setVisibility(0);
                    if (StockBottomFastWidget.this.tradeContentLayout != null)
                        StockBottomFastWidget.this.tradeContentLayout.setVisibility(8);
                    StockBottomFastWidget.this.loadAccounts();
                } else if (paramAnonymousMessage.what == 1) {
                    if ((StockBottomFastWidget.this.isHkMode) && (StockBottomFastWidget.this.tradeMode == 2)) {
                        if ((StockBottomFastWidget.this.availableCapital > 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                            String str = Functions.multiply("" + StockBottomFastWidget.this.availableCapital, StockBottomFastWidget.this.et_count.getText().toString()).toString();
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                            StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                        } else {
                            StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                        }
                    } else if ((!StockBottomFastWidget.this.et_price.getText().toString().equals(".")) && (StockBottomFastWidget.this.et_price.length() != 0) && (StockBottomFastWidget.this.et_count.getText().toString().length() != 0)) {
                        String str = Functions.multiply(StockBottomFastWidget.this.et_price.getText().toString(), StockBottomFastWidget.this.et_count.getText().toString()).toString();
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(0);
                        StockBottomFastWidget.this.tv_need_captial.setText("￥" + str);
                    } else {
                        StockBottomFastWidget.this.tv_need_captial.setVisibility(4);
                    }
                } else if (paramAnonymousMessage.what == 2) {
                    StockBottomFastWidget.this.queryOrderCapital();
                }
            }
        };
        initContainer(paramContext);
    }

    /**
     * Binds the order panel views inside rootLayout and wires their listeners. Callers reach it
     * only while tradeContentLayout is null, which keeps the text watchers from being added twice;
     * a second binding would double the debounce messages. It gives the keyboard the current
     * tradeMode, which is why switchTradeMode sets the mode on the keyboard again after assigning
     * it.
     */
    private void bindTradeViews(View paramView) {
        this.tradeContentLayout = ((LinearLayout)paramView.findViewById(R.id.ll_trade_content));
        this.tv_stock_name = ((TextView)paramView.findViewById(R.id.tv_stock_name));
        this.tv_stock_code = ((TextView)paramView.findViewById(R.id.tv_stock_code));

        this.tv_actualDay = ((TextView)paramView.findViewById(R.id.tv_actualDay));

        this.img_close = ((ImageView)paramView.findViewById(R.id.img_close));
        this.img_price_down = ((ImageView)paramView.findViewById(R.id.img_price_down));
        this.img_price_up = ((ImageView)paramView.findViewById(R.id.img_price_up));
        this.et_price = ((EditText)paramView.findViewById(R.id.et_price));
        this.ll_zt = ((LinearLayout)paramView.findViewById(R.id.ll_zt));
        this.ll_dt = ((LinearLayout)paramView.findViewById(R.id.ll_dt));
        this.tv_ztj = ((TextView)paramView.findViewById(R.id.tv_ztj));
        this.tv_dtj = ((TextView)paramView.findViewById(R.id.tv_dtj));
        this.et_count = ((EditText)paramView.findViewById(R.id.et_count));
        this.tv_avacount = ((TextView)paramView.findViewById(R.id.tv_avacount));
        this.tv_need_captial = ((TextView)paramView.findViewById(R.id.tv_need_captial));
        this.ll_func = ((LinearLayout)paramView.findViewById(R.id.ll_func));
        this.btn_qc = ((Button)paramView.findViewById(R.id.btn_qc));
        this.btn_bc = ((Button)paramView.findViewById(R.id.btn_bc));
        this.btn_sc = ((Button)paramView.findViewById(R.id.btn_sc));
        this.btn_entrust = ((Button)paramView.findViewById(R.id.btn_entrust));
        this.tradeContentLayout.setDrawingCacheEnabled(true);
        this.tradeContentLayout.setDrawingCacheBackgroundColor(this.context.getResources().getColor(R.color.fest_trade_bg));
        // The keyboard helper starts attached to the count field; the touch and focus listeners
        // below switch it between the price and count fields.
        this.keyboardHelper = new InputKeyboardHelper(paramView, this.context, this.et_count);
        this.keyboardHelper.setActionMode(this.tradeMode);
        this.keyboardHelper.setKeyboardListener(this);
        this.img_close.setOnClickListener(this);
        this.img_price_down.setOnClickListener(this);
        this.img_price_up.setOnClickListener(this);
        this.ll_zt.setOnClickListener(this);
        this.ll_dt.setOnClickListener(this);
        this.btn_qc.setOnClickListener(this);
        this.btn_bc.setOnClickListener(this);
        this.btn_sc.setOnClickListener(this);
        this.btn_entrust.setOnClickListener(this);
        // Price edits restart the 500 ms recompute of the required capital and may also refresh
        // the available volume, because the buy-side and credit volume queries include the price.
        this.et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable paramAnonymousEditable) {
            }

            @Override
            public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                // Removing message 1 before posting it again debounces typing: only the last edit
                // within 500 ms recomputes the label.
                StockBottomFastWidget.this.uiHandler.removeMessages(1);
                StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
                // Modes outside 1, 5, 7, 8 and 9 refresh the volume once, on the first non-empty
                // text after resetInputs or onPriceClicked set priceChangedByUser; later typed
                // edits do not query again.
                if ((StockBottomFastWidget.this.tradeMode != 1) && (StockBottomFastWidget.this.tradeMode != 5) && (StockBottomFastWidget.this.tradeMode != 7) && (StockBottomFastWidget.this.tradeMode != 8) && (StockBottomFastWidget.this.tradeMode != 9)) {
                    if ((paramAnonymousCharSequence.length() != 0) && (StockBottomFastWidget.this.priceChangedByUser)) {
                        StockBottomFastWidget.this.priceChangedByUser = false;
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
                    }
                } else if (paramAnonymousCharSequence.length() != 0) {
                    if (StockBottomFastWidget.this.priceChangedByUser) {
                        StockBottomFastWidget.this.priceChangedByUser = false;
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
                    } else {
                        StockBottomFastWidget.this.uiHandler.removeMessages(2);
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(2, 2000L);
                    }
                }
            }
        });
        // Count edits change the required capital but not the available volume, so only message 1
        // is debounced here.
        this.et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable paramAnonymousEditable) {
            }

            @Override
            public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                StockBottomFastWidget.this.uiHandler.removeMessages(1);
                StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
            }
        });
        // Returning true consumes the touch, so the EditText's own handling, including the system
        // soft keyboard, does not run; the custom keyboard is shown and focus is requested by
        // hand, which also fires the focus listener below.
        this.et_price.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                StockBottomFastWidget.this.ll_func.setVisibility(8);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.et_price);
                StockBottomFastWidget.this.et_price.requestFocus();
                return true;
            }
        });
        // Losing focus hides the custom keyboard and brings back the ll_func button row that the
        // keyboard covers.
        this.et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
                if (paramAnonymousBoolean) {
                    StockBottomFastWidget.this.ll_func.setVisibility(8);
                    StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.et_price);
                } else {
                    StockBottomFastWidget.this.ll_func.setVisibility(0);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
        this.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                StockBottomFastWidget.this.ll_func.setVisibility(8);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.et_count);
                StockBottomFastWidget.this.et_count.requestFocus();
                return true;
            }
        });
        this.et_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
                if (paramAnonymousBoolean) {
                    StockBottomFastWidget.this.ll_func.setVisibility(8);
                    StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.et_count);
                } else {
                    StockBottomFastWidget.this.ll_func.setVisibility(0);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
    }

    /**
     * Shared tail of the constructors: inflates the bar at full width and wrapped height (-1 and
     * -2), binds the main views and registers with NetworkManager, which onPanelDestroy undoes.
     * protectAccount is read only here, so a later settings change is not seen until the widget is
     * rebuilt.
     */
    private void initContainer(Context paramContext) {
        this.context = paramContext;
        this.rootLayout = ((RelativeLayout)LayoutInflater.from(paramContext).inflate(R.layout.stock_bottom_layout, null));
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        addView(this.rootLayout, localLayoutParams);
        bindMainViews(this.rootLayout);
        this.dpIndexWidget.setDpIndexDataReceiverListener(this);
        NetworkManager.getInstance().register(this);
        this.protectAccount = SettingsStore.getInstance(this.context).getYyzBoolean("IS_PROTECT_ACCOUNT", false);
    }

    /**
     * Binds the menu row, the index strip and the account strip; the clickable layouts all report
     * to onClick, which dispatches by view id.
     */
    private void bindMainViews(View paramView) {
        this.dpIndexLayout = ((LinearLayout)paramView.findViewById(R.id.ll_dpindex));
        this.dpNameText = ((TextView)paramView.findViewById(R.id.tv_dp_name));
        this.zsText = ((TextView)paramView.findViewById(R.id.tv_zs));
        this.zdfText = ((TextView)paramView.findViewById(R.id.tv_zdf));
        this.dpIndexWidget = ((DpIndexFrameWidget)paramView.findViewById(R.id.rl_index_min));
        this.festMenuLayout = ((LinearLayout)paramView.findViewById(R.id.festmenu));
        this.tradeAccountLayout = ((RelativeLayout)paramView.findViewById(R.id.trade_account_layout));
        this.switchImage = ((ImageView)paramView.findViewById(R.id.img_switch));
        this.nameText = ((CustomTextView)paramView.findViewById(R.id.name));
        this.accountText = ((CustomTextView)paramView.findViewById(R.id.account));
        this.buyLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_buy));
        this.tradeLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_trade));
        this.sellLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_sell));
        this.cancelLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_cancel));
        this.zxLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_zx));
        this.moreLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_more));
        this.yjLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_yj));
        this.refreshLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_refresh));
        this.hfLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_hf));
        this.shareLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_share));
        this.smLayout = ((RelativeLayout)paramView.findViewById(R.id.btn_sm));
        this.tab_text_buy = ((TextView)paramView.findViewById(R.id.tab_text_buy));
        this.tab_text_sell = ((TextView)paramView.findViewById(R.id.tab_text_sell));
        this.tab_text_cancel = ((TextView)paramView.findViewById(R.id.tab_text_cancel));
        this.tab_text_zx = ((TextView)paramView.findViewById(R.id.tab_text_zx));
        this.tab_text_more = ((TextView)paramView.findViewById(R.id.tab_text_more));
        this.tab_text_yj = ((TextView)paramView.findViewById(R.id.tab_text_yj));
        this.tab_text_refresh = ((TextView)paramView.findViewById(R.id.tab_text_refresh));
        this.tab_text_hf = ((TextView)paramView.findViewById(R.id.tab_text_hf));
        this.tab_text_share = ((TextView)paramView.findViewById(R.id.tab_text_share));
        this.tab_text_sm = ((TextView)paramView.findViewById(R.id.tab_text_sm));

        this.tab_img_buy = (ImageView) paramView.findViewById(R.id.tab_img_buy);
        this.tab_img_trade = (ImageView) paramView.findViewById(R.id.tab_img_trade);
        this.tab_img_sell = (ImageView) paramView.findViewById(R.id.tab_img_sell);
        this.tab_img_cancel = (ImageView) paramView.findViewById(R.id.tab_img_cancel);
        this.tab_img_zx = (ImageView) paramView.findViewById(R.id.tab_img_zx);
        this.tab_img_more = (ImageView) paramView.findViewById(R.id.tab_img_more);

        this.tab_img_yj = (ImageView) paramView.findViewById(R.id.tab_img_yj);
        this.tab_img_refresh = (ImageView) paramView.findViewById(R.id.tab_img_refresh);
        this.tab_img_hf = (ImageView) paramView.findViewById(R.id.tab_img_hf);
        this.tab_img_share = (ImageView) paramView.findViewById(R.id.tab_img_share);
        this.tab_img_sm = (ImageView) paramView.findViewById(R.id.tab_img_sm);
        this.divideLine1 = paramView.findViewById(R.id.divide_line1);
        this.divideLine2 = paramView.findViewById(R.id.divide_line2);
        this.divideLine3 = paramView.findViewById(R.id.divide_line3);
        this.dpIndexLayout.setOnClickListener(this);
        this.tradeAccountLayout.setOnClickListener(this);
        this.buyLayout.setOnClickListener(this);
        this.tradeLayout.setOnClickListener(this);
        this.sellLayout.setOnClickListener(this);
        this.cancelLayout.setOnClickListener(this);
        this.zxLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        this.yjLayout.setOnClickListener(this);
        this.refreshLayout.setOnClickListener(this);
        this.hfLayout.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.smLayout.setOnClickListener(this);

    }

    /**
     * Toggles the account list popup above the account strip. The popup and its adapter are built
     * on first use and kept, while theme styling and size are reapplied on each call, so a theme
     * change shows the next time it opens.
     */
    private void showAccountPopup() {
        if (this.accountPopup == null) {
            this.accountPopup = new PopupWindow(this.context);
            this.accountPopup.setWidth(-2);
            this.accountPopup.setHeight(-2);
            this.accountPopup.setFocusable(true);
            this.accountPopup.setBackgroundDrawable(new ColorDrawable(0));
            this.accountPopupLayout = ((RelativeLayout)inflate(getContext(), R.layout.fest_trade_accout_pop_layout, null));
            this.accountlist = ((ListView)this.accountPopupLayout.findViewById(R.id.trade_title_list));

            this.entrustSetLayout = this.accountPopupLayout.findViewById(R.id.entrust_set_layout);
            this.entrustSetText = ((TextView)this.accountPopupLayout.findViewById(R.id.trade_entrust_set));
            this.entrustAddImage = ((ImageView)this.accountPopupLayout.findViewById(R.id.entrust_add_image));

            this.deliverView = this.accountPopupLayout.findViewById(R.id.deliver);
            this.entrustSetText.setText("添加账户");
            this.entrustAddImage.setVisibility(View.VISIBLE);

            this.accountadapter = new AccountAdapter(getContext());
            this.accountlist.setAdapter(this.accountadapter);
            this.accountPopup.setContentView(this.accountPopupLayout);
            this.entrustSetLayout.setOnClickListener(this);
            // Picking a row switches to that account, or starts a login with it preselected when
            // nobody is logged in; selectAccount receives the mode code first and the account
            // number second.
            this.accountlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    TradeOrder localTradeOrder = TradeAccountManager.getInstance().getCurrentOrder();
                    if (TradeSession.isLoggedIn()) {
                        StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getName();
                        String str1 = StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getAccount();
                        String str2 = StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getCode();
                        // When logged in, picking the account and mode already in use only closes
                        // the popup; the mode is compared as text, so mode 1 matches code 1.
                        if ((!str1.equals(localTradeOrder.getAccountNo())) || (!str2.equals("" + localTradeOrder.getMode())))
                            StockBottomFastWidget.this.selectAccount(false, str2, str1);
                    } else {
                        StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getName();
                        String str1 = StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getAccount();
                        String str2 = StockBottomFastWidget.this.accountItems.get(paramAnonymousInt).getCode();
                        StockBottomFastWidget.this.selectAccount(false, str2, str1);
                    }
                    if (StockBottomFastWidget.this.accountPopup.isShowing())
                        StockBottomFastWidget.this.accountPopup.dismiss();
                }
            });
        }
        this.accountlist.invalidate();
        // Height is capped at five rows, so longer lists scroll; with no rows the divider above
        // the add-account entry is hidden.
        int j = this.accountadapter.getCount();
        if (j > 5)
            j = 5;
        if (j == 0)
            this.deliverView.setVisibility(View.GONE);
        else
            this.deliverView.setVisibility(View.VISIBLE);
        switch (this.themeStyle) {
            case BLACK:
                this.accountlist.setDivider(new ColorDrawable(getResources().getColor(R.color.trade_list_pressed)));
                this.deliverView.setBackgroundResource(R.color.trade_list_pressed);
                this.accountlist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
                this.accountPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                this.accountlist.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_white_stock_bottom_divide_line4)));
                this.deliverView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
                this.accountlist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
                this.accountPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
            default:
                break;
        }
        if (this.accountPopup.isShowing()) {
            this.accountPopup.dismiss();
        } else {
            // The popup opens upward: the negative y offset is the list height plus one row for
            // the add-account entry plus four thirds of a row. With item_height 48 and three
            // accounts that is -(144 + 48 + 64) = -256; 48 / 3 * 4 is integer arithmetic, so 50
            // would give 64 rather than 66.
            this.accountlist.getLayoutParams().height = (j * (int)getResources().getDimension(R.dimen.item_height));
            this.accountPopup.showAsDropDown(this.tradeAccountLayout, 0, -this.accountlist.getLayoutParams().height - (int)getResources().getDimension(R.dimen.item_height) - (int)getResources().getDimension(R.dimen.item_height) / 3 * 4);
        }
    }

    /**
     * Toggles the two-row buy menu over the buy button, with the same build-once and
     * restyle-on-each-call pattern as the account popup.
     */
    private void showBuyPopup() {
        if (this.buyPopup == null) {
            this.buyPopup = new PopupWindow(this.context);
            this.buyPopup.setWidth(-2);
            this.buyPopup.setHeight(-2);
            this.buyPopup.setFocusable(true);
            this.buyPopup.setBackgroundDrawable(new ColorDrawable(0));
            this.buyPopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
            this.buylist = ((ListView) this.buyPopupLayout.findViewById(R.id.trade_list));
            this.buylist.setDivider(null);
            this.buyMenuAdapter = new MenuAdapter(this.context);
            this.buyMenuAdapter.setLabels(this.marginBuyLabels);
            this.buyMenuAdapter.setIcons(this.buyIconIds);
            this.buylist.setAdapter(this.buyMenuAdapter);
            this.buyPopup.setContentView(this.buyPopupLayout);
            this.buylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    // Without a login the choice opens the full order screen through
                    // TradeSession.openTradeOrder with the code minus its two-character market
                    // prefix, so SH600000 becomes 600000, plus a per-choice code; with a login it
                    // opens the inline panel in mode 5 or 7.
                    if (!TradeSession.isLoggedIn()) {
                        if (paramAnonymousInt == 0)
                            TradeSession.openTradeOrder(StockBottomFastWidget.this.context, StockBottomFastWidget.this.stockVo.getType(), StockBottomFastWidget.this.stockVo.getCode().substring(2), null, 17);
                        else if (paramAnonymousInt == 1)
                            TradeSession.openTradeOrder(StockBottomFastWidget.this.context, StockBottomFastWidget.this.stockVo.getType(), StockBottomFastWidget.this.stockVo.getCode().substring(2), null, 3);
                    } else if (paramAnonymousInt == 0) {
                        StockBottomFastWidget.this.switchTradeMode(5);
                    } else if (paramAnonymousInt == 1) {
                        StockBottomFastWidget.this.switchTradeMode(7);
                    }
                    if (StockBottomFastWidget.this.buyPopup.isShowing())
                        StockBottomFastWidget.this.buyPopup.dismiss();
                }
            });
        }
        switch (themeStyle) {
            case BLACK:
                this.buylist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
                this.buyPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                this.buylist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
                this.buyPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
            default:
                break;
        }
        if (this.buyPopup.isShowing()) {
            this.buyPopup.dismiss();
        } else {
            // Height is one row per label, and the horizontal offset centres the list over the
            // button: list width 300 and button width 100 give i = 100, shifting the popup 100
            // left. The list is raised by its own height plus four thirds of a row to clear the
            // bar.
            this.buylist.getLayoutParams().height = ((int) getResources().getDimension(R.dimen.item_height) * this.marginBuyLabels.length);
            int i = (this.buylist.getLayoutParams().width - this.buyLayout.getWidth()) / 2;
            this.buyPopup.showAsDropDown(this.buyLayout, -i, -this.buylist.getLayoutParams().height - (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
        }
    }

    /**
     * Sell-side twin of showBuyPopup, using marginSellLabels and sellIconIds; when logged in its
     * rows open modes 6 and 8.
     */
    private void showSellPopup() {
        if (this.sellPopup == null) {
            this.sellPopup = new PopupWindow(this.context);
            this.sellPopup.setWidth(-2);
            this.sellPopup.setHeight(-2);
            this.sellPopup.setFocusable(true);
            this.sellPopup.setBackgroundDrawable(new ColorDrawable(0));
            this.sellPopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
            this.selllist = ((ListView) this.sellPopupLayout.findViewById(R.id.trade_list));
            this.selllist.setDivider(null);
            this.sellMenuAdapter = new MenuAdapter(this.context);
            this.sellMenuAdapter.setLabels(this.marginSellLabels);
            this.sellMenuAdapter.setIcons(this.sellIconIds);
            this.selllist.setAdapter(this.sellMenuAdapter);
            this.sellPopup.setContentView(this.sellPopupLayout);
            this.selllist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    if (!TradeSession.isLoggedIn()) {
                        if (paramAnonymousInt == 0)
                            TradeSession.openTradeOrder(StockBottomFastWidget.this.context, StockBottomFastWidget.this.stockVo.getType(), StockBottomFastWidget.this.stockVo.getCode().substring(2), null, 18);
                        else if (paramAnonymousInt == 1)
                            TradeSession.openTradeOrder(StockBottomFastWidget.this.context, StockBottomFastWidget.this.stockVo.getType(), StockBottomFastWidget.this.stockVo.getCode().substring(2), null, 4);
                    } else if (paramAnonymousInt == 0) {
                        StockBottomFastWidget.this.switchTradeMode(6);
                    } else if (paramAnonymousInt == 1) {
                        StockBottomFastWidget.this.switchTradeMode(8);
                    }
                    if (StockBottomFastWidget.this.sellPopup.isShowing())
                        StockBottomFastWidget.this.sellPopup.dismiss();
                }
            });
        }
        switch (themeStyle) {
            case BLACK:
                this.selllist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
                this.sellPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                this.selllist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
                this.sellPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
            default:
                break;
        }
        if (this.sellPopup.isShowing()) {
            this.sellPopup.dismiss();
        } else {
            this.selllist.getLayoutParams().height = ((int) getResources().getDimension(R.dimen.item_height) * this.marginSellLabels.length);
            int i = (this.selllist.getLayoutParams().width - this.sellLayout.getWidth()) / 2;
            this.sellPopup.showAsDropDown(this.sellLayout, -i, -this.selllist.getLayoutParams().height - (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
        }
    }

    /**
     * Toggles the extra-actions menu. Labels and icons are built at the first open from the
     * marketType at that moment; a later stock with another marketType keeps the first menu.
     */
    private void showMorePopup() {
        if (this.morePopup == null) {
            this.morePopup = new PopupWindow(this.context);
            this.morePopup.setWidth(-2);
            this.morePopup.setHeight(-2);
            this.morePopup.setFocusable(true);
            this.morePopup.setBackgroundDrawable(new ColorDrawable(0));
            this.morePopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
            this.morelist = ((ListView) this.morePopupLayout.findViewById(R.id.trade_list));
            this.morelist.setDivider(null);
            buildMoreMenuIcons();
            this.moreMenuAdapter = new MenuAdapter(this.context);
            this.moreMenuAdapter.setLabels(this.moreMenuItems);
            this.moreMenuAdapter.setIcons(this.moreMenuIcons);
            this.morelist.setAdapter(this.moreMenuAdapter);
            this.morePopup.setContentView(this.morePopupLayout);
            this.morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    // The action is chosen by comparing the tapped label text, so these branches
                    // depend on the label resources holding these exact strings.
                    if (StockBottomFastWidget.this.moreMenuItems[paramAnonymousInt].equals("分享")) {
                        StockBottomFastWidget.this.showSharePopup();
                    } else if (StockBottomFastWidget.this.moreMenuItems[paramAnonymousInt].equals("预警")) {
                        StockBottomFastWidget.this.openWarning();
                    } else if (StockBottomFastWidget.this.moreMenuItems[paramAnonymousInt].equals(StockBottomFastWidget.this.context.getResources().getString(R.string.stock_bottom_more_menu_xzzg))) {
                        String url = "";
                        // Under market flag 8646 the base address comes from a JSON text cached in
                        // settings under CD_PUBLIC_OBJECT, seeded from an asset file on first use,
                        // and the full stock code is appended as a parameter; if reading or
                        // parsing fails, url stays empty.
                        if (AppConfig.getMarketFlag() == 8646) {
                            SettingsStore localSettingsStore = SettingsStore.getInstance(StockBottomFastWidget.this.context);
                            String str = localSettingsStore.getYyzString("CD_PUBLIC_OBJECT");
                            if (TextUtils.isEmpty(str)) {
                                try {
                                    str = Functions.readStream(StockBottomFastWidget.this.context.getAssets().open("8646_WebService.txt"));
                                    localSettingsStore.putYyzString("CD_PUBLIC_OBJECT", str);
                                } catch (IOException localIOException) {
                                    Functions.logException(localIOException);
                                }
                            }
                            try {
                                url = new JSONObject(str).getString("CDZQDiagnosisStockURL") + "&CDZQCODE=" + StockBottomFastWidget.this.stockVo.getCode();
                            } catch (JSONException localJSONException) {
                                localJSONException.printStackTrace();
                            }
                        } else {
                            // Other builds use a fixed address followed by the full stock code,
                            // market prefix included.
                            url = "http://robot.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=" + StockBottomFastWidget.this.stockVo.getCode();
                        }
                        StockNavigator.openUrl(url, StockBottomFastWidget.this.context, null, null);
                    } else if (StockBottomFastWidget.this.moreMenuItems[paramAnonymousInt].equals("添至桌面")) {
                        Functions.addToDesktop(StockBottomFastWidget.this.context, StockBottomFastWidget.this.stockVo);
                    } else if (StockBottomFastWidget.this.moreMenuItems[paramAnonymousInt].equals("换肤")) {
                        StockBottomFastWidget.this.toggleTheme();
                    }
                    if (StockBottomFastWidget.this.morePopup.isShowing())
                        StockBottomFastWidget.this.morePopup.dismiss();
                }
            });
        }
        switch (themeStyle) {
            case BLACK:
                this.morelist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
                this.morePopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                this.morelist.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
                this.morePopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
            default:
                break;
        }
        if (this.morePopup.isShowing()) {
            this.morePopup.dismiss();
        } else {
            this.morelist.getLayoutParams().height = ((int) getResources().getDimension(R.dimen.item_height) * this.moreMenuItems.length);
            int i = (this.morelist.getLayoutParams().width - this.moreLayout.getWidth()) / 2;
            this.morePopup.showAsDropDown(this.moreLayout, -i, -this.morelist.getLayoutParams().height - (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
        }
    }

    /**
     * Opens the warning screen for the current stock: when Functions.getWarningIndex finds an
     * entry (0 or above), its index is passed with screenId 8002, otherwise screenId 8001 is sent.
     * It needs stockVo and a current activity.
     */
    public void openWarning() {
        String str1 = this.stockVo.getCode();
        String str2 = this.stockVo.getName();
        Bundle localBundle = new Bundle();
        int i = Functions.getWarningIndex(str1);
        if (i >= 0) {
            localBundle.putInt("index", i);
            localBundle.putInt("screenId", 8002);
        } else {
            localBundle.putInt("screenId", 8001);
        }
        localBundle.putString("name", str2);
        localBundle.putString("code", str1);
        ActivityTracker.getInstance().getCurrentActivity().startScreen(AddWarningActivity.class, localBundle);
    }

    /**
     * Toggles a full-width share sheet at the bottom of rootLayout. It is built once; its cancel
     * entry calls this method again, which closes the sheet because it is showing.
     */
    public void showSharePopup() {
        if (this.sharePopup == null) {
            sharePopup = new PopupWindow(context);

            sharePopup.setBackgroundDrawable(new ColorDrawable(0));
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);

            sharePopupLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.popupwindow_share_new, null, false);
            TextView shareWeixing = (TextView) sharePopupLayout
                    .findViewById(R.id.shareWeixing);
            TextView sharePengyou = (TextView) sharePopupLayout
                    .findViewById(R.id.sharePengyou);
            TextView shareWeiBo = (TextView) sharePopupLayout
                    .findViewById(R.id.shareWeiBo);
            TextView cancelView = (TextView) sharePopupLayout
                    .findViewById(R.id.cancelView);
            // The third share entry is made visible except under market flag 8646; its starting
            // visibility comes from the layout.
            if (AppConfig.getMarketFlag() != 8646) {
                shareWeiBo.setVisibility(View.VISIBLE);
            }
            shareWeixing.setOnClickListener(this);
            sharePengyou.setOnClickListener(this);
            shareWeiBo.setOnClickListener(this);
            cancelView.setOnClickListener(this);

            sharePopup.setContentView(sharePopupLayout);
            sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            sharePopup.setBackgroundDrawable(new ColorDrawable(Color.RED));

        }
        if (sharePopup.isShowing())
            sharePopup.dismiss();
        else
            sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The listener learns whether the inline order panel is visible so the host can adjust its own
     * layout; it may be null.
     */
    public void setTradeViewShowState(TradeViewListener paramTradeViewListener) {
        this.tradeViewListener = paramTradeViewListener;
    }

    /**
     * Notified by toggleTheme after the new theme has been saved.
     */
    public void setChangeFaceListener(ChangeFaceListener face) {
        this.changeFaceListener = face;
    }

    /**
     * Called when the refresh button is tapped; with no listener the button does nothing.
     */
    public void setRefreshListener(RefreshListener refresh) {
        this.refreshListener = refresh;
    }

    /**
     * Warning dialog shown before the credit popups when isHkTradeType is true; confirming opens
     * the buy or sell popup chosen by the id of the tapped button, and cancelling does nothing.
     */
    private void showProtectDialog(final int buttonId) {
        CommonDialog localCommonDialog = new CommonDialog();
        localCommonDialog.setMessage("提示信息");
        localCommonDialog.setContentText("当前为信用账号，下单可能不成功。");
        localCommonDialog.setConfirmButton("继续", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                if (buttonId == R.id.btn_buy)
                    StockBottomFastWidget.this.showBuyPopup();
                else if (buttonId == R.id.btn_sell)
                    StockBottomFastWidget.this.showSellPopup();
            }
        });

        localCommonDialog.setCancelButton("取消", null);
        localCommonDialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());
    }

    /**
     * Opens the inline panel for one order mode. Views are bound first, the mode is set before
     * resetInputs, which picks the buy or sell volume label, and before updateTradeInfo, which
     * styles the panel, and queryShareholder runs last to start the request chain that fills
     * codes, prices and volume. isMarginBuyAllowed is cleared so a previous stock's result cannot
     * offer the fund dialog.
     */
    private void switchTradeMode(int mode) {
        if (this.tradeViewListener != null)
            this.tradeViewListener.onPanelVisible(true);
        if (this.tradeContentLayout == null)
            bindTradeViews(this.rootLayout);
        this.tradeMode = mode;
        if (this.keyboardHelper != null)
            this.keyboardHelper.setActionMode(this.tradeMode);
        resetInputs();
        updateTradeInfo();
        this.festMenuLayout.setVisibility(View.GONE);
        this.tradeContentLayout.setVisibility(View.VISIBLE);
        this.isMarginBuyAllowed = false;
        queryShareholder();
    }

    /**
     * Returns to the menu row; binding the views here lets the close path work even if the panel
     * was never opened. Unlike message 0, the matched account codes are kept.
     */
    private void hideTradePanel() {
        if (this.tradeViewListener != null) {
            this.tradeViewListener.onPanelVisible(false);
        }
        if (this.tradeContentLayout == null) {
            bindTradeViews(this.rootLayout);
        }

        this.tradeContentLayout.setVisibility(View.GONE);
        this.festMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the stock header and styles the panel for tradeMode: modes 1, 5, 7 and 9 get the buy
     * colours, the others the sell colours, and a three-decimal stock gets the alternate price
     * step icons. decimalLen is refreshed from the stock here for the price step buttons.
     */
    private void updateTradeInfo() {
        this.tv_stock_name.setText(this.stockVo.getName());
        this.tv_stock_code.setText(this.stockVo.getCode().substring(2));
        // The holding-days line appears in isHkMode with a non-zero actualDay, which setActualDay
        // must supply beforehand.
        if (isHkMode && actualDay != 0) {
            tv_actualDay.setVisibility(View.VISIBLE);
            tv_actualDay.setText("实际占款天数:"+actualDay+"天");
        } else {
            tv_actualDay.setVisibility(View.GONE);
        }

        this.decimalLen = this.stockVo.getmDecimalLen();

        if ((tradeMode != 1) && (tradeMode != 5) && (tradeMode != 7) && (tradeMode != 9)) {
            this.tv_need_captial.setBackgroundResource(R.color.fest_trade_need_captial_sell);
            this.et_price.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.et_count.setBackgroundResource(R.drawable.wt_et_frame_blue);
            btn_entrust.setBackgroundResource(R.drawable.wt_button_sell);
            btn_entrust.setTextColor(this.getResources().getColorStateList(R.color.wt_button_sell_text_color));
            if (decimalLen == 3) {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue2);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue2);
            } else {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue);
            }
        } else {
            this.tv_need_captial.setBackgroundResource(R.color.fest_trade_need_captial_buy);
            this.et_price.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.et_count.setBackgroundResource(R.drawable.wt_et_frame_red);
            btn_entrust.setBackgroundResource(R.drawable.wt_button_buy);
            btn_entrust.setTextColor(this.getResources().getColorStateList(R.color.wt_button_buy_text_color));
            if (decimalLen == 3) {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_red2);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_red2);
            } else {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_red);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_red);
            }
        }

        // Modes 1 and 9 share one button label, as do 2 and 10; mode 0 leaves the previous text in
        // place.
        if ((tradeMode == 1) || (tradeMode == 9)) {
            btn_entrust.setText("买入");
        } else if ((tradeMode == 2) || (tradeMode == 10)) {
            btn_entrust.setText("卖出");
        } else if (tradeMode == 6) {
            btn_entrust.setText("担保卖出");
        } else if (tradeMode == 5) {
            btn_entrust.setText("担保买入");
        } else if (tradeMode == 8) {
            btn_entrust.setText("融券卖出");
        } else if (tradeMode == 7) {
            btn_entrust.setText("融资买入");
        }
    }

    /**
     * Re-reads the stock's decimal count and swaps the step icons while the panel is visible, so
     * precision that arrives later is reflected; a hidden panel is restyled when switchTradeMode
     * next runs.
     */
    public void refreshPriceIcons() {
        if ((this.tradeContentLayout != null) && (this.tradeContentLayout.getVisibility() == View.VISIBLE)) {
            this.decimalLen = this.stockVo.getmDecimalLen();
            if ((tradeMode != 1) && (tradeMode != 5) && (tradeMode != 7) && (tradeMode != 9)) {
                if (this.decimalLen == 3) {
                    this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue2);
                } else {
                    this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue);
                    this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue);
                }
            } else if (this.decimalLen == 3) {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_red2);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_red2);
            } else {
                this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_red);
                this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_red);
            }
        }
    }

    /**
     * Clears the order fields and available volume and shows a buy or sell volume placeholder.
     * Setting priceChangedByUser last means the next non-empty price, usually the default from the
     * shareholder response, queries the volume at once. Clearing the two fields also fires their
     * watchers, posting message 1 after 500 ms.
     */
    private void resetInputs() {
        this.tv_need_captial.setText("");
        this.et_price.setText("");
        this.et_count.setText("");
        this.tv_ztj.setText("");
        this.tv_dtj.setText("");
        if ((this.tradeMode == 2) || (this.tradeMode == 6) || (this.tradeMode == 8) || (this.tradeMode == 10)) {
            this.tv_avacount.setText("可卖-股");
        } else {
            this.tv_avacount.setText("可买-股");
        }
        this.availableVolume = null;
        this.tv_need_captial.setText("");
        this.tv_need_captial.setVisibility(4);
        this.priceChangedByUser = true;
    }

    /**
     * Host hook for when the screen appears: raises the bar above its siblings, reports the
     * current panel state to the listener, restarts the index feed and refreshes the self-select
     * button, which another screen may have changed.
     */
    public void onPanelShow() {
        this.bringToFront();
        if ((this.tradeViewListener != null) && (this.tradeContentLayout != null) && (this.tradeContentLayout.getVisibility() == View.VISIBLE)) {
            this.tradeViewListener.onPanelVisible(true);
        } else if (this.tradeViewListener != null) {
            this.tradeViewListener.onPanelVisible(false);
        }
        if (this.dpIndexWidget != null) {
            this.dpIndexWidget.start();
        }
        refreshSelfSelectButton();
    }

    /**
     * Host hook for leaving the screen: stops the index feed and closes the account, buy, sell and
     * more popups if they are open.
     */
    public void dismissPopups() {
        if (this.dpIndexWidget != null)
            this.dpIndexWidget.stop();
        if ((this.accountPopup != null) && (this.accountPopup.isShowing()))
            this.accountPopup.dismiss();
        if ((this.buyPopup != null) && (this.buyPopup.isShowing()))
            this.buyPopup.dismiss();
        if ((this.sellPopup != null) && (this.sellPopup.isShowing()))
            this.sellPopup.dismiss();
        if ((this.morePopup != null) && (this.morePopup.isShowing()))
            this.morePopup.dismiss();
    }

    /**
     * Undoes the NetworkManager registration made in initContainer and releases the index widget;
     * meant for the host's final teardown.
     */
    public void onPanelDestroy() {
        NetworkManager.getInstance().unregister(this);
        if (this.dpIndexWidget != null)
            this.dpIndexWidget.release();
    }

    /**
     * Switches the bar to another stock: closes the order panel, clears the matched codes so the
     * next order queries them again, then recomputes isHkMode and the button layout. stockVo must
     * be non-null, since its type is read at once.
     */
    public void setStockVo(StockVo stockVo) {
        if ((this.tradeContentLayout != null) && (this.tradeContentLayout.getVisibility() == 0) && (this.tradeViewListener != null))
            this.tradeViewListener.onPanelVisible(false);
        if (this.tradeContentLayout != null)
            this.tradeContentLayout.setVisibility(8);
        this.festMenuLayout.setVisibility(0);
        this.stockVo = stockVo;
        // isHkMode is true for a national-debt stock in a build that supports them, and false
        // otherwise.
        if (Functions.isNationalDebt(this.stockVo.getType(), this.stockVo.getMarketType()) && AppConfig.isSupportNationalDebt())
            isHkMode = true;
        else
            isHkMode = false;
        shareholderCode = null;
        accountCode = null;
        this.entrustAccountType = null;
        refreshSelfSelectButton();
        refreshStockType();
    }

    public void setActualDay(int actualDay) {
        this.actualDay = actualDay;
    }

    /**
     * Maps the stock to a marketType by testing the Functions predicates in order, so the first
     * match wins: a stock passing both isTradableStock and isFund becomes 0. Market flag 7010
     * replaces the per-market layout with showLimitedButtons, and afterwards the more button is
     * hidden when the config disables it, even if setMarketType showed it.
     */
    public void refreshStockType() {
        if ((this.stockVo != null) && (this.stockVo != null)) {

            if (Functions.isTradableStock(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 0;
            } else if (Functions.isFund(this.stockVo.getType())) {
                this.marketType = 1;
            } else if (Functions.isIndex(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 5;
            } else if (Functions.isHkStock(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 3;
            } else if (Functions.isHhStock(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 4;
            } else if (Functions.isFutures(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 2;
            } else if (Functions.isPlate(this.stockVo.getType())) {
                this.marketType = 6;
            } else if (Functions.isOption(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 8;
            } else if (Functions.isNationalDebt(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 9;
            } else if ((AppConfig.isSupportThreeMarketStock20200107()) && (Functions.isThreeBoardTradable(stockVo.getType(), stockVo.getMarketType(), stockVo.getTransferWay()))) {
                this.marketType = 10;
            } else if (Functions.isThreeBoard(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.marketType = 11;
            } else {
                this.marketType = 7;
            }
            if (AppConfig.getMarketFlag() == 7010) {
                showLimitedButtons();
            } else {
                setMarketType(this.marketType);
            }
            if (!AppConfig.isSupportHqBottomMore()) {
                this.moreLayout.setVisibility(8);
            }
        }
    }

    /**
     * Fixed button set with the index strip and no account strip; the trade button appears when
     * Functions.isTradeType accepts the stock. The session listener is cleared because no inline
     * trading runs from this layout.
     */
    private void showLimitedButtons() {
        if (this.stockVo != null) {
            if (Functions.isTradeType(this.stockVo.getType()))
                this.tradeLayout.setVisibility(0);
            else {
                this.tradeLayout.setVisibility(8);
            }
            this.buyLayout.setVisibility(8);
            this.sellLayout.setVisibility(8);
            this.cancelLayout.setVisibility(8);
            this.moreLayout.setVisibility(8);
            this.zxLayout.setVisibility(0);
            this.yjLayout.setVisibility(8);
            this.refreshLayout.setVisibility(0);
            this.hfLayout.setVisibility(0);
            this.shareLayout.setVisibility(8);
            this.smLayout.setVisibility(8);
            TradeSessionManager.getInstance(getContext()).setListener(null);
            this.dpIndexLayout.setVisibility(0);
            this.tradeAccountLayout.setVisibility(8);
        }
    }

    /**
     * Shows the buttons for a marketType. Types 0, 1, 8, 9 and 10 get the trading layout, load the
     * account list and listen for session changes; types 2, 3, 4, 5, 6, 7 and 11 hide the buttons,
     * reveal those named in a string-array resource and stop listening. Public, so a caller can
     * force a layout, but nothing happens while stockVo is null.
     */
    public void setMarketType(int marketType) {
        if (this.stockVo != null) {
            switch (marketType) {
                case 0:
                case 1:
                case 8:
                case 9:
                case 10:
                    this.buyLayout.setVisibility(View.VISIBLE);
                    this.sellLayout.setVisibility(View.VISIBLE);
                    // The cancel button is shown under market flag 8659 and hidden otherwise.
                    if (AppConfig.getMarketFlag() == 8659)
                        this.cancelLayout.setVisibility(View.VISIBLE);
                    else
                        this.cancelLayout.setVisibility(View.GONE);
                    this.zxLayout.setVisibility(View.VISIBLE);
                    // Type 10 leaves the more button as it was; the check after the switch may
                    // show it.
                    if (marketType != 10)
                        this.moreLayout.setVisibility(View.VISIBLE);
                    this.yjLayout.setVisibility(View.GONE);
                    this.refreshLayout.setVisibility(View.GONE);
                    this.hfLayout.setVisibility(View.GONE);
                    this.shareLayout.setVisibility(View.GONE);
                    this.smLayout.setVisibility(View.GONE);
                    loadAccounts();
                    TradeSessionManager.getInstance(getContext()).setListener(this);
                    // The top strip shows the account once logged in and the index otherwise.
                    if (TradeSession.isLoggedIn()) {
                        this.dpIndexLayout.setVisibility(View.GONE);
                        this.tradeAccountLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.dpIndexLayout.setVisibility(View.VISIBLE);
                        this.tradeAccountLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                case 5:
                case 6:
                case 7:
                case 11:
                    if (this.othersMenuItems == null) {
                        this.othersMenuItems = getResources().getStringArray(R.array.stock_bottom_others_menu);
                    }
                    this.buyLayout.setVisibility(View.GONE);
                    this.sellLayout.setVisibility(View.GONE);
                    this.cancelLayout.setVisibility(View.GONE);
                    this.moreLayout.setVisibility(View.GONE);
                    this.zxLayout.setVisibility(View.GONE);
                    this.yjLayout.setVisibility(View.GONE);
                    this.refreshLayout.setVisibility(View.GONE);
                    this.hfLayout.setVisibility(View.GONE);
                    this.shareLayout.setVisibility(View.GONE);
                    this.smLayout.setVisibility(View.GONE);
                    // Each array entry reveals the first button whose current label it contains.
                    // The self-select label flips with refreshSelfSelectButton, so an entry must
                    // contain the label shown at that moment for zxLayout to appear.
                    for(int i=0;i< this.othersMenuItems.length;i++)
                    {
                        if(this.othersMenuItems[i].contains(tab_text_zx.getText().toString())){
                            this.zxLayout.setVisibility(View.VISIBLE);
                        }else if(this.othersMenuItems[i].contains(this.tab_text_yj.getText().toString())){
                            this.yjLayout.setVisibility(View.VISIBLE);
                        }else if(this.othersMenuItems[i].contains(this.tab_text_refresh.getText().toString())){
                            this.refreshLayout.setVisibility(View.VISIBLE);
                        }else if(this.othersMenuItems[i].contains(this.tab_text_hf.getText().toString())){
                            this.hfLayout.setVisibility(View.VISIBLE);
                        }else if(this.othersMenuItems[i].contains(this.tab_text_share.getText().toString())){
                            this.shareLayout.setVisibility(View.VISIBLE);
                        }else if(this.othersMenuItems[i].contains(this.tab_text_sm.getText().toString())){
                            this.smLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    TradeSessionManager.getInstance(getContext()).setListener(null);
                    this.dpIndexLayout.setVisibility(View.VISIBLE);
                    this.tradeAccountLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    if (this.hkMenuItems == null) {
                        this.hkMenuItems = getResources().getStringArray(R.array.stock_bottom_hk_menu);
                    }
                    this.buyLayout.setVisibility(View.GONE);
                    this.sellLayout.setVisibility(View.GONE);
                    this.cancelLayout.setVisibility(View.GONE);
                    this.moreLayout.setVisibility(View.GONE);
                    this.zxLayout.setVisibility(View.GONE);
                    this.yjLayout.setVisibility(View.GONE);
                    this.refreshLayout.setVisibility(View.GONE);
                    this.hfLayout.setVisibility(View.GONE);
                    this.shareLayout.setVisibility(View.GONE);
                    this.smLayout.setVisibility(View.GONE);
                    for(int i=0;i< this.hkMenuItems.length;i++)
                    {
                        if(this.hkMenuItems[i].contains(tab_text_zx.getText().toString())){
                            this.zxLayout.setVisibility(View.VISIBLE);
                        }else if(this.hkMenuItems[i].contains(this.tab_text_yj.getText().toString())){
                            this.yjLayout.setVisibility(View.VISIBLE);
                        }else if(this.hkMenuItems[i].contains(this.tab_text_refresh.getText().toString())){
                            this.refreshLayout.setVisibility(View.VISIBLE);
                        }else if(this.hkMenuItems[i].contains(this.tab_text_hf.getText().toString())){
                            this.hfLayout.setVisibility(View.VISIBLE);
                        }else if(this.hkMenuItems[i].contains(this.tab_text_share.getText().toString())){
                            this.shareLayout.setVisibility(View.VISIBLE);
                        }else if(this.hkMenuItems[i].contains(this.tab_text_sm.getText().toString())){
                            this.smLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    TradeSessionManager.getInstance(getContext()).setListener(null);
                    this.dpIndexLayout.setVisibility(View.VISIBLE);
                    this.tradeAccountLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    if (this.hhMenuItems == null) {
                        this.hhMenuItems = getResources().getStringArray(R.array.stock_bottom_hh_menu);
                    }
                    this.buyLayout.setVisibility(View.GONE);
                    this.sellLayout.setVisibility(View.GONE);
                    this.cancelLayout.setVisibility(View.GONE);
                    this.moreLayout.setVisibility(View.GONE);
                    this.zxLayout.setVisibility(View.GONE);
                    this.yjLayout.setVisibility(View.GONE);
                    this.refreshLayout.setVisibility(View.GONE);
                    this.hfLayout.setVisibility(View.GONE);
                    this.shareLayout.setVisibility(View.GONE);
                    this.smLayout.setVisibility(View.GONE);
                    for(int i=0;i< this.hhMenuItems.length;i++)
                    {
                        if(this.hhMenuItems[i].contains(tab_text_zx.getText().toString())){
                            this.zxLayout.setVisibility(View.VISIBLE);
                        }else if(this.hhMenuItems[i].contains(this.tab_text_yj.getText().toString())){
                            this.yjLayout.setVisibility(View.VISIBLE);
                        }else if(this.hhMenuItems[i].contains(this.tab_text_refresh.getText().toString())){
                            this.refreshLayout.setVisibility(View.VISIBLE);
                        }else if(this.hhMenuItems[i].contains(this.tab_text_hf.getText().toString())){
                            this.hfLayout.setVisibility(View.VISIBLE);
                        }else if(this.hhMenuItems[i].contains(this.tab_text_share.getText().toString())){
                            this.shareLayout.setVisibility(View.VISIBLE);
                        }else if(this.hhMenuItems[i].contains(this.tab_text_sm.getText().toString())){
                            this.smLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    TradeSessionManager.getInstance(getContext()).setListener(null);
                    this.dpIndexLayout.setVisibility(View.VISIBLE);
                    this.tradeAccountLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // For types 10 and 11 the more button appears when the alternative more menu has
            // entries; running after the switch, this overrides the hiding done above.
            if (((marketType == 11) || (marketType == 10)) && getResources().getStringArray(R.array.stock_bottom_three_ban_more_menu).length > 0) {
                moreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds accountItems from AppSettings.selfStocks and updates the account strip. Rows are
     * read from the end backward; each supplies the mode code at index 0, the account at index 2
     * and an optional display name at index 6, and mode code 1 appends a suffix to the name. The
     * strip shows a placeholder when logged out and the masked or plain account number otherwise.
     */
    public void loadAccounts() {
        this.accountItems = new ArrayList<>();
        TradeOrder localTradeOrder = TradeAccountManager.getInstance().getCurrentOrder();
        String str2;
        String str1;
        if ((AppSettings.selfStocks != null) && (AppSettings.selfStocks.length > 0)) {
            int i = AppSettings.selfStocks.length - 1;
            for (; i >= 0; i--) {
                str2 = "";
                if (AppSettings.selfStocks[i].length > 6) {
                    str2 = AppSettings.selfStocks[i][6];
                }
                if (AppSettings.selfStocks[i][0].equals("1")) {
                    str2 = str2 + "【融】";
                }
                str1 = AppSettings.selfStocks[i][2];
                String codestatus = AppSettings.selfStocks[i][0];
                // While logged in, the row for the current account and mode is left out because
                // the strip already shows it: with current order 123 in mode 0, row 123 with code
                // 0 is dropped but 123 with code 1 is kept. When logged out the rows are listed
                // without filtering.
                if (((TradeSession.isLoggedIn()) && (localTradeOrder != null) && ((!localTradeOrder.getAccountNo().equals(str1)) || (!("" + localTradeOrder.getMode()).equals(codestatus)))) || (!TradeSession.isLoggedIn())) {
                    AccountItem localAccountItem = new AccountItem();
                    localAccountItem.setAccount(str1);
                    localAccountItem.setName(str2);
                    localAccountItem.setCode(codestatus);
                    this.accountItems.add(localAccountItem);
                }
            }
        }
        if (!TradeSession.isLoggedIn()) {
            this.nameText.setText("未登录");
            this.accountText.setText("");
        }else if ((AppConfig.getMarketFlag() == 8606) && (TradeSession.accountType == 1)) {
            nameText.setText(TradeConfig.userName);
            if (protectAccount) {
                accountText.setText(CommonUtils.maskString(TradeConfig.accountNumber));
            }
            else {
                accountText.setText(TradeConfig.accountNumber);
            }

        }else{
            // Otherwise the current order's mode 1 adds the same suffix used in the popup rows.
            if (localTradeOrder.getMode() == 1)
                this.nameText.setText(TradeConfig.userName + "【融】");
            else
            {
                this.nameText.setText(TradeConfig.userName);
            }
            if (protectAccount)
            {
                this.accountText.setText(CommonUtils.maskString(TradeConfig.accountNumber));
            }
            else
            {
                this.accountText.setText(TradeConfig.accountNumber);
            }

        }
    }

    /**
     * Sets the self-select icon and label from whether the stock is already in the list;
     * setMarketType matches menu resources against this label text.
     */
    private void refreshSelfSelectButton() {
        if (this.stockVo != null) {
            switch (themeStyle) {
                case BLACK:
                    if (SelfSelectedStockManager.getInstance().isSelfStock(this.stockVo.getCode())) {
                        this.tab_img_zx.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
                        this.tab_text_zx.setText("删自选");
                    } else {
                        this.tab_img_zx.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
                        this.tab_text_zx.setText("加自选");
                    }
                    this.tab_text_zx.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                    break;
                case WHITE:
                    if (SelfSelectedStockManager.getInstance().isSelfStock(this.stockVo.getCode())) {
                        this.tab_img_zx.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_whitestyle);
                        this.tab_text_zx.setText("删自选");
                    } else {
                        this.tab_img_zx.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_whitestyle);
                        this.tab_text_zx.setText("加自选");
                    }
                    this.tab_text_zx.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chooses the menu resource by marketType and builds a 2 by n icon table, row 0 for the black
     * theme and row 1 for the white one, matching each label to its icon through the label
     * resources. Array.newInstance with dimensions 2 and n equals new int[2][n]; a label with no
     * match keeps icon id 0, and three labels give two rows of length three.
     */
    private void buildMoreMenuIcons() {
        if ((this.marketType == 11) || (this.marketType == 10))
            this.moreMenuItems = getResources().getStringArray(R.array.stock_bottom_three_ban_more_menu);
        else {
            this.moreMenuItems = getResources().getStringArray(R.array.stock_bottom_more_menu);
        }
        int[] arrayOfInt = new int[2];
        arrayOfInt[0] = 2;
        arrayOfInt[1] = this.moreMenuItems.length;
        this.moreMenuIcons = ((int[][]) Array.newInstance(Integer.TYPE, arrayOfInt));
        for (int i = 0; i < this.moreMenuItems.length; i++) {
            if (this.moreMenuItems[i].equals(getResources().getString(R.string.stock_bottom_more_menu_share))) {
                this.moreMenuIcons[0][i] = R.drawable.icon_share_black;
                this.moreMenuIcons[1][i] = R.drawable.icon_share_white;
            } else if (this.moreMenuItems[i].equals(getResources().getString(R.string.stock_bottom_more_menu_yujing))) {
                this.moreMenuIcons[0][i] = R.drawable.icon_yujing_black;
                this.moreMenuIcons[1][i] = R.drawable.icon_yujing_white;
            } else if (this.moreMenuItems[i].equals(getResources().getString(R.string.stock_bottom_more_menu_xzzg))) {
                this.moreMenuIcons[0][i] = R.drawable.icon_robot_black;
                this.moreMenuIcons[1][i] = R.drawable.icon_robot_white;
            } else if (this.moreMenuItems[i].equals(getResources().getString(R.string.stock_bottom_more_menu_tzzm))) {
                this.moreMenuIcons[0][i] = R.drawable.icon_tjzzm_black;
                this.moreMenuIcons[1][i] = R.drawable.icon_tjzzm_white;
            } else if (this.moreMenuItems[i].equals(getResources().getString(R.string.stock_bottom_more_menu_hf))) {
                this.moreMenuIcons[0][i] = R.drawable.icon_hf_black;
                this.moreMenuIcons[1][i] = R.drawable.icon_hf_white;
            }
        }
    }

    /**
     * Clears the session listener that setMarketType may have set, so the manager stops calling a
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TradeSessionManager.getInstance(this.getContext()).setListener(null);
    }

    /**
     * Click dispatcher for the bar, the order panel, the popups and the share sheet, keyed by view
     * id; the share entries are wired in showSharePopup and the add-account entry in
     * showAccountPopup.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_dpindex) {
            this.dpIndexWidget.show();
        } else if (id == R.id.trade_account_layout) {
            showAccountPopup();
        } else if (id == R.id.entrust_set_layout) {
            selectAccount(true, null, null);
            if (this.accountPopup.isShowing())
                this.accountPopup.dismiss();
        } else if (id == R.id.btn_buy) {
            // Logged in with accountType 1: the buy popup, behind a warning for isHkTradeType
            // stocks; accountType 0: the inline panel in mode 9 or 1; logged out: the full order
            // screen with a per-case code.
            if ((TradeSession.isLoggedIn()) && (TradeSession.accountType == 1)) {
                if (isHkTradeType())
                    showProtectDialog(id);
                else
                    showBuyPopup();
            }
            else if ((TradeSession.isLoggedIn()) && (TradeSession.accountType == 0))
            {
                if (isHkTradeType())
                    switchTradeMode(9);
                else
                    switchTradeMode(1);
            }
            else if (isHkTradeType())
                TradeSession.openTradeOrder(context, 1, this.stockVo.getCode().substring(2), null, 34);
            else
                TradeSession.openTradeOrder(this.context, 1, this.stockVo.getCode().substring(2), null, 0);
        } else if (id == R.id.btn_trade) {
            TradeSession.openTradeOrder(context, 1, this.stockVo.getCode(), null, 12);
        } else if (id == R.id.btn_sell) {
            // Sell branches the same way as buy, opening modes 10 or 2 for accountType 0.
            if ((TradeSession.isLoggedIn()) && (TradeSession.accountType == 1)) {
                if (isHkTradeType())
                    showProtectDialog(id);
                else
                    showSellPopup();
            }
            else if ((TradeSession.isLoggedIn()) && (TradeSession.accountType == 0))
            {
                if (isHkTradeType())
                    switchTradeMode(10);
                else
                    switchTradeMode(2);
            }
            else if (isHkTradeType())
                TradeSession.openTradeOrder(context, 1, this.stockVo.getCode().substring(2), null, 35);
            else
                TradeSession.openTradeOrder(this.context, 1, this.stockVo.getCode().substring(2), null, 1);
        } else if (id == R.id.btn_cancel) {
            // Cancel opens the full order screen; the code passed differs for isHkTradeType
            // stocks.
            if (isHkTradeType())
                TradeSession.openTradeOrder(context, 1, this.stockVo.getCode().substring(2), null, 36);
            else
                TradeSession.openTradeOrder(this.context, 1, this.stockVo.getCode().substring(2), null, 2);
        } else if (id == R.id.img_close) {
            hideTradePanel();
        } else if (id == R.id.img_price_down) {
            // Steps the price down. In isHkMode sell mode the step is 0.005 when
            // entrustAccountType is 3 and 0.001 otherwise, floored at 0; the three-place result
            // goes through a float, so 1.250 minus 0.005 shows 1.245. Other modes step 0.001 for
            // three-decimal stocks and 0.01 for two-decimal ones, and a price not above one step
            // becomes 0, so 0.01 with two decimals gives 0.
            if ((this.et_price.getText().toString() != null) && (!this.et_price.getText().toString().equals(""))) {
                double priceNum = DrawUtil.parseDoubleSafe(this.et_price.getText().toString());

                if (isHkMode && tradeMode == 2) {
                    if (priceNum > 0) {
                        if ("3".equals(this.entrustAccountType)) {
                            float temp = Functions.toFloat(DrawUtil.formatDecimal(priceNum - 0.005, "0.000"));
                            this.et_price.setText(temp > 0 ? "" + temp : "0");
                        } else {
                            float temp = Functions.toFloat(DrawUtil.formatDecimal(priceNum - 0.001, "0.000"));
                            this.et_price.setText(temp > 0 ? "" + temp : "0");
                        }
                    } else {
                        this.et_price.setText("0");
                    }
                } else if ((priceNum > 0.001) && (this.decimalLen == 3)) {
                    this.et_price.setText(DrawUtil.formatDecimal(priceNum - 0.001, "0.000"));
                } else if ((priceNum > 0.01) && (this.decimalLen == 2)) {
                    this.et_price.setText(DrawUtil.formatDecimal(priceNum - 0.01, "0.00"));
                } else
                    this.et_price.setText("0");
            }
        } else if (id == R.id.img_price_up) {
            // Steps the price up by the same steps; an empty field starts at one step, so a first
            // tap on a two-decimal stock writes 0.01.
            if ((this.et_price.getText().toString() != null) && (!this.et_price.getText().toString().equals(""))) {
                double priceNum = DrawUtil.parseDoubleSafe(this.et_price.getText().toString());
                if (isHkMode && tradeMode == 2) {

                    if ("3".equals(this.entrustAccountType)) {
                        this.et_price.setText(DrawUtil.formatDecimal(priceNum + 0.005, "0.000"));
                    } else {
                        this.et_price.setText(DrawUtil.formatDecimal(priceNum + 0.001, "0.000"));
                    }
                } else if (this.decimalLen == 3) {
                    this.et_price.setText(DrawUtil.formatDecimal(priceNum + 0.001, "0.000"));
                } else
                    this.et_price.setText(DrawUtil.formatDecimal(priceNum + (double) 0.01, "0.00"));
            } else if ((isHkMode && tradeMode == 2)) {
                if ("3".equals(this.entrustAccountType)) {
                    this.et_price.setText("0.005");
                } else {
                    this.et_price.setText("0.001");
                }
            } else if (this.decimalLen == 3) {
                this.et_price.setText("0.001");
            } else
                this.et_price.setText("0.01");
        } else if (id == R.id.ll_zt) {
            // Copies the limit price into the price field unless the response left it empty or a
            // placeholder.
            if ((this.tv_ztj.getText().toString().equals("")) || (this.tv_ztj.getText().toString().equals("--")))
                return;
            this.et_price.setText(this.tv_ztj.getText().toString());
        } else if (id == R.id.ll_dt) {
            if ((this.tv_dtj.getText().toString().equals("")) || (this.tv_dtj.getText().toString().equals("--")))
                return;
            this.et_price.setText(this.tv_dtj.getText().toString());
        } else if (id == R.id.btn_qc) {
            // Fills the whole available volume. Ordinary buys round down to a multiple of 100, so
            // 1234 becomes 1200; sells in modes 2, 6 and 10, credit accounts and isHkTradeType
            // stocks use the exact figure.
            if ((this.availableVolume != null) && (!this.availableVolume.equals(""))) {
                if ((!isCreditAccount()) && (!isHkTradeType())) {
                    if ((this.tradeMode == 2) || (this.tradeMode == 6) || (this.tradeMode == 10)) {
                        this.et_count.setText(this.availableVolume + "");
                    } else {
                        int temp = Integer.parseInt(this.availableVolume);
                        this.et_count.setText("" + temp / 100 * 100);
                    }
                } else this.et_count.setText(this.availableVolume + "");
            }
        } else if (id == R.id.btn_bc) {
            // Fills about half: credit accounts use limitVolume and isHkTradeType stocks
            // limitHkVolume, while other accounts take count / 200 * 100, so 1234 gives 6 * 100 =
            // 600.
            if ((this.availableVolume != null) && (!this.availableVolume.equals(""))) {
                int count = CommonUtils.parseIntOrZero(this.availableVolume);
                if (isCreditAccount()) {
                    this.et_count.setText(limitVolume(count, 2) + "");
                } else if (isHkTradeType())
                {
                    this.et_count.setText(limitHkVolume(count, 2) + "");
                } else {
                    this.et_count.setText((count / 200 * 100) + "");
                }
            }
        } else if (id == R.id.btn_sc) {
            // Same for a third: an ordinary account with 1234 gets 1234 / 300 * 100 = 400.
            if ((this.availableVolume != null) && (!this.availableVolume.equals(""))) {
                int count = CommonUtils.parseIntOrZero(this.availableVolume);
                if (isCreditAccount()) {
                    this.et_count.setText(limitVolume(count, 3) + "");
                } else if (isHkTradeType())
                {
                    this.et_count.setText(limitHkVolume(count, 3) + "");
                } else {
                    this.et_count.setText((count / 300 * 100) + "");
                }
            }
        } else if (id == R.id.btn_entrust) {
            showEntrustConfirm();
        } else if (id == R.id.btn_zx) {
            // Toggles the stock in the self-select list, shows a centred toast on success and
            // refreshes the button label and icon.
            if (SelfStockCenter.getInstance().getSelfStockManager().isSelfStock(this.stockVo.getCode())) {
                SelfStockCenter.getInstance().getSelfStockManager().removeSelfStock(this.stockVo.getCode());
                showCenterToast("删除自选股成功");
            } else if (SelfStockCenter.getInstance().getSelfStockManager().addSelfStock(this.stockVo.getCode(), this.stockVo.getName())) {
                showCenterToast("加入自选股成功");
            }
            refreshSelfSelectButton();
        } else if (id == R.id.btn_more) {
            showMorePopup();
        } else if (id == R.id.btn_yj) {
            openWarning();
        } else if (id == R.id.btn_refresh) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (id == R.id.btn_share) {
            showSharePopup();
        } else if (id == R.id.btn_hf) {
            toggleTheme();
        } else if (id == R.id.btn_sm) {
            HkTradeDialog dialog = new HkTradeDialog(getContext());
            dialog.show();
        } else if (id == R.id.shareWeixing) {
            // The first two share entries check that the target app package is installed, capture
            // the current activity's screen and share it as an image; they differ only in the last
            // flag passed to shareImage.
            boolean isSn = WeChatShare.isPackageInstalled(context, "com.tencent.mm");
            if (isSn) {

                BitmapDrawable bd = new BitmapDrawable(WeChatShare.captureScreen(
                        ActivityTracker.getInstance().getCurrentActivity(), false));
                Bitmap bm = bd.getBitmap();
                WeChatShare.getInstance(context).shareImage("", bm, false);
                sharePopup.dismiss();

            } else {
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sharePengyou) {
            boolean isSn = WeChatShare.isPackageInstalled(context, "com.tencent.mm");
            if (isSn) {

                BitmapDrawable bd = new BitmapDrawable(WeChatShare.captureScreen(
                        ActivityTracker.getInstance().getCurrentActivity(), false));
                Bitmap bm = bd.getBitmap();
                WeChatShare.getInstance(context).shareImage("", bm, true);
                sharePopup.dismiss();
            } else {
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.shareWeiBo) {
            // The third entry shares the capture without an install check and leaves the sheet
            // open.
            BitmapDrawable bd = new BitmapDrawable(WeChatShare.captureScreen(
                    ActivityTracker.getInstance().getCurrentActivity(), false));
            WeChatShare.getInstance(context).shareToWeibo("行情助手", bd);
        } else if (id == R.id.cancelView) {
            // Cancel reuses the toggle to close the sheet.
            showSharePopup();
        }
    }

    /**
     * Flips between the black and white themes, applies it app-wide through
     * ServerConnectionManager, saves 1 for white or 0 for black under dzh_look_face and tells
     * changeFaceListener. It does not restyle this widget; that happens when applyTheme is called.
     */
    public void toggleTheme() {
        DatabaseManager localDatabaseManager = DatabaseManager.getInstance();
        if (this.themeStyle == ScreenState.BLACK) {
            ServerConnectionManager.getInstance().setColorTheme(ScreenState.WHITE);
            localDatabaseManager.putInt("dzh_look_face", 1);
            localDatabaseManager.close();
            this.themeStyle = ScreenState.WHITE;
        } else {
            ServerConnectionManager.getInstance().setColorTheme(ScreenState.BLACK);
            localDatabaseManager.putInt("dzh_look_face", 0);
            localDatabaseManager.close();
            this.themeStyle = ScreenState.BLACK;
        }
        if (this.changeFaceListener != null)
            this.changeFaceListener.onFaceChanged(this.themeStyle);
    }

    /**
     * Progress dialog built on first use and shown while an account switch runs; onSwitchSuccess,
     * onSwitchFailed and a cancelled session check close it.
     */
    private Dialog getChangingAccountDialog() {
        if (this.changingAccountDialog == null) {
            this.changingAccountDialog = new Dialog(this.context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            this.changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
            this.changingAccountDialog.getWindow().getAttributes().gravity = 17;
            this.changingAccountDialog.setCancelable(true);
        }
        return this.changingAccountDialog;
    }

    /**
     * Entry for both the add-account action (paramBoolean true) and picking a listed account
     * (false, with the mode code in paramString1 and the account number in paramString2). The
     * saved account is cleared first and set again when an account is given. Adding logs out and
     * starts a fresh login; picking switches in place when logged in, or starts a login with that
     * account and mode preselected. Returns true in every path.
     */
    public boolean selectAccount(boolean paramBoolean, String paramString1, String paramString2) {
        TradeAccountManager.getInstance().setSavedAccount("");
        Bundle localObject;
        if (paramString2 != null)
            TradeAccountManager.getInstance().setSavedAccount(paramString2);
        if (TradeSession.isLoggedIn()) {
            if (paramBoolean) {
                // Logging out first and putting clearaccount true in the login bundle makes the
                // login start without the previous account.
                TradeSession.logout();
                AccountSessionManager.getInstance().setAccountCleared(true);
                localObject = new Bundle();
                localObject.putBoolean("clearaccount", true);
                AccountSessionManager.getInstance().setLoginBundle(localObject);
                TradeSession.startLogin(this.context, 0);
            } else {
                switchAccount(paramString2, paramString1);
            }
        } else {
            if (paramBoolean) {
                TradeSession.logout();
                AccountSessionManager.getInstance().setAccountCleared(true);
                localObject = new Bundle();
                localObject.putBoolean("clearaccount", true);
                AccountSessionManager.getInstance().setLoginBundle(localObject);
                TradeSession.startLogin(this.context, 0);
            } else {
                localObject = new Bundle();
                localObject.putString("account", paramString2);
                localObject.putInt("entrust_mode", Functions.toEntrustMode(paramString1));
                AccountSessionManager.getInstance().setLoginBundle(localObject);
                TradeSession.startLogin(this.context, 0);
            }
        }

        return true;
    }

    /**
     * Logs out, then looks for a stored TradeOrder with the same account number and mode; a match
     * is switched to behind the progress dialog, and no match reloads the list and starts a login
     * with the account preselected. An empty account returns before logging out.
     */
    private void switchAccount(String paramString1, String paramString2) {
        if (TextUtils.isEmpty(paramString1))
            return;
        TradeSession.logout();
        ArrayList<TradeOrder> localObject1 = TradeAccountManager.getInstance().getAccountList();
        if ((localObject1 != null) && (localObject1.size() > 0)) {
            Iterator<TradeOrder> iterator = localObject1.iterator();
            while (iterator.hasNext()) {
                TradeOrder localTradeOrder = iterator.next();
                if ((localTradeOrder.getAccountNo().equals(paramString1)) && (localTradeOrder.getAccountNo().equals(paramString1)) && (("" + localTradeOrder.getMode()).equals(paramString2))) {
                    getChangingAccountDialog().show();
                    // Returns right after starting the switch; the outcome arrives through
                    // onSwitchSuccess or onSwitchFailed.
                    doSwitchAccount(this, localTradeOrder);
                    return;
                }
            }
        }
        // No stored order matched, so the list is rebuilt for the logged-out state and a login is
        // started with the account and mode preselected.
        loadAccounts();
        Bundle localBundle = new Bundle();
        localBundle.putString("account", paramString1);
        localBundle.putInt("entrust_mode", Functions.toEntrustMode(paramString2));
        AccountSessionManager.getInstance().setLoginBundle(localBundle);
        TradeSession.startLogin(this.context, 0);
    }

    /**
     * When the session flag is on, the session is checked first and the switch runs on success; a
     * cancelled check closes the dialog, reloads the list and reports failure. Switch results come
     * back through the passed listener.
     */
    private void doSwitchAccount(final TradeAccountManager.TradeDataListener listener, final TradeOrder order) {
        if (AppConfig.isSessionFlag())
            TradeAccountManager.getInstance().checkSession(new TradeAccountManager.TradeDataCallback() {
                @Override
                public void onSuccess() {
                    TradeAccountManager.getInstance().switchAccount(listener, order);
                }

                @Override
                public void onCancel() {
                    StockBottomFastWidget.this.getChangingAccountDialog().cancel();
                    StockBottomFastWidget.this.loadAccounts();
                    StockBottomFastWidget.this.showToast("切换账号失败，需要重新登陆。");
                }
            }, false);
        else
            TradeAccountManager.getInstance().switchAccount(listener, order);
    }

    /**
     * After reloading the list, marks the account as cleared in AccountSessionManager, as the
     * add-account path does.
     */
    @Override
    public void onSwitchSuccess() {
        getChangingAccountDialog().cancel();
        showToast("切换账号成功。");
        loadAccounts();
        AccountSessionManager.getInstance().setAccountCleared(true);
    }

    @Override
    public void onSwitchFailed() {
        getChangingAccountDialog().cancel();
        loadAccounts();
        showToast("切换账号失败，需要重新登陆。");
    }

    /**
     * Retries the shareholder lookup while no account code has been matched; once one is known a
     * retry sends nothing.
     */
    @Override
    public void onRequestRetry()
    {
        if (accountCode == null)
            queryShareholder();
    }

    public void showToast(String paramString) {
        if (context != null)
            Toast.makeText(context, paramString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one centred toast with a padded TextView; the background colour is reapplied on each
     * call so a theme switch shows on the next message.
     */
    public void showCenterToast(String paramString) {
        if ((this.centerToast == null) || (this.centerToastView == null)) {
            this.centerToast = new Toast(this.getContext());
            this.centerToast.setGravity(Gravity.CENTER, 0, 0);
            this.centerToast.setDuration(Toast.LENGTH_SHORT);
            this.centerToastView = new TextView(this.getContext());
            this.centerToastView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.centerToastView.setPadding((int)this.getResources().getDimension(R.dimen.dip20), (int) this.getResources().getDimension(R.dimen.dip10), (int) this.getResources().getDimension(R.dimen.dip20), (int) this.getResources().getDimension(R.dimen.dip10));
            this.centerToastView.setGravity(17);
            this.centerToastView.setTextColor(-1);
            this.centerToastView.setBackgroundColor(-9736333);
            this.centerToast.setView(this.centerToastView);
        }
        if ((this.themeStyle != null) && (this.themeStyle == ScreenState.WHITE))
            this.centerToastView.setBackgroundColor(-664047757);
        else
            this.centerToastView.setBackgroundColor(-668652227);
        this.centerToastView.setText(paramString);
        this.centerToast.show();
    }

    /**
     * Turns an integer price scaled by ten to the power paramInt2 into decimal text. Zeros are
     * prepended until a digit sits before the point, then the point goes paramInt2 places from the
     * right: 1234 with 2 gives 12.34, and 5 with 2 pads to 005 and gives 0.05. The sign is
     * dropped, so -1234 also gives 12.34, and 0 gives --.
     */
    public String formatPrice(int paramInt1, int paramInt2) {
        String str;
        if (paramInt1 == 0) {
            str = "--";
        } else {
            str = String.valueOf(Math.abs(paramInt1));
            while (str.length() <= paramInt2)
                str = "0" + str;
            if (paramInt2 != 0)
                str = str.substring(0, str.length() - paramInt2) + "." + str.substring(str.length() - paramInt2);
        }
        return str;
    }

    /**
     * These four delegate to requestAdapter, which routes the responses of registered requests
     * back to handleResponse.
     */
    @Override
    public void registRequestListener(Request2 request) {
        this.requestAdapter.registRequestListener(request);
    }

    @Override
    public void sendRequest(Request2 request) {
        this.requestAdapter.sendRequest(request);
    }

    @Override
    public void removeRequest(Request2 request) {
        this.requestAdapter.removeRequest(request);
    }

    @Override
    public void setAutoRequest(Request2 request) {
        this.requestAdapter.setAutoRequest(request);
    }

    /**
     * Shows the confirmation dialog for the panel's order, refusing while either matched code is
     * missing or either field is empty. The dialog is built once; its text, title and colours are
     * refreshed from tradeMode on each call.
     */
    private void showEntrustConfirm() {
        if ((this.shareholderCode != null) && (this.accountCode != null)) {
            if ((this.et_count.getText().toString().length() == 0) || (this.et_price.getText().toString().length() == 0)) {
                showToast("委托价格跟数量必须全部填写。");
            } else {
                if (this.entrustDialog == null) {
                    this.entrustDialog = new Dialog(this.context);
                    final View localView = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_confirm_dialog, null);
                    this.entrustDialog.requestWindowFeature(1);
                    this.entrustDialog.getWindow().setContentView(localView);
                    this.dtitle = ((TextView)localView.findViewById(R.id.tv_title));
                    this.daccount = ((TextView)localView.findViewById(R.id.tv_account));
                    this.dname = ((TextView)localView.findViewById(R.id.tv_stockname));
                    this.dstockcode = ((TextView)localView.findViewById(R.id.tv_stockcode));
                    this.dcount = ((TextView)localView.findViewById(R.id.tv_count));
                    this.dprice = ((TextView)localView.findViewById(R.id.tv_price));
                    this.tv_actual_day = ( (TextView) localView.findViewById(R.id.tv_actual_day));
                    this.daction = ((Button)localView.findViewById(R.id.btn_entrust));
                    this.dcancel = ((Button)localView.findViewById(R.id.btn_cancel));
                    this.lay_nationalDebt = ( (LinearLayout) localView.findViewById(R.id.lay_nationalDebt));
                    this.daction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fund dialog path runs for mode 1 when the capital-account
                            // response set isMarginBuyAllowed and both config switches are on;
                            // accepting it sends a risk report and submits with flag 1, which
                            // submitEntrust hands to the appropriateness flow.
                            if (isMarginBuyAllowed && AppConfig.isSupportLofFundDetails() && AppConfig.isSupportGeneralEntrustLofFundDetails() && tradeMode == 1) {
                                if (lofFundDialog == null) {
                                    lofFundDialog = new LofFundDialog(((Activity) context));
                                }
                                lofFundDialog.show(tv_stock_name.getText().toString(), tv_stock_code.getText().toString(),
                                        new CommonDialog.DialogListener() {
                                            @Override
                                            public void onListener() {
                                                AppropriatenessFlow.getInstance().sendRiskReport(tv_stock_code.getText().toString(), tv_stock_name.getText().toString(),
                                                        "1", "1", accountCode, TradeConfig.accountNumber, TradeConfig.userName);
                                                submitEntrust("1");
                                            }
                                        });
                            } else {
                                submitEntrust(null);
                            }
                        }
                    });

                    this.dcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StockBottomFastWidget.this.entrustDialog.dismiss();
                        }
                    });

                }
                daccount.setText(shareholderCode);
                dname.setText(stockVo.getName());
                dstockcode.setText(stockVo.getCode().substring(2));
                dcount.setText(et_count.getText().toString());
                dprice.setText(et_price.getText().toString());
                if (isHkMode) {
                    lay_nationalDebt.setVisibility(View.VISIBLE);
                    // The holding-days row shows -- when actualDay was never set.
                    tv_actual_day.setText((actualDay == 0 ? "--" : actualDay) + "天");
                } else {
                    lay_nationalDebt.setVisibility(View.GONE);
                }
                String titleText = "";
                String actionText = "";
                if ((tradeMode == 1) || (tradeMode == 9)) {
                    titleText = "委托买入确认";
                    actionText = "确认买入";
                } else if ((tradeMode == 2) || (tradeMode == 10)) {
                    titleText = "委托卖出确认";
                    actionText = "确认卖出";
                } else if (tradeMode == 5) {
                    titleText = "担保品买入确认";
                    actionText = "确认买入";
                } else if (tradeMode == 6) {
                    titleText = "担保品卖出确认";
                    actionText = "确认卖出";
                } else if (tradeMode == 7) {
                    titleText = "融资买入确认";
                    actionText = "确认买入";
                } else if (tradeMode == 8) {
                    titleText = "融券卖出确认";
                    actionText = "确认卖出";
                }
                if ((tradeMode != 1) && (tradeMode != 5) && (tradeMode != 7) && (tradeMode != 9)) {
                    daction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                    daction.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
                } else {
                    daction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                    daction.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                }
                dtitle.setText(titleText);
                daction.setText(actionText);
                entrustDialog.show();
            }
        } else {
            showToast("未匹配到股东账号，无法进行交易。");
        }
    }

    /**
     * Sends the capital-account query for mode 1; its response in handleResponse decides
     * isMarginBuyAllowed. It is skipped when logged out or before accountCode is known, and unlike
     * the other queries it is sent without checking the connect state.
     */
    public void queryCapitalAccount() {
        if ((!TradeSession.isLoggedIn()) || (this.accountCode == null))
            return;
        QueryResult localQueryResult = TradeSession.createQuery("22028").put("1021", this.accountCode).put("1036", this.stockVo.getCode().substring(2)).put("1026", "1").put("2315", "");
        Packet[] arrayOfPacket = new Packet[1];
        arrayOfPacket[0] = new Packet(localQueryResult.build());
        this.orderRequest = new TradeRequest(arrayOfPacket);
        registRequestListener(this.orderRequest);
        NetworkManager.getInstance().sendRequest(this.orderRequest);
    }

    /**
     * With the new appropriateness config, modes 1, 5, 7, 8 and 9 start AppropriatenessFlow
     * instead of sending, each with its own argument codes; the flow then calls onShowMessage,
     * which sends the order, or onPass or initCategory. Other modes, or the config off, send at
     * once. The confirmation dialog is dismissed afterwards, so entrustDialog must already exist.
     */
    private void submitEntrust(String attachedText) {
        if ((AppConfig.isNewAppropriateness()) && (tradeMode == 1)) {
            AppropriatenessFlow.getInstance().reset();
            // Flag 1 from the fund dialog selects a different category argument under market flag
            // 8646.
            if ((("1".equals(attachedText)) && ((AppConfig.getMarketFlag() == 8646))))
                AppropriatenessFlow.getInstance().startFlow(
                        ActivityTracker.getInstance().getCurrentActivity(), this, this.stockVo.getCode().substring(2),
                        this.accountCode, this.shareholderCode, "12", "1", "0");
            else
                AppropriatenessFlow.getInstance().startFlow(
                        ActivityTracker.getInstance().getCurrentActivity(), this, this.stockVo.getCode().substring(2),
                        this.accountCode, this.shareholderCode, "1", "1", "0");
            AppropriatenessFlow.getInstance().setRequestFlag(attachedText);
        } else if ((AppConfig.isNewAppropriateness()) && (tradeMode == 5)) {
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().startFlow(
                    ActivityTracker.getInstance().getCurrentActivity(), this, this.stockVo.getCode().substring(2),
                    this.accountCode, this.shareholderCode, "22", "1", "0");
        } else if ((AppConfig.isNewAppropriateness())
                && ((tradeMode == 7) || (tradeMode == 8))) {
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().startFlow(
                    ActivityTracker.getInstance().getCurrentActivity(), this, this.stockVo.getCode().substring(2),
                    this.accountCode, this.shareholderCode, "21", (tradeMode == 7) ? "10" : "11", "0");
        } else if ((AppConfig.isNewAppropriateness()) && (tradeMode == 9)) {
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().startFlow(
                    ActivityTracker.getInstance().getCurrentActivity(), this, this.stockVo.getCode().substring(2),
                    this.accountCode, this.shareholderCode, "11", "21", "0");
        } else {
            sendEntrust((QueryResult) null, (String) null);
        }
        if (this.entrustDialog.isShowing())
            this.entrustDialog.dismiss();
    }

    /**
     * First request of the order chain: asks for the shareholder data of this stock, sending the
     * two-character market prefix and the bare code as separate fields. Without connect state 5
     * the request goes to netException instead, which reacts to entrustRequest alone, so the panel
     * stays without codes until onRequestRetry or the panel is opened again.
     */
    private void queryShareholder() {
        String str = this.stockVo.getCode().substring(2);
        if ((str == null) || (!TradeSession.isLoggedIn()))
            return;
        QueryResult localQueryResult = TradeSession.createQuery("11102").put("1003", this.stockVo.getCode().substring(0, 2)).put("1036", str);
        Packet[] arrayOfPacket = new Packet[1];
        arrayOfPacket[0] = new Packet(localQueryResult.build());
        this.holderRequest = new TradeRequest(arrayOfPacket);
        registRequestListener(this.holderRequest);
        if (TradeAccountManager.getInstance().getConnectState() == 5) {
            NetworkManager.getInstance().sendRequest(this.holderRequest);
        } else {
            netException(this.holderRequest, null);
        }
    }

    /**
     * Asks how much can be bought or sold in the current mode. It waits for both matched codes,
     * and modes 1, 5, 7 and 9 also need a price because their queries include it; modes 2 and 6
     * query holdings without a price.
     */
    private void queryOrderCapital() {
        if ((!TradeSession.isLoggedIn()) || (this.shareholderCode == null) || (this.accountCode == null)
                || (((tradeMode == 1) || (tradeMode == 5) || (tradeMode == 7) || (tradeMode == 9))
                && (this.et_price.getText().toString().length() == 0))) {
            return;
        }
        QueryResult localQueryResult;
        // Modes 1 and 5 share one query; modes 7 to 10 share another, told apart by field 1026.
        if ((tradeMode == 1) || (tradeMode == 5)) {
            localQueryResult = TradeSession.createQuery("11110").put("1021", this.accountCode)
                    .put("1019", this.shareholderCode)
                    .put("1003", this.entrustAccountType == null ? "0" : this.entrustAccountType)
                    .put("1036", this.stockVo.getCode().substring(2))
                    .put("1041", this.et_price.getText().toString()).put("1078", "0").put("1247", "0");
        } else if (tradeMode == 2) {
            localQueryResult = TradeSession.createQuery("11146").put("1019", this.shareholderCode)
                    .put("1036", this.stockVo.getCode().substring(2)).put("1206", "0").put("1277", "1");
        } else if (tradeMode == 6) {
            localQueryResult = TradeSession.createQuery("12130").put("1019", this.shareholderCode)
                    .put("1036", this.stockVo.getCode().substring(2)).put("1206", "0").put("1277", "1").put("1026", "2");
        } else if (tradeMode == 7) {
            localQueryResult = TradeSession.createQuery("12124").put("1021", this.accountCode)
                    .put("1019", this.shareholderCode).put("1036", this.stockVo.getCode().substring(2))
                    .put("1041", this.et_price.getText().toString()).put("1026", "1");
        } else if (tradeMode == 8) {
            localQueryResult = TradeSession.createQuery("12124").put("1021", this.accountCode)
                    .put("1019", this.shareholderCode).put("1036", this.stockVo.getCode().substring(2))
                    .put("1041", this.et_price.getText().toString()).put("1026", "2");
        } else if (tradeMode == 9) {
            localQueryResult = TradeSession.createQuery("12124").put("1026", "44").put("1021", this.accountCode)
                    .put("1019", this.shareholderCode).put("1036", this.stockVo.getCode().substring(2))
                    .put("1041", this.et_price.getText().toString());
        } else if (tradeMode == 10) {
            localQueryResult = TradeSession.createQuery("12124").put("1026", "45").put("1021", this.accountCode)
                    .put("1019", this.shareholderCode).put("1036", this.stockVo.getCode().substring(2))
                    .put("1041", this.et_price.getText().toString());
        } else {
            return;
        }
        Packet[] arrayOfPacket = new Packet[1];
        arrayOfPacket[0] = new Packet(localQueryResult.build());
        this.accountRequest = new TradeRequest(arrayOfPacket);
        registRequestListener(this.accountRequest);
        if (TradeAccountManager.getInstance().getConnectState() == 5)
            NetworkManager.getInstance().sendRequest(this.accountRequest);
        else
            netException(this.accountRequest, null);
    }

    /**
     * Builds and sends the order. With a null paramQueryResult it builds a new query for the
     * mode's pair (1 and 2, 5 and 6, 7 and 8, 9 and 10), with field 1026 telling the two sides
     * apart; a non-null one is a resend, switched to 1396 0 and 1515 1. paramString, from the
     * appropriateness flow, goes into field 6225, and the query is stored as user data so the
     * resend dialog can replay it.
     */
    public void sendEntrust(QueryResult paramQueryResult, String paramString) {
        if ((!TradeSession.isLoggedIn()) || (this.shareholderCode == null) || (this.accountCode == null)) {
            return;
        }
        QueryResult localObject = null;
        if (paramQueryResult == null) {
            String mMode;
            if ((tradeMode == 1) || (tradeMode == 2)) {
                mMode = "0";
                if (tradeMode == 2)
                    mMode = "1";
                localObject = TradeSession.createQuery("11116")
                        .put("1026", mMode).put("1021", this.accountCode).put("1019", this.shareholderCode)
                        .put("1003", this.entrustAccountType == null ? "0" : this.entrustAccountType)
                        .put("1036", this.stockVo.getCode().substring(2)).put("1041", this.et_price.getText().toString())
                        .put("1029", "1").put("1040", this.et_count.getText().toString()).put("1396", "1")
                        .put("1515", "0");
            } else if ((tradeMode == 5) || (tradeMode == 6)) {
                mMode = "0";
                if (tradeMode == 6)
                    mMode = "1";
                localObject = TradeSession.createQuery("12134")
                        .put("1026", mMode).put("1021", this.accountCode).put("1019", this.shareholderCode)
                        .put("1003", this.entrustAccountType == null ? "0" : this.entrustAccountType)
                        .put("1036", this.stockVo.getCode().substring(2)).put("1041", this.et_price.getText().toString())
                        .put("1029", "1").put("1040", this.et_count.getText().toString()).put("1396", "1")
                        .put("1515", "0");
            } else if ((tradeMode == 7) || (tradeMode == 8)) {
                mMode = "1";
                if (tradeMode == 8)
                    mMode = "2";
                localObject = TradeSession.createQuery("12026")
                        .put("1026", mMode).put("1021", this.accountCode).put("1019", this.shareholderCode)
                        .put("1003", this.entrustAccountType == null ? "0" : this.entrustAccountType)
                        .put("1036", this.stockVo.getCode().substring(2)).put("1041", this.et_price.getText().toString())
                        .put("1040", this.et_count.getText().toString()).put("1396", "1").put("1515", "0");
            }
            else if ((tradeMode == 9) || (tradeMode == 10)) {
                mMode = "81";
                if (tradeMode == 10)
                    mMode = "82";
                localObject = TradeSession.createQuery("12526")
                        .put("1026", mMode).put("1021", this.accountCode).put("1019", this.shareholderCode)
                        .put("1036", this.stockVo.getCode().substring(2)).put("1041", this.et_price.getText().toString())
                        .put("1040", this.et_count.getText().toString())
                        .put("1059", "").put("1347", "").put("2324", "").put("2325", "").put("1024", "");
            }
        } else {
            // A resend reuses the stored query, so its price and count are the ones confirmed
            // earlier, not the cleared inputs.
            paramQueryResult.put("1396", "0").put("1515", "1");
            localObject = paramQueryResult;
        }
        if (paramString != null)
            localObject.put("6225", paramString);
        Packet[] arrayOfPacket = new Packet[1];
        arrayOfPacket[0] = new Packet(localObject.build());
        this.entrustRequest = new TradeRequest(arrayOfPacket);
        this.entrustRequest.setUserData(localObject);
        registRequestListener(this.entrustRequest);
        // Inputs are cleared only when the request is actually sent, so a send failure keeps the
        // typed order for another try.
        if (TradeAccountManager.getInstance().getConnectState() == 5) {
            NetworkManager.getInstance().sendRequest(this.entrustRequest);
            resetInputs();
            showToast("委托请求提交中，请稍候……");
        } else {
            showToast("网络异常，委托未能正常发送。");
        }
    }

    /**
     * Dispatches by request identity; a response for a request that a newer one of the same kind
     * has replaced matches no field and is dropped.
     */
    @Override
    public void handleResponse(Request2 paramRequest2, Response2 paramResponse2) {
        if (paramResponse2 != null) {
            if (paramRequest2 == this.holderRequest) {
                Packet localPacket1 = ((TradeResponse) paramResponse2).getPacket();
                // showFailToastIfNull shows its own toast and returns false when the packet is
                // missing, ending the branch.
                if (Packet.showFailToastIfNull(localPacket1, this.context)) {
                    QueryResult localQueryResult2 = QueryResult.parse(localPacket1.getData());
                    if (!localQueryResult2.isSuccess())
                        return;
                    // entrustAccountType drives isCreditAccount, the price steps and field 1003 of
                    // later queries.
                    this.entrustAccountType = localQueryResult2.getString(0, "1021");
                    this.accountCode = localQueryResult2.getString(0, "1021");
                    // Mode 1 also fetches the capital account, which decides whether the fund
                    // dialog is offered.
                    if (this.tradeMode == 1)
                        queryCapitalAccount();
                    // In isHkMode sell mode, type 3 gets the icons for the 0.005 step and other
                    // types those for 0.001.
                    if ((this.isHkMode) && (this.tradeMode == 2)) {
                        if (this.entrustAccountType.equals("3")) {
                            this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue3);
                            this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue3);
                        } else {
                            this.img_price_up.setBackgroundResource(R.drawable.wt_price_up_blue2);
                            this.img_price_down.setBackgroundResource(R.drawable.wt_price_down_blue2);
                        }
                    }
                    // Finds the shareholder code for accountCode in TradeSession.accounts, whose
                    // rows hold account, shareholder code and a flag. Rows are scanned from the
                    // end; a row flagged 1 ends the scan at once, otherwise the last match
                    // visited, the lowest index, stays. With unflagged matches at indices 0 and 2,
                    // index 0 is kept.
                    if (TradeSession.accounts != null) {
                        int length = TradeSession.accounts.length;
                        boolean found = false;
                        for (int k = length - 1; k >= 0; k--) {
                            if (TradeSession.accounts[k][0].equals(this.accountCode)) {
                                found = true;
                                String flag = TradeSession.accounts[k][2];
                                if ((flag != null) && (flag.equals("1"))) {
                                    this.shareholderCode = TradeSession.accounts[k][1];
                                    break;
                                }
                                this.shareholderCode = TradeSession.accounts[k][1];
                            }
                        }
                        // no direct match for a credit account: fall back to the rows with account code "3"
                        if ((!found) && ("22".equals(this.entrustAccountType)) && (TradeSession.accounts != null)) {
                            for (int k = length - 1; k >= 0; k--) {
                                if ("3".equals(TradeSession.accounts[k][0])) {
                                    String flag = TradeSession.accounts[k][2];
                                    if ((flag != null) && (flag.equals("1"))) {
                                        this.accountCode = TradeSession.accounts[k][0];
                                        this.shareholderCode = TradeSession.accounts[k][1];
                                        break;
                                    }
                                    this.accountCode = TradeSession.accounts[k][0];
                                    this.shareholderCode = TradeSession.accounts[k][1];
                                }
                            }
                        }
                    }

                    // Default price candidates and limit prices taken from the first row of the
                    // response.
                    String str = localQueryResult2.getString(0, "1156");
                    String UpValue = localQueryResult2.getString(0, "1167");
                    String DownValue = localQueryResult2.getString(0, "1178");
                    String limitUp = localQueryResult2.getString(0, "1181");
                    String limitDown = localQueryResult2.getString(0, "1172");
                    String upperLimit = localQueryResult2.getString(0, "1173");
                    // Under market flag 8661 the limits and candidates come from the stock's own
                    // arrays: index 1 of getmData2939 gives the decimal count and indices 3, 4 and
                    // 5 the scaled prices, while the middle of the deals array and the entry two
                    // before it give two candidates, so a 10-entry array uses indices 5 and 3.
                    if ((AppConfig.getMarketFlag() == 8661) && (this.stockVo != null)) {
                        int decimal = 2;
                        if ((this.stockVo.getmData2939() != null) && (this.stockVo.getmData2939().length > 5)) {
                            decimal = this.stockVo.getmData2939()[1];
                            limitDown = formatPrice(this.stockVo.getmData2939()[4], decimal);
                            upperLimit = formatPrice(this.stockVo.getmData2939()[5], decimal);
                            DownValue = formatPrice(this.stockVo.getmData2939()[3], decimal);
                        }
                        if ((this.stockVo.get2940DealsData() != null) && (this.stockVo.get2940DealsData().length > 4)) {
                            str = formatPrice(this.stockVo.get2940DealsData()[(this.stockVo.get2940DealsData().length / 2)], decimal);
                            UpValue = formatPrice(this.stockVo.get2940DealsData()[(this.stockVo.get2940DealsData().length / 2 - 2)], decimal);
                            limitUp = formatPrice(this.stockVo.getZxj(), decimal);
                        }
                    }
                    // Credit accounts show the limits as given, even zero; other accounts show --
                    // for an empty or zero limit.
                    if (isCreditAccount()) {
                        if (TextUtils.isEmpty(limitDown)) {
                            this.tv_ztj.setText("--");
                        } else {
                            this.tv_ztj.setText(limitDown);
                        }
                        if (TextUtils.isEmpty(upperLimit)) {
                            this.tv_dtj.setText("--");
                        } else {
                            this.tv_dtj.setText(upperLimit);
                        }
                    } else {
                        if ((!TextUtils.isEmpty(limitDown)) && (CommonUtils.parseDoubleOrZero(limitDown) != 0.0))
                            this.tv_ztj.setText(limitDown);
                        else
                            this.tv_ztj.setText("--");
                        if ((!TextUtils.isEmpty(upperLimit)) && (CommonUtils.parseDoubleOrZero(upperLimit) != 0.0))
                            this.tv_dtj.setText(upperLimit);
                        else
                            this.tv_dtj.setText("--");
                    }
                    // Modes 2, 6 and 10 prefer the 1156 value, then 1181, then 1178; modes 1, 5,
                    // 7, 8 and 9 prefer 1167 first. Empty or zero candidates are skipped, and if
                    // none qualify the price stays empty. Setting the price fires the watcher,
                    // which may query the volume at once because resetInputs left
                    // priceChangedByUser true.
                    if ((this.tradeMode != 1) && (this.tradeMode != 5) && (this.tradeMode != 7) && (this.tradeMode != 8) && (this.tradeMode != 9)) {
                        if ((!TextUtils.isEmpty(str)) && (CommonUtils.parseDoubleOrZero(str) != 0.0)) {
                            this.et_price.setText(str);
                        } else if ((!TextUtils.isEmpty(limitUp)) && (CommonUtils.parseDoubleOrZero(limitUp) != 0.0)) {
                            this.et_price.setText(limitUp);
                        } else if ((!TextUtils.isEmpty(DownValue)) && (CommonUtils.parseDoubleOrZero(DownValue) != 0.0)) {
                            this.et_price.setText(DownValue);
                        }
                    } else if ((!TextUtils.isEmpty(UpValue)) && (CommonUtils.parseDoubleOrZero(UpValue) != 0.0)) {
                        this.et_price.setText(UpValue);
                    } else if ((!TextUtils.isEmpty(limitUp)) && (CommonUtils.parseDoubleOrZero(limitUp) != 0.0)) {
                        this.et_price.setText(limitUp);
                    } else if ((!TextUtils.isEmpty(DownValue)) && (CommonUtils.parseDoubleOrZero(DownValue) != 0.0)) {
                        this.et_price.setText(DownValue);
                    }
                    if (this.shareholderCode == null) {
                        showToast("未匹配到股东账号。");
                    }
                    // Message 2 queries the volume now that codes are known; if the watcher
                    // already sent one, the newer accountRequest replaces it and the earlier
                    // response is dropped.
                    this.uiHandler.sendEmptyMessage(2);
                }
            } else if (paramRequest2 == this.accountRequest) {
                Packet localPacket2 = ((TradeResponse) paramResponse2).getPacket();
                if (Packet.showFailToastIfNull(localPacket2, this.context)) {
                    QueryResult localQueryResult1 = QueryResult.parse(localPacket2.getData());
                    if (!localQueryResult1.isSuccess())
                        return;
                    // No rows means nothing is available; modes 1, 2, 5 and 6 read column 1061 and
                    // modes 7 to 10 column 1462. A null value leaves the label unchanged.
                    if (localQueryResult1.getRowCount() == 0) {
                        this.availableVolume = "0";
                    } else if ((this.tradeMode == 1) || (this.tradeMode == 2) || (this.tradeMode == 5) || (this.tradeMode == 6)) {
                        this.availableVolume = localQueryResult1.getString(0, "1061");
                    } else if ((this.tradeMode == 8) || (this.tradeMode == 7) || (this.tradeMode == 9) || (this.tradeMode == 10)) {
                        this.availableVolume = localQueryResult1.getString(0, "1462");
                    }
                    if (this.availableVolume == null)
                        return;
                    if ((this.tradeMode != 2) && (this.tradeMode != 6) && (this.tradeMode != 8) && (this.tradeMode != 10)) {
                        this.tv_avacount.setText("可买" + this.availableVolume + "股");
                    } else if ((this.tradeMode == 2) && (this.isHkMode)) {
                        this.availableCapital = localQueryResult1.getInt(0, "6211");
                        String str = Functions.nonNull(localQueryResult1.getString(0, "6203"));
                        this.tv_avacount.setText("可卖" + this.availableVolume + (TextUtils.isEmpty(str) ? "股" : str));
                    } else {
                        this.tv_avacount.setText("可卖" + this.availableVolume + "股");
                    }
                }
            }
            // Not chained with else: the holder branch above may have just sent orderRequest, but
            // that response arrives in a later call.
            if (paramRequest2 == this.orderRequest) {
                Packet localPacket3 = ((TradeResponse) paramResponse2).getPacket();
                if (Packet.showFailToastIfNull(localPacket3, this.context)) {
                    QueryResult localQueryResult3 = QueryResult.parse(localPacket3.getData());
                    if (this.tradeMode == 1) {
                        String str3 = Functions.nonNull(localQueryResult3.getString(0, "6001"));
                        String str4 = Functions.nonNull(localQueryResult3.getString(0, "1123"));
                        // Only mode 1 reads this response; isMarginBuyAllowed becomes true when
                        // 6001 is 2 and 1123 is 1.
                        this.isMarginBuyAllowed = ("2".equals(str3) && "1".equals(str4));
                    }
                }
            }
            if (paramRequest2 == this.entrustRequest) {
                Packet localPacket4 = ((TradeResponse) paramResponse2).getPacket();
                if (Packet.showFailToastIfNull(localPacket4, this.context)) {
                    QueryResult localQueryResult4 = QueryResult.parse(localPacket4.getData());
                    if (localQueryResult4.isSuccess()) {
                        // A success carrying text in 1208 is a prompt the user must accept before
                        // the order is resent with the confirm flags; without it the order went
                        // through and the contract number from 1042 is shown.
                        String str5 = localQueryResult4.getString(0, "1208");
                        if (str5 != null) {
                            if (this.entrustBackDialog == null) {
                                this.entrustBackDialog = new Dialog(this.context);
                                final View localView4 = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_backinfo_dialog, null);
                                this.entrustBackDialog.requestWindowFeature(1);
                                this.entrustBackDialog.getWindow().setContentView(localView4);
                                this.tv_tip = ((TextView)localView4.findViewById(R.id.tv_tip));
                                this.btn_sure = ((Button)localView4.findViewById(R.id.btn_sure));
                                this.btn_cancel = ((Button)localView4.findViewById(R.id.btn_cancel));
                                this.btn_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramAnonymousView) {
                                        // resend the entrust whose response raised this confirmation
                                        StockBottomFastWidget.this.sendEntrust((QueryResult) StockBottomFastWidget.this.entrustRequest.getUserData(), null);
                                        if (StockBottomFastWidget.this.entrustBackDialog.isShowing())
                                            StockBottomFastWidget.this.entrustBackDialog.dismiss();
                                    }
                                });
                                this.btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramAnonymousView) {
                                        if (StockBottomFastWidget.this.entrustBackDialog.isShowing())
                                            StockBottomFastWidget.this.entrustBackDialog.dismiss();
                                    }
                                });
                            }
                            // The accept button takes the buy or sell colours of the current mode.
                            if ((this.tradeMode != 1) && (this.tradeMode != 5) && (this.tradeMode != 7) && (this.tradeMode != 9)) {
                                this.btn_sure.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                                this.btn_sure.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
                            } else {
                                this.btn_sure.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                                this.btn_sure.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                            }
                            this.tv_tip.setText(str5);
                            this.entrustBackDialog.show();
                        } else {
                            final String str6 = localQueryResult4.getString(0, "1042");
                            if (this.tipDialog == null) {
                                this.tipDialog = new Dialog(this.context);
                                final View localView8 = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_backinfo_dialog, null);
                                this.tipDialog.requestWindowFeature(1);
                                this.tipDialog.getWindow().setContentView(localView8);
                                this.tipTextView = ((TextView)localView8.findViewById(R.id.tv_tip));
                                this.tipSureButton = ((Button)localView8.findViewById(R.id.btn_sure));
                                this.dcancel = ((Button)localView8.findViewById(R.id.btn_cancel));
                                this.tipSureButton.setVisibility(View.GONE);
                                this.dcancel.setText("确定");
                                this.dcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramAnonymousView) {
                                        if (StockBottomFastWidget.this.tipDialog.isShowing())
                                            StockBottomFastWidget.this.tipDialog.dismiss();
                                    }
                                });
                            }
                            this.tipTextView.setText("委托请求提交成功。合同号为：" + str6);
                            this.tipDialog.show();
                        }
                    } else if ((this.tradeMode != 1) && (this.tradeMode != 2) && (this.tradeMode != 5) && (this.tradeMode != 6) && (this.tradeMode != 7) && (this.tradeMode != 8)) {
                        showToast(localQueryResult4.getMessage());
                    } else {
                        TradeSession.handleResult(localQueryResult4.getString("6274"), (Activity) this.context, localQueryResult4);
                    }
                }
            }
        }
    }

    /**
     * Only the order request reports failure; failed shareholder and volume queries leave the
     * panel unfilled.
     */
    @Override
    public void netException(Request2 request, Exception paramException) {
        if (request == this.entrustRequest)
            showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
    }

    @Override
    public void handleTimeout(Request2 paramRequest2) {
        if (paramRequest2 == this.entrustRequest)
            showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
    }

    @Override
    public void setAutoRequestPeriod(long paramLong) {
    }

    /**
     * After a new login, this widget listens to TradeAccountManager for switch results.
     */
    @Override
    public void onAccountChanged(boolean paramBoolean) {
        if ((paramBoolean) && (TradeSession.isLoggedIn()))
            TradeAccountManager.getInstance().setListener(this);
    }

    /**
     * Set from entrustAccountType by the shareholder response, so it is false until that response
     * arrives.
     */
    private boolean isCreditAccount() {
        return "22".equals(this.entrustAccountType);
    }

    /**
     * Full-volume fill from the trade keyboard, with the same rounding rules as the btn_qc click.
     */
    @Override
    public void onLeftButton1() {
        if ((this.availableVolume != null) && (!this.availableVolume.equals(""))) {
            if ((!isCreditAccount()) && (!isHkTradeType())) {
                if ((this.tradeMode == 2) || (this.tradeMode == 6) || (this.tradeMode == 10)) {
                    this.et_count.setText(this.availableVolume + "");
                } else {
                    int temp = Integer.parseInt(this.availableVolume);
                    this.et_count.setText("" + temp / 100 * 100);
                }
            } else this.et_count.setText(this.availableVolume + "");
        }
    }

    /**
     * Fraction helper for credit accounts: counts above 200 are divided by the fraction and raised
     * back to 200 if that falls to 200 or less; smaller counts pass unchanged and nothing is
     * rounded to lots. 1000 / 3 gives 333, 500 / 3 gives 166 and then 200, and 150 stays 150.
     */
    private int limitVolume(int paramInt1, int paramInt2) {
        if (paramInt1 > 200) {
            paramInt1 /= paramInt2;
            if (paramInt1 <= 200)
                paramInt1 = 200;
        }
        return paramInt1;
    }

    /**
     * Same rule with a threshold of 100: 1000 / 4 gives 250, 300 / 4 gives 75 and then 100, and 80
     * stays 80.
     */
    private int limitHkVolume(int count, int divisor) {
        if (count > 100) {
            count /= divisor;
            if (count <= 100)
                count = 100;
        }
        return count;
    }

    /**
     * Half-volume fill with the btn_bc rules: an ordinary account with 1234 gets 600, a credit
     * account with 1000 gets 500.
     */
    @Override
    public void onRefresh() {
        if ((this.availableVolume != null) && (!this.availableVolume.equals(""))) {
            int i = CommonUtils.parseIntOrZero(this.availableVolume);
            if (isCreditAccount()) {
                this.et_count.setText(limitVolume(i, 2) + "");
                return;
            }
            if (isHkTradeType()) {
                this.et_count.setText(limitHkVolume(i, 2) + "");
                return;
            }
            this.et_count.setText(i / 200 * 100 + "");
        }
    }

    /**
     * Third-volume fill: an ordinary account with 1234 gets 1234 / 300 * 100 = 400.
     */
    @Override
    public void onLeftButton3() {
        if ((this.availableVolume == null) || (this.availableVolume.equals("")))
            return;
        int i = CommonUtils.parseIntOrZero(this.availableVolume);
        if (isCreditAccount()) {
            this.et_count.setText(limitVolume(i, 3) + "");
            return;
        }
        if (isHkTradeType()) {
            this.et_count.setText(limitHkVolume(i, 3) + "");
            return;
        }
        this.et_count.setText(i / 300 * 100 + "");
    }

    /**
     * Quarter-volume fill: an ordinary account with 1234 gets 1234 / 400 * 100 = 300, a credit
     * account with 1000 gets 250 through limitVolume.
     */
    @Override
    public void onLeftButton4() {
        if ((this.availableVolume == null) || (this.availableVolume.equals("")))
            return;
        int i = CommonUtils.parseIntOrZero(this.availableVolume);
        if (isCreditAccount()) {
            this.et_count.setText(limitVolume(i, 4) + "");
            return;
        }
        if (isHkTradeType()) {
            this.et_count.setText(limitHkVolume(i, 4) + "");
            return;
        }
        this.et_count.setText(i / 400 * 100 + "");
    }

    /**
     * Brings back the button row that the custom keyboard covered.
     */
    @Override
    public void onKeyboardHide() {
        this.ll_func.setVisibility(0);
    }

    /**
     * The keyboard's action key opens the same confirmation as the order button.
     */
    @Override
    public void onActionButton() {
        showEntrustConfirm();
    }

    /**
     * A price tapped on the chart replaces the field; the flag makes the watcher query the volume
     * at once instead of after the typing delay. The placeholders -- and 0 are ignored.
     */
    @Override
    public void onPriceClicked(String paramString) {
        if ((paramString.equals("--")) || (paramString.equals("0")))
            return;
        this.priceChangedByUser = true;
        this.et_price.setText(paramString);
    }

    /**
     * Touches and key presses on the bar reset the trade session idle timer before normal
     * dispatch, so activity here keeps the session alive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        TradeSessionManager.getInstance(this.context).resetIdleTimer();
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        TradeSessionManager.getInstance(this.context).resetIdleTimer();
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    /**
     * Posts message 0 instead of resetting inline, so the reset runs after the current keyboard
     * callback returns.
     */
    @Override
    public void onKeyboardHide2() {
        this.uiHandler.sendEmptyMessage(0);
    }

    /**
     * Index strip callback: the value and change share the colour passed in.
     */
    @Override
    public void updateData(String paramString1, String paramString2, String paramString3, String paramString4, int paramInt) {
        this.dpNameText.setText(paramString1);
        this.zsText.setText(paramString2);
        this.zsText.setTextColor(paramInt);
        this.zdfText.setText(paramString4);
        this.zdfText.setTextColor(paramInt);
    }

    /**
     * For the host to call on returning to the screen: resumes the appropriateness flow when this
     * widget started it and the flow had moved to another screen.
     */
    public void checkAppropriateness() {
        if ((AppConfig.isNewAppropriateness()) && (AppropriatenessFlow.getInstance().isCallbackCurrent(this))
                && (AppropriatenessFlow.getInstance().isNavigatedAway()))
            AppropriatenessFlow.getInstance().advance();
    }

    /**
     * Flow callback that shows the flow's message when there is one; a null message shows nothing
     * and sends nothing.
     */
    @Override
    public void onPass(String paramString) {
        if (paramString != null) {
            CommonDialog localCommonDialog = new CommonDialog();
            localCommonDialog.setMessage("提示信息");
            localCommonDialog.setContentText(paramString);
            localCommonDialog.setConfirmButton("确定", null);
            localCommonDialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());
        }
    }

    /**
     * Flow callback for a check stopped by a network or interface error; no order is sent.
     */
    @Override
    public void initCategory() {
        CommonDialog localCommonDialog = new CommonDialog();
        localCommonDialog.setMessage("提示信息");
        localCommonDialog.setContentText("网络或接口异常，适当性检查中断");
        localCommonDialog.setConfirmButton("确定", null);
        localCommonDialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());
    }

    /**
     * Flow callback that sends the order, carrying the flow's text in field 6225.
     */
    @Override
    public void onShowMessage(String paramString) {
        sendEntrust(null, paramString);
    }

    /**
     * Restyles the menu row and strips for themeStyle; popups and list rows pick up the theme when
     * they are next shown.
     */
    private void applyThemeColors() {
        switch (themeStyle) {
            case BLACK:
                dpNameText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_buy.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_sell.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_cancel.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_more.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                nameText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_account_name_text));

                tab_text_yj.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_refresh.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_hf.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_share.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                tab_text_sm.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));

                tab_img_buy.setImageResource(R.drawable.img_fest_trade_buy);
                tab_img_trade.setImageResource(R.drawable.stockchart_bottom_tab_trade_blackstyle);
                tab_img_sell.setImageResource(R.drawable.img_fest_trade_sell);
                tab_img_cancel.setImageResource(R.drawable.img_fest_trade_cancel);
                tab_img_more.setImageResource(R.drawable.img_fest_more_black);
                switchImage.setVisibility(View.VISIBLE);
                switchImage.setImageResource(R.drawable.switch_black);

                tab_img_yj.setImageResource(R.drawable.stockchart_bottom_tab_warning_blackstyle);
                tab_img_refresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_blackstyle);
                tab_img_hf.setImageResource(R.drawable.stockchart_bottom_tab_hf_blackstyle);
                tab_img_share.setImageResource(R.drawable.stockchart_bottom_tab_share_blackstyle);
                tab_img_sm.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_blackstyle);

                dpIndexLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                buyLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                sellLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                cancelLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                zxLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                moreLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);

                yjLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                refreshLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                hfLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                shareLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                smLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);

                divideLine1.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line2);
                divideLine3.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line3);
                break;
            case WHITE:
                dpNameText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_buy.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_sell.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_cancel.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_more.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                nameText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_account_name_text));

                tab_text_yj.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_refresh.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_hf.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_share.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                tab_text_sm.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));

                tab_img_buy.setImageResource(R.drawable.img_fest_trade_buy_white);
                tab_img_trade.setImageResource(R.drawable.stockchart_bottom_tab_trade_whitestyle);
                tab_img_sell.setImageResource(R.drawable.img_fest_trade_sell_white);
                tab_img_cancel.setImageResource(R.drawable.img_fest_trade_cancel_white);
                tab_img_more.setImageResource(R.drawable.img_fest_more_white);
                switchImage.setVisibility(View.VISIBLE);
                switchImage.setImageResource(R.drawable.switch_black);

                tab_img_yj.setImageResource(R.drawable.stockchart_bottom_tab_warning_whitestyle);
                tab_img_refresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_whitestyle);
                tab_img_hf.setImageResource(R.drawable.stockchart_bottom_tab_hf_whitestyle);
                tab_img_share.setImageResource(R.drawable.stockchart_bottom_tab_share_whitestyle);
                tab_img_sm.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_whitestyle);

                dpIndexLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                buyLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                sellLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                cancelLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                zxLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                moreLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);

                yjLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                refreshLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                hfLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                shareLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                smLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);


                divideLine1.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line2);
                divideLine3.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line3);
                break;
            default:
                break;
        }

    }
    /**
     * Stores the theme and restyles the bar, the index widget and the self-select button; null is
     * ignored, and unlike toggleTheme nothing is saved.
     */
    public void applyTheme(ScreenState paramScreenState) {
        if (paramScreenState != null) {
            this.themeStyle = paramScreenState;
            switch (paramScreenState) {
                case BLACK:
                    if (this.festMenuLayout != null)
                        this.festMenuLayout.setBackgroundResource(R.color.theme_black_stock_bottom_bg);
                    if (this.dpIndexWidget != null)
                        this.dpIndexWidget.applyTheme(ScreenState.BLACK);
                    this.bgColor = -14868442;
                    this.nameColor = this.context.getResources().getColor(R.color.theme_black_stock_name);
                    applyThemeColors();
                    refreshSelfSelectButton();
                    break;

                case WHITE:
                    if (this.festMenuLayout != null)
                        this.festMenuLayout.setBackgroundResource(R.color.theme_white_stock_bottom_bg);
                    if (this.dpIndexWidget != null)
                        this.dpIndexWidget.applyTheme(ScreenState.WHITE);
                    this.bgColor = -3155216;
                    this.nameColor = this.context.getResources().getColor(R.color.theme_white_stock_name);
                    applyThemeColors();
                    refreshSelfSelectButton();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * True for marketType 10, as set by refreshStockType.
     */
    private boolean isHkTradeType() {
        if (this.marketType == 10)
            return true;
        return false;
    }

    /**
     * Receives the new theme after toggleTheme has saved it.
     */
    public static interface ChangeFaceListener {
        void onFaceChanged(ScreenState theme);
    }

    /**
     * One row of the account popup: display name, account number and the mode code that is
     * compared with TradeOrder.getMode as text.
     */
    public class AccountItem {
        String name;
        String account;
        String code;

        public String getAccount() {
            return this.account;
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        public void setAccount(String paramString) {
            this.account = paramString;
        }

        public void setCode(String paramString) {
            this.code = paramString;
        }

        public void setName(String paramString) {
            this.name = paramString;
        }
    }

    /**
     * Reads the outer accountItems live, so loadAccounts replacing the list changes the data; a
     * null list counts as empty.
     */
    class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AccountAdapter(Context paramContext) {
            this.inflater = LayoutInflater.from(paramContext);
        }

        @Override
        public int getCount() {
            return accountItems == null ? 0 : accountItems.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return accountItems == null ? null : accountItems.get(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        /**
         * Reuses row views through a holder tag, recolours them for the current theme and masks
         * the account when protectAccount is on.
         */
        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            AccountViewHolder localAccountViewHolder1;
            if (paramView == null) {
                paramView = this.inflater.inflate(R.layout.trade_title_pop_item, null);
                localAccountViewHolder1 = new AccountViewHolder();
                localAccountViewHolder1.nameView = ((CustomTextView) paramView.findViewById(R.id.entrust_name));
                localAccountViewHolder1.accountView = ((CustomTextView) paramView.findViewById(R.id.entrust_account));
                paramView.setTag(localAccountViewHolder1);
            }else {
                localAccountViewHolder1 = (AccountViewHolder) paramView.getTag();
            }
            switch (themeStyle) {
                case BLACK:
                    localAccountViewHolder1.nameView.setTextColor(getResources().getColor(R.color.white_color));
                    localAccountViewHolder1.accountView.setTextColor(getResources().getColor(R.color.white_color));

                    break;
                case WHITE:
                    localAccountViewHolder1.nameView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    localAccountViewHolder1.accountView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));

                    break;
                default:
                    break;
            }
            localAccountViewHolder1.nameView.setText(accountItems.get(paramInt).getName());
            if (StockBottomFastWidget.this.protectAccount)
                localAccountViewHolder1.accountView.setText(CommonUtils.maskString(accountItems.get(paramInt).getAccount()));
            else
                localAccountViewHolder1.accountView.setText(accountItems.get(paramInt).getAccount());
            return paramView;
        }

        private class AccountViewHolder {
            CustomTextView nameView;
            CustomTextView accountView;
        }
    }

    /**
     * Adapter for the buy, sell and more menus: labels set the row count and icons holds one row
     * of drawable ids per theme, indexed by position, so both must be set, with icon rows at least
     * as long as labels, before the list draws.
     */
    class MenuAdapter extends BaseAdapter {
        private String[] labels;
        private int[][] icons;
        private LayoutInflater inflater;

        public MenuAdapter(Context paramContext) {
            this.inflater = LayoutInflater.from(paramContext);
        }

        public void setLabels(String[] paramArrayOfString) {
            this.labels = paramArrayOfString;
        }

        public void setIcons(int[][] paramArrayOfInt) {
            this.icons = paramArrayOfInt;
        }

        @Override
        public int getCount() {
            return this.labels.length;
        }

        @Override
        public Object getItem(int paramInt) {
            return this.labels[paramInt];
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        /**
         * The icon row is picked by theme: row 0 for black, row 1 for white.
         */
        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            MenuViewHolder localMenuViewHolder;
            if (paramView == null) {
                paramView = this.inflater.inflate(R.layout.fest_buyorsell_pop_item, null);
                localMenuViewHolder = new MenuViewHolder();
                localMenuViewHolder.labelView = ((CustomTextView) paramView.findViewById(R.id.tv));
                localMenuViewHolder.iconView = ((ImageView) paramView.findViewById(R.id.img));
                localMenuViewHolder.dividerView = paramView.findViewById(R.id.deliver);
                paramView.setTag(localMenuViewHolder);
            } else {
                localMenuViewHolder = (MenuViewHolder) paramView.getTag();
            }
            localMenuViewHolder.labelView.setText(this.labels[paramInt]);
            localMenuViewHolder.iconView.setVisibility(0);
            switch (themeStyle) {
                case BLACK:
                    localMenuViewHolder.iconView.setImageResource(this.icons[0][paramInt]);
                    localMenuViewHolder.labelView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                    localMenuViewHolder.dividerView.setBackgroundResource(R.color.trade_list_pressed);
                    break;
                case WHITE:
                    localMenuViewHolder.iconView.setImageResource(this.icons[1][paramInt]);
                    localMenuViewHolder.labelView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    localMenuViewHolder.dividerView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
                    break;
                default:
                    break;
            }
            return paramView;
        }

        private class MenuViewHolder {
            CustomTextView labelView;
            ImageView iconView;
            View dividerView;
        }
    }

    /**
     * Called by the refresh button; the host decides what to reload.
     */
    public static interface RefreshListener {
        void onRefresh();
    }


    /**
     * Told true when the order panel opens and false when it closes or the stock changes.
     */
    public static interface TradeViewListener {
        void onPanelVisible(boolean paramBoolean);
    }
}
