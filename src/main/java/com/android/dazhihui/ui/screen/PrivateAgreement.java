/*
 * Shows the user and privacy agreements on launch and goes to the main screen only after the user
 * accepts them. onCreate calls loadJosnFromServer, which either parses the cached TIP_JSON right
 * away or makes sure a cache exists (seeding it from the bundled asset) and requests a version
 * manifest. handleResponse compares the remote version with the cached header version and either
 * reuses the cache or downloads, validates and stores a fresh copy before parsing. Network errors,
 * timeouts and parse failures all go to showLocalAgreement. parseAgreement picks between the kjxy
 * protocol page and the older two-entry dialog, and each accept path records consent and redirects
 * through jumpToMain, while refusing shuts the application down.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.widget.AgreementDialog2;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.ui.widget.ProgressDialog.ProgressStyle;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAgreement extends Activity implements RequestListener {
	
	/**
	 * Requests for the version manifest and the agreement file; handleResponse tells their
	 * responses apart by reference identity, so each field must hold the last request of its kind
	 * that was sent.
	 */
	private StringRequest vesionRequest; 
	private StringRequest request;
	
	private Dialog loadingDialog;
	
	/**
	 * Filled by parseTipJson from the first element of each list in the tip JSON; only
	 * userAgreement and disclaimer are passed to showAgreementDialog.
	 */
	private TipJson.Content userAgreement;
	
	private TipJson.Content disclaimer;
	
	private TipJson.Content privacyAgreement;
	
	/**
	 * Set by showAgreementDialog so that a second parseTipJson call does not open another dialog;
	 * only parseTipJson reads it.
	 */
	private boolean isDialogShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_agreement);
		loadJosnFromServer();
	}
	private void loadJosnFromServer(){
		boolean isExsitContent = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			 // When the caller passes isExsitContent=true, the network is skipped entirely and the
			 // cache goes straight to parseAssetFile, regardless of
			 // AppConfig.isSupportStandardProtocolShow.
			 isExsitContent = bundle.getBoolean("isExsitContent", false);
		}
		SettingsStore s = SettingsStore.getInstance(this);
		String content = s.getYyzString("TIP_JSON");
		if(isExsitContent){
			parseAssetFile(content);
		} else {
			// Seeds the cache from the bundled asset on first run; if the read fails the cache
			// stays empty, and handleResponse then downloads unconditionally because str_local is
			// empty.
			if(TextUtils.isEmpty(content)){
				//拷贝assets文件到本地
				try {
					content = Functions.readStream(getAssets().open("TIP_JSON.txt"));
					s.putYyzString("TIP_JSON",content);
				} catch (IOException e) {
					Functions.logException(e);
				}
			}
			//检查服务器返回的版本
			checkVersion();
		}
	}
	
	private void checkVersion(){
			vesionRequest = new StringRequest();
			// The manifest URL ends with the market flag; if getMarketFlag() returns 8601 it ends
			// in "8601.json", and handleResponse reads that same "8601.json" key back from the
			// manifest's data object.
			String url = getString(R.string.AGREEMENT_VERSION_URL) + AppConfig.getMarketFlag() + ".json";
			vesionRequest.setText(url);
			vesionRequest.setListener(this);
			// After 3 seconds handleTimeout dismisses the loading dialog and falls back to the
			// cached agreement.
			vesionRequest.setTimeout(3000L);
			NetworkManager.getInstance().sendRequest(vesionRequest);
			getLoadingDialog().show();
	}
	
	/**
	 * Fetches the agreement JSON that the manifest points to; the response is matched against the
	 * request field in handleResponse.
	 */
	public void downloadAgreement(String url) {
		// 根据对应的url访问到对应的文件
		request = new StringRequest();
		request.setText(url);
		request.setListener(this);
		request.setTimeout(3000L);
		NetworkManager.getInstance().sendRequest(request);
		getLoadingDialog().show();
	}
	
    /**
     * Created lazily and shared by both requests; every network callback dismisses it before doing
     * anything else.
     */
    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.create(this, ProgressStyle.COMMON);
        }
        loadingDialog.setCancelable(true);
        return loadingDialog;
    }
	
	/**
	 * Builds the legacy dialog from at most two entries, the user agreement and the disclaimer.
	 * Every item starts unselected because the boolean array defaults to false. Refusing shuts the
	 * application down, and agreeing stores YSXY=1 without a version, unlike acceptAgreement.
	 */
	private void showAgreementDialog(){
		
		isDialogShow = true;
		AgreementDialog2 dialog = new AgreementDialog2();
		ArrayList<String> titleList = new ArrayList<>();
		ArrayList<String> detailList = new ArrayList<>();
		addAgreementEntry(titleList, detailList, userAgreement);
		addAgreementEntry(titleList, detailList, disclaimer);
		String[] titles = titleList.toArray(new String[titleList.size()]);
		String[] details = detailList.toArray(new String[detailList.size()]);
		boolean[] isSelected = new boolean[titles.length];
		dialog.addItems(PrivateAgreement.this, titles, details, isSelected);
		dialog.setCancelable(false);
		dialog.setCheckRequired(false);
		dialog.setCancelButton("拒绝", new DialogListener() {
			
			@Override
			public void onListener() {
				DzhApplication.getInstance().shutdown();
				finish();
			}
		});
		dialog.setConfirmButton("同意", new DialogListener() {
			
			@Override
			public void onListener() {
				DatabaseManager dbManager = DatabaseManager.getInstance();
				dbManager.putInt("YSXY", 1);
				dbManager.close();
				jumpToMain();
			}
		});
		dialog.showDialog(this);
	}
	
	// 只添加非空的标题和内容
	private void addAgreementEntry(ArrayList<String> titles, ArrayList<String> details, TipJson.Content content) {
		// An entry is added only when both its title and body are non-empty, which keeps the
		// titles and details lists the same length with matching indexes.
		if (content != null && !TextUtils.isEmpty(content.getFlag_id()) && !TextUtils.isEmpty(content.getInfo())) {
			titles.add(content.getFlag_id());
			details.add(content.getInfo());
		}
	}
	
	/**
	 * 跳转主页
	 */
	private void jumpToMain(){
		// Reuses the launching intent so its extras reach the redirect. The action and category
		// are forced to MAIN/LAUNCHER, and finish removes this screen from the back stack.
		Intent intent = getIntent();
		if(intent == null){
			intent = new Intent();
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		RedirectServiceData serviceData = new RedirectServiceData(PrivateAgreement.this, intent, 1);
		startActivity(RedirectRouter.resolveIntent(serviceData));
		finish();
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response) {
		if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
		// Compared by reference, because both requests report to this same listener.
		if (request2 == request) {
			RawResponse resp = (RawResponse) response;
			// A null response ends handling here, without showing an agreement or navigating.
			if (resp != null) {
				try {
					// 获取服务器返回的最新协议  
					String json = new String(resp.getBytes(), "UTF-8" );
					// Parsed only to validate the payload; anything that is not a JSON array
					// throws before the cache is overwritten, and control goes to the local
					// fallback.
					new JSONArray(json);
					// 将最新的协议存储到本地
					SettingsStore.getInstance(this).putYyzString("TIP_JSON", json);
					
					parseAgreement(json);
					
				} catch (Exception e) {
					Functions.logException(e);
					showLocalAgreement();
				}
			}
		} else if (request2 == vesionRequest) {
			RawResponse resp = (RawResponse) response;
			if (resp != null) {
				byte[] bytes = resp.getBytes();
				try {
					String content = new String(bytes, "UTF-8");
					
					// 本地json
					String str_local = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
					// 服务器json
					JSONObject obj = new JSONObject(content);
					// Expects the manifest to have the shape
					// {"data":{"<flag>.json":{"vs":...,"downloadUrl":...}}}; a missing key throws
					// JSONException and the cached copy is shown.
					JSONObject objData = obj.getJSONObject("data").getJSONObject(AppConfig.getMarketFlag() + ".json");
					String version = objData.getString("vs");
					String downloadUrl = objData.getString("downloadUrl");
					if(TextUtils.isEmpty(str_local)){
						downloadAgreement(downloadUrl);
					}else{
						// The cached file is an array whose first element carries header.vs. With
						// a remote "4" and a local "3" a new copy is downloaded, and equal strings
						// reuse the cache. The comparison is on the exact string, so "3" and "3.0"
						// count as different.
						JSONArray jArr = new JSONArray(str_local);
						JSONObject jsonObj = jArr.getJSONObject(0);
						JSONObject jsonsub = jsonObj.getJSONObject("header");
						String version_local = jsonsub.getString("vs");
						if(version.equals(version_local)){
							parseAgreement(str_local);
						}else{
							downloadAgreement(downloadUrl);
						}
					}
				} catch (Exception e) {
					Functions.logException(e);
					showLocalAgreement();
				}
			}
		}
	}

	@Override
	public void netException(Request2 request2, Exception e) {
		// Applies to either request: the cached agreement is shown whether the manifest or the
		// download failed.
		if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
		showLocalAgreement();
	}

	@Override
	public void handleTimeout(Request2 request2) {
	   if (getLoadingDialog().isShowing()) {
           getLoadingDialog().dismiss();
       }
		showLocalAgreement();
	}

	/**
	 * With nothing cached the user goes straight to the main screen without seeing an agreement. A
	 * parse failure here does the same, so this fallback never loops back to the network.
	 */
	private void showLocalAgreement() {
		String local = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
		if (TextUtils.isEmpty(local)) {
			jumpToMain();
			return;
		}
		try {
			parseAgreement(local);
		} catch (Exception e) {
			Functions.logException(e);
			jumpToMain();
		}
	}
	/** The standard protocol file when that is supported, else the tip json. */
	private void parseAgreement(String json) {
		// The same cached string is read in two formats: the kjxy node for the standard protocol
		// page, or the yshy1/mzsm1/ysfwxy lists for the legacy dialog.
		if (AppConfig.isSupportStandardProtocolShow()) {
			parseAssetFile(json);
		} else {
			parseTipJson(json);
		}
	}

	/**
	 * 解析返回的json数据
	 * @param json
	 */
	private void parseTipJson(String json){
		
		// Only the first list element is used, and index 0 of each non-null list. An empty inner
		// list throws, and the caller's catch turns that into the local fallback or a jump to the
		// main screen.
		List<TipJson> tip = new Gson().fromJson(json,new TypeToken<List<TipJson>>(){}.getType());
		if(tip!=null && tip.size()>0){
			if(tip.get(0).getData().getYshy1()!=null)
				userAgreement = tip.get(0).getData().getYshy1().get(0);
			if(tip.get(0).getData().getMzsm1()!=null)
				disclaimer =  tip.get(0).getData().getMzsm1().get(0);
			if(tip.get(0).getData().getYsfwxy()!=null)
				privacyAgreement = tip.get(0).getData().getYsfwxy().get(0);
		}
		
		if(!isDialogShow){
			// 只显示用户协议和免责声明
			showAgreementDialog();
		}
	}

    // 解析kjxy节点下的协议
    private void parseAssetFile(String protocol) {
    	
        // Empty defaults mean that if kjxy is missing or fails to parse, the page is still shown,
        // with whatever fields were read before the exception.
        String title = "";
        String tipText = "";
        String extraName = "";
        String extraContent = "";
        String config = "";
        
        List<String> items = new ArrayList<>();
        List<String> desc = new ArrayList<>();
        List<String> tid = new ArrayList<>();
        String lbName = "";
        Map<String,String> rbsMap = new HashMap<>();
        String name = "";
        try {
            JSONArray array = new JSONArray(protocol);
            JSONObject obj = array.getJSONObject(0);
            JSONObject data = obj.getJSONObject("data");
            JSONArray protocols = data.getJSONArray("kjxy");
            // Sorts each kjxy entry by its flag. "tysm" is the page header and supplies the title,
            // tip text, lb and config. "tysm1" is the extra agreement shown when the user refuses.
            // Every other entry becomes a list item, with items, desc and tid kept parallel by
            // index. rbsMap stores each flag's rb, defaulting to "0"; a repeated flag overwrites
            // the earlier value.
            for(int i = 0; i < protocols.length(); i++) {
            	JSONObject item = protocols.getJSONObject(i);
            	String value = item.optString("value");
            	String flag = item.optString("flag");
            	String info = item.optString("info");
            	rbsMap.put(flag, item.optString("rb", "0"));
            	if(flag.equals("tysm")){
            		lbName = item.optString("lb");
            		config = item.optString("config");
            		name = flag;
            		title = value;
            		tipText = info;
            	} else if (flag.equals("tysm1")) {
            		extraName = value;
                    extraContent = info;
            	} else {
            		 items.add(value);
            		 tid.add(flag);
            		 Log.d("privateagreement", value.length() + "");
            		 desc.add(info);
            	}
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        // config doubles as the agreement version passed to acceptAgreement; when it is empty,
        // "0.00" is recorded instead.
        showAgreementPage(title, tipText, name, extraName, extraContent, items, desc, tid, lbName, rbsMap,
                TextUtils.isEmpty(config) ? "0.00" : config);
    }

    /**
     * Holder used by getAgreementNames for one kjxy entry; rb and lb are read as ints there,
     * unlike parseAssetFile, which keeps them as strings.
     */
    class ProtocolItem {
        String value;
        String flag;
        String info;
        int rb;
        int lb;
        String config;
    }

    private void showAgreementPage(String title, final String tipText, String flag,
                                   final String extraName, final String extraContent, List<String> items,
                                   List<String> desc, List<String> tid, String lbName, Map<String,String> rbsMap,final String version) {
    	
        AgreementDialog2 dialog = new AgreementDialog2();
        dialog.setTipText(tipText);
        dialog.setFullScreen(true);
        dialog.setCancelable(false);
        
        // rb "1" on the header entry means tipText is a URL: it is loaded in a web view and the
        // consent checkbox is hidden. If no "tysm" entry was found, flag is "" and this branch is
        // taken only if some entry had an empty flag with rb "1".
        if (rbsMap.get(flag) != null && rbsMap.get(flag).equals("1")) {
        	LinearLayout lay = (LinearLayout)LayoutInflater.from(PrivateAgreement.this).inflate(R.layout.dialog_webview, null);
        	final MyWebVeiw mWebView = (MyWebVeiw)lay.findViewById(R.id.webview);
        	// Only this market flag switches the web view's default text encoding to GBK.
        	if(8635 == AppConfig.getMarketFlag()){
        		mWebView.getSettings().setDefaultTextEncodingName("GBK");
        	}
        	mWebView.loadUrl(tipText);
            dialog.setCustomView(lay);
            dialog.setCheckRequired(false);
            dialog.setCheckVisible(false);
		} else {
			dialog.setMessage(title);
            if (items.size() > 0) {
                dialog.setTipText(tipText);
                
                String[] titles = items.toArray(new String[items.size()]);
                String[] details = desc.toArray(new String[desc.size()]);
                boolean[] IsSelector = new boolean[titles.length];
                
                for(int i = 0; i < IsSelector.length; i++) {
                	// An item starts selected when its rb is present and not "0"; for example an
                	// item whose rb is "1" shows as checked. tid.get(i) is valid because tid grows
                	// in step with items.
                	IsSelector[i] = rbsMap.get(tid.get(i)) != null && !rbsMap.get(tid.get(i)).equals("0");
                }
                dialog.addItems(PrivateAgreement.this,titles, details, IsSelector);
                // Only an lb of exactly "0" hides the checkbox; any other value, including the
                // empty string when the header has no lb, makes checking it required.
                if(lbName.equals("0")){
                	dialog.setCheckRequired(false);
                	dialog.setCheckVisible(false);
                }else{
                	dialog.setCheckRequired(true);
                	dialog.setCheckVisible(true);
                }
            } else {
                dialog.setContentText(tipText);
                dialog.setCheckRequired(false);
                dialog.setCheckVisible(false);
            }
		}
        
        String cancelStr = "";
        String confirmStr = "";
        
        if(AppConfig.getMarketFlag() == 8657) {
        	dialog.setCheckVisible(false);
        	cancelStr = "我不同意";
        	confirmStr = "同意并继续";
        } else if(AppConfig.getMarketFlag() == 8601) {
        	// The names come from the cached TIP_JSON, not from the protocol string this page was
        	// built from.
        	String appname = getAgreementNames();
        	dialog.setHintText("我已阅读并同意" + appname + "中所有条款");
        	String checkhint = "请勾选\"我已阅读并同意" + appname + "中所有条款\"";
        	dialog.setCheckMessage(checkhint);
        	String unreadhint = "经检测您还未阅读相关协议，请点击打开" + appname + "完成阅读"; 
        	dialog.setUnreadMessage(unreadhint);
        	cancelStr = "不同意";
        	confirmStr = "同意并继续";
        } else {
        	cancelStr = "不同意";
        	confirmStr = "同意";
        }
       
        // The refusal path depends on the market flag. One flag shows a risk warning that can only
        // exit. Two flags keep this page open and show the "tysm1" agreement on top of it. For the
        // rest, the application exits when there is no extra agreement, and otherwise a
        // second-chance choice page is shown.
        dialog.setCancelButton(cancelStr, new DialogListener() {
            @Override
            public void onListener() {
                if (AppConfig.getMarketFlag() == 8657) {
                    showRiskWarning();
                } else if (AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8601) {
                	dialog.setKeepOpen(true);
                	showSingleAgreement(dialog, extraName, extraContent, rbsMap);
                } else {
                    if(TextUtils.isEmpty(extraName)) {
                        DzhApplication.getInstance().shutdown();
                        finish();
                    }else{
                        // showAgreementChoices looks up preselection by item title rather than by
                        // flag, so every title is added as a key. For example, an item with flag
                        // "a", title "X" and rb "1" adds choiceMap["X"]="1".
                        Map<String,String> choiceMap = new HashMap<>(rbsMap);
                        for (int i = 0; i < tid.size() && i < items.size(); i++) {
                            choiceMap.put(items.get(i), rbsMap.get(tid.get(i)));
                        }
                        showAgreementChoices(extraName, extraContent, items, desc, lbName, choiceMap,version);
                    }
                }
            }
        });
        
        dialog.setConfirmButton(confirmStr, new DialogListener() {
            @Override
            public void onListener() {
                // version is the header's config value, or "0.00".
                acceptAgreement(version);
            }
        });
        
        dialog.setCancelTextColor(getResources().getColor(R.color.dialog_gray));
        if(AppConfig.getMarketFlag() == 8661) {
        	dialog.setConfirmTextColor(getResources().getColor(R.color.orangered));
        }
        dialog.showDialog(this);
    }

    /**
     * Explains the alternatives and exits on its only button; there is no way back to the
     * agreement page from here.
     */
    private void showRiskWarning() {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("温馨提示");
        dialog.setContentText("根据《中华人民共和国网络安全法》相关规定，"
                +"示例券商建议您同意签署《"
                + getResources().getString(R.string.app_name) + "APP隐私协议》。如您不同意，可选择"
                +"示例券商网上交易、营业部现场交易及电话委托等方式继续使用示例券商相关服务。");
        dialog.setConfirmButton("我知道了", new DialogListener() {
            @Override
            public void onListener() {
                DzhApplication.getInstance().shutdown();
                finish();
            }
        });

        dialog.setCancelable(false);
        dialog.showDialog(this);
    }



    /**
     * url receives the "tysm1" info. When "tysm1" has rb "1" it is loaded as a web page; otherwise
     * it is shown as plain text under agreementName. Confirming sets keep-open on the underlying
     * page again so the user returns to it.
     */
    private void showSingleAgreement(final CommonDialog dialog, String agreementName,
                                     String url, Map<String,String> rbsMap) {
        CommonDialog commonDialog = new CommonDialog();
        if (rbsMap.get("tysm1") != null && rbsMap.get("tysm1").equals("1")) {
        	LinearLayout lay = (LinearLayout)LayoutInflater.from(PrivateAgreement.this).inflate(R.layout.dialog_webview, null);
        	MyWebVeiw mWebView = (MyWebVeiw)lay.findViewById(R.id.webview);
        	if(8635 == AppConfig.getMarketFlag()){
        		mWebView.getSettings().setDefaultTextEncodingName("GBK");
        	}
            mWebView.loadUrl(url);
            commonDialog.setCustomView(lay);
        } else {
        	commonDialog.setMessage(agreementName);
            commonDialog.setContentText(url);
        }
        commonDialog.setConfirmButton("我知道了", new DialogListener() {
            @Override
            public void onListener() {
            	dialog.setKeepOpen(true);
            }
        });
        if(AppConfig.getMarketFlag() == 8661) {
        	commonDialog.setConfirmTextColor(getResources().getColor(R.color.orangered));
        }
        commonDialog.showDialog(this);
    }

    /**
     * Second-chance page after a refusal: the user can only exit or accept, and accepting stores
     * the same version as the first page.
     */
    private void showAgreementChoices(String agreementName, String desc,
                                      List<String> items, List<String> details,
                                      String lbName, Map<String,String> rbsMap,final String version) {

        AgreementDialog2 dialog = new AgreementDialog2();
        dialog.setCancelable(false);
        dialog.setTipText(desc);
        dialog.setFullScreen(true);
        
        if (rbsMap.get("tysm1") != null && rbsMap.get("tysm1").equals("1")) {
        	LinearLayout lay = (LinearLayout)LayoutInflater.from(PrivateAgreement.this).inflate(R.layout.dialog_webview, null);
        	MyWebVeiw mWebView = (MyWebVeiw)lay.findViewById(R.id.webview);
        	if(8635 == AppConfig.getMarketFlag()){
        		mWebView.getSettings().setDefaultTextEncodingName("GBK");
        	}
            mWebView.loadUrl(desc);
            dialog.setCustomView(lay);
            dialog.setCheckRequired(false);
            dialog.setCheckVisible(false);
		} else {
			dialog.setMessage(agreementName);
            if (items.size() > 0) {
                dialog.setTipText(desc);
                
                String[] titles = items.toArray(new String[items.size()]);
                String[] details_ = details.toArray(new String[details.size()]);
               
                boolean[] IsSelector = new boolean[titles.length];
                for(int i = 0; i < IsSelector.length; i++) {
                	// Looks up preselection by the item title, which is why the caller added the
                	// title keys to the map.
                	IsSelector[i] = rbsMap.get(items.get(i)) != null && !rbsMap.get(items.get(i)).equals("0");
                }
                dialog.addItems(PrivateAgreement.this,titles, details_, IsSelector);
                if(lbName.equals("0")){
                	dialog.setCheckRequired(false);
                	dialog.setCheckVisible(false);
                }else{
                	dialog.setCheckRequired(true);
                	dialog.setCheckVisible(true);
                }
                
                // Only this market flag gets the read-and-agree hint, check message and unread
                // message built from the agreement names.
                if(AppConfig.getMarketFlag() == 8601) {
                	String appname = getAgreementNames();
                	dialog.setHintText("我已阅读并同意" + appname + "中所有条款");
                	String checkhint = "请勾选\"我已阅读并同意" + appname + "中所有条款\"";
                	dialog.setCheckMessage(checkhint);
                	String unreadhint = "经检测您还未阅读相关协议，请点击打开" + appname + "完成阅读"; 
                	dialog.setUnreadMessage(unreadhint);
                }
                
            } else {
                dialog.setContentText(desc);
                dialog.setCheckRequired(false);
                dialog.setCheckVisible(false);
            }
		}
        
        dialog.setCancelButton("不同意并退出", new DialogListener() {
            @Override
            public void onListener() {
                DzhApplication.getInstance().shutdown();
                finish();
            }

        });
        dialog.setConfirmButton("同意", new DialogListener() {
            @Override
            public void onListener() {
                acceptAgreement(version);
            }
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.dialog_gray));
        if(AppConfig.getMarketFlag() == 8661) {
        	dialog.setConfirmTextColor(getResources().getColor(R.color.orangered));
        }
        dialog.showDialog(this);
    }

    /**
     * For every market flag except 8615, consent is stored as YSXY=1 together with the version.
     * The redirect router is then called with a bundle holding the version, and the user goes to
     * the main screen.
     */
    private void acceptAgreement(String version) {
    	
    	if(AppConfig.getMarketFlag() != 8615){
    		DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.putInt("YSXY", 1);
            dbManager.putString("YSXY_VERSION", version);
            dbManager.close();
    	}
        
        
        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        RedirectServiceData serviceData = new RedirectServiceData(null, null, bundle, 0, 5021);
		RedirectRouter.resolveIntent(serviceData);
        jumpToMain();
    }

    /**
     * Builds the list of agreement names from the cached kjxy node. Entries [tysm "A" rb 0, x "B",
     * tysm1 "C", y "D"] give "《B》《D》". A "tysm" entry with rb 1 returns "《A》" at once, even when
     * other names were collected before it. With no regular entries the result is the tysm name,
     * or "" if there is none.
     */
    private String getAgreementNames() {
        // 拼接kjxy节点下的协议名称
        String app_name = "";
        String key;
        String json = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
        
        try {
            JSONArray array = new JSONArray(json);
            JSONObject obj = array.getJSONObject(0);
            JSONObject data = obj.getJSONObject("data");
            JSONArray protocols = data.getJSONArray("kjxy");
            key = "";
            for (int i = 0; i < protocols.length(); i ++) {
            	ProtocolItem protocolItem = new ProtocolItem();
            	JSONObject item = protocols.getJSONObject(i);
            	protocolItem.value = item.optString("value");
            	protocolItem.flag = item.optString("flag");
            	protocolItem.info = item.optString("info");
            	protocolItem.rb = item.optInt("rb", 0);
            	protocolItem.lb = item.optInt("lb");
            	protocolItem.config = item.optString("config");
            	
            	if(protocolItem.flag.equals("tysm")){ // 不显示在协议的列表里面
            		key = "《" + protocolItem.value + "》";
            		if (protocolItem.rb == 1) { // rb为1时只返回该协议名称
            			return key;
            		}
            	} else if(!protocolItem.flag.equals("tysm1")){
            		app_name += "《" + protocolItem.value + "》"; // 将所有协议名称拼接成字符串
            	}
            }
            if (!TextUtils.isEmpty(app_name)) {
            	key = app_name;
            }
            return key;
        } catch (JSONException e) {
            key = app_name;
            e.printStackTrace();
        }
        return key;
    }
    
}
