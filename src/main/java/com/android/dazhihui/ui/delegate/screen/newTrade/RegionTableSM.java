/*
 * Lets the user choose a branch for login from the "Regions" parcelable, shown as two lists: zones
 * on the left and the selected zone's branches on the right. Picking a branch with a non-empty
 * name stores its code and name in resultBundle and enables the confirm button. Confirming adds
 * the launch extras, gives the bundle to AccountSessionManager as a pending login and starts
 * TradeSession login. If no region data or no zones arrive, the lists stay empty and no listeners
 * are attached.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.BranchInfo;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionInfo;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.ZoneInfo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.List;

/**
* @Description 营业厅界面
*/
public class RegionTableSM extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    protected int tabIndex = 0;
    protected int tabCount = 0;
    private ListView regionListView, detailListView;
    protected int retryCount = 0;
    protected int pendingIndex = 0;
    public boolean confirmable = true;
    private int entrustMode;
    private String gotoFlag;
    /**
     * selectedRegion starts at 0 because zone 0's branches are listed first; selectedDepart -1
     * means no branch is picked.
     */
    private int selectedRegion = 0, selectedDepart = -1;
    private RegionInfo regionData;
    private RegionAdapter regionAdapter;
    private SubRegionAdapter detailAdapter;
    /**
     * Stays null until prepareResult runs. onClick reads it, which works because the confirm
     * button stays disabled until a named branch has been picked.
     */
    private Bundle resultBundle;
    private Button confirmButton;
    private String selectedName;
    private TextView selectedNameView;
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Extras are read before the layout is built; gotoFlag and entrust_mode are copied into
        // the login bundle on confirm.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gotoFlag = extras.getString("gotoFlag");
            entrustMode = extras.getInt("entrust_mode");
            regionData = (RegionInfo) extras.getParcelable("Regions");
        }
        setContentView(R.layout.regiontable_layout);
        regionListView = (ListView) findViewById(R.id.RegionTable_ListView);
        detailListView = (ListView) findViewById(R.id.RegionTable_detailView);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        // Zone 0 is preselected and its branches are listed, matching the initial selectedRegion.
        if (regionData != null && !regionData.getZones().isEmpty()) {
            regionAdapter = new RegionAdapter(this, regionData.getZones());
            regionAdapter.setSelectedPosition(0);
            regionListView.setAdapter(regionAdapter);
            detailAdapter = new SubRegionAdapter(this, regionData.getZones().get(0).getBranches());
            detailListView.setAdapter(detailAdapter);
            confirmButton.setOnClickListener(this);
            // Confirm starts disabled because no branch is chosen yet and resultBundle is still
            // null.
            confirmButton.setEnabled(false);
            regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Changing zone drops the branch selection and disables confirm, since any
                    // resultBundle so far describes a branch of the previous zone. Tapping the
                    // current zone again does nothing.
                    if (selectedRegion != position) {
                        detailAdapter.clearItems();
                        selectedRegion = position;
                        selectedDepart = -1;
                        confirmButton.setBackgroundResource(R.drawable.btn_gray_1);
                        confirmButton.setTextColor(0xFF000000);
                        confirmButton.setEnabled(false);
                        // A zone row with an empty label shows an error; its branches are not
                        // loaded and the highlight stays put, but selectedRegion and the cleared
                        // branch list have already changed.
                        if ("".equals(((TextView) (view.findViewById(R.id.child_tv))).getText().toString())) {
                            promptError(0);
                        } else {
                            detailAdapter.setItems(regionData.getZones().get(position).getBranches());
                            regionAdapter.setSelectedPosition(position);
                        }
                    }
                }
            });

            detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a different branch with a label enables confirm. selectedRegion must be the zone
                    // whose branches are listed, since prepareResult looks the branch up through
                    // it.
                    if (selectedDepart != position) {
                        selectedDepart = position;
                        selectedNameView = (TextView) (view.findViewById(R.id.child_tv));
                        selectedName = selectedNameView.getText().toString();
                        // An unnamed branch keeps confirm disabled even though selectedDepart now
                        // points at it.
                        if ("".equals(selectedName)) {
                            confirmButton.setBackgroundResource(R.drawable.btn_gray_1);
                            confirmButton.setTextColor(0xFF000000);
                            confirmButton.setEnabled(false);
                            promptError(0);
                        } else {
                            confirmButton.setBackgroundResource(R.drawable.btn_blue_1);
                            confirmButton.setTextColor(0xFFFFFFFF);
                            confirmButton.setEnabled(true);
                            prepareResult(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Highlights the branch row and builds a fresh bundle holding the branch's code as "depart"
     * and its name as "depart_hz", looked up through selectedRegion and position. Example:
     * selectedRegion 1 and position 2 read getZones().get(1).getBranches().get(2). Each call
     * replaces the previous bundle, so only the latest pick is sent.
     */
    public void prepareResult(int position) {
        detailAdapter.setSelectedPosition(position);
        resultBundle = new Bundle();
        String depart = regionData.getZones().get(selectedRegion).getBranches().get(position).getCode();
        String departName = regionData.getZones().get(selectedRegion).getBranches().get(position).getName();
        resultBundle.putString("depart", depart);
        resultBundle.putString("depart_hz", departName);
    }

    @Override
    public void onClick(View v) {
        if (gotoFlag != null) {
            resultBundle.putString("gotoFlag", gotoFlag);
        }
        resultBundle.putInt("entrust_mode", entrustMode);
        resultBundle.putBoolean("clearaccount", true);
        AccountSessionManager.getInstance().setLoginBundle(resultBundle);
        AccountSessionManager.getInstance().setPending(true);
        TradeSession.startLogin(this, 0);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; other tags are ignored, and true is returned in every case.
        int i = (Integer) v.getTag();
        if (i == 0) {
            finish();
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = context.getResources().getString(R.string.yingyeliebiao);
        config.style = 4392;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }

    /**
     * Right-hand branch list. items is null after clearItems, in which case getCount reports 0
     * rows; selectedPosition -1 highlights nothing.
     */
    class SubRegionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<BranchInfo> items;
        private int selectedPosition = -1;

        public SubRegionAdapter(Context context, List<BranchInfo> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Called when the zone changes, so no branch of the old zone stays listed or highlighted.
         */
        public void clearItems() {
            this.items = null;
            this.selectedPosition = -1;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public void setItems(List<BranchInfo> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        /**
         * Like setItems and clearItems, this calls notifyDataSetChanged so the list redraws with
         * the new highlight.
         */
        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_expandable_child2, null);
                holder = new ViewHolder();
                holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_back);
                holder.label = (TextView) convertView.findViewById(R.id.child_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the colours because rows are recycled: without the else, a reused
            // row that was highlighted would keep the highlight background.
            if (selectedPosition == position) {
                holder.background.setBackgroundColor(0xFFF87F50);
                holder.label.setTextColor(0xFFFFFFFF);
            } else {
                holder.background.setBackgroundColor(0xFFFFFFFF);
                holder.label.setTextColor(0xFF000000);
            }
            holder.label.setText(items.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout background;
            TextView label;
        }
    }

    /**
     * @Description 区域适配
     */
    class RegionAdapter extends BaseAdapter {
        /**
         * Left-hand zone list; selectedPosition marks the zone drawn with the check icon and
         * highlight, and -1 marks none. regions must not be null, because getCount reads its size.
         */
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private List<ZoneInfo> regions;

        public RegionAdapter(Context context, List<ZoneInfo> items) {
            inflater = LayoutInflater.from(context);
            regions = items;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override

        public int getCount() {
            return regions.size();
        }

        @Override

        public Object getItem(int position) {
            return regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_expandable_child2, null);
                holder = new ViewHolder();
                holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_back);
                holder.label = (TextView) convertView.findViewById(R.id.child_tv);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // As in SubRegionAdapter, the icon visibility and colours are set on every bind so
            // recycled rows never carry over another zone's highlight.
            if (selectedPosition == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.background.setBackgroundColor(0xFFF87F50);
                holder.label.setTextColor(0xFFFFFFFF);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.background.setBackgroundColor(0xFFFFFFFF);
                holder.label.setTextColor(0xFF000000);
            }
            holder.label.setText(regions.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout background;
            TextView label;
            ImageView checkIcon;
        }

    }
}
