/*
 * Shows an option account's fund summary above a holdings table. onInitViews inflates the layout,
 * binds five title/value pairs and a transfer button, loads the summary titles and fields, and
 * then sends the fund query "12578". The fund reply picks one row and fills up to five values,
 * colouring some by sign. Table loading goes through the base class, using requestData(false) and
 * prepareRequest. Clicking a row opens a dialog that lists every column title with its value.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

public class StockOptionsHoldPosFragment extends TradeTableBaseFragment {
    private TextView title2;
    private TextView value2;
    private TextView title3;
    private TextView value3;
    private TextView title4;
    private TextView value4;
    private TextView title5;
    private TextView value5;
    private Button transferButton;
    /**
     * Parallel arrays from QueryCodeBuilder.loadColumnPair: summaryFields[i] is read from the fund
     * reply and shown beside summaryTitles[i].
     */
    private String[] summaryTitles;
    private String[] summaryFields;
    private TextView title1;
    private TextView value1;
    /**
     * handleResponse compares replies to this field by identity; it stays null when the user was
     * not logged in at start.
     */
    private TradeRequest fundRequest = null;

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int row_no, String[] titleList, String[] valueList) {
        // Builds one line per column, each with the column title followed by its value; a null
        // value shows as nothing, and titleList must be at least as long as values or the loop
        // throws.
        String[] values = row.values;
        StringBuffer tempStr = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            String str = values[i];
            if (str == null) {
                str = "";
            }
            tempStr.append("\n").append(titleList[i]).append("").append(str);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("");
        dialog.setContentText(tempStr.toString());
        dialog.setConfirmButton("", null);
        dialog.showDialog(getActivity());
    }

    @Override
    public void onInitLayout() {
        // Sets the base-class stock-option flag during layout set-up, before any views or requests
        // exist.
        isStockOptionMode = true;
    }

    @Override
    public void onInitViews() {
        // findViews has to run before setListeners and initSummaryTitles, which both use the bound
        // views, and the fund request comes last so the value views exist when its reply arrives.
        LinearLayout dsHoldView = (LinearLayout) inflater.inflate(R.layout.stockoptions_holdpos, null);
        setContent(dsHoldView);
        findViews(dsHoldView);
        setListeners();
        initSummaryTitles();
        requestFundInfo();
    }

    private void findViews(LinearLayout llayout) {
        title1 = (TextView) llayout.findViewById(R.id.tv_1);
        value1 = (TextView) llayout.findViewById(R.id.tv_11);
        title2 = (TextView) llayout.findViewById(R.id.tv_2);
        value2 = (TextView) llayout.findViewById(R.id.tv_22);
        title3 = (TextView) llayout.findViewById(R.id.tv_3);
        value3 = (TextView) llayout.findViewById(R.id.tv_33);
        title4 = (TextView) llayout.findViewById(R.id.tv_4);
        value4 = (TextView) llayout.findViewById(R.id.tv_44);
        title5 = (TextView) llayout.findViewById(R.id.tv_5);
        value5 = (TextView) llayout.findViewById(R.id.tv_55);
        transferButton = (Button) llayout.findViewById(R.id.btn_yzzz);
    }

    private void setListeners() {
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) StockOptionsHoldPosFragment.this.getActivity()).startScreen(TransferMenuNew.class);
            }
        });
    }

    /**
     * Takes titles from row 0 and fields from row 1 of the loaded pair and shows at most five
     * titles; extra titles are ignored.
     */
    private void initSummaryTitles() {
        String[][] headers = QueryCodeBuilder.loadColumnPair("");
        summaryTitles = headers[0];
        summaryFields = headers[1];
        if (summaryTitles != null && summaryFields != null) {
            if (summaryTitles.length > 0) {
                title1.setText(summaryTitles[0]);
            }
            if (summaryTitles.length > 1) {
                title2.setText(summaryTitles[1]);
            }
            if (summaryTitles.length > 2) {
                title3.setText(summaryTitles[2]);
            }
            if (summaryTitles.length > 3) {
                title4.setText(summaryTitles[3]);
            }
            if (summaryTitles.length > 4) {
                title5.setText(summaryTitles[4]);
            }
        } else {
            // When either array is missing, one-element placeholders give handleResponse a loop of
            // exactly one field.
            summaryTitles = new String[]{""};
            summaryFields = new String[]{""};
        }
    }

    public void requestFundInfo() {
        // Not logged in means no request is sent and the summary values stay empty.
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12578").put("1028", "");
            Packet[] packets = {new Packet(query.build())};
            fundRequest = new TradeRequest(packets);
            registRequestListener(fundRequest);
            sendRequestWithDialog(fundRequest, true);
        }
    }

    @Override
    public void loadData() {
        // Delegates table loading to the base class with a false argument.
        requestData(false);
    }

    @Override
    public QueryResult prepareRequest(QueryResult qResult) {
        // Adds two entries to the caller's query and returns the same object, so the base class
        // can keep chaining on it.
        qResult.put("", "").put("", "");
        return qResult;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        int i = 0;
        // The base class sees every response first, including the table replies that this method
        // does not handle.
        super.handleResponse(request, response);
        if (request == fundRequest) {
            Packet pack = ((TradeResponse) response).getPacket();
            // The reply is parsed only when this helper returns true; otherwise the helper deals
            // with the missing packet.
            if (Packet.showFailToastIfNull(pack, getActivity())) {
                QueryResult qResult = QueryResult.parse(pack.getData());
                if (!qResult.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), qResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int count = qResult.getRowCount();
                    if (count > 0) {
                        // Use the first row whose flag matches, otherwise row 0.
                        int row = 0;
                        // Trace: with 3 rows and a match at row 1, row stays 1; with no match, row
                        // reaches 3 and is reset to 0.
                        while (true) {
                            if (row >= count) {
                                row = 0;
                                break;
                            }
                            String flag = qResult.getString(row, "");
                            if (flag != null && flag.equals("")) {
                                break;
                            }
                            row++;
                        }
                        // i starts at 0 from its declaration; every field is read, but only
                        // indexes 0 to 4 have a view, so later fields are read and not shown.
                        for (; i < summaryFields.length; i++) {
                            String raw = qResult.getString(row, summaryFields[i]);
                            String dynamicbalance = TradeSession.formatValue(summaryFields[i], raw);
                            if (i == 0) {
                                value1.setText(dynamicbalance == null ? "" : dynamicbalance);
                            }
                            if (i == 1) {
                                value2.setText(dynamicbalance == null ? "" : dynamicbalance);
                            }
                            if (i == 2) {
                                value3.setText(dynamicbalance == null ? "" : dynamicbalance);
                            }
                            if (i == 3) {
                                value4.setText(dynamicbalance == null ? "" : dynamicbalance);
                            }
                            if (i == 4) {
                                value5.setText(dynamicbalance == null ? "" : dynamicbalance);
                            }
                            // For the field matched here the colour follows the sign: "12.5" turns
                            // red, "-3" turns bule_color, and "0.00" or an empty value turns
                            // black.
                            if (summaryFields[i].equals("")) {
                                if (!dynamicbalance.equals("") && Double.parseDouble(dynamicbalance) > 0.0) {
                                    switch (i) {
                                        case 0:
                                            value1.setTextColor(Color.RED);
                                            break;
                                        case 1:
                                            value2.setTextColor(Color.RED);
                                            break;
                                        case 2:
                                            value3.setTextColor(Color.RED);
                                            break;
                                        case 3:
                                            value4.setTextColor(Color.RED);
                                            break;
                                        case 4:
                                            value5.setTextColor(Color.RED);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (!dynamicbalance.equals("") && Double.parseDouble(dynamicbalance) < 0.0) {
                                    switch (i) {
                                        case 0:
                                            value1.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 1:
                                            value2.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 2:
                                            value3.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 3:
                                            value4.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 4:
                                            value5.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (i) {
                                        case 0:
                                            value1.setTextColor(Color.BLACK);
                                            break;
                                        case 1:
                                            value2.setTextColor(Color.BLACK);
                                            break;
                                        case 2:
                                            value3.setTextColor(Color.BLACK);
                                            break;
                                        case 3:
                                            value4.setTextColor(Color.BLACK);
                                            break;
                                        case 4:
                                            value5.setTextColor(Color.BLACK);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Ends handling once the summary has been filled; the other paths fall
                        // through to the end of the method.
                        return;
                    }
                }
            }
        }
    }
}
