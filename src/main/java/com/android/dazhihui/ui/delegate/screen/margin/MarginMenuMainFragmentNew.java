package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotHelper;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockHandler;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.Warrant;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.screen.BaseActivity;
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
import java.util.List;

public class MarginMenuMainFragmentNew extends DelegateBaseFragment implements TradeSessionManager.AccountListener,
        AppropriatenessFlow.ProtocolCallback, NewRobotListener {
	private static CommonDialog popupDialog;
    private TextView valueText1;
    private TextView valueText2;
    private TextView valueText3;
    private TextView valueText4;
    private TextView valueText5;
    private TextView floatProfitText;
    private TextView transferText;
    private ImageView downImage;
    private LinearLayout marginBuyLayout;
    private LinearLayout marginSellLayout;
    private TextView marginBuyText;
    private TextView marginSellText;
    private LinearLayout financingBuyLayout;
    private LinearLayout lendingSellLayout;
    private LinearLayout cancelLayout;
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private LinearLayout.LayoutParams[] itemLayoutParams;
    private NoScrollListView[] menuListViews;
    public CommonDialog messageDialog;
    private TradeRequest creditInfoRequest;
    private String[][] menuTitles;
    private MenuAdapter[] menuAdapters;
    private TextView[] popupValueViews;
    private String[] popupNames;
    private String[] popupCodes;
    private int popupCount;
    private boolean viewCreated;
    private LinearLayout tipLayout;
    private TextView newStockMsgText;
    private TextView newStockPayText;
    private String newStockMark;
    private ImageView dropdownImage;
    private LinearLayout remindLayout;
    private ImageView closeImage;
    private SelfPopwindow popupWindow;
    private QueryResult tradeResult;
    private int resultIndex;
    private AppropriatenessDialogHelper loginQueue;
    private String pendingGotoFlag;
    private String pendingDynaMenu;
    private boolean isSpecialAccount;
    private boolean skipNextQueue;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout capitalInfoLayout;
	private LinearLayout capitalInfoLayout2;
	private TextView capitalLabel1;
	private TextView capitalValue1;
	private TextView capitalLabel2;
	private TextView capitalValue2;
	private TextView capitalLabel3;
	private TextView capitalValue3;
	private TextView capitalLabel4;
	private TextView capitalValue4;
	private TextView capitalLabel5;
	private TextView capitalValue5;
	private Button actionButton;
	private TextView nameText1;
	private TextView nameText2;
	private TextView nameText3;
	private TextView nameText4;
	private TextView nameText5;
	private NewStockHandler newStockHandler = null;
	private AppropriatenessDialogHelper.ResultCallback loginCallback = new AppropriatenessDialogHelper.ResultCallback() {

        @Override
        public void onFinish() {
            if (TradeSession.isLoggedIn() && !MarginMenuMainFragmentNew.this.hidden) {
                MarginMenuMainFragmentNew.this.advanceLoginQueue();
            }
        }

        @Override
        public void onRetry() {
            MarginMenuMainFragmentNew.this.checkGotoPage();
        }

        @Override
        public void onError(String message) {
            MarginMenuMainFragmentNew.this.showDialog("", message, "", null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    MarginMenuMainFragmentNew.this.advanceLoginQueue();
                }
            }, null, new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (TradeSession.isLoggedIn() && !MarginMenuMainFragmentNew.this.hidden) {
                        MarginMenuMainFragmentNew.this.advanceLoginQueue();
                    }
                }

            });
        }
    };
	private boolean hidden = false;
	private TradeRequest fundDetailRequest = null;
	private TradeRequest newStockRequest = null;
	private TradeRequest drawResultRequest = null;
	private TradeRequest newStockResultRequest = null;
	private TradeRequest riskRequest = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.margin_menu_main_test, container, false);
        bindViews();
        // 读取菜单定义
        initMenuLists();
        resetViews();
        // 读取资金字段名称
        loadAccountInfo();
        // 设置监听
        bindListeners();
        requestFundInfo(false);
        viewCreated = true;
        return rootView;
    }

	private void showSecurityTip() {
		if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
			// 特定版本登录后提示安全设置信息
			messageDialog = new CommonDialog();
			StringBuffer sb = new StringBuffer();
			sb.append("" + Security.infoText + "\n")
			.append("" + Security.ipText + "\n")
			.append("" + Security.macText + "\n");

			messageDialog.setMessage("");
			messageDialog.setContentText(sb.toString());

			if (AppConfig.getMarketFlag() == 8654) {
				messageDialog.setConfirmButton("", null);
				messageDialog.showDialog(getActivity());
			} else {
				final SettingsStore settings = SettingsStore.getInstance(getActivity());
				if (settings.getYyzBoolean("", true) && !TextUtils.isEmpty(Security.infoText)) {
					messageDialog.setConfirmButton("", new CommonDialog.DialogListener() {

						@Override
						public void onListener() {
							settings.putYyzBoolean("", false);
						}

					});
					messageDialog.setCancelButton("", null);
					messageDialog.showDialog(getActivity());
				}
			}
		}
	}

    private void readGotoExtras() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.pendingGotoFlag = extras.getString("gotoFlag");
            this.pendingDynaMenu = extras.getString("DynaMenu");
        }
    }

	/**
     * 重置界面显示
     */
	public void resetViews() {
		capitalValue1.setText("");
		capitalValue2.setText("");
		capitalValue3.setText("");
		capitalValue4.setText("");
		capitalValue5.setText("");
		valueText1.setText("--");
		valueText2.setText("--");
		floatProfitText.setText("--");
		valueText3.setText("--");
		valueText4.setText("--");
		valueText5.setText("--");
		// 丢弃资金账户的弹出窗口
		popupWindow = null;
		// 新股申购提醒条
		remindLayout.setVisibility(View.GONE);
		newStockPayText.setText("");

	}

    @Override
    public void onAccountChanged() {
        if (this.loginQueue != null) {
            this.loginQueue.dismissDialog();
        }
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    class ViewHolder {
		TextView labelView;
		TextView extraView;
	}

	@Override
	public void onResume() {
        super.onResume();
        if (TradeSession.isLoggedIn()) {
            if (!isHidden() && !this.hidden && !this.viewCreated && !TradeSessionManager.getInstance(getActivity()).isLocked()) {
                if (TradeSession.isLoggedIn()) {
                    loadAccountInfo();
                    requestFundInfo(false);
                    scrollView.scrollTo(0, 0);
                }
            }
            if (TradeLogin.sTradeLoginEnabled && !isHidden() && !this.hidden) {
                TradeLogin.sTradeLoginEnabled = false;
                showSecurityTip();
            }
            this.viewCreated = false;
            if (TradeSession.accountType == 1 && ((TradeLoginInfoScreen.hasAccounts() || !TextUtils.isEmpty(TradeLoginInfoScreen.prompt)) && !this.loginQueue.isProcessing() && !this.hidden)) {
                if (TradeSession.isLoggedIn() && AppropriatenessDialogHelper.savedIndex == -1) {
                    AppropriatenessDialogHelper.savedSubIndex = TradeLoginInfoScreen.accountItems.length;
                    AppropriatenessDialogHelper.savedIndex = 0;
                    this.loginQueue.showPendingNotice(getActivity(), AppropriatenessDialogHelper.savedIndex, this);
                } else {
                    if (this.skipNextQueue) {
                        this.skipNextQueue = false;
                        return;
                    }
                    if (AppropriatenessDialogHelper.savedIndex < AppropriatenessDialogHelper.savedSubIndex) {
                        String flag = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][1];
                        String separator = String.valueOf('\u0002');
                        String[] subFlags = TradeLoginInfoScreen.accountItems[AppropriatenessDialogHelper.savedIndex][0].split("\\" + separator, -1);
                        if (!(flag.equals("2") && TradeLoginInfoScreen.agreeFlag)) {
                        	if (flag.equals("8") && subFlags.length > 2 && subFlags[2].trim().equals("1")) {
                        		TradeSession.logout();
                        		TradeAccountManager.getInstance().clear();
                        		TradeSession.startLogin(getActivity());
                        		return;
                        	} else if (AppropriatenessDialogHelper.jumpedToBrowser) {
                                AppropriatenessDialogHelper.jumpedToBrowser = false;
                            } else {
                                AppropriatenessDialogHelper.savedIndex++;
                            }
                        }
                        this.loginQueue.showPendingNotice(getActivity(), AppropriatenessDialogHelper.savedIndex, this);
                    }
                }
            }
            if (!TradeSession.gotoHandled) {
                readGotoExtras();
            }
            checkGotoPage();
            if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent(this) && AppropriatenessFlow.getInstance().isNavigatedAway()) {
                AppropriatenessFlow.getInstance().advance();
            }
        }
    }

    private void advanceLoginQueue() {
        AppropriatenessDialogHelper.savedIndex++;
        this.loginQueue.showPendingNotice(getActivity(), AppropriatenessDialogHelper.savedIndex, this);
        checkGotoPage();
    }

    private void checkGotoPage() {
        if (!TextUtils.isEmpty(this.pendingGotoFlag) && !TradeSession.gotoHandled && (AppropriatenessDialogHelper.savedIndex > AppropriatenessDialogHelper.savedSubIndex || !this.loginQueue.isProcessing())) {
            TradeSession.openDynaMenu(getActivity(), this.pendingGotoFlag, this.pendingDynaMenu);
            this.pendingGotoFlag = null;
            this.pendingDynaMenu = "";
            TradeSession.gotoHandled = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            this.loginQueue.startSign();
        } else if (resultCode == 100) {
            this.skipNextQueue = true;
            if (AppConfig.getMarketFlag() == 8678) {
                this.loginQueue.sendCheckQuery();
            } else if (TradeSession.isLoggedIn() && !this.hidden) {
                advanceLoginQueue();
            }
        }
    }

    @Override
    public void onDestroy() {
        TradeSessionManager.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * 填充资金账户的弹出窗口数据
     * 
     * @param result
     * @param onlyUpdate
     *            是否显示弹出窗口
     */
	private void fillFundPopup(QueryResult result, boolean onlyUpdate) {
		if (popupWindow == null) {
			// 首次使用时创建弹出窗口
			popupCount = popupCodes.length;

			LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
			TableLayout tl = (TableLayout) root.findViewById(R.id.auto_table);
			TableRow[] trs = new TableRow[popupCount];
			TextView[] names = new TextView[popupCount];
			popupValueViews = new TextView[popupCount];
			for (int i = 0; i < popupCount; i++) {
				trs[i] = new TableRow(getActivity());
				trs[i].setGravity(Gravity.CENTER);

				names[i] = new TextView(getActivity());
				names[i].setTextColor(getResources().getColor(R.color.black));
				names[i].setGravity(Gravity.CENTER_HORIZONTAL);
				names[i].setPadding(10, 5, 10, 5);
				trs[i].addView(names[i]);
				names[i].setText(popupNames[i]);

				popupValueViews[i] = new TextView(getActivity());
				popupValueViews[i].setTextColor(getResources().getColor(R.color.black));
				popupValueViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
				popupValueViews[i].setPadding(70, 5, 10, 5);
				trs[i].addView(popupValueViews[i]);
				popupValueViews[i].setText("--");

				tl.addView(trs[i]);
			}
			popupWindow = new SelfPopwindow(getActivity());
			popupWindow.setBottomView(root);
			popupWindow.setTitle("");
		}
		for (int i = 0; i < popupCount; i++) {
			String fieldValue = result == null || result.getRowCount() == 0 ? "" : result.getString(resultIndex, popupCodes[i]);
			fieldValue = Functions.nonNull(fieldValue);
			if (popupCodes[i].equals("1028")) {
				fieldValue = TradeSession.getMoneyTypeName(fieldValue);
			}
			if (popupCodes[i].equals("1064") || popupCodes[i].equals("2223") || popupCodes[i].equals("6099")) {
				colorBySign(fieldValue, popupValueViews[i]);
			}
			if (fieldValue.equals("")) {
				fieldValue = "--";
			}
			popupValueViews[i].setText(fieldValue);
		}

		if (onlyUpdate) {
			popupWindow.toggle(rootView);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
                this.popupWindow = null;
                fillFundPopup(this.tradeResult, true);
            } else {
                this.popupWindow = null;
            }
        }
    }

	@Override
	public void onShow() {
		super.onShow();
		if (rootView != null) {
			resetViews();
			loadAccountInfo();
			requestFundInfo(false);
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * 按数值正负号设置文本颜色
	 * 
	 * @param number
	 * @param view
	 */
	private void colorBySign(String number, TextView view) {
		if (!TextUtils.isEmpty(number) && Double.parseDouble(number) > 0) {
			view.setTextColor(Color.RED);
		} else if (!TextUtils.isEmpty(number) && Double.parseDouble(number) < 0) {
			view.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			view.setTextColor(Color.BLACK);
		}
	}

	private void bindViews() {
		// 资金账户
		capitalInfoLayout = (LinearLayout) rootView.findViewById(R.id.capital_info_ll);
		capitalInfoLayout2 = (LinearLayout) rootView.findViewById(R.id.capital_info_ll2);
		capitalLabel1 = (TextView) rootView.findViewById(R.id.tv_1);
		capitalValue1 = (TextView) rootView.findViewById(R.id.tv_11);
		capitalLabel2 = (TextView) rootView.findViewById(R.id.tv_2);
		capitalValue2 = (TextView) rootView.findViewById(R.id.tv_22);
		capitalLabel3 = (TextView) rootView.findViewById(R.id.tv_3);
		capitalValue3 = (TextView) rootView.findViewById(R.id.tv_33);
		capitalLabel4 = (TextView) rootView.findViewById(R.id.tv_4);
		capitalValue4 = (TextView) rootView.findViewById(R.id.tv_44);
		capitalLabel5 = (TextView) rootView.findViewById(R.id.tv_5);
		capitalValue5 = (TextView) rootView.findViewById(R.id.tv_55);
		actionButton = (Button) rootView.findViewById(R.id.btn_yzzz);
		nameText1 = (TextView) rootView.findViewById(R.id.name_tv1);
		nameText2 = (TextView) rootView.findViewById(R.id.name_tv2);
		nameText3 = (TextView) rootView.findViewById(R.id.name_tv3);
		nameText4 = (TextView) rootView.findViewById(R.id.name_tv4);
		nameText5 = (TextView) rootView.findViewById(R.id.name_tv5);
		valueText1 = (TextView) rootView.findViewById(R.id.value_tv1);
		valueText2 = (TextView) rootView.findViewById(R.id.value_tv2);
		valueText3 = (TextView) rootView.findViewById(R.id.value_tv3);
		valueText4 = (TextView) rootView.findViewById(R.id.value_tv4);
		valueText5 = (TextView) rootView.findViewById(R.id.value_tv5);

		floatProfitText = (TextView) rootView.findViewById(R.id.drckyk_tv1);
		// 两融业务
		transferText = (TextView) rootView.findViewById(R.id.transfer_tv);
		downImage = (ImageView) rootView.findViewById(R.id.down_iv);
		// 融资融券
		marginBuyLayout = (LinearLayout) rootView.findViewById(R.id.ll_dbpmr);
		marginSellLayout = (LinearLayout) rootView.findViewById(R.id.ll_dbpmc);
		marginBuyText = (TextView) rootView.findViewById(R.id.tv_dbpmr);
		marginSellText = (TextView) rootView.findViewById(R.id.tv_dbpmc);
		if (AppConfig.getMarketFlag() == 8606 || AppConfig.getMarketFlag() == 8623 ||
				AppConfig.getMarketFlag() == 8646 || AppConfig.getMarketFlag() == 8663) {
			marginBuyText.setText("");
			marginSellText.setText("");
		}

		financingBuyLayout = (LinearLayout) rootView.findViewById(R.id.ll_rzmr);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		lendingSellLayout = (LinearLayout) rootView.findViewById(R.id.ll_rqmc);
		// 滚动框
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
		listLayout = (LinearLayout) rootView.findViewById(R.id.ll_listview);
		
		// 提示条
		this.tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
		
		// 新股申购提醒
		this.newStockMsgText = (TextView) rootView.findViewById(R.id.xgsgMsg);
		this.newStockPayText = (TextView) rootView.findViewById(R.id.xgsgPay);
		this.dropdownImage = (ImageView) rootView.findViewById(R.id.img_xiala);
		this.remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
		this.closeImage = (ImageView) rootView.findViewById(R.id.close);
	}

	/**
	 * 设置菜单列表动态项的状态和数值
	 * 
	 * @param newStockFlag
	 *            true=新股申购有数据 false=没有数据
	 * @param remindFlag
	 *            true=新债申购有数据 false=没有数据
	 */
	private void refreshMenuStates(boolean newStockFlag, boolean remindFlag) {
		for (int i = 0; i < menuAdapters.length; i++) {
			int flag = View.VISIBLE;// 选项显示状态标志
			int[] paramsOfVisibility = new int[menuTitles[i].length];
			String[] paramsOfValue = new String[menuTitles[i].length];
			for (int j = 0; j < menuTitles[i].length; j++) {
				if (menuTitles[i][j].equals(getResources().getString(R.string.MarginMenuMain_XGSG))) {
					flag = View.VISIBLE;
					paramsOfVisibility[j] = flag;
					if (newStockFlag && remindFlag) {
						paramsOfValue[j] = "今日有新股新债";
					} else if (newStockFlag) {
						paramsOfValue[j] = "";
					} else if (remindFlag) {
						paramsOfValue[j] = "";
					} else {
						flag = View.INVISIBLE;
						paramsOfVisibility[j] = flag;
					}
				} else {
					flag = View.INVISIBLE;
					paramsOfVisibility[j] = flag;
				}
			}
			menuAdapters[i].setVisibilities(paramsOfVisibility);
			menuAdapters[i].setValues(paramsOfValue);
			menuAdapters[i].notifyDataSetChanged();
		}
	}

	/**
	 * 显示打新提醒条
	 * 
	 * @param data
	 *            需要显示的提醒消息
	 */
	public void showRemind(String data) {
		remindLayout.setVisibility(View.VISIBLE);
		newStockPayText.setText(data);
	}

	/**
	 * 读取菜单资源定义,初始化列表
	 */
	private void initMenuLists() {
        if (AppConfig.getMarketFlag() == 8646) {
            this.isSpecialAccount = true;
        } else {
            this.isSpecialAccount = false;
        }
        this.inflater = LayoutInflater.from(getActivity());
        String[] menuArrayResIds = getResources().getStringArray(R.array.MarginMenuMainIds);
        int count = menuArrayResIds.length;
        this.menuListViews = new NoScrollListView[count];
        this.menuTitles = new String[count][];
        this.menuAdapters = new MenuAdapter[count];
        this.itemLayoutParams = new LinearLayout.LayoutParams[count];
        this.loginQueue = new AppropriatenessDialogHelper(this.loginCallback);
        TradeSessionManager.getInstance(getActivity()).addListener(this);
        for (int i = 0; i < count; i++) {
            this.menuTitles[i] = getResources().getStringArray(getResources().getIdentifier(menuArrayResIds[i], "array", getActivity().getPackageName()));

            this.menuAdapters[i] = new MenuAdapter();
            this.menuAdapters[i].setNames(this.menuTitles[i]);

            int[] visibilities = new int[this.menuTitles[i].length];
            for (int j = 0; j < this.menuTitles[i].length; j++) {
                visibilities[j] = 4;
            }
            this.menuAdapters[i].setVisibilities(visibilities);

            this.menuListViews[i] = new NoScrollListView(getActivity());
            this.menuListViews[i].setAdapter(this.menuAdapters[i]);
            this.menuListViews[i].setBackgroundColor(Color.WHITE);
            this.menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            this.menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            this.menuListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            this.itemLayoutParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                this.itemLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            this.listLayout.addView(this.menuListViews[i], this.itemLayoutParams[i]);
        }
        if (this.isSpecialAccount) {
            this.capitalInfoLayout.setVisibility(View.GONE);
            this.capitalInfoLayout2.setVisibility(View.VISIBLE);
            return;
        }
        this.capitalInfoLayout.setVisibility(View.VISIBLE);
        this.capitalInfoLayout2.setVisibility(View.GONE);
    }

    class MenuAdapter extends BaseAdapter {
        private String[] names;
        private int[] visibilities;
        private String[] values;

        MenuAdapter() {
        }

        public void setNames(String[] names) {
            this.names = names;
        }

        public void setVisibilities(int[] visibilities) {
            this.visibilities = visibilities;
        }

        public void setValues(String[] values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            return this.names.length;
        }

        @Override
        public Object getItem(int position) {
            return this.names[position];
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = MarginMenuMainFragmentNew.this.inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.tv);
                holder.extraView = (TextView) convertView.findViewById(R.id.tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.labelView.setText(this.names[position]);
            holder.extraView.setVisibility(this.visibilities[position]);
            if (!(this.values == null || TextUtils.isEmpty(this.values[position]))) {
                holder.extraView.setText(this.values[position]);
            }
            return convertView;
        }
    }

    /**
     * 初始化资金信息的字段名称和代码
     */
	private void loadAccountInfo() {
		String[][] columns = QueryCodeBuilder.loadColumnPair("12133");
		popupNames = columns[0];
		popupCodes = columns[1];

		if (popupNames != null && popupCodes != null) {
			if (popupNames.length > 0) {
				capitalLabel1.setText(popupNames[0]);
				nameText1.setText(popupNames[0]);
			}
			if (popupNames.length > 1) {
				capitalLabel2.setText(popupNames[1]);
				nameText2.setText(popupNames[1]);
			}
			if (popupNames.length > 2) {
				capitalLabel3.setText(popupNames[2]);
				nameText3.setText(popupNames[2]);
			}
			if (popupNames.length > 3) {
				capitalLabel4.setText(popupNames[3]);
				nameText4.setText(popupNames[3]);
			}
			if (popupNames.length > 4) {
				capitalLabel5.setText(popupNames[4]);
				nameText5.setText(popupNames[4]);
			}
		} else {
			popupNames = new String[] { "" };
			popupCodes = new String[] { "" };
		}
	}

	/**
	 * 绑定界面组件事件监听
	 */
	private void bindListeners() {
		ViewClickListener vcl = new ViewClickListener();
		// 两融业务
		transferText.setOnClickListener(vcl);
		downImage.setOnClickListener(vcl);
		// 融资融券
		marginBuyLayout.setOnClickListener(vcl);
		marginSellLayout.setOnClickListener(vcl);
		// 融资融券二
		financingBuyLayout.setOnClickListener(vcl);
		lendingSellLayout.setOnClickListener(vcl);
		cancelLayout.setOnClickListener(vcl);
		actionButton.setOnClickListener(vcl);
		// 新股申购提醒条关闭按钮
		closeImage.setOnClickListener(vcl);
		
		ItemClickListener icl = new ItemClickListener();
		for (int i = 0; i < menuListViews.length; i++) {
			menuListViews[i].setOnItemClickListener(icl);
		}
		// 新股申购提醒条
		this.newStockMsgText.setOnClickListener(vcl);
		this.newStockPayText.setOnClickListener(vcl);
		dropdownImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestFundInfo(true);
			}
		});
	}

	/**
	 * 发起资金信息查询请求
	 */
	public void requestFundInfo(boolean onlyUpdate) {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery("12132")
					.put("1028", "0").put("1234", "1");
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			fundDetailRequest = new TradeRequest(packets);
			fundDetailRequest.setUserData(Boolean.valueOf(onlyUpdate));
			registRequestListener(fundDetailRequest);
			sendRequestWithDialog(fundDetailRequest, true);
		}

	}

	/**
	 * 新股申购查询
	 */
	public void requestNewStockList() {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery(String.valueOf("12938")).put("1206", 0)
					.put("1022", "").put("1023", "").put("1277", 20)
					.put("2315", "4").put("1972", "");
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			newStockRequest = new TradeRequest(packets);
			registRequestListener(newStockRequest);
			sendRequestWithDialog(newStockRequest, true);
		}
	}

	/**
	 * 新股申购中签查询
	 */
	public void requestDrawResult() {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery(String.valueOf("12522"))
					.put("1206", 0).put("1277", 20)
					.put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0));
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			drawResultRequest = new TradeRequest(packets);
			registRequestListener(drawResultRequest);
			sendRequestWithDialog(drawResultRequest, true);
		}
	}

	/**
	 * 新债申购查询
	 */
	private void requestCreditStatus(boolean newStockAvaliable) {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery("12938")
					.put("1036", "")
					.put("1022", "")
					.put("1023", "")
					.put("1206", "")
					.put("1277", "")
					.put("2315", "4")
					.put("1972", "")
					.put("1026", "2");
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			creditInfoRequest = new TradeRequest(packets);
			creditInfoRequest.setUserData(Boolean.valueOf(newStockAvaliable));
			registRequestListener(creditInfoRequest);
			sendRequestWithDialog(creditInfoRequest, true);
		}
	}

	/**
	 * 新股中签查询
	 */
	public void requestNewStockResult() {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = null;
			if (TradeSession.accountType == 1) {
				query = TradeSession.createQuery("18418");
			} else {
				query = TradeSession.createQuery("18416");
			}
			if (TradeSession.accountType == 0) {
				query.put("1552", "0");
			} else if (TradeSession.accountType == 1) {
				query.put("1552", "1");
			}
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			newStockResultRequest = new TradeRequest(packets);
			registRequestListener(newStockResultRequest);
			sendRequestWithDialog(newStockResultRequest, false);
		}
	}

	/**
	 * 风险等级查询
	 */
	public void requestRiskLevel() {
		QueryResult info = TradeSession.createQuery("12282").put("1671", "1");
		Packet[] packets = new Packet[] { new Packet(info.build()) };
		riskRequest = new TradeRequest(packets);
		registRequestListener(riskRequest);
		sendRequestWithDialog(riskRequest, true);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		if (response == null) {
            return;
        }
		if (request == fundDetailRequest) {//资金信息明细查询
            TradeResponse tradeResponse = (TradeResponse) response;
            Packet packet = tradeResponse.getPacket();
            if (Packet.showFailToastIfNull(packet, getActivity())) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int queriedRows = result.getRowCount();
                this.tradeResult = result;
                if (queriedRows > 0) {
                    // 优先取标志为1的行,没有则取第一行
                    int rowIndex = 0;
                    for (int ii = 0; ii < queriedRows; ii++) {
                        String jc = result.getString(ii, "1415");
                        if (jc != null && jc.equals("1")) {
                            rowIndex = ii;
                            break;
                        }
                    }
                    for (int i = 0; i < popupCodes.length; i++) {
                        String value = result.getString(rowIndex, popupCodes[i]);
                        value = TradeSession.formatValue(popupCodes[i], value);
                        if (i == 0) {
                        	capitalValue1.setText(Functions.nonNull(value));
                        	valueText1.setText(Functions.nonNull(value));
                        }
                        if (i == 1) {
                        	capitalValue2.setText(Functions.nonNull(value));
                        	valueText2.setText(Functions.nonNull(value));
                        }
                        if (i == 2) {
                        	capitalValue3.setText(Functions.nonNull(value));
                        	valueText3.setText(Functions.nonNull(value));
                        }
                        if (i == 3) {
                        	capitalValue4.setText(Functions.nonNull(value));
                        	valueText4.setText(Functions.nonNull(value));
                        }
                        if (i == 4) {
                        	capitalValue5.setText(Functions.nonNull(value));
                        	valueText5.setText(Functions.nonNull(value));
                        }
                        // 浮动盈亏的赋值和变色
                        String floatProfit = result.getString(rowIndex, "2223");
                        floatProfitText.setText(Functions.nonNull(floatProfit));
                        colorBySignText(floatProfitText, floatProfit == null ? "" : floatProfit);

                        if (popupCodes[i].equals("1064") || popupCodes[i].equals("2223")) {
                            if (!value.equals("") && Double.parseDouble(value) > 0.0d) {
                            	switch (i) {
                            	case 0:
                            		capitalValue1.setTextColor(Color.RED);
                            		valueText1.setTextColor(Color.RED);
                            		break;
                            	case 1:
                            		capitalValue2.setTextColor(Color.RED);
                            		valueText2.setTextColor(Color.RED);
                            		break;
                            	case 2:
                            		capitalValue3.setTextColor(Color.RED);
                            		valueText3.setTextColor(Color.RED);
                            		break;
                            	case 3:
                            		capitalValue4.setTextColor(Color.RED);
                            		valueText4.setTextColor(Color.RED);
                            		break;
                            	case 4:
                            		capitalValue5.setTextColor(Color.RED);
                            		valueText5.setTextColor(Color.RED);
                            		break;
                            	default:
                            		break;
                            	}
                            } else if (!value.equals("") && Double.parseDouble(value) < 0.0d) {
                            	switch (i) {
                            	case 0:
                            		capitalValue1.setTextColor(getResources().getColor(R.color.bule_color));
                            		valueText1.setTextColor(getResources().getColor(R.color.bule_color));
                            		break;
                            	case 1:
                            		capitalValue2.setTextColor(getResources().getColor(R.color.bule_color));
                            		valueText2.setTextColor(getResources().getColor(R.color.bule_color));
                            		break;
                            	case 2:
                            		capitalValue3.setTextColor(getResources().getColor(R.color.bule_color));
                            		valueText3.setTextColor(getResources().getColor(R.color.bule_color));
                            		break;
                            	case 3:
                            		capitalValue4.setTextColor(getResources().getColor(R.color.bule_color));
                            		valueText4.setTextColor(getResources().getColor(R.color.bule_color));
                            		break;
                            	case 4:
                            		capitalValue5.setTextColor(getResources().getColor(R.color.bule_color));
                            		valueText5.setTextColor(getResources().getColor(R.color.bule_color));
                            		break;
                            	default:
                            		break;
                            	}
                            } else {
                            	switch (i) {
                            	case 0:
                            		capitalValue1.setTextColor(Color.BLACK);
                            		valueText1.setTextColor(Color.BLACK);
                            		break;
                            	case 1:
                            		capitalValue2.setTextColor(Color.BLACK);
                            		valueText2.setTextColor(Color.BLACK);
                            		break;
                            	case 2:
                            		capitalValue3.setTextColor(Color.BLACK);
                            		valueText3.setTextColor(Color.BLACK);
                            		break;
                            	case 3:
                            		capitalValue4.setTextColor(Color.BLACK);
                            		valueText4.setTextColor(Color.BLACK);
                            		break;
                            	case 4:
                            		capitalValue5.setTextColor(Color.BLACK);
                            		valueText5.setTextColor(Color.BLACK);
                            		break;
                            	default:
                            		break;
                            	}
                            }
                        }
                    }
                    resultIndex = rowIndex;
                }
                boolean onlyUpdate = ((Boolean) request.getUserData()).booleanValue();
                fillFundPopup(this.tradeResult, onlyUpdate);
                if (!onlyUpdate) {
                    requestNewStockList();
                }
            }
        } else if (request == this.newStockRequest) {
            if (AppConfig.getMarketFlag() != 8621 &&
            		TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
            	if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
            		requestNewStockResult();
            	} else {
            		requestDrawResult();
            	}
            }
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, getActivity())) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (!result.isSuccess()) {
                    if (TradeSession.shouldRemind(getActivity(), 0)) {
                        requestCreditStatus(false);
                    }
                    return;
                }
                int queriedRows = result.getRowCount();
                if (AppConfig.getMarketFlag() == 8621) {
                    if (queriedRows == 0) {
                        if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                requestNewStockResult();
                                return;
                            }
                            requestDrawResult();
                        }
                        return;
                    }
                    if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey, "0") == 1) {
                        String[][] columns = QueryCodeBuilder.loadColumnPair("");
                        String[] columNames = columns[0];
                        String[] columCodes = columns[1];
                        String[] headerNames = { "" };
                        List<String> data = new ArrayList<>();
                        for (int i = 0; i < queriedRows; i++) {
                            int min = columCodes.length >= 3 ? 3 : columCodes.length;
                            headerNames = new String[min];
                            String rowStr = "";
                            for (int j = 0; j < min; j++) {
                                headerNames[j] = columNames[j];
                                String columValue = result.getString(i, columCodes[j]);
                                if (columValue == null) {
                                    columValue = "";
                                }
                                if (columCodes[j].equals("1026")) {
                                    columValue = TradeSession.formatRatio(columValue);
                                } else if (columCodes[j].equals("1028")) {
                                    columValue = TradeSession.getMoneyTypeName(columValue);
                                } else if (columCodes[j].equals("1214")) {
                                    columValue = TradeSession.formatDate(columValue);
                                } else if (columCodes[j].equals("1193")) {
                                    columValue = TradeSession.formatQuantity(columValue);
                                } else if (columCodes[j].equals("1021")) {
                                    columValue = TradeSession.formatPrice(columValue);
                                }
                                rowStr = rowStr + (columValue + "    ");
                            }
                            data.add(rowStr);
                        }
                        StringBuffer sb = new StringBuffer();
                        for (String append : headerNames) {
                            sb.append(append + "  ");
                        }
                        sb.append("\n");
                        for (String append2 : data) {
                            sb.append(append2 + "\n");
                        }
                        StringBuffer contentSpannable = sb.append("");
                        popupDialog = new CommonDialog();
                        popupDialog.setMessage("今日新股信息提醒");
                        popupDialog.setContentText(contentSpannable.toString());
                        popupDialog.setConfirmButton("", new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
									if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
										requestNewStockResult();
									} else {
										requestDrawResult();
									}
								}
								((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(NewStockTwoMainActivity.class);
								TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey, "0", "0");
							}
						});
                        popupDialog.setCancelButton("", new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
									if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
										requestNewStockResult();
									} else {
										requestDrawResult();
									}
								}
								TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey, "0", "0");
							}
						});
                        popupDialog.setCancelable(false);
                        popupDialog.showDialog(getActivity());
                    } else if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
                    	if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    		requestNewStockResult();
                    	} else {
                    		requestDrawResult();
                    	}
                    }
                }
                if (TradeSession.shouldRemind(getActivity(), 0)) {
                    requestCreditStatus(queriedRows > 0);
                } else if (queriedRows > 0) {
                	refreshMenuStates(true, false);
                }
            }
        } else if (request == this.creditInfoRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, getActivity())) {
                QueryResult result = QueryResult.parse(packet.getData());
                boolean newStockAvaliable = ((Boolean) this.creditInfoRequest.getUserData()).booleanValue();
                if (!result.isSuccess()) {
                    refreshMenuStates(newStockAvaliable, false);
                    return;
                }
                refreshMenuStates(newStockAvaliable, result.getRowCount() > 0);
            }
        } else if (request == this.drawResultRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, getActivity())) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (!result.isSuccess()) {
                    return;
                }
                int queriedRows = result.getRowCount();
                if (queriedRows > 0) {
                    String remindText = "恭喜您中签啦！";
                    for (int i = 0; i < queriedRows; i++) {
                        String line = remindText + Functions.nonNull(result.getString(i, "1037")) + " (" + Functions.nonNull(result.getString(i, "1036")) + " )";
                        String stockQuantity = Functions.nonNull(result.getString(i, "1219"));
                        if (TextUtils.isEmpty(stockQuantity)) {
                            stockQuantity = Functions.nonNull(result.getString(i, "1047"));
                        }
                        remindText = line + stockQuantity + "";
                    }
                    String message = remindText + "";
                    if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey) == 1) {
                        showRemind(message);
                    }
                }
            }
        } else if (request == this.newStockResultRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (!Packet.showFailToastIfNull(packet, getActivity())) {
                return;
            }
            QueryResult result = QueryResult.parse(packet.getData());
            if (result.isSuccess()) {
                int queriedRows = result.getRowCount();
                if (queriedRows <= 0) {
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
                int searchStart = 0;
                boolean gareated = false;
                String promptAllString = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                for (int i = 0; i < queriedRows; i++) {
                    String marchNum = Functions.nonNull(result.getString(i, "1036"));
                    String stockName = Functions.nonNull(result.getString(i, "1037"));
                    String drawNumBeforeFormate = "" + CommonUtils.parseIntOrZero(Functions.nonNull(result.getString(i, "1060")));
                    String drawNum = Functions.nonNull(result.getString(i, "6134"));
                    if (Functions.toFloat(drawNumBeforeFormate) > 0.0f) {
                        String line = stockName + "\t" + marchNum + "" + drawNumBeforeFormate + "" + drawNum + "";
                        promptAllString = promptAllString + line;
                        builder.append(line);
                        // 中签数量标红
                        int indexOf = promptAllString.indexOf("" + drawNum, searchStart);
                        searchStart = indexOf + 1;
                        builder.setSpan(new ForegroundColorSpan(Color.RED), indexOf, indexOf + drawNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        gareated = true;
                    }
                }
                builder.append("请于今日16点前确保您的可用资金。\n");
                if (gareated) {
                    showNewStockConfirm(builder);
                    TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey, "0");
                }
            }
        } else if (request == this.riskRequest) {
            Packet packet = ((TradeResponse) response).getPacket();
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
				StringBuilder riskLevel = new StringBuilder();
				riskLevel.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskLevelName + "");
				if (AppropriatenessMenu.expiryDate != null) {
					riskLevel.append("\n风险测评到期日为：" + AppropriatenessMenu.expiryDate + ",");
				}
				if (AppropriatenessMenu.expiryDate != null && Functions.toNumber(AppropriatenessMenu.expiryDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
					riskLevel.append("您的风险测评已过期，请再次参加测评。");
				} else if (AppropriatenessMenu.expiryDate != null) {
					riskLevel.append("请于此日期前再次参加测评。");
				}
				showMessage(riskLevel.toString());
            }
        }
		if (newStockHandler != null) {
			newStockHandler.handleResponse(request, response);
		}
	}

	/**
	 * 按数值正负号设置文本颜色
	 * 
	 * @param number
	 * @param view
	 */
	private void colorBySignText(TextView view, String number) {
		if (!number.equals("") && Double.parseDouble(number) > 0.0d) {
			view.setTextColor(Color.RED);
		} else if (!number.equals("") && Double.parseDouble(number) < 0.0d) {
			view.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			view.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 显示中签结果
	 * 
	 * @param message
	 */
	private void showNewStockConfirm(SpannableStringBuilder message) {
		popupDialog = new CommonDialog();
		popupDialog.setMessage("");
		popupDialog.setContentSpannable(message);
		popupDialog.setConfirmButton("", new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				startScreen(TransferMenuNew.class);
			}

		});
		popupDialog.setCancelButton("", null);
		popupDialog.setCancelable(false);
		if (isAdded()) {
			popupDialog.setCancelColor(getResources().getColor(R.color.gray));
		}
		popupDialog.showDialog(getActivity());
	}

	@Override
	public void onPass(String type) {
		if (type != null) {
			showMessage(type);
        }
	}

    @Override
    public void initCategory() {
        showMessage("网络或接口异常，适当性检查中断");
        AppropriatenessFlow.getInstance().reset();
    }

	@Override
	public void onShowMessage(String message) {
	}

	@Override
	public void onProtocolShow(String message, String key) {
		Bundle bundle = new Bundle();
		bundle.putString("sdxjym", message);
		if (key == "24") {
			if (AppConfig.getMarketFlag() == 8660) {
				if (MarColVerify.verified) {
					((BaseActivity) getActivity()).startScreen(MarginCreditChangeMain.class, bundle);
				} else {
					bundle.putString("str1738", key);
					startScreen(MarColVerify.class, bundle);
				}
			} else {
				((BaseActivity) getActivity()).startScreen(MarginCreditChangeMain.class, bundle);
			}
		} else if (key == "9") {
			if (AppConfig.getMarketFlag() == 8660) {
				((BaseActivity) getActivity()).startScreen(MarginContractExtensionRuleScreen.class, bundle);
			} else {
				((BaseActivity) getActivity()).startScreen(MarginContractExtensionMain.class, bundle);
			}
		}
	}

	@Override
	public void netException(Request2 request, Exception e) {
		super.netException(request, e);
		if (request == fundDetailRequest && (Boolean) request.getUserData()) {
			if (popupWindow == null) {
				fillFundPopup(tradeResult, true);
			} else {
				popupWindow.toggle(rootView);
			}
		}
	}

	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		if (request == fundDetailRequest && (Boolean) request.getUserData()) {
			if (popupWindow == null) {
				fillFundPopup(tradeResult, true);
			} else {
				popupWindow.toggle(rootView);
			}
		}
	}

    @Override
    public void onNewRobotEvent(NewRobotHelper.NewRobotEvent event) {
		if (event.agreed) {
            // 需要跳转软件内打新界面进行打新
            ((BaseActivity) getActivity()).startScreen(NewRobotTabActivity.class);
        } else {
            // 需要跳转软件内打新协议页面
            Bundle menu_data = new Bundle();
            menu_data.putString("content", event.content);
            ((BaseActivity) getActivity()).startScreen(NewRobotRiskAgreementActivity.class, menu_data);
        }
	}

    /**
     * 菜单项目的点击事件处理
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String name = ((TextView) view.findViewById(R.id.tv)).getText().toString();
            Bundle bundle = new Bundle();
            if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XGSG))) {
            	if (MarginMenuMainFragmentNew.this.getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(NewStockTwoMainActivity.class, bundle);
                } else {
                	bundle.putString("name_Mark", MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XG));
                    bundle.putInt("mark_type", 4660);
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_ConvertibleBond))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_ZJGF))) {
                bundle.putInt("type", 3);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_ZHCX))) {
                bundle.putInt("type", 4);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_ZCFZCX))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCaptialDebtQuiry.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XJHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 0);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen2.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_MQHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 1);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen2.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XQHH))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 0);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen2.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_MQHQ))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 1);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCommonScreen2.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_DBPHZ))) {
                if (MarColVerify.verified) {
                    MarginMenuMainFragmentNew.this.startScreen(MarginColScreen.class);
                } else {
                	MarginMenuMainFragmentNew.this.startScreen(MarColVerify.class);
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_SXBG))) {
                if (AppConfig.isNewAppropriateness() && AppConfig.getMarketFlag() == 8660) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().startFlow(MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this, null, null, null, "24", "16", "0");
                } else {
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginCreditChangeMain.class);
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_HYZQ))) {
                if (AppConfig.isNewAppropriateness() && AppConfig.getMarketFlag() == 8660) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().startFlow(MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this, null, null, null, "9", "7", "0");
                } else if (AppConfig.getMarketFlag() == 8660) {
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginContractExtensionRuleScreen.class);
                } else {
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginContractExtensionMain.class, bundle);
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_TechnologyTrade))) {
               ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(TechnologyCommonStock.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_TechnologyOpen))) {
            	if (AppConfig.getMarketFlag() == 8657) {
        			MarginMenuMainFragmentNew.this.showMessage("尊敬的用户，您可前往网厅开通科创板");
        		} else {
        			MarginMenuMainFragmentNew.this.startScreen(TechnologyAuthorityActivity.class, bundle);
        		}
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_ChuangBoard))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getContext()).startScreen(ChuangPanhouCommonStock.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                if (AppConfig.isSupportVoteNewScreen()) {
                    MarginMenuMainFragmentNew.this.startScreen(VoteMenu.class);
                } else {
                    MarginMenuMainFragmentNew.this.startScreen(VoteListMenu.class);
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XGJYMM))) {
                bundle.putInt("type", 0);
                MarginMenuMainFragmentNew.this.startScreen(AccountPass.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_XGZJMM))) {
                bundle.putInt("type", 1);
                MarginMenuMainFragmentNew.this.startScreen(AccountPass.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_NewRobot))) {
                if (MarginMenuMainFragmentNew.this.newStockHandler == null) {
                    MarginMenuMainFragmentNew.this.newStockHandler = new NewRobotHelper(MarginMenuMainFragmentNew.this, MarginMenuMainFragmentNew.this);
                }
                MarginMenuMainFragmentNew.this.newStockHandler.start();
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_SETTINGS))) {
                bundle.putInt("type", 2);
                ((BaseActivity) MarginMenuMainFragmentNew.this.getContext()).startScreen(TradeChecklistMenu.class, bundle);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_Warrant))) {
                MarginMenuMainFragmentNew.this.startScreen(Warrant.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.Trade_Common))) {
                ((TradeMainFragment) MarginMenuMainFragmentNew.this.getParentFragment()).submitOrder(0);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeMenu_Appropriateness))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getContext()).startScreen(AppropriatenessMenu.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                if (AppConfig.isNewAppropriateness()) {
                    MarginMenuMainFragmentNew.this.startScreen(RiskAbilityQuery.class);
                } else {
                    MarginMenuMainFragmentNew.this.requestRiskLevel();
                }
            } else if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.MarginMenuMain_ZXRZRQ))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getContext()).startScreen(MarginSpecialMenu.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_GHRQLX))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getContext()).startScreen(PayMarginInterest.class);
            } else if (name.equals(MarginMenuMainFragmentNew.this.getString(R.string.MarginMenuMain_ZJHLXFY))) {
                ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startScreen(MarginAlsoInterest.class, bundle);
            } else if (name.equals(getString(R.string.MarginMenuMain_CXGPQX))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("type", 4098);
                bundle.putInt("mark_type", 2);
                startScreen(CDRFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.TradeStockMoreMenu_SecuritySetting))) {
                if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
                    startScreen(Security.class);
                } else {
                    startScreen(EarmarkedEitor.class);
                }
            }
        }
    }

	/**
	 * 界面按钮的点击事件处理
	 */
	class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			int id = v.getId();
			if (id == R.id.transfer_tv) {// 转账汇款
				((BaseActivity) getActivity()).startScreen(TransferMenuNew.class);
			} else if (id == R.id.down_iv) {
				requestFundInfo(true);
			} else if (id == R.id.btn_yzzz) {
				((BaseActivity) getActivity()).startScreen(TransferMenuNew.class);
			} else if (id == R.id.ll_dbpmr) {
				bundle.putInt("type", 0);
				((BaseActivity) getActivity()).startScreen(
						MarginCommonScreen.class, bundle);
			} else if (id == R.id.ll_dbpmc) {
				bundle.putInt("type", 1);
				((BaseActivity) getActivity()).startScreen(
						MarginCommonScreen.class, bundle);
			} else if (id == R.id.ll_rzmr) {
				bundle.putInt("mode", 0);
				bundle.putInt("type", 0);
				((BaseActivity) getActivity()).startScreen(
						MarginCommonScreen2.class, bundle);
			} else if (id == R.id.ll_rqmc) {
				bundle.putInt("mode", 1);
				bundle.putInt("type", 0);
				((BaseActivity) getActivity()).startScreen(
						MarginCommonScreen2.class, bundle);
			} else if (id == R.id.ll_cancel) {
				bundle.putInt("type", 2);
				((BaseActivity) getActivity()).startScreen(
						MarginCommonScreen.class, bundle);
			} else if (id == R.id.xgsgMsg) {
				AccountSessionManager.getInstance().setMark(newStockMark);
				bundle.putString("name_Mark", getResources().getString(
						R.string.MarginMenuMain_XG));
				bundle.putInt("mark_type", 0x1234);
				((BaseActivity) getActivity()).startScreen(
						NewStockFragmentActivity.class, bundle);
			} else if (id == R.id.xgsgPay) {// 查看缴款
				bundle.putInt("id_Mark", 12522);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", getResources().getString(
						R.string.NewStockMenu_ZQCX));
				startScreen(NewStockFragmentActivity.class, bundle);
			} else if (id == R.id.close) {// 关闭提醒条
				remindLayout.setVisibility(View.GONE);
				TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConfig.newStockKey, "0");
			}
		}

	}
}
