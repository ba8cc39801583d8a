/*
 * Shows the user's new-stock records (bond records when the "type" argument is 8192), lets the
 * user give each one a distinct priority through a spinner per row, and sends the choices back as
 * one batch request. The list request's response builds a PriorityListAdapter, and its first bound
 * row builds priorityLabels and the static spinnerAdapter that all rows share. The submit button
 * runs checkPriorities, then the confirmation dialog, then submitPriorities. Both the dialog and
 * the submit step read labels by item priority, so they depend on getView having run. A successful
 * submit fetches the list again.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.R;

import java.util.Hashtable;
import java.util.LinkedList;

public class NewStockPrioritySetting extends DelegateBaseFragment {
    /**
     * Both requests are kept so handleResponse can tell responses apart by object identity. Each
     * new list request replaces the field, so a reply to an older request no longer matches.
     */
    private TradeRequest listRequest;
    private TradeRequest submitRequest;
    private ListView listView;
    private Button submitButton;
    private View rootView;
    private PriorityListAdapter listAdapter;
    // shared by all spinners of the list, rebuilt whenever a new list adapter is created
    private static PrioritySpinnerAdapter<String> spinnerAdapter = null;
    private String[] priorityLabels;
    private boolean viewsInitialized;
    // priority value of an item whose priority has not been set
    private static int unsetPriority = 0;
    /**
     * Stays -1 when no "type" argument is given.
     */
    private int type = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.trade_newshare_prioritysetting_layout, viewGroup, false);
        // A new root view needs its child views looked up again, so the flag is reset before
        // initViews runs.
        this.viewsInitialized = false;
        initViews(this.rootView);
        // The list is fetched every time a view is created, and again in onPageVisible.
        requestPriorityList();
        return this.rootView;
    }

    private void initViews(View view) {
        // Only the first call for each created view looks up the views, attaches the submit
        // listener and reads the type.
        if (!this.viewsInitialized) {
            this.viewsInitialized = true;
            this.listView = (ListView) view.findViewById(R.id.priorityListView);
            this.submitButton = (Button) view.findViewById(R.id.prioritySubmitButton);
            this.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NewStockPrioritySetting.this.checkPriorities()) {
                        NewStockPrioritySetting.this.showConfirmDialog();
                    }
                }
            });
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.type = arguments.getInt("type", -1);
            }
            // type 8192 lists bonds instead of stocks
            if (this.type == 8192) {
                ((TextView) view.findViewById(R.id.tv_name)).setText("债券名称");
                ((TextView) view.findViewById(R.id.tv_code)).setText("债券代码");
            }
        }
    }

    /**
     * Returns true only for a non-empty list where every item has a set priority and no two items
     * share one. Each item is first checked for being unset and then compared with every later
     * item. For example, priorities [1, 0, 2] fail as unset and [1, 2, 1] fail as duplicates. No
     * adapter, or an empty list, returns false without a message.
     */
    private boolean checkPriorities() {
        if (this.listAdapter != null) {
            LinkedList<PriorityItem> items = this.listAdapter.getItems();
            if (items == null || items.size() == 0) {
                return false;
            }
            int size = items.size();
            for (int i = 0; i < size; i++) {
                PriorityItem item = items.get(i);
                if (item.priority == unsetPriority) {
                    showMessage("有部分优先级尚未设置，请设置完整");
                    return false;
                }
                for (int j = i + 1; j < size; j++) {
                    if (item.priority == items.get(j).priority) {
                        showMessage("优先级数字设置相同，请设置不同的数字");
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void requestPriorityList() {
        // The query id depends on the account type. The other fields have fixed values.
        QueryResult data = TradeSession.createQuery(TradeSession.accountType == 1 ? "12940" : "12926").put("1206", 0).put("1277", 100).put("6133", 0).put("2315", "4").put("1972", "");
        if (this.type == 8192) {
            data.put("1026", "2");
        }
        this.listRequest = new TradeRequest(new Packet[]{new Packet(data.build())});
        // Registering the listener routes the reply to handleResponse.
        registRequestListener(this.listRequest);
        sendRequestWithDialog(this.listRequest, true);
    }

    /**
     * Sends one batch row per item, in list order. Each row carries the item's record id and its
     * priority label, so priority 3 is sent as "3", in the same field the list response carries
     * priorities in. The method expects checkPriorities to have passed and priorityLabels to be
     * built.
     */
    private void submitPriorities() {
        QueryResult data = TradeSession.createQuery(TradeSession.accountType == 1 ? "18408" : "18406");
        LinkedList<PriorityItem> items = this.listAdapter.getItems();
        int size = items.size();
        data.beginBatch(size);
        for (int i = 0; i < size; i++) {
            PriorityItem item = items.get(i);
            data.beginRow(i);
            data.put("3204", this.priorityLabels[item.priority]).put("1800", item.recordId).put("2315", "0");
            data.endRow(i);
        }
        data.endBatch(size);
        this.submitRequest = new TradeRequest(new Packet[]{new Packet(data.build())});
        registRequestListener(this.submitRequest);
        sendRequestWithDialog(this.submitRequest, true);
    }

    /**
     * Builds one line per item, such as "name code 优先级2", and submits only when the user confirms.
     * Cancel does nothing. The dialog is not cancelable, so one of the two buttons must be
     * pressed.
     */
    private void showConfirmDialog() {
        StringBuilder sb = new StringBuilder();
        String str = "优先级";
        int count = this.listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            PriorityItem item = (PriorityItem) this.listAdapter.getItem(i);
            if (item != null) {
                sb.append(item.name).append(" ").append(item.code).append(" ").append(str).append(this.priorityLabels[item.priority]).append("\n");
            }
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("设置优先级确认");
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                NewStockPrioritySetting.this.submitPriorities();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Each row view owns one listener, and getView moves its position on every bind. A selection
     * therefore writes into the item that the row currently shows. The spinner index is stored
     * directly as the priority, so choosing index 0, the empty label, means unsetPriority.
     */
    class PrioritySelectedListener implements AdapterView.OnItemSelectedListener {
        int position;

        PrioritySelectedListener() {
        }

        public void setPosition(int i) {
            this.position = i;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
            PriorityItem item = (PriorityItem) NewStockPrioritySetting.this.listAdapter.getItem(this.position);
            if (item != null) {
                item.setPriority(i);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Cached in the row view's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView winNumberView;
        Spinner prioritySpinner;

        ViewHolder() {
        }
    }

    /**
     * Holds the items sorted by priority and binds each one to a row with a priority spinner.
     */
    private class PriorityListAdapter extends BaseAdapter {
        private LinkedList<PriorityItem> items = null;

        public LinkedList<PriorityItem> getItems() {
            return this.items;
        }

        /**
         * Does an insertion sort as rows arrive. For example, with priorities 3, 0, 1 and a row
         * count of 3: 3 goes in as [3], 0 goes to the end as [3, 0], and 1 stops at index 0
         * because 1 < 3, giving [1, 3, 0]. An item with the same priority as an existing one goes
         * after it. If data is null, items stays null.
         */
        public PriorityListAdapter(QueryResult data) {
            if (data != null) {
                this.items = new LinkedList<>();
                int rowCount = data.getRowCount();
                Hashtable[] rows = data.getRows();
                for (int i = 0; i < rowCount; i++) {
                    PriorityItem item = new PriorityItem(rows[i], rowCount);
                    // items with a priority are kept in ascending order, unset ones go last
                    int index;
                    if (item.priority != NewStockPrioritySetting.unsetPriority) {
                        index = 0;
                        while (index < this.items.size()) {
                            PriorityItem other = this.items.get(index);
                            if (other.priority == NewStockPrioritySetting.unsetPriority || item.priority < other.priority) {
                                break;
                            }
                            index++;
                        }
                    } else {
                        index = this.items.size();
                    }
                    this.items.add(index, item);
                }
            }
            // Clearing the shared spinner adapter makes getView rebuild the labels to match this
            // adapter's item count.
            NewStockPrioritySetting.spinnerAdapter = null;
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // An out-of-range index returns null rather than throwing.
            if (i < 0 || i >= this.items.size()) {
                return null;
            }
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PrioritySelectedListener listener;
            ViewHolder holder;
            // A new row view stores the holder as its plain tag and the listener under the
            // spinner's id as a keyed tag. A recycled view gets both back from those tags.
            if (view == null) {
                View inflate = LayoutInflater.from(NewStockPrioritySetting.this.getActivity()).inflate(R.layout.trade_newshare_prioritysetting_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) inflate.findViewById(R.id.stockNameTextView);
                holder.codeView = (TextView) inflate.findViewById(R.id.stockCodeTextView);
                holder.winNumberView = (TextView) inflate.findViewById(R.id.winNumberCodeTextView);
                holder.prioritySpinner = (Spinner) inflate.findViewById(R.id.prioritySpinner);
                listener = new PrioritySelectedListener();
                holder.prioritySpinner.setOnItemSelectedListener(listener);
                inflate.setTag(holder);
                inflate.setTag(holder.prioritySpinner.getId(), listener);
                view = inflate;
            } else {
                holder = (ViewHolder) view.getTag();
                listener = (PrioritySelectedListener) view.getTag(holder.prioritySpinner.getId());
            }
            // Guards against a position beyond the current item count.
            if (getCount() > i) {
                listener.setPosition(i);
                PriorityItem item = (PriorityItem) getItem(i);
                if (item != null) {
                    holder.nameView.setText(item.name);
                    holder.codeView.setText(item.code);
                    holder.winNumberView.setText(item.winNumberCode);
                    if (NewStockPrioritySetting.spinnerAdapter == null) {
                        // labels are "" (unset) followed by 1..count
                        int count = getCount() + 1;
                        NewStockPrioritySetting.this.priorityLabels = new String[count];
                        NewStockPrioritySetting.this.priorityLabels[0] = "";
                        for (int j = 1; j < count; j++) {
                            NewStockPrioritySetting.this.priorityLabels[j] = String.valueOf(j);
                        }
                        NewStockPrioritySetting.spinnerAdapter = new PrioritySpinnerAdapter<>(NewStockPrioritySetting.this.getActivity(), android.R.layout.simple_spinner_item, NewStockPrioritySetting.this.priorityLabels);
                        NewStockPrioritySetting.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    }
                    holder.prioritySpinner.setAdapter(NewStockPrioritySetting.spinnerAdapter);
                    // The spinner index equals the priority, so the stored priority selects its
                    // own label.
                    holder.prioritySpinner.setSelection(item.priority);
                }
            }
            return view;
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        // Before the first onCreateView there are no views to fill, so nothing is requested.
        if (this.rootView != null) {
            requestPriorityList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (response != null) {
            // The response is assumed to be a TradeResponse, and its packet is parsed the same way
            // for both requests.
            QueryResult data = QueryResult.parse(((TradeResponse) response).getPacket().getData());
            if (request == this.listRequest) {
                if (data.isSuccess()) {
                    // An empty result clears the adapter, changes the background and returns.
                    if (data.getRowCount() == 0) {
                        // The submit button is not changed here.
                        this.listAdapter = null;
                        this.listView.setAdapter(null);
                        this.listView.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    this.listView.setBackgroundResource(R.drawable.white_shadow_bg);
                    this.listAdapter = new PriorityListAdapter(data);
                    this.listView.setAdapter(this.listAdapter);
                    // The button is enabled only once a non-empty list has loaded.
                    this.submitButton.setEnabled(true);
                } else {
                    // On failure the server's message is shown as a centered toast, and the
                    // current list stays as it is.
                    Toast toast = Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            if (request == this.submitRequest) {
                if (data.isSuccess()) {
                    if (data.getRowCount() != 0) {
                        // Shows the first row's result text, then reloads the list so the
                        // priorities shown match the server's. A successful reply with no rows
                        // does neither.
                        showMessage(data.getString(0, "1273"));
                        requestPriorityList();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception exc) {
        super.netException(request, exc);
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
    }

    /**
     * One row of the list response. Text fields fall back to "--", and the priority is the parsed
     * value only when it lies in 1..rowCount.
     */
    class PriorityItem {
        public String name;
        public String code;
        public String winNumberCode;
        public String recordId;
        public int priority;

        private void setPriority(int priority) {
            this.priority = priority;
        }

        public PriorityItem(Hashtable<String, String> hashtable, int rowCount) {
            if (hashtable != null) {
                this.name = getValue(hashtable, "1037", "--");
                this.code = getValue(hashtable, "1036", "--");
                this.winNumberCode = getValue(hashtable, "1219", "--");
                this.recordId = getValue(hashtable, "1800", "--");
                try {
                    // A missing field yields "--", which fails to parse and so becomes
                    // unsetPriority. A value outside the range is also unset, so with rowCount 4 a
                    // value of "5" becomes 0. A null row leaves the text fields null and the
                    // priority 0.
                    this.priority = Integer.parseInt(getValue(hashtable, "3204", "--"));
                    if (this.priority < 1 || this.priority > rowCount) {
                        this.priority = NewStockPrioritySetting.unsetPriority;
                    }
                } catch (NumberFormatException e) {
                    this.priority = NewStockPrioritySetting.unsetPriority;
                }
            }
        }

        /**
         * Returns defaultValue both when the key is absent and when its value is null.
         */
        public String getValue(Hashtable<String, String> hashtable, String key, String defaultValue) {
            if (hashtable.containsKey(key)) {
                String value = hashtable.get(key);
                if (value != null) {
                    return value;
                }
            }
            return defaultValue;
        }
    }

    /**
     * Shared by all row spinners. The empty entry still shows in the closed spinner for an unset
     * item, but it cannot be picked from the list.
     */
    class PrioritySpinnerAdapter<T> extends ArrayAdapter<T> {
        public PrioritySpinnerAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        // the first (empty) entry is hidden from the drop-down
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View dropDownView;
            if (i == 0) {
                // Index 0 gets a fresh, zero-height, GONE view, and other rows are built without
                // the recycled view. This way a hidden view is never reused for a visible row.
                TextView textView = new TextView(getContext());
                dropDownView = textView;
                textView.setHeight(0);
                textView.setVisibility(View.GONE);
            } else {
                dropDownView = super.getDropDownView(i, null, viewGroup);
            }
            // Turns off the scroll bar on the drop-down's parent each time a row is built.
            viewGroup.setVerticalScrollBarEnabled(false);
            return dropDownView;
        }
    }
}
