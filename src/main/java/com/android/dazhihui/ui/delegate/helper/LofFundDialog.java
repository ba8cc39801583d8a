/*
 * Shows a confirmation dialog that lists fund document entries and gates confirmation on reading
 * every one of them. Each entry is a row; tapping it opens a web page dialog, and confirming that
 * page marks the row's read flag and greys the row. The check image can only be ticked once every
 * flag is set, and the dialog's confirm button calls the caller's listener only while it is
 * ticked. Entries come from a stored JSON setting and fall back to a single built-in entry. The
 * list is cached across calls to show, while the read flags are cleared each time.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.domain.LOFFundDetails;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for viewing LOF fund product materials and agreeing to the appropriateness statement.
 */
public class LofFundDialog implements View.OnClickListener {

    private Activity activity;
    private CommonDialog dialog;
    private TextView clientInfoText;
    private TextView confirmText;
    private LinearLayout protocolLayout;
    private ImageView checkImage;
    /**
     * Reset to false on every show, and set only through onClick.
     */
    private boolean protocolChecked;
    /**
     * Has one flag per detailsList entry, at the same index stored in each row's tag.
     */
    private boolean[] readFlags;
    /**
     * The account number passed to show, appended to URLs of entries whose iscode is "1".
     */
    private String urlSuffix;
    /**
     * The first entry whose flag id is "jjxq"; the confirm sentence quotes its title.
     */
    private LOFFundDetails jjxqDetail;
    private LOFFundDetails[] detailsList;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOFFundDetails details = (LOFFundDetails) v.getTag();
            // The row index is stored as a second tag, under the key R.id.llProtocol, next to
            // the details object.
            int index = ((Integer) v.getTag(R.id.llProtocol)).intValue();
            String url;
            // Entries with iscode "1" get the account number and "&NOBACK=y" appended; for
            // example, info ending in "fundcode=" with account "A1" becomes
            // "...fundcode=A1&NOBACK=y".
            if ("1".equals(details.getIsCode())) {
                url = details.getInfo() + urlSuffix + "&NOBACK=y";
            } else {
                url = details.getInfo();
            }
            LofFundDialog.this.showProtocolPage(details.getTitle(), url, (TextView) v, index);
        }
    };

    public LofFundDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String clientId, String accountNumber, final DialogListener listener) {
        urlSuffix = accountNumber;
        View customView = LayoutInflater.from(activity).inflate(R.layout.lof_fund_details_layout, null);
        clientInfoText = (TextView) customView.findViewById(R.id.tvClientInfo);
        confirmText = (TextView) customView.findViewById(R.id.tvConfirm);
        protocolLayout = (LinearLayout) customView.findViewById(R.id.llProtocol);
        checkImage = (ImageView) customView.findViewById(R.id.ivCheck);
        // Taps on the check image go to this class's onClick, which enforces the read-all rule.
        checkImage.setOnClickListener(this);

        this.dialog = new CommonDialog();
        this.dialog.setMessage("基金产品资料概要确认");
        this.dialog.setCustomView(customView);
        this.dialog.setCancelButton("取消", new DialogListener() {
            @Override
            public void onListener() {
                LofFundDialog.this.dialog.dismiss();
            }
        });

        // The format arguments are filled in this order: the trade user name, the trade account
        // number, clientId and accountNumber.
        clientInfoText.setText(String.format(activity.getResources().getString(R.string.lof_client_details),
                new Object[]{TradeConfig.userName, TradeConfig.accountNumber, clientId, accountNumber}));
        checkImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));

        // The first show loads and caches the entries and sizes readFlags to match them. Later
        // shows reuse the cache and clear every flag, so each showing requires all entries to be
        // read again.
        if (this.detailsList == null || this.detailsList.length == 0) {
            this.detailsList = loadDetails();
            for (LOFFundDetails details : this.detailsList) {
                if ("jjxq".equals(details.getFlagId())) {
                    this.jjxqDetail = details;
                    break;
                }
            }
            this.readFlags = new boolean[this.detailsList.length];
        } else {
            Arrays.fill(this.readFlags, false);
        }

        // The confirm sentence quotes the "jjxq" entry's title, or the default entry's title when none was found.
        String jjxqTitle = jjxqDetail != null ? jjxqDetail.getTitle() : defaultDetails()[0].getTitle();
        confirmText.setText(String.format(activity.getResources().getString(R.string.lof_details_confirm),
                new Object[]{jjxqTitle}));
        // The view is inflated anew on each show, so the rows are added to an empty layout; each
        // row carries its details and its index for the click handler.
        for (int i = 0; i < detailsList.length; i++) {
            LOFFundDetails details = detailsList[i];
            TextView textView = new TextView(activity);
            textView.setText(detailsList[i].getTitle());
            textView.setTextColor(activity.getResources().getColor(R.color.approriateness_blue));
            textView.setTag(details);
            textView.setTag(R.id.llProtocol, Integer.valueOf(i));
            textView.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            protocolLayout.addView(textView, params);
        }
        protocolChecked = false;
        dialog.setConfirmButton("确认", new DialogListener() {
            @Override
            public void onListener() {
                // When the box is unticked, setKeepOpen(true) is called and an alert is shown
                // instead of calling the listener.
                if (protocolChecked) {
                    if (listener != null) {
                        listener.onListener();
                    }
                    dialog.dismiss();
                } else {
                    dialog.setKeepOpen(true);
                    DialogUtils.showAlert("请先阅读协议并钩选。", activity);
                }
            }
        });
        this.dialog.showDialog(this.activity);
    }

    @Override
    public void onClick(View v) {
        // Ticking needs every read flag to be true; if any is false, an alert is shown and the
        // method returns with nothing changed. Unticking always succeeds.
        boolean allRead = true;
        if (v.getId() == R.id.ivCheck) {
            if (!protocolChecked) {
                boolean[] flags = readFlags;
                int length = flags.length;
                int i = 0;
                while (i < length) {
                    if (!flags[i]) {
                        allRead = false;
                        break;
                    }
                    i++;
                }
                if (allRead) {
                    checkImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                } else {
                    dialog.setKeepOpen(true);
                    DialogUtils.showAlert("请先阅读协议并确认。", activity);
                    return;
                }
            } else {
                checkImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
            }
            // From unticked, this reaches here only with allRead true, so the result is ticked;
            // from ticked, it becomes false.
            protocolChecked = !protocolChecked ? allRead : false;
        }
    }

    private void showProtocolPage(String title, String url, final TextView itemView, final int index) {
        LinearLayout customView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_webview, null);
        ((MyWebVeiw) customView.findViewById(R.id.webview)).loadUrl(url);
        final CommonDialog protocolDialog = new CommonDialog();
        protocolDialog.setMessage(Functions.nonNull(title));
        protocolDialog.setCustomView(customView);
        protocolDialog.setCancelable(false);
        protocolDialog.setConfirmButton("确认", new DialogListener() {
            @Override
            public void onListener() {
                protocolDialog.dismiss();
                // index is the row's position, which is the same slot checked by onClick.
                readFlags[index] = true;
                itemView.setTextColor(activity.getResources().getColor(R.color.white_gray));
            }
        });
        protocolDialog.showDialog(activity);
    }

    /**
     * Used when the stored setting is absent, cannot be parsed, or yields no entries. Its iscode
     * is "1", so the account number is appended to its URL.
     */
    private LOFFundDetails[] defaultDetails() {
        LOFFundDetails details = new LOFFundDetails();
        details.setFlagId("jjxq");
        details.setTitle("《基金产品详情》");
        details.setIsCode("1");
        details.setInfo("http://fund.example:8411/Fund_web/pages/fund/detail.html?NOBACK=y&fundcode=");
        return new LOFFundDetails[]{details};
    }

    /**
     * Entries are looked up in this order: the cache, then the first object's "data" in the stored
     * "SANBAN_CYB" JSON. The market-specific "jjxq" array comes before the "jjxqdzh" array, and
     * the default entry is last. A missing key or field makes org.json throw JSONException, which
     * also ends in the default entry.
     */
    private LOFFundDetails[] loadDetails() {
        if (this.detailsList != null && this.detailsList.length > 0) {
            return this.detailsList;
        }

        String yyzString = SettingsStore.getInstance(DzhApplication.getInstance()).getYyzString("SANBAN_CYB");
        if (!TextUtils.isEmpty(yyzString)) {
            try {
                JSONArray root = new JSONArray(yyzString);
                JSONObject firstObj = root.getJSONObject(0);
                JSONObject data = firstObj.getJSONObject("data");

                JSONArray jjxqArray = data.getJSONArray("jjxq" + AppConfig.getMarketFlag());
                JSONArray jjxqdzhArray = data.getJSONArray("jjxqdzh");

                List<LOFFundDetails> dzhList;
                List<LOFFundDetails> result;

                // The "jjxqdzh" list is parsed with no existing list, so nothing is prepended to
                // it.
                dzhList = parseDetails(jjxqdzhArray, null);
                if (jjxqArray == null || jjxqArray.length() == 0) {
                    if (dzhList != null && dzhList.size() > 0) {
                        result = dzhList;
                    } else {
                        return defaultDetails();
                    }
                } else {
                    // When the market list has no "jjxq" entry, it gets the first "jjxqdzh" entry
                    // prepended; market [A] and dzh [D] give [D, A].
                    result = parseDetails(jjxqArray, dzhList);
                    if (result == null || result.size() == 0) {
                        if (dzhList != null && dzhList.size() > 0) {
                            result = dzhList;
                        } else {
                            return defaultDetails();
                        }
                    }
                }
                return result.toArray(new LOFFundDetails[result.size()]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultDetails();
    }

    /**
     * Each object needs string fields flag_id, title, iscode and info, or getString throws.
     */
    private List<LOFFundDetails> parseDetails(JSONArray array, List<LOFFundDetails> existingList) throws JSONException {
        boolean hasJjxq = false;
        List<LOFFundDetails> result = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            LOFFundDetails detail = new LOFFundDetails();
            JSONObject item = array.getJSONObject(i);
            String flagId = item.getString("flag_id");
            if ("jjxq".equals(flagId)) {
                hasJjxq = true;
            }
            detail.setFlagId(flagId);
            detail.setTitle(item.getString("title"));
            detail.setIsCode(item.getString("iscode"));
            detail.setInfo(item.getString("info"));
            result.add(detail);
        }

        // Only the first entry of existingList is prepended, and only when this array has no
        // "jjxq" flag of its own.
        if (!hasJjxq && existingList != null && existingList.size() > 0) {
            result.add(0, existingList.get(0));
        }

        return result;
    }
}
