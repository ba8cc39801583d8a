package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.HtmlAgreementDialog;
import com.android.dazhihui.ui.widget.MultiChoiceDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppropriatenessFlow implements RequestListener, VerifyCodeDialog.VerifyCallback {
   private static AppropriatenessFlow instance;
   private static AppropriatenessFlow secondInstance;
   private String itemDescs;
   private String itemFlags;
   private String resultMessage;
   private String evaluationFlag;
   private String stepType;
   private String dialogType;
   private int operationCode;
   private String webUrl;
   private String tipTitle;
   private String tipMessage;
   private String extraInfo;
   private String approriatenessCode;
   private String secondaryCode;
   private String tertiaryCode;
   private String businessCode;
   private String productType;
   private String dataFlag;
   private String phoneNumber;
   private int forceFlag;
   private ArrayList<AgreementItem> agreementItems;
   CommonDialog itemDialog;
   private TradeRequest dataRequest;
   private TradeRequest submitRequest;
   private boolean agreeChecked;
   private boolean[] itemRead;
   private CountdownHandler countdownHandler;
   private Runnable countdownRunnable;
   private int remainingMillis;
   private FlowListener flowListener;
   private VerifyCodeDialog verifyCodeDialog;
   private ResultCallback resultCallback;
   private Activity activity;
   private String riskTypeFlag;
   private String productTypeFlag;
   private String suitabilityFlag;
   private String dialogFlag;
   private String productEvalFlag;
   private String riskTip;
   private String productTip;
   private String riskLevelText;
   private String rateText;
   private String yieldText;
   private String customerName;
   private String customerAccount;
   private String customerRiskLevel;
   private String productYield;
   private String productName;
   private String productCode;
   private String productVariety;
   private String productRiskLevel;
   private String productVarietyName;
   private String productInvestTerm;
   private String itemTitles;
   private String tradeType = "1";
   private String extendedParams = "";
   private String requestFlag = null;
   private boolean navigatedAway = false;
   private int tickMillis = 1000;

   private AppropriatenessFlow() {
   }

   public static AppropriatenessFlow getInstance() {
      if(instance == null) {
         instance = new AppropriatenessFlow();
      }
      return instance;
   }

   public static AppropriatenessFlow getSecondInstance() {
      if(secondInstance == null) {
         secondInstance = new AppropriatenessFlow();
      }
      return secondInstance;
   }

   public void startFlow(Activity activity, FlowListener listener, String code, String secondaryCode, String tertiaryCode, String businessCode, String productType, String dataFlag) {
      if(listener != null) {
         if(!this.isCallbackCurrent(listener)) {
            this.reset();
         }

         this.activity = activity;
         this.flowListener = listener;
         this.approriatenessCode = Functions.nonNull(code);
         this.secondaryCode = Functions.nonNull(secondaryCode);
         this.tertiaryCode = Functions.nonNull(tertiaryCode);
         this.businessCode = Functions.nonNull(businessCode);
         this.productType = Functions.nonNull(productType);
         this.dataFlag = Functions.nonNull(dataFlag);
         if(this.stepType == null) {
            this.requestAppropriatenessData();
         } else {
            this.advance();
         }
      }
   }

   public void reset() {
      this.resultCallback = null;
      this.navigatedAway = false;
      this.riskTypeFlag = null;
      this.productTypeFlag = null;
      this.suitabilityFlag = null;
      this.dialogFlag = null;
      this.productEvalFlag = null;
      this.riskTip = null;
      this.productTip = null;
      this.riskLevelText = null;
      this.rateText = null;
      this.yieldText = null;
      this.customerName = null;
      this.customerAccount = null;
      this.customerRiskLevel = null;
      this.productYield = null;
      this.productName = null;
      this.productCode = null;
      this.productRiskLevel = null;
      this.productVarietyName = null;
      this.productInvestTerm = null;
      this.itemTitles = null;
      this.itemDescs = null;
      this.itemFlags = null;
      this.stepType = null;
      this.dialogType = null;
      this.tipMessage = null;
      this.extraInfo = null;
      this.resultMessage = null;
      this.tradeType = "1";
      this.extendedParams = "";
      this.phoneNumber = null;
      this.forceFlag = 0;
      this.agreementItems = null;
      this.requestFlag = null;
   }

   public void release() {
      this.activity = null;
      this.flowListener = null;
      this.reset();
   }

   public boolean isCallbackCurrent(FlowListener listener) {
      return listener == this.flowListener;
   }

   public GGTOpenDialogTip.DialogInfo getDialogInfo(Context context) {
      String config = SettingsStore.getInstance(context).getYyzString("");
      if(TextUtils.isEmpty(config)) {
         return null;
      }

      try {
         GGTOpenDialogTip dialogTip = GGTOpenDialogTip.Util.getDialogType(config, "");
         if(dialogTip != null) {
            String[] flags = dialogTip.getFlags();
            String accountFlag = "";
            if(TradeSession.accountType == 0) {
               accountFlag = "";
            } else if(TradeSession.accountType == 1) {
               accountFlag = "";
            }

            int index = -1;
            for(int i = 0; i < flags.length; ++i) {
               if(flags[i].equals(accountFlag)) {
                  index = i;
                  break;
               }
            }

            String[] values = dialogTip.getValues();
            String[] infos = dialogTip.getInfos();
            String[] lbs = dialogTip.getLbs();
            String[] rbs = dialogTip.getRbs();
            String[] configs = dialogTip.getConfigs();
            if(index != -1) {
               GGTOpenDialogTip.DialogInfo info = (new GGTOpenDialogTip()).new DialogInfo();
               info.id = flags[index];
               info.value = values[index];
               info.msg = infos[index];
               info.lbtn = lbs[index];
               info.rbtn = rbs[index];
               info.config = configs[index];
               return info;
            }
            return null;
         }
      } catch(Exception e) {
         Functions.logException(e);
      }

      return null;
   }

   public void showDialogTip(final Activity activity, final String productType, final String optionCode, final String optionValue, final String dataFlag) {
      GGTOpenDialogTip.DialogInfo info = this.getDialogInfo(activity);
      if(info != null) {
         final MultiChoiceDialog dialog = new MultiChoiceDialog();
         dialog.setKeepOpen(true);
         int firstIndex = info.msg.indexOf("");
         int secondIndex = info.msg.indexOf("");
         StringBuilder builder = new StringBuilder(info.msg);
         if(firstIndex != -1) {
            firstIndex += 7;
            builder.insert(firstIndex, TradeConfig.brokerName);
         }

         if(secondIndex != -1) {
            builder.insert(secondIndex + 6 + TradeConfig.brokerName.length(), TradeSession.getCurrentAccount());
         }

         dialog.setContentText(builder.toString());
         String[] values = info.value.split(";");
         ArrayList<String> list = new ArrayList<>();

         for(int i = 0; i < values.length; ++i) {
            list.add(values[i]);
         }

         dialog.parseItems(list);
         if(AppConfig.getMarketFlag() == 8631) {
            if(TradeSession.accountType == 0) {
               dialog.setDefaultSelected(new String[]{"", ""});
            } else if(TradeSession.accountType == 1 && !TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
               if(!AppropriatenessMenu.riskLevel.equals("1") && !AppropriatenessMenu.riskLevel.equals("2")) {
                  if(AppropriatenessMenu.riskLevel.equals("3")) {
                     dialog.setDefaultSelected(new String[]{"", ""});
                  }
               } else {
                  dialog.setDefaultSelected(new String[]{"", "", ""});
               }
            }
         }

         dialog.setConfirmButton(info.lbtn, new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(dialog.getSelectedValues().equals("")) {
                  CommonDialog warning = new CommonDialog();
                  warning.setMessage("");
                  warning.setContentText("");
                  warning.setConfirmButton("", null);
                  warning.showDialog(activity);
               } else {
                  dialog.dismiss();
                  AppropriatenessFlow.getInstance().requestDetail(productType, optionCode, optionValue, dataFlag, dialog.getSelectedValues());
               }
            }
         });
         dialog.setCancelButton(info.rbtn, new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               dialog.dismiss();
            }
         });
         dialog.setCancelable(false);
         if(!TextUtils.isEmpty(info.value)) {
            dialog.showDialog(activity);
         }
      }
   }

   public String[] parseFlags(Context context) {
      String[] flags = null;
      String config = SettingsStore.getInstance(context).getYyzString("");
      if(!TextUtils.isEmpty(config)) {
         try {
            JSONObject item = new JSONArray(config).getJSONObject(0).getJSONObject("data").getJSONArray("").getJSONObject(0);
            flags = new String[]{item.getString("flag_id"), item.getString("info")};
         } catch(Exception e) {
            Functions.logException(e);
         }
      }
      return flags;
   }

   public void sendRiskReport(String part1, String part2, String part3, String part4, String part5, String part6, String part7) {
      if(TradeSession.isLoggedIn()) {
         this.flowListener = null;
         this.activity = null;
         StringBuilder builder = new StringBuilder();
         builder.append(part1).append("|").append(part2).append("|").append(part3).append("|").append(part4).append("|").append(part5).append("|").append(part6).append("|").append(part7).append("|");
         this.sendAssessment("", builder.toString(), "");
      }
   }

   public void requestDetail(String productType, String optionCode, String optionValue, String dataFlag, String selected) {
      if(TradeSession.isLoggedIn()) {
         this.flowListener = null;
         this.activity = null;
         this.sendDetailRequest(productType, optionCode, optionValue, dataFlag, selected);
      }
   }

   public void requestByCode(String productType) {
      if(TradeSession.isLoggedIn()) {
         this.flowListener = null;
         this.activity = null;
         this.dataFlag = "0";
         this.sendProductRequest(productType, true);
      }
   }

   public void setDialogCallback(ResultCallback callback) {
      this.resultCallback = callback;
      if(this.dialogType.equals("1")) {
         this.sendProductRequest("", false);
      } else if(this.dialogType.equals("2")) {
         this.sendProductRequest("", false);
      } else if(this.dialogType.equals("3")) {
         this.sendProductRequest("", false);
      } else if(this.dialogType.equals("4")) {
         this.sendProductRequest("", false);
      } else if("5".equals(this.dialogType)) {
         this.sendProductRequest("", false);
      } else if(this.resultCallback != null) {
         this.resultCallback.onResult(this.resultMessage);
      } else if(this.flowListener != null && this.flowListener instanceof ProtocolCallback) {
         ((ProtocolCallback)this.flowListener).onProtocolShow(this.resultMessage, this.businessCode);
      } else if(this.flowListener != null) {
         this.flowListener.onShowMessage(this.resultMessage);
      }
   }

   public boolean isNavigatedAway() {
      return this.navigatedAway;
   }

   private void requestAppropriatenessData() {
      QueryResult request = TradeSession.createQuery("22012").put("1036", this.approriatenessCode).put("1021", this.secondaryCode).put("1019", this.tertiaryCode).put("1396", this.tradeType).put("1738", this.businessCode).put("1026", this.productType).put("2315", this.dataFlag);
      Packet[] packets = new Packet[]{new Packet(request.build())};
      this.dataRequest = new TradeRequest(packets);
      this.dataRequest.setListener(this);
      NetworkManager.getInstance().sendRequest(this.dataRequest);
      if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
         this.showLoading();
      }
   }

   private void sendAssessment(String productType, String report, String flag) {
      QueryResult request = TradeSession.createQuery("22010");
      if(productType != null) {
         request.put("1026", productType);
      }

      if(report != null) {
         request.put("1273", report);
      }

      if(flag != null) {
         request.put("1010", flag);
      }

      request.put("2315", "0");
      Packet[] packets = new Packet[]{new Packet(request.build())};
      this.submitRequest = new TradeRequest(packets);
      this.submitRequest.setListener(this);
      this.submitRequest.setUserData(Boolean.valueOf(true));
      NetworkManager.getInstance().sendRequest(this.submitRequest);
   }

   private void sendDetailRequest(String productType, String optionCode, String optionValue, String dataFlag, String selected) {
      QueryResult request = TradeSession.createQuery("22010");
      if(productType != null) {
         this.productType = productType;
         request.put("1026", productType);
      }

      if(optionCode != null) {
         request.put("1800", optionCode);
      }

      if(optionValue != null) {
         request.put("1552", optionValue);
      }

      if(dataFlag != null) {
         request.put("2315", dataFlag);
      }

      if(selected != null) {
         request.put("1864", selected);
      }

      Packet[] packets = new Packet[]{new Packet(request.build())};
      this.submitRequest = new TradeRequest(packets);
      this.submitRequest.setListener(this);
      this.submitRequest.setUserData(Boolean.valueOf(true));
      NetworkManager.getInstance().sendRequest(this.submitRequest);
   }

   public void setRequestFlag(String flag) {
      this.requestFlag = flag;
   }

   private void sendProductRequest(String productType, boolean standalone) {
      QueryResult request = TradeSession.createQuery("22010").put("1026", productType).put("2315", this.dataFlag);
      request.put("1800", TextUtils.isEmpty(this.extraInfo) ? "" : this.extraInfo);
      if(standalone && AppConfig.getMarketFlag() == 8679) {
         request.put("1800", "");
      }

      if(this.requestFlag != null) {
         request.put("1010", this.requestFlag);
      }

      Packet[] packets = new Packet[]{new Packet(request.build())};
      this.submitRequest = new TradeRequest(packets);
      this.submitRequest.setListener(this);
      this.submitRequest.setUserData(Boolean.valueOf(standalone));
      NetworkManager.getInstance().sendRequest(this.submitRequest);
      if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
         this.showLoading();
      }
   }

   public void advance() {
      this.navigatedAway = false;
      if(this.stepType != null && this.flowListener != null) {
         if(this.dialogType != null && !this.dialogType.equals("0") && this.forceFlag != 1) {
            if(this.dialogType.equals("1")) {
               this.sendProductRequest("", false);
            } else if(this.dialogType.equals("2")) {
               this.sendProductRequest("", false);
            } else if(this.dialogType.equals("3")) {
               this.sendProductRequest("", false);
            } else if(this.dialogType.equals("4")) {
               this.sendProductRequest("", false);
            } else if("5".equals(this.dialogType)) {
               this.sendProductRequest("", false);
            } else {
               this.reset();
               if(this.flowListener != null) {
                  this.flowListener.onPass(null);
               }
            }
         } else if(this.stepType.equals("0")) {
            this.reset();
            if(this.flowListener != null) {
               this.flowListener.onPass(null);
            }
         } else if(this.stepType.equals("1")) {
            this.requestAppropriatenessData();
         } else if(this.stepType.equals("2")) {
            this.showConfirmation();
         } else if(this.stepType.equals("3")) {
            this.showConfirmation();
         }
      }
   }

   @Override
   public void handleResponse(Request2 request, Response2 response) {
      Packet packet = ((TradeResponse)response).getPacket();
      if(Packet.showFailToastIfNull(packet, ActivityTracker.getInstance().getTopActivity())) {
         DataBuffer.bytesToString(packet.getData());
         QueryResult result = QueryResult.parse(packet.getData());
         if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
            this.dismissLoading();
         }

         if(request == this.dataRequest) {
            if(!result.isSuccess()) {
               if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
                  this.flowListener.onPass(result.getMessage());
               }

               this.reset();
            } else {
               this.tradeType = Functions.nonNull(result.getString(0, "1396")).trim();
               this.stepType = Functions.nonNull(result.getString(0, "1796")).trim();
               this.evaluationFlag = Functions.nonNull(result.getString(0, "6226")).trim();
               this.dialogType = Functions.nonNull(result.getString(0, "6221", "0")).trim();
               this.extraInfo = result.getString(0, "1800");
               this.tipMessage = Functions.nonNull(result.getString(0, "1208"));
               this.riskTypeFlag = result.getString(0, "6212");
               this.productTypeFlag = result.getString(0, "6214");
               this.suitabilityFlag = result.getString(0, "6215");
               this.dialogFlag = result.getString(0, "6216");
               this.productEvalFlag = result.getString(0, "6223");
               this.riskTip = Functions.nonNull(result.getString(0, "6080"));
               this.productTip = Functions.nonNull(result.getString(0, "6079"));
               this.riskLevelText = Functions.nonNull(result.getString(0, "1336"));
               this.rateText = Functions.nonNull(result.getString(0, "6217"));
               this.yieldText = Functions.nonNull(result.getString(0, "6222"));
               this.customerName = Functions.nonNull(result.getString(0, "1018"));
               this.customerAccount = Functions.nonNull(result.getString(0, "1017"));
               this.customerRiskLevel = Functions.nonNull(result.getString(0, "1322"));
               this.productYield = Functions.nonNull(result.getString(0, "6231"));
               this.productName = Functions.nonNull(result.getString(0, "2363"));
               this.productCode = Functions.nonNull(result.getString(0, "6002"));
               this.productVariety = Functions.nonNull(result.getString(0, "6110"));
               this.productRiskLevel = Functions.nonNull(result.getString(0, "6213"));
               this.productVarietyName = Functions.nonNull(result.getString(0, "6229"));
               this.productInvestTerm = Functions.nonNull(result.getString(0, "6230"));
               this.itemTitles = Functions.nonNull(result.getString(0, "6219"));
               this.itemDescs = Functions.nonNull(result.getString(0, "6220"));
               this.itemFlags = Functions.nonNull(result.getString(0, "6224"));
               this.tipTitle = Functions.nonNull(result.getString(0, "1358"));
               this.phoneNumber = Functions.nonNull(result.getString(0, "1290"));
               this.forceFlag = result.getInt(0, "1010");
               this.operationCode = result.getInt(0, "6040");
               this.webUrl = result.getString(0, "6227");
               this.extendedParams = result.getString(0, "6232");
               if(this.stepType.equals("3")) {
                  if(this.forceFlag == 1) {
                     this.showConfirmation();
                  } else if(this.dialogType.equals("1")) {
                     this.sendProductRequest("", false);
                  } else if(this.dialogType.equals("2")) {
                     this.sendProductRequest("", false);
                  } else if(this.dialogType.equals("3")) {
                     this.sendProductRequest("", false);
                  } else if(this.dialogType.equals("4")) {
                     this.sendProductRequest("", false);
                  } else if("5".equals(this.dialogType)) {
                     this.sendProductRequest("", false);
                  } else {
                     this.showConfirmation();
                  }
               } else if(this.operationCode != 2 && this.operationCode != 3 && this.operationCode != 13 && this.operationCode != 14) {
                  if(this.operationCode == 1) {
                     if(AppConfig.getMarketFlag() == 8661) {
                        this.showRiskDialog();
                     } else if(AppConfig.getMarketFlag() != 8646 && AppConfig.getMarketFlag() != 8659) {
                        this.showUnadaptDialog(true);
                     } else {
                        this.showNewAdapterDialog(true);
                     }
                  } else if(this.operationCode != 5 && this.operationCode != 7 && this.operationCode != 0 && this.operationCode != 10 && this.operationCode != 12) {
                     if(this.operationCode == 4) {
                        this.showConfirmDialog("", this.tipMessage, false);
                     } else if(this.operationCode != 6 && this.operationCode != 8 && this.operationCode != 9) {
                        if(this.operationCode == 11) {
                           this.showEsignDialog(TextUtils.isEmpty(this.tipTitle) ? "" : this.tipTitle, this.tipMessage, false);
                        } else if(this.operationCode != 16 && this.operationCode != 15) {
                           if(this.operationCode == 17 && this.activity != null) {
                              Bundle bundle = new Bundle();
                              Intent intent = new Intent();
                              bundle.putInt("type", 2);
                              bundle.putBoolean("isPermission", true);
                              intent.setClass(this.activity, XwrZxsx.class);
                              intent.putExtras(bundle);
                              this.activity.startActivity(intent);
                              this.navigatedAway = true;
                           } else if(this.operationCode == 18) {
                              this.showPermissionDialog(TextUtils.isEmpty(this.tipTitle) ? "" : this.tipTitle, this.tipMessage);
                           } else if(this.operationCode == 19) {
                              this.showLoginDialog(TextUtils.isEmpty(this.tipTitle) ? "" : this.tipTitle, this.tipMessage);
                           } else if(this.operationCode == 20) {
                              this.showProtocolDialog(TextUtils.isEmpty(this.tipTitle) ? "" : this.tipTitle, this.itemDescs, Functions.nonNull(this.itemTitles), this.itemFlags, this.getItemFlag(0));
                           } else if(this.operationCode == 21) {
                              this.showCallConfirm(true);
                           } else if(this.operationCode == 22) {
                              this.showCallConfirm(false);
                           } else if(this.operationCode == 23 && this.activity != null) {
                              Bundle bundle = new Bundle();
                              Intent intent = new Intent();
                              bundle.putString("str1026", "6");
                              bundle.putString("title", "");
                              bundle.putString("approriateness_code_mark", this.approriatenessCode);
                              intent.setClass(this.activity, FundsCommitment.class);
                              intent.putExtras(bundle);
                              this.activity.startActivity(intent);
                              this.navigatedAway = true;
                           } else if(this.operationCode == 24) {
                              this.showEsignDialog(TextUtils.isEmpty(this.tipTitle) ? "" : this.tipTitle, this.tipMessage, true);
                           } else if(this.operationCode == -1) {
                              this.advance();
                           } else {
                              if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
                                 this.flowListener.onPass("");
                              }

                              this.reset();
                           }
                        } else {
                           String defaultTitle = this.operationCode == 16 ? "电子合同签署" : "";
                           this.showEsignDialog(!TextUtils.isEmpty(this.tipTitle) ? this.tipTitle : defaultTitle, this.tipMessage, true);
                        }
                     } else {
                        this.showConfirmDialog("", this.tipMessage, true);
                     }
                  } else {
                     this.showProtocolConfirm();
                  }
               } else if(this.operationCode == 2 && AppConfig.getMarketFlag() == 8617) {
                  this.showUnadaptDialog(false);
               } else if(this.operationCode == 2 && AppConfig.getMarketFlag() == 8659) {
                  this.showNewAdapterDialog(false);
               } else {
                  this.showRiskDialog();
               }
            }
         } else if(request == this.submitRequest) {
            if((Boolean)this.submitRequest.getUserData()) {
               if(this.productType != null && this.productType.equals("8") && ActivityTracker.getInstance().getTopActivity() != null && !ActivityTracker.getInstance().getTopActivity().isFinishing()) {
                  String message = !result.isSuccess() ? result.getMessage() : result.getString(0, "1208");
                  CommonDialog dialog = new CommonDialog();
                  dialog.setMessage("");
                  dialog.setContentText(message);
                  dialog.setConfirmButton("", null);
                  dialog.showDialog(ActivityTracker.getInstance().getTopActivity());
               } else if(!result.isSuccess() && TradeLoginInfoScreen.findPendingItem() != null && ActivityTracker.getInstance().getTopActivity() != null && !ActivityTracker.getInstance().getTopActivity().isFinishing()) {
                  CommonDialog dialog = new CommonDialog();
                  dialog.setMessage("");
                  dialog.setContentText(result.getMessage());
                  dialog.setConfirmButton("", null);
                  dialog.showDialog(ActivityTracker.getInstance().getTopActivity());
               }
            } else if(!result.isSuccess()) {
               if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
                  this.flowListener.onPass(result.getMessage());
               }

               this.reset();
            } else {
               String message = result.getString(0, "6225");
               if(!TextUtils.isEmpty(message)) {
                  this.resultMessage = message;
               }

               if(this.forceFlag == 1 && this.activity != null && !this.activity.isFinishing()) {
                  if(this.resultCallback != null) {
                     this.resultCallback.onResult(this.resultMessage);
                  } else if(this.flowListener instanceof ProtocolCallback) {
                     ((ProtocolCallback)this.flowListener).onProtocolShow(this.resultMessage, this.businessCode);
                  } else {
                     this.flowListener.onShowMessage(this.resultMessage);
                  }
               } else if(this.operationCode == 13) {
                  this.showConfirmation();
               } else if(this.stepType.equals("0")) {
                  if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
                     this.flowListener.onPass(null);
                     this.reset();
                  }
               } else if(!this.stepType.equals("2") && !this.stepType.equals("3")) {
                  if(this.stepType.equals("1")) {
                     this.requestAppropriatenessData();
                  } else if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
                     this.flowListener.onPass(null);
                     this.reset();
                  }
               } else {
                  this.showConfirmation();
               }
            }
         }
      }
   }

   private void showConfirmation() {
      if(Functions.nonNull(this.evaluationFlag).equals("1")) {
         if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
            if(this.isForcedCallback(this.flowListener) && this.businessCode != "28") {
               this.showRiskDetail();
            } else if(this.flowListener instanceof ProtocolCallback) {
               ((ProtocolCallback)this.flowListener).onProtocolShow(this.resultMessage, this.businessCode);
            } else {
               this.flowListener.onShowMessage(this.resultMessage);
            }
         }
      } else if(Functions.nonNull(this.evaluationFlag).equals("0")) {
         if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
            this.flowListener.onPass("");
         }

         this.reset();
      }
   }

   private void showRiskDetail() {
      if(this.verifyCodeDialog == null) {
         this.verifyCodeDialog = new VerifyCodeDialog();
         this.verifyCodeDialog.setCallback(this);
      }

      this.verifyCodeDialog.setMessage(this.getForcedTip());
      this.verifyCodeDialog.setPhoneNumber(this.extraInfo);
      this.verifyCodeDialog.setAccountId(this.resultMessage);
      this.verifyCodeDialog.show();
   }

   // Countdown seconds for the item at the given index, from the \u0002-separated list in extendedParams.
   private int getItemFlag(int index) {
      int value = 0;
      if(!TextUtils.isEmpty(this.extendedParams)) {
         String separator = String.valueOf('\u0002');
         if(this.extendedParams.indexOf(separator) > 0) {
            String[] values = this.extendedParams.split("\\" + separator);
            if(index < values.length) {
               value = CommonUtils.parseIntOrZero(values[index]);
            }
         } else {
            value = CommonUtils.parseIntOrZero(this.extendedParams);
         }
      }

      return value;
   }

   private void showRiskDialog() {
      if(this.activity != null && this.flowListener != null) {
         LinearLayout layout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.approriateness_risk_dialog1, null);
         TextView tipView = (TextView)layout.findViewById(R.id.tv_tip);
         LinearLayout riskLayout = (LinearLayout)layout.findViewById(R.id.ll_fxcsnl);
         TextView riskView = (TextView)layout.findViewById(R.id.tv_fxcslx);
         ImageView riskImage = (ImageView)layout.findViewById(R.id.img_fxcslx);
         LinearLayout varietyLayout = (LinearLayout)layout.findViewById(R.id.ll_tzpz);
         TextView varietyView = (TextView)layout.findViewById(R.id.tv_tzpz);
         ImageView varietyImage = (ImageView)layout.findViewById(R.id.img_tzpz);
         LinearLayout termLayout = (LinearLayout)layout.findViewById(R.id.ll_tzqx);
         TextView termView = (TextView)layout.findViewById(R.id.tv_tzqx);
         ImageView termImage = (ImageView)layout.findViewById(R.id.img_tzqx);
         LinearLayout yieldLayout = (LinearLayout)layout.findViewById(R.id.ll_yqsy);
         TextView yieldCaption = (TextView)layout.findViewById(R.id.ctv_yqsy);
         TextView yieldView = (TextView)layout.findViewById(R.id.tv_yqsy);
         ImageView yieldImage = (ImageView)layout.findViewById(R.id.img_yqsy);
         LinearLayout rateLayout = (LinearLayout)layout.findViewById(R.id.ll_zdksl);
         TextView rateView = (TextView)layout.findViewById(R.id.tv_zdksl);
         ImageView rateImage = (ImageView)layout.findViewById(R.id.img_zdksl);
         TextView rateName = (TextView)layout.findViewById(R.id.tv_yxks_name);
         if(AppConfig.getMarketFlag() != 8647 && AppConfig.getMarketFlag() != 8601) {
            if(AppConfig.getMarketFlag() == 8635) {
               yieldLayout.setGravity(Gravity.TOP);
               TextView yieldName = (TextView)layout.findViewById(R.id.tv_yqsy_name_bohai);
               yieldName.setVisibility(View.VISIBLE);
               yieldCaption.setVisibility(View.GONE);
               int largeSize = layout.getResources().getDimensionPixelOffset(R.dimen.font_smaller1);
               int smallSize = layout.getResources().getDimensionPixelOffset(R.dimen.font12);
               SpannableString text = new SpannableString("期望收益\n（可承受的最大投资损失）");
               text.setSpan(new AbsoluteSizeSpan(largeSize), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
               text.setSpan(new AbsoluteSizeSpan(smallSize), 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
               yieldName.setText(text);
            }
         } else {
            yieldCaption.setText("");
         }

         tipView.setText(this.tipMessage);
         if(Functions.nonNull(this.riskLevelText).length() != 0 && !Functions.nonNull(this.riskTypeFlag).equals("")) {
            riskLayout.setVisibility(View.VISIBLE);
            riskView.setText(this.riskLevelText);
            if(Functions.nonNull(this.riskTypeFlag).equals("0")) {
               riskImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.not_adapt));
               riskView.setTextColor(layout.getResources().getColor(R.color.not_adapt));
            } else if(Functions.nonNull(this.riskTypeFlag).equals("1")) {
               riskImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.adapt));
               riskView.setTextColor(layout.getResources().getColor(R.color.adapt));
            } else {
               riskImage.setVisibility(View.GONE);
            }
         } else {
            riskLayout.setVisibility(View.GONE);
         }

         if(Functions.nonNull(this.riskTip).length() != 0 && !Functions.nonNull(this.productTypeFlag).equals("")) {
            varietyLayout.setVisibility(View.VISIBLE);
            varietyView.setText(this.riskTip);
            if(Functions.nonNull(this.productTypeFlag).equals("0")) {
               varietyImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.not_adapt));
               varietyView.setTextColor(layout.getResources().getColor(R.color.not_adapt));
            } else if(Functions.nonNull(this.productTypeFlag).equals("1")) {
               varietyImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.adapt));
               varietyView.setTextColor(layout.getResources().getColor(R.color.adapt));
            } else {
               varietyImage.setVisibility(View.GONE);
            }
         } else {
            varietyLayout.setVisibility(View.GONE);
         }

         if(Functions.nonNull(this.productTip).length() != 0 && !Functions.nonNull(this.suitabilityFlag).equals("")) {
            termLayout.setVisibility(View.VISIBLE);
            termView.setText(this.productTip);
            if(Functions.nonNull(this.suitabilityFlag).equals("0")) {
               termImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.not_adapt));
               termView.setTextColor(layout.getResources().getColor(R.color.not_adapt));
            } else if(Functions.nonNull(this.suitabilityFlag).equals("1")) {
               termImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.adapt));
               termView.setTextColor(layout.getResources().getColor(R.color.adapt));
            } else {
               termImage.setVisibility(View.GONE);
            }
         } else {
            termLayout.setVisibility(View.GONE);
         }

         if(Functions.nonNull(this.productYield).length() != 0 && !Functions.nonNull(this.productEvalFlag).equals("")) {
            yieldLayout.setVisibility(View.VISIBLE);
            yieldView.setText(Functions.nonNull(this.productYield));
            if(Functions.nonNull(this.productEvalFlag).equals("0")) {
               yieldImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.not_adapt));
               yieldView.setTextColor(layout.getResources().getColor(R.color.not_adapt));
            } else if(Functions.nonNull(this.productEvalFlag).equals("1")) {
               yieldImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.adapt));
               yieldView.setTextColor(layout.getResources().getColor(R.color.adapt));
            } else {
               yieldImage.setVisibility(View.GONE);
            }
         } else {
            yieldLayout.setVisibility(View.GONE);
         }

         if(Functions.nonNull(this.rateText).length() != 0 && !Functions.nonNull(this.dialogFlag).equals("")) {
            if(AppConfig.getMarketFlag() == 8634) {
               rateName.setText("");
            }

            rateLayout.setVisibility(View.VISIBLE);
            NumberFormat.getPercentInstance().setMaximumFractionDigits(2);
            rateView.setText(Functions.nonNull(this.rateText));
            if(Functions.nonNull(this.dialogFlag).equals("0")) {
               rateImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.not_adapt));
               rateView.setTextColor(layout.getResources().getColor(R.color.not_adapt));
            } else if(Functions.nonNull(this.dialogFlag).equals("1")) {
               rateImage.setImageDrawable(layout.getResources().getDrawable(R.drawable.adapt));
               rateView.setTextColor(layout.getResources().getColor(R.color.adapt));
            } else {
               rateImage.setVisibility(View.GONE);
            }
         } else {
            rateLayout.setVisibility(View.GONE);
         }

         CommonDialog dialog = new CommonDialog();
         dialog.setMessage("");
         dialog.setCustomView(layout);
         if(this.operationCode == 3) {
            if(!this.isRiskTestSupported() && Functions.nonNull(this.webUrl).trim().length() == 0 || AppConfig.getMarketFlag() == 8659) {
               dialog.setConfirmButton(AppConfig.getMarketFlag() == 8659 ? "" : "", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                        AppropriatenessFlow.this.flowListener.onPass(null);
                     }

                     AppropriatenessFlow.this.reset();
                  }
               });
            } else {
               dialog.setConfirmButton("", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     Bundle bundle = new Bundle();
                     Intent intent = new Intent();
                     if(Functions.nonNull(AppropriatenessFlow.this.webUrl).trim().length() > 0 && AppropriatenessFlow.this.activity != null) {
                        bundle.putString("nexturl", AppropriatenessFlow.this.webUrl);
                        intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                        intent.putExtras(bundle);
                        AppropriatenessFlow.this.activity.startActivity(intent);
                        AppropriatenessFlow.this.navigatedAway = true;
                     } else {
                        AppropriatenessFlow.this.navigatedAway = true;
                        AppropriatenessFlow.this.openRiskEvaluation();
                     }
                  }
               });
               dialog.setCancelButton("", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                        AppropriatenessFlow.this.flowListener.onPass(null);
                     }

                     AppropriatenessFlow.this.reset();
                  }
               });
            }
         } else if(this.operationCode == 13) {
            if(!this.isRiskTestSupported() && Functions.nonNull(this.webUrl).trim().length() == 0) {
               dialog.setConfirmButton("", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(Functions.nonNull(AppropriatenessFlow.this.evaluationFlag).equals("1")) {
                        AppropriatenessFlow.this.sendProductRequest("5", false);
                     } else {
                        if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                           AppropriatenessFlow.this.flowListener.onPass("");
                        }

                        AppropriatenessFlow.this.reset();
                     }
                  }
               });
            } else {
               dialog.setConfirmButton("", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     Bundle bundle = new Bundle();
                     Intent intent = new Intent();
                     if(Functions.nonNull(AppropriatenessFlow.this.webUrl).trim().length() > 0 && AppropriatenessFlow.this.activity != null) {
                        bundle.putString("nexturl", AppropriatenessFlow.this.webUrl);
                        intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                        intent.putExtras(bundle);
                        AppropriatenessFlow.this.activity.startActivity(intent);
                        AppropriatenessFlow.this.navigatedAway = true;
                     } else {
                        AppropriatenessFlow.this.navigatedAway = true;
                        AppropriatenessFlow.this.openRiskEvaluation();
                     }
                  }
               });
               dialog.setCancelButton("", new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(Functions.nonNull(AppropriatenessFlow.this.evaluationFlag).equals("1")) {
                        AppropriatenessFlow.this.sendProductRequest("5", false);
                     } else {
                        if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                           AppropriatenessFlow.this.flowListener.onPass("");
                        }

                        AppropriatenessFlow.this.reset();
                     }
                  }
               });
            }
         } else if(this.operationCode == 14) {
            dialog.setConfirmButton("", new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  AppropriatenessFlow.this.advance();
               }
            });
            dialog.setCancelButton("", new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                     AppropriatenessFlow.this.flowListener.onPass(null);
                  }

                  AppropriatenessFlow.this.reset();
               }
            });
         } else {
            dialog.setConfirmButton(AppConfig.getMarketFlag() == 8618 ? "" : "", new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  if(AppConfig.getMarketFlag() != 8646 && AppConfig.getMarketFlag() != 8659) {
                     AppropriatenessFlow.this.showUnadaptDialog(AppropriatenessFlow.this.operationCode == 1);
                  } else {
                     AppropriatenessFlow.this.showNewAdapterDialog(AppropriatenessFlow.this.operationCode == 1);
                  }
               }
            });
            dialog.setCancelButton("", new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                     AppropriatenessFlow.this.flowListener.onPass(null);
                  }

                  AppropriatenessFlow.this.reset();
               }
            });
         }

         dialog.setCancelable(false);
         dialog.showDialog(this.activity);
      }
   }

   private boolean isRiskTestSupported() {
      return this.businessCode.equals("6") && AppConfig.getMarketFlag() == 8626 ? AppConfig.hasFinancialTradeMenu() : AppConfig.isSupportRiskTest();
   }

   private void showProtocolDialog(String title, String content, String agreementName, String contentType, final int countdown) {
      if(this.activity != null && this.flowListener != null) {
         final HtmlAgreementDialog dialog = new HtmlAgreementDialog();
         if(!contentType.equals("1") && !contentType.equals("2")) {
            dialog.setContentText(content);
         } else {
            LinearLayout layout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.dialog_webview, null);
            MyWebVeiw webView = (MyWebVeiw)layout.findViewById(R.id.webview);
            if(contentType.equals("2")) {
               webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            } else {
               webView.loadUrl(content);
            }

            dialog.setCustomView(layout);
         }

         dialog.setMessage(title);
         if(countdown > 0) {
            dialog.setSkipCheck(true);
         } else {
            dialog.setSkipCheck(false);
         }

         dialog.setHintText("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>" + agreementName + "</font>");
         dialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(countdown > 0 && AppropriatenessFlow.this.remainingMillis >= 0) {
                  dialog.setKeepOpen(true);
               } else {
                  AppropriatenessFlow.this.advance();
               }
            }
         });
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(countdown > 0 && AppropriatenessFlow.this.remainingMillis >= 0) {
                  AppropriatenessFlow.this.stopCountdown();
               }

               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
               }

               AppropriatenessFlow.this.reset();
            }
         });
         if(countdown > 0) {
            this.countdownHandler = new CountdownHandler(dialog);
            this.startCountdown(countdown);
         }

         dialog.setCancelable(false);
         dialog.showDialog(this.activity);
      }
   }

   private void showEsignDialog(String title, String message, boolean showCancel) {
      if(this.activity != null && this.flowListener != null) {
         this.agreeChecked = false;
         RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this.activity).inflate(R.layout.approriateness_dzht_layout, null);
         LinearLayout checkboxLayout = (LinearLayout)layout.findViewById(R.id.ll_checkbox_confirm);
         String confirmText = "";
         String cancelText = "";
         if(AppConfig.getMarketFlag() == 8635 && this.operationCode == 16) {
            checkboxLayout.setVisibility(View.GONE);
            this.agreeChecked = true;
            confirmText = this.activity.getResources().getString(R.string.cancel);
            cancelText = this.activity.getResources().getString(R.string.confirm);
         }

         if(this.operationCode == 11 || this.operationCode == 15 || this.operationCode == 24) {
            if(!TextUtils.isEmpty(this.webUrl)) {
               checkboxLayout.setVisibility(View.GONE);
               this.agreeChecked = true;
               confirmText = "";
               cancelText = "";
            } else if(TextUtils.isEmpty(this.itemTitles) || TextUtils.isEmpty(this.itemDescs) || TextUtils.isEmpty(this.itemFlags)) {
               checkboxLayout.setVisibility(View.GONE);
               this.agreeChecked = true;
               confirmText = "";
               cancelText = "";
            }

            if(this.operationCode == 24) {
               cancelText = "";
               confirmText = "";
            }
         }

         TextView contentView = (TextView)layout.findViewById(R.id.tv_content);
         LinearLayout itemsLayout = (LinearLayout)layout.findViewById(R.id.ll_qrs);
         final ImageView checkImage = (ImageView)layout.findViewById(R.id.img_checkbox);
         TextView confirmView = (TextView)layout.findViewById(R.id.tv_confirm);
         contentView.setText(message);
         checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
               boolean allRead = false;
               if(AppropriatenessFlow.this.itemRead != null) {
                  for(int i = 0; i < AppropriatenessFlow.this.itemRead.length; ++i) {
                     if(!AppropriatenessFlow.this.itemRead[i]) {
                        allRead = false;
                        break;
                     }
                     allRead = true;
                  }
               }

               if(!allRead) {
                  Toast.makeText(AppropriatenessFlow.this.activity, "", Toast.LENGTH_SHORT).show();
               } else if(AppropriatenessFlow.this.agreeChecked) {
                  checkImage.setImageDrawable(clicked.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                  AppropriatenessFlow.this.agreeChecked = false;
               } else {
                  checkImage.setImageDrawable(clicked.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                  AppropriatenessFlow.this.agreeChecked = true;
               }
            }
         });
         this.buildItemList();

         for(int i = 0; i < this.agreementItems.size(); ++i) {
            final AgreementItem item = this.agreementItems.get(i);
            TextView itemView = new TextView(this.activity);
            itemView.setText(Functions.nonNull(this.agreementItems.get(i).title));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            itemView.setTextColor(layout.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            itemsLayout.addView(itemView, params);
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View clicked) {
                  if(item.type != null && (item.type.equals("1") || item.type.equals("2"))) {
                     if(item.content != null && item.content.length() > 0) {
                        AppropriatenessFlow.this.showItemWebDialog(clicked, checkImage, item.title, item.content, index, item.type.equals("2"), AppropriatenessFlow.this.getItemFlag(index));
                     }
                  } else if(item.content != null && item.content.length() > 0) {
                     AppropriatenessFlow.this.showItemDialog(clicked, checkImage, item.title, item.content, index, AppropriatenessFlow.this.getItemFlag(index));
                  }
               }
            });
         }

         if(AppConfig.getMarketFlag() == 8659) {
            if(this.agreementItems.size() == 1) {
               confirmView.setText("我已阅读并接受上述《" + this.agreementItems.get(0).title + "");
            } else if(this.agreementItems.size() > 1) {
               confirmView.setText("我已阅读并接受上述《相关协议》");
            }
         }

         final CommonDialog dialog = new CommonDialog();
         dialog.setMessage(title);
         dialog.setCustomView(layout);
         dialog.setCancelable(false);
         if(showCancel) {
            if(AppConfig.getMarketFlag() == 8635 && this.operationCode == 16) {
               dialog.setCancelButton(cancelText, new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(AppropriatenessFlow.this.agreeChecked) {
                        if(!TextUtils.isEmpty(AppropriatenessFlow.this.webUrl) && AppropriatenessFlow.this.activity != null) {
                           Bundle bundle = new Bundle();
                           Intent intent = new Intent();
                           bundle.putString("nexturl", AppropriatenessFlow.this.webUrl);
                           intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                           intent.putExtras(bundle);
                           AppropriatenessFlow.this.activity.startActivity(intent);
                           AppropriatenessFlow.this.navigatedAway = true;
                        } else {
                           AppropriatenessFlow.this.advance();
                        }
                     } else {
                        dialog.setKeepOpen(true);
                        Toast.makeText(AppropriatenessFlow.this.activity, "", Toast.LENGTH_SHORT).show();
                     }
                  }
               });
            } else {
               dialog.setCancelButton(cancelText, new CommonDialog.DialogListener() {
                  @Override
                  public void onListener() {
                     if(AppropriatenessFlow.this.operationCode == 24) {
                        AppropriatenessFlow.this.advance();
                     } else {
                        if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                           AppropriatenessFlow.this.flowListener.onPass(null);
                        }

                        AppropriatenessFlow.this.reset();
                     }
                  }
               });
            }
         }

         if(AppConfig.getMarketFlag() == 8635 && this.operationCode == 16) {
            dialog.setConfirmButton(confirmText, new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  if(AppropriatenessFlow.this.operationCode == 24) {
                     AppropriatenessFlow.this.advance();
                  } else {
                     if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                        AppropriatenessFlow.this.flowListener.onPass(null);
                     }

                     AppropriatenessFlow.this.reset();
                  }
               }
            });
         } else {
            dialog.setConfirmButton(confirmText, new CommonDialog.DialogListener() {
               @Override
               public void onListener() {
                  if(AppropriatenessFlow.this.agreeChecked) {
                     if(!TextUtils.isEmpty(AppropriatenessFlow.this.webUrl) && AppropriatenessFlow.this.activity != null) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        bundle.putString("nexturl", AppropriatenessFlow.this.webUrl);
                        intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                        intent.putExtras(bundle);
                        AppropriatenessFlow.this.activity.startActivity(intent);
                        AppropriatenessFlow.this.navigatedAway = true;
                     } else {
                        AppropriatenessFlow.this.advance();
                     }
                  } else {
                     dialog.setKeepOpen(true);
                     Toast.makeText(AppropriatenessFlow.this.activity, "", Toast.LENGTH_SHORT).show();
                  }
               }
            });
         }

         dialog.showDialog(this.activity);
      }
   }

   private void showUnadaptDialog(boolean adapted) {
      if(this.activity != null && this.flowListener != null) {
         this.agreeChecked = false;
         final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this.activity).inflate(R.layout.approriateness_unadapt_layout, null);
         TextView customerNameView = (TextView)layout.findViewById(R.id.tv_customer_name);
         LinearLayout customerNameLayout = (LinearLayout)layout.findViewById(R.id.ll_customer_name);
         TextView customerAccountView = (TextView)layout.findViewById(R.id.tv_customer_account);
         LinearLayout customerAccountLayout = (LinearLayout)layout.findViewById(R.id.ll_customer_account);
         TextView customerRiskView = (TextView)layout.findViewById(R.id.tv_customer_risklevel);
         LinearLayout customerRiskLayout = (LinearLayout)layout.findViewById(R.id.ll_customer_risklevel);
         TextView productNameView = (TextView)layout.findViewById(R.id.tv_product_name);
         TextView productLabel = (TextView)layout.findViewById(R.id.tv_product);
         LinearLayout productNameLayout = (LinearLayout)layout.findViewById(R.id.ll_product_name);
         TextView productCodeView = (TextView)layout.findViewById(R.id.tv_product_code);
         LinearLayout productCodeLayout = (LinearLayout)layout.findViewById(R.id.ll_product_code);
         TextView varietyView = (TextView)layout.findViewById(R.id.tv_product_variety);
         LinearLayout varietyLayout = (LinearLayout)layout.findViewById(R.id.ll_product_variety);
         TextView productRiskView = (TextView)layout.findViewById(R.id.tv_product_risklevel);
         LinearLayout productRiskLayout = (LinearLayout)layout.findViewById(R.id.ll_product_risklevel);
         TextView investTermView = (TextView)layout.findViewById(R.id.tv_product_invest_term);
         LinearLayout investTermLayout = (LinearLayout)layout.findViewById(R.id.ll_product_invest_term);
         final TextView yieldLabel = (TextView)layout.findViewById(R.id.tv_yqsy);
         LinearLayout yieldLayout = (LinearLayout)layout.findViewById(R.id.ll_product_yqsy);
         if(AppConfig.getMarketFlag() == 8647) {
            yieldLabel.setText("");
         }

         if(AppConfig.getMarketFlag() == 8601) {
            yieldLabel.setText("");
         } else if(AppConfig.getMarketFlag() == 8635) {
            ((TextView)layout.findViewById(R.id.tv__product_variety_name)).setText("");
            yieldLayout.setGravity(Gravity.TOP);
            layout.post(new Runnable() {
               @Override
               public void run() {
                  int width = yieldLabel.getWidth();
                  int largeSize = layout.getResources().getDimensionPixelOffset(R.dimen.font_medium);
                  int smallSize = layout.getResources().getDimensionPixelOffset(R.dimen.font13);
                  SpannableString text = new SpannableString("期望收益：\n（可承受的最大投资损失）");
                  text.setSpan(new AbsoluteSizeSpan(largeSize), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                  text.setSpan(new AbsoluteSizeSpan(smallSize), 6, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                  yieldLabel.setText(text);
                  yieldLabel.setWidth(width);
               }
            });
         }

         TextView yieldView = (TextView)layout.findViewById(R.id.tv_product_yqsy);
         TextView resultView = (TextView)layout.findViewById(R.id.tv_approriateness);
         LinearLayout resultLayout = (LinearLayout)layout.findViewById(R.id.ll_approriateness);
         LinearLayout itemsLayout = (LinearLayout)layout.findViewById(R.id.ll_qrs);
         final ImageView checkImage = (ImageView)layout.findViewById(R.id.img_checkbox);
         TextView titleView = (TextView)layout.findViewById(R.id.tv_title);
         TextView confirmView = (TextView)layout.findViewById(R.id.tv_confirm);
         if(AppConfig.getMarketFlag() == 8617) {
            titleView.setText("三、确认书：");
            confirmView.setText("我已阅读并接受上述《确认书》");
         }

         if("8".equals(this.businessCode) && "3".equals(this.productType) || "23".equals(this.businessCode)) {
            productLabel.setText("");
         }

         if(Functions.nonNull(this.customerName).trim().length() == 0) {
            customerNameLayout.setVisibility(View.GONE);
         } else {
            customerNameView.setText(Functions.nonNull(this.customerName));
         }

         if(Functions.nonNull(this.customerAccount).trim().length() == 0) {
            customerAccountLayout.setVisibility(View.GONE);
         } else {
            customerAccountView.setText(Functions.nonNull(this.customerAccount));
         }

         if(Functions.nonNull(this.riskLevelText).trim().length() == 0) {
            customerRiskLayout.setVisibility(View.GONE);
         } else {
            customerRiskView.setText(Functions.nonNull(this.riskLevelText));
         }

         if(Functions.nonNull(this.productName).trim().length() == 0) {
            productNameLayout.setVisibility(View.GONE);
         } else {
            productNameView.setText(Functions.nonNull(this.productName));
         }

         if(Functions.nonNull(this.productCode).trim().length() == 0) {
            productCodeLayout.setVisibility(View.GONE);
         } else {
            productCodeView.setText(Functions.nonNull(this.productCode));
         }

         if(Functions.nonNull(this.productVarietyName).trim().length() == 0) {
            varietyLayout.setVisibility(View.GONE);
         } else {
            varietyView.setText(Functions.nonNull(this.productVarietyName));
         }

         if(Functions.nonNull(this.productRiskLevel).trim().length() == 0) {
            productRiskLayout.setVisibility(View.GONE);
         } else {
            productRiskView.setText(Functions.nonNull(this.productRiskLevel));
         }

         if(Functions.nonNull(this.productInvestTerm).trim().length() == 0) {
            investTermLayout.setVisibility(View.GONE);
         } else {
            investTermView.setText(Functions.nonNull(this.productInvestTerm));
         }

         if(Functions.nonNull(this.yieldText).trim().length() == 0) {
            yieldLayout.setVisibility(View.GONE);
         } else {
            yieldView.setText(Functions.nonNull(this.yieldText));
         }

         if(TextUtils.isEmpty("" + this.operationCode)) {
            resultLayout.setVisibility(View.GONE);
         } else if(this.operationCode != 1) {
            resultView.setText("");
            resultView.setTextColor(layout.getResources().getColor(R.color.approriateness_orange));
         } else if(this.operationCode == 1) {
            resultView.setText("");
            resultView.setTextColor(layout.getResources().getColor(R.color.approriateness_blue));
         }

         checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
               if(AppropriatenessFlow.this.itemRead != null) {
                  boolean allRead = true;

                  for(int i = 0; i < AppropriatenessFlow.this.itemRead.length; ++i) {
                     if(!AppropriatenessFlow.this.itemRead[i]) {
                        allRead = false;
                        break;
                     }
                  }

                  if(!allRead) {
                     Toast.makeText(AppropriatenessFlow.this.activity, "", Toast.LENGTH_SHORT).show();
                  } else if(AppropriatenessFlow.this.agreeChecked) {
                     checkImage.setImageDrawable(clicked.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                     AppropriatenessFlow.this.agreeChecked = false;
                  } else {
                     checkImage.setImageDrawable(clicked.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                     AppropriatenessFlow.this.agreeChecked = true;
                  }
               }
            }
         });
         this.buildItemList();

         for(int i = 0; i < this.agreementItems.size(); ++i) {
            final AgreementItem item = this.agreementItems.get(i);
            TextView itemView = new TextView(this.activity);
            itemView.setText(Functions.nonNull(this.agreementItems.get(i).title));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            itemView.setTextColor(layout.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            itemsLayout.addView(itemView, params);
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View clicked) {
                  if(item.type != null && (item.type.equals("1") || item.type.equals("2"))) {
                     if(item.content != null && item.content.length() > 0) {
                        AppropriatenessFlow.this.showItemWebDialog(clicked, checkImage, item.title, item.content, index, item.type.equals("2"), AppropriatenessFlow.this.getItemFlag(index));
                     }
                  } else if(item.content != null && item.content.length() > 0) {
                     AppropriatenessFlow.this.showItemDialog(clicked, checkImage, item.title, item.content, index, AppropriatenessFlow.this.getItemFlag(index));
                  }
               }
            });
         }

         if(AppConfig.getMarketFlag() == 8659) {
            if(this.agreementItems.size() == 1) {
               confirmView.setText("我已阅读并接受上述《" + this.agreementItems.get(0).title + "");
            } else if(this.agreementItems.size() > 1) {
               confirmView.setText("我已阅读并接受上述《相关协议》");
            }
         }

         final CommonDialog dialog = new CommonDialog();
         dialog.setMessage(adapted ? "" : "不适当性确认");
         dialog.setCustomView(layout);
         dialog.setCancelable(false);
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
               }

               AppropriatenessFlow.this.reset();
            }
         });
         dialog.setConfirmButton("8".equals(this.businessCode) && "3".equals(this.productType) || "23".equals(this.businessCode) ? "" : "", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.agreeChecked) {
                  AppropriatenessFlow.this.advance();
               } else {
                  dialog.setKeepOpen(true);
                  Toast.makeText(AppropriatenessFlow.this.activity, "", Toast.LENGTH_SHORT).show();
               }
            }
         });
         dialog.showDialog(this.activity);
      }
   }

   private void showNewAdapterDialog(boolean adapted) {
      if(this.activity != null && this.flowListener != null) {
         RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this.activity).inflate(R.layout.newadapter_dialog_layout, null);
         TextView resultView = (TextView)layout.findViewById(R.id.tv_result);
         TextView riskLevelView = (TextView)layout.findViewById(R.id.tv_riskLevel);
         TextView productLevelView = (TextView)layout.findViewById(R.id.tv_productLevel);
         TextView riskToleranceView = (TextView)layout.findViewById(R.id.tv_riskTolerance);
         if(this.operationCode != 1) {
            resultView.setText("");
            resultView.setTextColor(layout.getResources().getColor(R.color.approriateness_orange));
         } else if(this.operationCode == 1) {
            resultView.setText("");
            resultView.setTextColor(layout.getResources().getColor(R.color.approriateness_blue));
         }

         if(!Functions.nonNull(this.riskTypeFlag).equals("1")) {
            riskLevelView.setText("");
         } else {
            riskLevelView.setText("");
         }

         productLevelView.setText(this.productRiskLevel);
         riskToleranceView.setText(this.riskLevelText);
         this.buildItemList();
         AgreementDialog dialog = new AgreementDialog();
         dialog.setMessage(adapted ? "" : "不适当性确认");
         dialog.setCustomView(layout);
         dialog.setItems(this.activity, this.agreementItems);
         dialog.setCancelable(false);
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
               }

               AppropriatenessFlow.this.reset();
            }
         });
         dialog.setConfirmButton("8".equals(this.businessCode) && "3".equals(this.productType) || "23".equals(this.businessCode) ? "" : "", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               AppropriatenessFlow.this.advance();
            }
         });
         dialog.showDialog(this.activity);
      }
   }

   private void showItemDialog(final View itemView, final ImageView checkImage, String title, String content, final int index, final int countdown) {
      this.itemDialog = new CommonDialog();
      this.itemDialog.setMessage(Functions.nonNull(title));
      this.itemDialog.setContentText(Functions.nonNull(content));
      this.itemDialog.setCancelable(false);
      this.itemDialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            if(countdown > 0 && AppropriatenessFlow.this.remainingMillis >= 0) {
               AppropriatenessFlow.this.itemDialog.setKeepOpen(true);
            } else {
               AppropriatenessFlow.this.itemRead[index] = true;
               ((TextView)itemView).setTextColor(AppropriatenessFlow.this.activity.getResources().getColor(R.color.gray));
               if(checkImage != null && (AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8606)) {
                  boolean allRead = true;

                  for(int i = 0; i < AppropriatenessFlow.this.itemRead.length; ++i) {
                     if(!AppropriatenessFlow.this.itemRead[i]) {
                        allRead = false;
                        break;
                     }
                  }

                  if(allRead) {
                     checkImage.setImageDrawable(AppropriatenessFlow.this.activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                     AppropriatenessFlow.this.agreeChecked = true;
                  }
               }
            }
         }
      });
      if(countdown > 0) {
         this.countdownHandler = new CountdownHandler(this.itemDialog);
         this.itemDialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               AppropriatenessFlow.this.stopCountdown();
            }
         });
         this.startCountdown(countdown);
      }

      this.itemDialog.showDialog(this.activity);
   }

   private void showItemWebDialog(final View itemView, final ImageView checkImage, String title, String content, final int index, boolean isHtml, final int countdown) {
      LinearLayout layout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.dialog_webview, null);
      MyWebVeiw webView = (MyWebVeiw)layout.findViewById(R.id.webview);
      if(isHtml) {
         webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
      } else {
         webView.loadUrl(content);
      }

      this.itemDialog = new CommonDialog();
      this.itemDialog.setMessage(Functions.nonNull(title));
      this.itemDialog.setCustomView(layout);
      this.itemDialog.setCancelable(false);
      this.itemDialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            if(countdown > 0 && AppropriatenessFlow.this.remainingMillis >= 0) {
               AppropriatenessFlow.this.itemDialog.setKeepOpen(true);
            } else {
               AppropriatenessFlow.this.itemRead[index] = true;
               ((TextView)itemView).setTextColor(AppropriatenessFlow.this.activity.getResources().getColor(R.color.gray));
               if(checkImage != null && (AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8606)) {
                  boolean allRead = true;

                  for(int i = 0; i < AppropriatenessFlow.this.itemRead.length; ++i) {
                     if(!AppropriatenessFlow.this.itemRead[i]) {
                        allRead = false;
                        break;
                     }
                  }

                  if(allRead) {
                     checkImage.setImageDrawable(AppropriatenessFlow.this.activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                     AppropriatenessFlow.this.agreeChecked = true;
                  }
               }
            }
         }
      });
      if(countdown > 0) {
         this.countdownHandler = new CountdownHandler(this.itemDialog);
         this.itemDialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               AppropriatenessFlow.this.stopCountdown();
            }
         });
         this.startCountdown(countdown);
      }

      this.itemDialog.showDialog(this.activity);
   }

   private void showPermissionDialog(String title, String content) {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage(Functions.nonNull(title));
      dialog.setContentText(Functions.nonNull(content));
      dialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putInt("type", 2);
            bundle.putBoolean("isPermission", true);
            intent.setClass(AppropriatenessFlow.this.activity, XwrZxsx.class);
            intent.putExtras(bundle);
            AppropriatenessFlow.this.activity.startActivity(intent);
            AppropriatenessFlow.this.navigatedAway = true;
         }
      });
      dialog.setCancelable(false);
      dialog.setCancelButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            AppropriatenessFlow.this.advance();
         }
      });
      dialog.showDialog(this.activity);
   }

   private void showLoginDialog(String title, String content) {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage(Functions.nonNull(title));
      dialog.setContentText(Functions.nonNull(content));
      dialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            TradeSession.startLogin(AppropriatenessFlow.this.activity, 1);
         }
      });
      dialog.setCancelable(false);
      dialog.setCancelButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
               AppropriatenessFlow.this.flowListener.onPass(null);
               AppropriatenessFlow.this.reset();
            }
         }
      });
      dialog.showDialog(this.activity);
   }

   private void showConfirmDialog(String title, String content, boolean showCancel) {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage(Functions.nonNull(title));
      dialog.setContentText(Functions.nonNull(content));
      dialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            AppropriatenessFlow.this.advance();
         }
      });
      dialog.setCancelable(false);
      if(showCancel) {
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
                  AppropriatenessFlow.this.reset();
               }
            }
         });
      }

      dialog.showDialog(this.activity);
   }

   private void showProtocolConfirm() {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage("");
      dialog.setContentText(Functions.nonNull(this.tipMessage));
      if(Functions.nonNull(this.webUrl).trim().length() == 0 && (this.operationCode == 5 && !AppConfig.isSupportTszlbkt() || this.operationCode == 7 && !AppConfig.isSupportFxjsbkt() || (this.operationCode == 0 || this.operationCode == 10) && !this.isRiskTestSupported() || this.operationCode == 12 && !AppConfig.isSupportElectionContractSign())) {
         dialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.stepType.equals("1")) {
                  if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                     AppropriatenessFlow.this.flowListener.onPass(null);
                  }

                  AppropriatenessFlow.this.reset();
               } else {
                  AppropriatenessFlow.this.advance();
               }
            }
         });
      } else {
         dialog.setConfirmButton(this.operationCode != 0 && this.operationCode != 10 ? "" : "", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               Bundle bundle = new Bundle();
               Intent intent = new Intent();
               if(Functions.nonNull(AppropriatenessFlow.this.webUrl).trim().length() > 0 && AppropriatenessFlow.this.activity != null) {
                  bundle.putString("nexturl", AppropriatenessFlow.this.webUrl);
                  intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                  intent.putExtras(bundle);
                  AppropriatenessFlow.this.activity.startActivity(intent);
                  AppropriatenessFlow.this.navigatedAway = true;
               } else if(AppropriatenessFlow.this.operationCode == 5) {
                  AppropriatenessFlow.this.navigatedAway = true;
                  if(AppConfig.getMarketFlag() == 8627) {
                     bundle.putString("nexturl", AppConfig.getSicencePlateUrl());
                     intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                     intent.putExtras(bundle);
                     AppropriatenessFlow.this.activity.startActivity(intent);
                  } else {
                     bundle.putInt("Protocol", 0);
                     intent.setClass(AppropriatenessFlow.this.activity, SignProtocol.class);
                     intent.putExtras(bundle);
                     AppropriatenessFlow.this.activity.startActivity(intent);
                  }
               } else if(AppropriatenessFlow.this.operationCode == 7) {
                  AppropriatenessFlow.this.navigatedAway = true;
                  if(AppConfig.getMarketFlag() == 8627) {
                     bundle.putString("nexturl", AppConfig.getSicencePlateUrl());
                     intent.setClass(AppropriatenessFlow.this.activity, BrowserActivity.class);
                     intent.putExtras(bundle);
                     AppropriatenessFlow.this.activity.startActivity(intent);
                  } else {
                     bundle.putInt("Protocol", 1);
                     intent.setClass(AppropriatenessFlow.this.activity, SignProtocol.class);
                     intent.putExtras(bundle);
                     AppropriatenessFlow.this.activity.startActivity(intent);
                  }
               } else if(AppropriatenessFlow.this.operationCode != 0 && AppropriatenessFlow.this.operationCode != 10) {
                  if(AppropriatenessFlow.this.operationCode == 12) {
                     if(AppConfig.getMarketFlag() == 8646) {
                        bundle.putString("title", "电子合同签署");
                        bundle.putString("approriateness_code_mark", AppropriatenessFlow.this.approriatenessCode);
                        intent.setClass(AppropriatenessFlow.this.activity, FundsCommitment.class);
                     } else {
                        bundle.putInt("id_Mark", 12382);
                        bundle.putString("name_Mark", "电子合同签署");
                        bundle.putString("approriateness_code_mark", AppropriatenessFlow.this.approriatenessCode);
                        intent.setClass(AppropriatenessFlow.this.activity, CashBaoQuirys.class);
                     }

                     intent.putExtras(bundle);
                     AppropriatenessFlow.this.activity.startActivity(intent);
                     AppropriatenessFlow.this.navigatedAway = true;
                  }
               } else {
                  AppropriatenessFlow.this.navigatedAway = true;
                  AppropriatenessFlow.this.openRiskEvaluation();
               }
            }
         });
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
               }

               AppropriatenessFlow.this.reset();
            }
         });
      }

      dialog.setCancelable(false);
      dialog.showDialog(this.activity);
   }

   private void dialPhone(final BaseActivity baseActivity, final String number) {
      PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
         @Override
         public void onPermissionsResult(boolean granted, int requestCode) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("" + number));
            baseActivity.startActivity(intent);
         }

         @Override
         public void onPermissionsDenied(List<String> deniedPermissions) {
            baseActivity.getPermissionHelper().createPermissionDialog(deniedPermissions, true);
         }
      };
      baseActivity.setPermissionHelper(new PermissionHelper(baseActivity, new String[]{"android.permission.CALL_PHONE"}, callback));
      baseActivity.getPermissionHelper().requestPermissions();
   }

   private void showCallConfirm(boolean showCancel) {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage("");
      dialog.setContentText(this.tipMessage);
      dialog.setConfirmButton("", new CommonDialog.DialogListener() {
         @Override
         public void onListener() {
            AppropriatenessFlow.this.navigatedAway = true;
            AppropriatenessFlow.this.dialPhone((BaseActivity)AppropriatenessFlow.this.activity, AppropriatenessFlow.this.phoneNumber);
         }
      });
      dialog.setCancelable(false);
      if(showCancel) {
         dialog.setCancelButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.flowListener != null && AppropriatenessFlow.this.activity != null && !AppropriatenessFlow.this.activity.isFinishing()) {
                  AppropriatenessFlow.this.flowListener.onPass(null);
               }

               AppropriatenessFlow.this.reset();
            }
         });
      } else {
         dialog.setCancelButton(this.businessCode == "25" || this.businessCode == "28" ? "" : "", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               if(AppropriatenessFlow.this.businessCode != "25" && AppropriatenessFlow.this.businessCode != "28") {
                  AppropriatenessFlow.this.stepType = "2";
                  AppropriatenessFlow.this.evaluationFlag = "1";
                  AppropriatenessFlow.this.showProtocolDialog(TextUtils.isEmpty(AppropriatenessFlow.this.tipTitle) ? "" : AppropriatenessFlow.this.tipTitle, AppropriatenessFlow.this.itemDescs, Functions.nonNull(AppropriatenessFlow.this.itemTitles), AppropriatenessFlow.this.itemFlags, AppropriatenessFlow.this.getItemFlag(0));
               } else {
                  AppropriatenessFlow.this.stepType = "2";
                  AppropriatenessFlow.this.evaluationFlag = "1";
                  AppropriatenessFlow.this.advance();
               }
            }
         });
      }

      dialog.showDialog(this.activity);
   }

   private void openRiskEvaluation() {
      if((this.businessCode == "4" || this.businessCode == "6") && AppConfig.getMarketFlag() == 8626) {
         Bundle bundle = new Bundle();
         Intent intent = new Intent();
         if(!TextUtils.isEmpty(this.productVariety)) {
            bundle.putString("otcinstitutioncode", this.productVariety);
            bundle.putInt("type", 7);
            intent.setClass(this.activity, RiskEvaluationNew.class);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
         } else {
            TradeSession.openFunction(this.activity, 7);
         }
      } else {
         TradeSession.openFunction(this.activity, 2);
      }
   }

   public void startCountdown(int seconds) {
      this.remainingMillis = seconds * 1000;
      if(this.countdownRunnable == null) {
         this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
               if(AppropriatenessFlow.this.remainingMillis >= 0) {
                  AppropriatenessFlow.this.countdownHandler.sendEmptyMessage(AppropriatenessFlow.this.remainingMillis / 1000);
                  AppropriatenessFlow.this.countdownHandler.postDelayed(this, AppropriatenessFlow.this.tickMillis);
                  AppropriatenessFlow.this.remainingMillis = AppropriatenessFlow.this.remainingMillis - AppropriatenessFlow.this.tickMillis;
               } else {
                  AppropriatenessFlow.this.stopCountdown();
               }
            }
         };
      }

      this.countdownHandler.postDelayed(this.countdownRunnable, 0L);
   }

   public void stopCountdown() {
      this.countdownHandler.removeCallbacks(this.countdownRunnable);
   }

   @Override
   public void onVerified() {
      this.setDialogCallback(null);
   }

   @Override
   public void onCodeReceived(String message) {
      if(this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
         this.flowListener.onPass(message);
      }
   }

   @Override
   public void netException(Request2 request, Exception e) {
      if((request == this.submitRequest || request == this.dataRequest) && this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
         this.dismissLoading();
         this.flowListener.initCategory();
      }
   }

   @Override
   public void handleTimeout(Request2 request) {
      if((request == this.submitRequest || request == this.dataRequest) && this.flowListener != null && this.activity != null && !this.activity.isFinishing()) {
         this.dismissLoading();
         try {
            this.flowListener.initCategory();
         } catch(Exception e) {
         }
      }
   }

   // Splits the \u0002-separated titles, types and contents into agreement items.
   private void buildItemList() {
      if(this.agreementItems == null) {
         this.agreementItems = new ArrayList<>();
      } else {
         this.agreementItems.clear();
      }

      if((this.operationCode != 11 && this.operationCode != 15 || !TextUtils.isEmpty(this.itemTitles) && !TextUtils.isEmpty(this.itemDescs) && !TextUtils.isEmpty(this.itemFlags)) && this.itemTitles != null && this.itemTitles.length() != 0) {
         String separator = String.valueOf('\u0002');
         if(this.itemTitles.endsWith(separator)) {
            this.itemTitles = this.itemTitles.substring(0, this.itemTitles.length() - 1);
         }

         String[] titles = Functions.nonNull(this.itemTitles).split("\\" + separator, -1);
         String[] types = Functions.nonNull(this.itemFlags).split("\\" + separator, -1);
         String[] contents = Functions.nonNull(this.itemDescs).split("\\" + separator, -1);
         this.itemRead = new boolean[titles.length];

         for(int i = 0; i < titles.length; ++i) {
            this.itemRead[i] = false;
            String title = titles[i];
            String type = i >= types.length ? "0" : types[i];
            String content = i >= contents.length ? "" : contents[i];
            AgreementItem item = new AgreementItem(title, type, content);
            this.agreementItems.add(item);
         }
      }
   }

   public boolean isForcedCallback(FlowListener listener) {
      return this.flowListener == listener && this.forceFlag == 1;
   }

   public String getForcedTip() {
      return this.forceFlag == 1 ? this.tipMessage : null;
   }

   public void dismissLoading() {
      if(this.activity != null && this.activity instanceof BaseActivity) {
         Dialog dialog = ((BaseActivity)this.activity).getLoadingDialog();
         dialog.setCancelable(true);
         dialog.dismiss();
      }
   }

   public void showLoading() {
      if(this.activity != null && this.activity instanceof BaseActivity) {
         Dialog dialog = ((BaseActivity)this.activity).getLoadingDialog();
         dialog.setCancelable(false);
         dialog.show();
      }
   }

   public interface ResultCallback {
      void onResult(String message);
   }

   public interface ProtocolCallback extends FlowListener {
      void onProtocolShow(String message, String businessCode);
   }

   public interface FlowListener {
      void onPass(String message);

      void onShowMessage(String message);

      void initCategory();
   }

   public class AgreementItem {
      public String title;
      public String type;
      public String content;

      public AgreementItem(String title, String type, String content) {
         this.title = title;
         this.type = type;
         this.content = content;
      }
   }

   class CountdownHandler extends Handler {
      CommonDialog dialog = null;

      public CountdownHandler(CommonDialog dialog) {
         this.dialog = dialog;
      }

      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         if(this.dialog != null && !this.dialog.isHidden()) {
            int seconds = message.what;
            if(seconds > 0) {
               this.dialog.setConfirmText("" + seconds + "");
               this.dialog.applyConfirmColor(this.dialog.getResources().getColor(R.color.dialog_gray));
            } else {
               if(this.dialog instanceof HtmlAgreementDialog) {
                  ((HtmlAgreementDialog)this.dialog).setSkipCheck(false);
               }

               this.dialog.setConfirmText("");
               this.dialog.applyConfirmColor(this.dialog.getResources().getColor(R.color.dialog_blue));
            }
         }
      }
   }
}
