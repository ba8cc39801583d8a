/*
 * Shows the user's stock-holder accounts for one of two cross-border trading permissions, chosen
 * by the int extra "type" (0 gives the 沪港通 title, any other value the 深港通 title), and lets each
 * account open or cancel that permission. onResume sends the account query. Its reply is filtered
 * by classifyAccounts into accountList, with main accounts first, and that step sends the tip
 * query. parseTips merges the tip reply with a JSON template and showTips renders the eligibility
 * conditions. An open click is gated by canOpenAccount and then leads to the appropriateness flow,
 * protocol signing or an electronic-signature query. A cancel click sends request 12380 built from
 * openHash, which only a one-row account reply fills.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhGgtAuthorityActivity extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private TradeRequest accountRequest;
	private TradeRequest tipRequest;
	private int type;
	/**
	 * Starts true; parseTips sets it false when any tip row has flag "8" with value "0", and
	 * nothing here sets it back to true.
	 */
	private boolean appropriatenessRequired = true;
	private LinearLayout llContent, llAccount, llTips, llTipContent, llCondition;
	/**
	 * Parallel arrays indexed like accountList, rebuilt on every showAccounts call.
	 */
	private CheckBox[] checkBoxes;
	private TextView[] tvMarkets, tvAccounts, tvTips;
	private Button[] btnOpens;
	/**
	 * Raw table string from field "6202" of the tip reply, parsed by TradeSession.parseTable.
	 */
	private String token;
	private String tipJson;
	private ArrayList<TipItem> tips = new ArrayList<TipItem>();
    /**
     * Text handed over by onShowMessage; passed as "str6225" to non-single signing when non-empty.
     */
    private String attachedText;
	/**
	 * Account of the row whose open button was last clicked, sent to signing as "id_account".
	 */
	private String selectedAccount;
	private ArrayList<AccountItem> accountList = new ArrayList<AccountItem>();
	/**
	 * Request code shared by the test screen and both signing screens; onActivityResult reacts to
	 * resultCode only, not to this code.
	 */
	private static final int INVESTOR_REQUEST = 0;

	/**
	 * 储存要开通权限的股东账号信息
	 */
	private Hashtable<String, String> openHash = null;
	/**
	 * 权限注销请求
	 */
	private TradeRequest instAgencyGgtRequest = null;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.cd_ggt_authority_activity);
		// initHeader runs after readExtras, so its second header setup sees the type taken from
		// the extras.
		initViews();
		readExtras();
		initHeader();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llAccount = (LinearLayout) findViewById(R.id.llAccount);
		llTips = (LinearLayout) findViewById(R.id.llTips);
		llTipContent = (LinearLayout) findViewById(R.id.llTipContent);
		llCondition = (LinearLayout) findViewById(R.id.ll_Condition);
		// Stays hidden until showAccounts has at least one account to show.
		llContent.setVisibility(View.INVISIBLE);
	}

	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, type stays 0.
			type = extras.getInt("type");
		}
	}

	private void initHeader() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
	}

	public static void start(Context context, int type) {
		Intent intent = new Intent(context, GhGgtAuthorityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 请求股东账户
	 */
	private void requestAccountInfo(boolean isSingle) {
		
		// isSingle gives "0"; otherwise type 0 gives "4" and type 1 gives "9"; any other type
		// sends an empty string.
		String accLayer = "";
		if(isSingle){
			accLayer = "0";
		}else{
			if (type == 0) {
				accLayer = "4";
			}
			else if (type == 1) {
				accLayer = "9";
			}
		}
		QueryResult queryResult = TradeSession.createQuery("12376").put("1026", accLayer);
		Packet[] packets = new Packet[1];
		packets[0] = new Packet(queryResult.build());
		accountRequest = new TradeRequest(packets);
		registRequestListener(accountRequest);
		// handleResponse reads this flag to tell a single query from a list query, because both
		// replies arrive through the accountRequest field.
		accountRequest.setUserData(Boolean.valueOf(isSingle));
		sendRequest(accountRequest, true);
	}
	
	/**
	 * Called only from the cancel dialog: sends query 12380 with field 1026 fixed at 1, the
	 * protocol and text from openHash, and the clicked account's flag and number.
	 */
	private void requestOpenAccount(String protocol, String remondTxt, AccountItem account){
		QueryResult r = TradeSession.createQuery("12380")
				.put("1026", 1)
				.put("1864", protocol)
				.put("1021", account.flagId)
				.put("1019", account.account)
				.put("1800", remondTxt);
		Packet[] packets = new Packet[1];
		packets[0] = new Packet(r.build());
		instAgencyGgtRequest = new TradeRequest(packets);
		registRequestListener(instAgencyGgtRequest);
		sendRequest(instAgencyGgtRequest, true);
	}

	/**
	 * 
	 * 调查问卷和风险指标的判断
	 */
	private void requestTips() {
		// Sends query 12876 with the screen type and field 2315 set to "3"; parseTips handles the
		// reply.
		QueryResult queryResult = TradeSession.createQuery("12876")
				.put("6738", type)
				.put("2315", "3");
		Packet[] packets = new Packet[1];
		packets[0] = new Packet(queryResult.build());
		tipRequest = new TradeRequest(packets);
		registRequestListener(tipRequest);
		sendRequest(tipRequest);
	}

	/**
	 * Returns false with no message while either list is empty, for example when the tip reply has
	 * not yet arrived. Otherwise the first failing tip shows its message and returns false. Flags
	 * "1" and "13" block only when RiskEvaluationNew.entrustKind is 0, while flag "3" blocks in
	 * every case. Example: a single tip with flag "3" and isOpen "0" gives the score message and
	 * false.
	 */
	private boolean canOpenAccount() {
		if (accountList.size() > 0 && tips.size() > 0) {
			Iterator<TipItem> iterator = tips.iterator();
			while (iterator.hasNext()) {
				TipItem tip = iterator.next();
				if (tip.flag_id.equals("1") && tip.isOpen.equals("0") && RiskEvaluationNew.entrustKind == 0) {
					showMessage("您的资产不达标，无法开通!");
					return false;
				} else if (tip.flag_id.equals("13") && tip.isOpen.equals("0") && RiskEvaluationNew.entrustKind == 0) {
					showMessage("您存在不良诚信记录，无法开通此业务!");
					return false;
				} else if (tip.flag_id.equals("3") && tip.isOpen.equals("0")) {
					showMessage("您港股通测评分数不达标，请重新测评！");
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 from any screen launched here restarts the second flow instance,
		// using the same arguments the open button uses for the current type.
		if (resultCode == 2 && AppConfig.isNewAppropriateness()) {
			AppropriatenessFlow.getSecondInstance().reset();
			if (type == 0) {
				AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "14", "3");
			} else {
				AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "15", "0");
			}
		}
	}

	/**
	 * Dispatches by identity against the stored request fields, so a reply to a request whose
	 * field has since been replaced matches no branch and is dropped. Processing continues only
	 * when Packet.showFailToastIfNull returns true.
	 */
	@Override
	public void handleResponse(Request2 frame, com.android.dazhihui.net.Response2 response) {
		super.handleResponse(frame, response);
		Packet p = ((TradeResponse) response).getPacket();
		if (Packet.showFailToastIfNull(p, this)) {
			QueryResult queryResult = QueryResult.parse(p.getData());
			if (!queryResult.isSuccess()) {
				showMessage(queryResult.getMessage());
			} else {
				if (frame == tipRequest) {
					token = Functions.nonNull(queryResult.getString(0, "6202"));
					if (!TextUtils.isEmpty(token)) {
						parseTips(TradeSession.parseTable(token));
					}
				} else if (frame == accountRequest) {
					// An empty reply changes nothing and shows no message.
					if (queryResult.getRowCount() > 0) {
						Hashtable<String, String>[] rows = queryResult.getRows();
						boolean isSingle = (Boolean) frame.getUserData();
						Hashtable<String, String> data = null;
						// A single reply opens signing only when it has exactly one row, and a
						// list reply updates openHash only under the same condition.
						if(rows != null && rows.length == 1){
							if(isSingle){
								data = rows[0];
							}else{
								openHash = rows[0];
							}
						}
						if(isSingle){
							if (data != null) {
								startCommitmentDetail(data, true);
							}
						}else{
							// The account table comes as one string in field "1326", which
							// parseTable splits into rows of flag, account and status.
							String branchNo = queryResult.getString(0, "1326");
							if (!TextUtils.isEmpty(branchNo)) {
								classifyAccounts(TradeSession.parseTable(branchNo));
							}else{
								showMessage("无可开通的账号", true);
							}
						}
					}
				} else if(frame == instAgencyGgtRequest){
					if(!queryResult.isSuccess()){
						showMessage(queryResult.getMessage());
					}else{
						// Field "1208" becomes the dialog text; confirming it re-queries the
						// accounts so the row statuses refresh.
						final String fundFlag = Functions.nonNull(queryResult.getString(0, "1208"));
						showDialog("", fundFlag, "确定", "", new CommonDialog.DialogListener() {

							@Override
							public void onListener() {
								requestAccountInfo(false);
							}
						}, null, null);
					}
				}
			}
		}
	}

	/**
	 * 解析返回信息 设置tip
	 */
	private void parseTips(String[][] result) {

		// Creates one TipItem per entry of data.ggtkf in the stored template, keeping the
		// template's order. Each entry's flag_id is matched against column 0 of the server rows,
		// with status taken from column 1 and explanation from column 2 when present. If several
		// rows match, the last one wins. Example: template flag "3" with row ["3","1","x"] gives
		// isOpen "1", rule_explain "x" and isTest false.
		tipJson = SettingsStore.getInstance(this).getYyzString("TIP_JSON");

		JSONObject jsonObject;
		JSONArray jsonArray;
		try {
			jsonObject = new JSONArray(tipJson).getJSONObject(0);
			jsonArray = jsonObject.getJSONObject("data").getJSONArray("ggtkf");
			tips.clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				TipItem item = new TipItem();
				jsonObject = jsonArray.getJSONObject(i);
				item.desc = jsonObject.getString("info");
				boolean set = false;
				for (int j = 0; j < result.length; j++) {
					if (result[j][0].equals(jsonObject.getString("flag_id"))) {
						item.isOpen = result[j][1];
						item.flag_id = result[j][0];
						if (result[j].length >= 3) {
							item.rule_explain = result[j][2];
						} else {
							item.rule_explain = "";
						}
						set = true;
					}
					// This check runs for every row under every template entry, whether or not the
					// row matched.
					if (result[j][0].equals("8") && result[j][1].equals("0")) {
						appropriatenessRequired = false;
					}
				}
				// A template entry with no matching row counts as unmet, and its rule_explain
				// stays null.
				if (!set) {
					item.isOpen = "0";
					item.flag_id = jsonObject.getString("flag_id");
				}
				// Only an unmet flag "3" condition gets a test button.
				if (jsonObject.getString("flag_id").equals("3") && item.isOpen.equals("0")) {
					item.isTest = true;
				} else {
					item.isTest = false;
				}
				tips.add(item);
			}
			showTips(tips);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void classifyAccounts(String[][] result) {
		ArrayList<AccountItem> acAccounts = new ArrayList<AccountItem>();
		ArrayList<AccountItem> tempAccounts = new ArrayList<AccountItem>();
		// For type 0, flag "3" rows are taken directly and flag "17" rows are relabelled "3";
		// otherwise flags "2" and "21" are handled the same way with "2". All other rows are
		// skipped.
		if (type == 0) {
			// 账号筛选沪标的
			for (int i = 0; i < result.length; i++) {
				if (result[i][0].equals("3")) {
					AccountItem acAccount = new AccountItem();
					acAccount.flagId = result[i][0];
					acAccount.account = result[i][1];
					acAccount.main = TradeSession.isMainAccount(result[i][1], "3");
					acAccount.status = result[i][2];
					acAccounts.add(acAccount);
				} else if (result[i][0].equals("17")) {
					AccountItem acAccount = new AccountItem();
					acAccount.flagId = "3";
					acAccount.account = result[i][1];
					acAccount.main = TradeSession.isMainAccount(result[i][1], "3");
					acAccount.status = result[i][2];
					tempAccounts.add(acAccount);
				}
			}
		} else {
			// 账号筛选深标的
			for (int i = 0; i < result.length; i++) {
				if (result[i][0].equals("2")) {
					AccountItem acAccount = new AccountItem();
					acAccount.flagId = result[i][0];
					acAccount.account = result[i][1];
					acAccount.main = TradeSession.isMainAccount(result[i][1], "2");
					acAccount.status = result[i][2];
					acAccounts.add(acAccount);
				} else if (result[i][0].equals("21")) {
					AccountItem acAccount = new AccountItem();
					acAccount.flagId = "2";
					acAccount.account = result[i][1];
					acAccount.main = TradeSession.isMainAccount(result[i][1], "2");
					acAccount.status = result[i][2];
					tempAccounts.add(acAccount);
				}
			}
		}
		
		// With no session, nothing is shown and no message appears.
		if (TradeSession.session != null) {
			// 合并账号，去掉重复的
			for (AccountItem aa : acAccounts) {
				boolean isExist = false;
				for (AccountItem ta : tempAccounts) {
					if (aa.account.equals(ta.account)) {
						isExist = true;
					}
				}
				if (!isExist) {
					tempAccounts.add(aa);
				}
			}
			if (tempAccounts.size() > 0) {
				// The tip request goes out on every classification that finds accounts, before the
				// rows are drawn.
				requestTips();
				accountList.clear();
				// 主账号在前
				for (AccountItem a : tempAccounts) {
					if (a.main) {
						accountList.add(a);
					}
				}
				for (AccountItem a : tempAccounts) {
					if (!a.main) {
						accountList.add(a);
					}
				}
				showAccounts(accountList);

			} else {
				showMessage("无可开通的账号", true);
			}
		}
	}

	private void showAccounts(ArrayList<AccountItem> accounts) {

		llAccount.removeAllViews();
		if (accounts.isEmpty()) {
			llContent.setVisibility(View.INVISIBLE);
		} else {
			checkBoxes = new CheckBox[accounts.size()];
			tvMarkets = new TextView[accounts.size()];
			tvAccounts = new TextView[accounts.size()];
			tvTips = new TextView[accounts.size()];
			btnOpens = new Button[accounts.size()];

			for (int i = 0; i < accounts.size(); i++) {
				final AccountItem item = accounts.get(i);

				View view = LayoutInflater.from(this).inflate(R.layout.cd_ggt_authority_account_item, null);
				checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
				tvMarkets[i] = (TextView) view.findViewById(R.id.tvMarket);
				if (item.main) {
					tvMarkets[i].setText(TradeSession.getMarketName(accounts.get(i).flagId) + "（主）");
				} else {
					tvMarkets[i].setText(TradeSession.getMarketName(accounts.get(i).flagId) + "（副）");
				}
				tvAccounts[i] = (TextView) view.findViewById(R.id.tvAccount);
				tvAccounts[i].setText(item.account);

				btnOpens[i] = (Button) view.findViewById(R.id.btnOpen);
				tvTips[i] = (TextView) view.findViewById(R.id.tvTip);
				// Status "0" means not opened and shows an open button; any other status shows a
				// cancel button.
				if ("0".equals(item.status)) {
					tvTips[i].setText("未开通");
					tvTips[i].setTextColor(0xFF4A84FA);
					btnOpens[i].setBackgroundResource(R.drawable.wt_button);
					btnOpens[i].setText("开通");
				} else {
					tvTips[i].setText("已开通");
					tvTips[i].setTextColor(0xFFFF9567);
					btnOpens[i].setBackgroundResource(R.drawable.wt_cancel_button);
					btnOpens[i].setText("注销");
				}
				btnOpens[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the gate passes, there are three paths. With
						// appropriatenessRequired and the new check enabled, the flow later calls
						// onShowMessage to start signing. With the old check, signing starts at
						// once from openHash. Otherwise a single-row query is sent, and its reply
						// opens electronic signing.
						if ("0".equals(item.status)) { // 如果未开通权限
							if (canOpenAccount()) {
								selectedAccount = item.account;
								if (appropriatenessRequired) {
									if (AppConfig.isNewAppropriateness()) {
										AppropriatenessFlow.getSecondInstance().reset();
										if (type == 0) {
											AppropriatenessFlow.getSecondInstance().startFlow(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this, null, null, null,
													"23", "14", "3");
										} else {
											AppropriatenessFlow.getSecondInstance().startFlow(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this, null, null, null,
													"23", "15", "0");
										}
									} else {
										startCommitmentDetail(openHash, false);
									}
								} else {
									requestAccountInfo(true);
								}
							}
						} else {
							String remondTxt = null;
							if(type == 0){
								remondTxt = "是否注销沪港通权限";
							}else{
								remondTxt = "是否注销深港通权限";
							}
							showDialog("提示", remondTxt, "是", "否", new CommonDialog.DialogListener() {
								
								@Override
								public void onListener() {
									// Protocol "1864" and text "1800" come from openHash, not from
									// the clicked row; only the account fields come from the row.
									final String fundFlag = Functions.nonNull(openHash.get("1864"));
									final String remondTxt = Functions.nonNull(openHash.get("1800"));
									requestOpenAccount(fundFlag, remondTxt, item);
								}
								
							}, null, null);
						}
					}
				});

				// The first row hides its divider line.
				if (i == 0) {
					view.findViewById(R.id.vLine).setVisibility(View.GONE);
				}

				llAccount.addView(view);
			}
			llContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示tip
	 * 
	 * @param tips
	 */
	private void showTips(final ArrayList<TipItem> tips) {
		// Every tip is inflated, but when RiskEvaluationNew.entrustKind is not 0, only flag "3"
		// rows are added to the layout. An unmet tip shows the detail icon. A met tip hides it,
		// except flag "3", which keeps the layout's own visibility.
		llTipContent.removeAllViews();
		ImageView[] imgs = new ImageView[tips.size()];
		ImageView[] imgDetails = new ImageView[tips.size()];
		TextView[] tvs = new TextView[tips.size()];
		Button[] btnTests = new Button[tips.size()];
		for (int i = 0; i < tips.size(); i++) {
			final TipItem tip = tips.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.ggt_authority_tip_item, null);
			tvs[i] = (TextView) view.findViewById(R.id.tv_tips);
			tvs[i].setText(tip.desc);
			btnTests[i] = (Button) view.findViewById(R.id.btn_test);
			// 如果为测评则设置可见
			if (tip.isTest) {
				btnTests[i].setVisibility(View.VISIBLE);
				btnTests[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						if(type == 0){
							// The test screen gets category 3 for type 0 and 4 for any other type.
							bundle.putInt("category", 3);
						}else{
							bundle.putInt("category", 4);
						}
						bundle.putBoolean("isnewggtopen", true);
						Intent intent = new Intent();
						intent.setClass(GhGgtAuthorityActivity.this, ApproriatenessTest.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, INVESTOR_REQUEST);
					}
				});
			} else {
				btnTests[i].setVisibility(View.GONE);
			}
			imgs[i] = (ImageView) view.findViewById(R.id.img);
			imgDetails[i] = (ImageView) view.findViewById(R.id.img_detail);
			if ("0".equals(tip.isOpen)) {
				imgs[i].setImageResource(R.drawable.disfit);
				imgDetails[i].setVisibility(View.VISIBLE);
			} else {
				imgs[i].setImageResource(R.drawable.fit);
				if (!tip.flag_id.equals("3")) {
					imgDetails[i].setVisibility(View.GONE);
				}
			}
			imgDetails[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the server explanation from column 2, which is empty when that column
					// was absent.
					showDialog("系统提示", tip.rule_explain, "确定", "", null, null, null);
				}
			});
			if (RiskEvaluationNew.entrustKind != 0) {
				 if (tip.flag_id.equals("3")) {
					 llTipContent.addView(view);
				 }
			} else {
				llTipContent.addView(view);
			}
		}
		llCondition.setVisibility(View.VISIBLE);
		llTips.setVisibility(View.VISIBLE);
		llTipContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳转协议签署页面
	 */
	private void startCommitmentDetail(Hashtable<String, String> itemArrays, boolean isSingle) {
		// All fields are read through Functions.nonNull from an account reply row. The box count
		// "1866" picks the screen: 1 or less opens FundsSingleCommitmentDetail, and more, for
		// example "2", opens FundsCommitmentDetail with type 1.
		String account_type = Functions.nonNull(itemArrays.get("1021"));
		String id_protocol = Functions.nonNull(itemArrays.get("1864"));
		String id_prompttext = Functions.nonNull(itemArrays.get("1865"));
		String str_box_num = Functions.nonNull(itemArrays.get("1866"));
		String id_document = Functions.nonNull(itemArrays.get("1867"));
		String id_callARG = Functions.nonNull(itemArrays.get("1800"));
		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", 12376);
		bundle.putString("id_document", id_document);
		bundle.putString("id_callARG", id_callARG);
		bundle.putString("id_protocol", id_protocol);

		bundle.putString("id_prompttext", id_prompttext);
		//协议数据
		FundCommitmentData mCommitmentData = new FundCommitmentData();
		mCommitmentData.setGeneralInfo(id_document);
		mCommitmentData.setCallArg(id_callARG);
		mCommitmentData.setTips(id_prompttext);
		bundle.putInt("sh_sz_type", type);
		// Single mode sets the electronic-signature title and flag. Otherwise the title follows
		// type, and attachedText is passed on when non-empty.
		if(isSingle){
			bundle.putString("title", "电子签名约定书");
			bundle.putBoolean("iselectric", true);
		}else{
			if (!TextUtils.isEmpty(attachedText)) {
				bundle.putString("str6225", attachedText);
			}
			if (type == 1) {
				bundle.putString("title", "深港通协议签署");
			} else {
				bundle.putString("title", "沪港通协议签署");
			}
		}
		//拼接股东信息
		bundle.putString("id_accounttype", account_type);
		bundle.putString("id_account", selectedAccount);
		if (Functions.toInt(str_box_num) <= 1) {
			bundle.putSerializable("data", mCommitmentData);
			Intent intent = new Intent(this, FundsSingleCommitmentDetail.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, INVESTOR_REQUEST);
		} else {
			bundle.putSerializable("data", mCommitmentData);
			bundle.putInt("type", 1);
			Intent intent = new Intent(this, FundsCommitmentDetail.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, INVESTOR_REQUEST);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Accounts are re-queried on every resume, so returning from signing refreshes the
		// statuses. The flow then advances only if this screen is its current callback and had
		// navigated away.
		requestAccountInfo(false);
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getSecondInstance().isCallbackCurrent(this) && AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
			AppropriatenessFlow.getSecondInstance().advance();
		}
	}

	@Override
	public void onPass(String category) {
		// Shows the returned category text; a null category shows nothing.
		if (category != null) {
			showMessage(category);
		}
	}

	@Override
	public void initCategory() {
		showMessage("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onShowMessage(String msg) {
		// Saves the text before signing starts, because startCommitmentDetail reads attachedText
		// for non-single signing.
		attachedText = msg;
		startCommitmentDetail(openHash, false);
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		// Only type 0 gives the 沪港通 title; every other value gives the 深港通 title.
		config.title = type == 0 ? "沪港通权限" : "深港通权限";
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		// Tag 0 closes the screen; the method returns false for every tag.
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Refreshes the header so it picks up the new theme.
		header.refresh();
	}

	/**
	 * One eligibility condition; isOpen "0" marks it unmet in both showTips and canOpenAccount.
	 */
	static class TipItem {
		String desc;
		String isOpen;
		String flag_id;
		boolean isTest;
		String rule_explain;
	}

	/**
	 * flagId holds the market flag after relabelling, and status "0" means the permission is not
	 * opened.
	 */
	static class AccountItem {
		String flagId;
		String account;
		String status;
		boolean main;
	}
}
