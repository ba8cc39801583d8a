package com.android.dazhihui.ui.delegate.screen.vote;

import android.view.Gravity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Vector;

public class VoteMainScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private ChoiceAdapter choiceAdapter;
    private LinearLayout disagreeLayout;
    private LinearLayout agreeLayout;
    private LinearLayout waiverLayout;
    private LinearLayout layoutLjtpNo;
    private LinearLayout layoutLjtp;
    private Button tabLjtpNoButton;
    private Button tabLjtpButton;
    private ImageView agreeImage;
    private ImageView disagreeImage;
    private ImageView waiverImage;
    private LinearLayout topLayout;
    private TextView agreeText;
    private TextView disagreeText;
    private TextView waiverText;
    private InputAdapter mAdapter;
    private Button ljtpSubmitButton;
    private Button submitButton;
    private RelativeLayout rootLayout;
    private DzhHeader header;
    private ScrollView scrollView;
    private Vector<VoteItem> itemList;
    private ListView listView;
    private ListView ljtpListView;
    private LayoutInflater inflater;
    private LayoutInflater layoutInflater;
    private TradeRequest voteRequest;
    private TradeRequest submitRequest;
    private int selectedCount = 0;
    private String voteNum;
    private String voteCode;
    boolean submitting = false;
    private int selectedChoice = 0;
    private boolean recordSelections = false;
    private int mode = 2;
    private ArrayList<Integer> selectedIndexes;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VoteMainScreen.this.handler.post(VoteMainScreen.this.scrollToTop);
        }
    };
    Runnable scrollToTop = new Runnable() {
        @Override
        public void run() {
            VoteMainScreen.this.scrollView.scrollTo(0, 0);
        }
    };

    class BottomButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_a_key_vote) {
                if (VoteMainScreen.this.itemList != null && VoteMainScreen.this.itemList.size() != 0 && VoteMainScreen.this.submitting) {
                    VoteMainScreen.this.showToast("\u3000\u3000投票结果仍在发送中，请稍后。");
                }
            } else if (id == R.id.btn_agree) {
                VoteMainScreen.this.setAllChoice("1");
                VoteMainScreen.this.updateChoiceButtons(1);
                VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
            } else if (id == R.id.btn_disagree) {
                VoteMainScreen.this.setAllChoice("2");
                VoteMainScreen.this.updateChoiceButtons(2);
                VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
            } else if (id == R.id.btn_waiver) {
                VoteMainScreen.this.setAllChoice("3");
                VoteMainScreen.this.updateChoiceButtons(3);
                VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
            } else if (id == R.id.btn_submit && VoteMainScreen.this.itemList != null && VoteMainScreen.this.itemList.size() != 0) {
                if (VoteMainScreen.this.submitting) {
                    VoteMainScreen.this.showToast("\u3000\u3000投票结果仍在发送中，请稍后。");
                } else if (VoteMainScreen.this.mode == 2) {
                    VoteMainScreen.this.confirmVoteSubmit();
                } else {
                    VoteMainScreen.this.confirmVoteSubmitLjtp();
                }
            }
        }
    }

    class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return VoteMainScreen.this.itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return VoteMainScreen.this.itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceViewHolder holder;
            VoteItemClickListener clickListener;
            if (convertView == null) {
                convertView = VoteMainScreen.this.inflater.inflate(R.layout.vote_fljtp_item, null);
                holder = new ChoiceViewHolder();
                holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.ll_divier);
                holder.chooseLayout = (LinearLayout) convertView.findViewById(R.id.ll_choose);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.agreeLayout = (LinearLayout) convertView.findViewById(R.id.btn_agree);
                holder.agreeImage = (ImageView) convertView.findViewById(R.id.img_agree);
                holder.agreeText = (TextView) convertView.findViewById(R.id.tv_agree);
                holder.disagreeLayout = (LinearLayout) convertView.findViewById(R.id.btn_disagree);
                holder.disagreeImage = (ImageView) convertView.findViewById(R.id.img_disagree);
                holder.disagreeText = (TextView) convertView.findViewById(R.id.tv_disagree);
                holder.waiverLayout = (LinearLayout) convertView.findViewById(R.id.btn_waiver);
                holder.waiverImage = (ImageView) convertView.findViewById(R.id.img_waiver);
                holder.waiverText = (TextView) convertView.findViewById(R.id.tv_waiver);
                clickListener = new VoteItemClickListener();
                holder.agreeLayout.setOnClickListener(clickListener);
                holder.disagreeLayout.setOnClickListener(clickListener);
                holder.waiverLayout.setOnClickListener(clickListener);
                convertView.setTag(holder);
                convertView.setTag(holder.agreeLayout.getId(), clickListener);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
                clickListener = (VoteItemClickListener) convertView.getTag(holder.agreeLayout.getId());
            }
            if (!(VoteMainScreen.this.itemList == null || VoteMainScreen.this.itemList.size() <= position)) {
                holder.nameText.setText(VoteMainScreen.this.itemList.get(position).proposalNo + " " + VoteMainScreen.this.itemList.get(position).name);
                clickListener.setPosition(position);
                clickListener.setHolder(holder);
                if (VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(position).proposalNo) && VoteMainScreen.this.hasSubItems(VoteMainScreen.this.itemList.get(position).proposalNo)) {
                    holder.chooseLayout.setVisibility(View.GONE);
                    holder.dividerLayout.setVisibility(View.GONE);
                } else {
                    if (VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(position).proposalNo)) {
                        holder.dividerLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.dividerLayout.setVisibility(View.GONE);
                    }
                    holder.chooseLayout.setVisibility(View.VISIBLE);
                    VoteMainScreen.this.updateItemChoice(holder, VoteMainScreen.this.itemList.get(position).choice);
                }
            }
            return convertView;
        }
    }

    private class ChoiceViewHolder {
        ImageView agreeImage;
        LinearLayout agreeLayout;
        ImageView disagreeImage;
        LinearLayout disagreeLayout;
        TextView nameText;
        TextView agreeText;
        TextView disagreeText;
        LinearLayout waiverLayout;
        ImageView waiverImage;
        TextView waiverText;
        LinearLayout dividerLayout;
        LinearLayout chooseLayout;
    }

    class InputAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return VoteMainScreen.this.itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return VoteMainScreen.this.itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            InputViewHolder holder;
            VoteInputWatcher watcher;
            if (convertView == null) {
                convertView = VoteMainScreen.this.inflater.inflate(R.layout.vote_litp_item, null);
                holder = new InputViewHolder();
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
                holder.itemNum = (TextView) convertView.findViewById(R.id.tv_item_num);
                holder.titleName = (TextView) convertView.findViewById(R.id.tv_title_name);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.itemName = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.voteRule = (TextView) convertView.findViewById(R.id.tv_vote_rule);
                holder.voteInput = (EditText) convertView.findViewById(R.id.et_vote);
                watcher = new VoteInputWatcher();
                holder.voteInput.addTextChangedListener(watcher);
                convertView.setTag(holder);
                convertView.setTag(holder.voteInput.getId(), watcher);
            } else {
                holder = (InputViewHolder) convertView.getTag();
                watcher = (VoteInputWatcher) convertView.getTag(holder.voteInput.getId());
            }
            if (!(VoteMainScreen.this.itemList == null || VoteMainScreen.this.itemList.size() <= position)) {
                holder.itemNum.setText(VoteMainScreen.this.itemList.get(position).proposalNo);
                holder.itemName.setText(VoteMainScreen.this.itemList.get(position).name);
                watcher.setPosition(position);
                if (VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(position).proposalNo)) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.titleName.setText(VoteMainScreen.this.itemList.get(position).proposalNo + " " + VoteMainScreen.this.itemList.get(position).name);
                    ForegroundColorSpan fcsRed = new ForegroundColorSpan(VoteMainScreen.this.getResources().getColor(R.color.vote_blue2));
                    SpannableStringBuilder spanStr;
                    String str;
                    int start;
                    int end;
                    if (AppConfig.getMarketFlag() == 8661) {
                        str = "应选人数" + VoteMainScreen.this.itemList.get(position).electCount + "人(可投票数=持仓*应选数)";
                        spanStr = new SpannableStringBuilder(str);
                        start = str.indexOf(VoteMainScreen.this.itemList.get(position).electCount + "人");
                        spanStr.setSpan(fcsRed, start, VoteMainScreen.this.itemList.get(position).electCount.length() + start, 33);
                    } else {
                        str = "应选人数" + VoteMainScreen.this.itemList.get(position).electCount + "人 可投票数" + VoteMainScreen.this.itemList.get(position).availableVotes + "票";
                        spanStr = new SpannableStringBuilder(str);
                        start = str.indexOf(VoteMainScreen.this.itemList.get(position).electCount + "人");
                        end = VoteMainScreen.this.itemList.get(position).electCount.length();
                        int start2 = str.indexOf(VoteMainScreen.this.itemList.get(position).availableVotes + "票");
                        int end2 = VoteMainScreen.this.itemList.get(position).availableVotes.length();
                        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(VoteMainScreen.this.getResources().getColor(R.color.vote_blue3));
                        spanStr.setSpan(fcsRed, start, start + end, 33);
                        spanStr.setSpan(fcsGreen, start2, start2 + end2, 33);
                    }
                    holder.voteRule.setText(spanStr);
                } else {
                    holder.titleLayout.setVisibility(View.GONE);
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.voteInput.setEnabled(true);
                    holder.voteInput.setText(VoteMainScreen.this.itemList.get(position).inputVotes);
                    if (VoteMainScreen.this.submitting) {
                        holder.voteInput.setEnabled(false);
                    }
                }
            }
            return convertView;
        }
    }

    private class InputViewHolder {
        LinearLayout itemLayout;
        TextView itemName;
        TextView itemNum;
        TextView titleName;
        LinearLayout titleLayout;
        EditText voteInput;
        TextView voteRule;
    }

    public class VoteItem {
        String name;
        String voteType;
        String meetingNo;
        String proposalNo;
        String electCount;
        String quantity;
        String extra;
        String marketCode;
        String account;
        String code;
        String availableVotes;
        String recordId;
        String choice;
        String inputVotes;
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_ljtp_no) {
                VoteMainScreen.this.mode = 2;
                VoteMainScreen.this.tabLjtpNoButton.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_blue2));
                VoteMainScreen.this.tabLjtpNoButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                VoteMainScreen.this.tabLjtpButton.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_black));
                VoteMainScreen.this.tabLjtpButton.setBackgroundDrawable(null);
                VoteMainScreen.this.layoutLjtpNo.setVisibility(View.VISIBLE);
                VoteMainScreen.this.layoutLjtp.setVisibility(View.GONE);
            } else if (id == R.id.btn_ljtp) {
                VoteMainScreen.this.mode = 1;
                VoteMainScreen.this.tabLjtpNoButton.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_black));
                VoteMainScreen.this.tabLjtpNoButton.setBackgroundDrawable(null);
                VoteMainScreen.this.tabLjtpButton.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_blue2));
                VoteMainScreen.this.tabLjtpButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                VoteMainScreen.this.layoutLjtpNo.setVisibility(View.GONE);
                VoteMainScreen.this.layoutLjtp.setVisibility(View.VISIBLE);
            }
            VoteMainScreen.this.resetState();
            VoteMainScreen.this.requestVoteList();
        }
    }

    class VoteInputWatcher implements TextWatcher {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            VoteMainScreen.this.itemList.get(this.position).inputVotes = s.toString();
        }
    }

    class VoteItemClickListener implements View.OnClickListener {
        ChoiceViewHolder holder;
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(ChoiceViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (VoteMainScreen.this.submitting) {
                VoteMainScreen.this.showToast("\u3000\u3000投票结果仍在发送中，请稍后。");
            } else if (id == R.id.btn_agree) {
                if (VoteMainScreen.this.selectedChoice != 0 && VoteMainScreen.this.selectedChoice != 1) {
                    VoteMainScreen.this.updateChoiceButtons(0);
                }
                if (!VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(this.position).proposalNo) || !VoteMainScreen.this.hasSubItems(VoteMainScreen.this.itemList.get(this.position).proposalNo)) {
                    VoteMainScreen.this.itemList.get(this.position).choice = "1";
                } else {
                    VoteMainScreen.this.setGroupChoice(VoteMainScreen.this.itemList.get(this.position).proposalNo, "1");
                }
                VoteMainScreen.this.updateItemChoice(this.holder, "1");
            } else if (id == R.id.btn_disagree) {
                if (VoteMainScreen.this.selectedChoice != 0 && VoteMainScreen.this.selectedChoice != 2) {
                    VoteMainScreen.this.updateChoiceButtons(0);
                }
                if (!VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(this.position).proposalNo) || !VoteMainScreen.this.hasSubItems(VoteMainScreen.this.itemList.get(this.position).proposalNo)) {
                    VoteMainScreen.this.itemList.get(this.position).choice = "2";
                } else {
                    VoteMainScreen.this.setGroupChoice(VoteMainScreen.this.itemList.get(this.position).proposalNo, "2");
                }
                VoteMainScreen.this.updateItemChoice(this.holder, "2");
            } else if (id == R.id.btn_waiver) {
                if (VoteMainScreen.this.selectedChoice != 0 && VoteMainScreen.this.selectedChoice != 3) {
                    VoteMainScreen.this.updateChoiceButtons(0);
                }
                if (!VoteMainScreen.this.isInteger(VoteMainScreen.this.itemList.get(this.position).proposalNo) || !VoteMainScreen.this.hasSubItems(VoteMainScreen.this.itemList.get(this.position).proposalNo)) {
                    VoteMainScreen.this.itemList.get(this.position).choice = "3";
                } else {
                    VoteMainScreen.this.setGroupChoice(VoteMainScreen.this.itemList.get(this.position).proposalNo, "3");
                }
                VoteMainScreen.this.updateItemChoice(this.holder, "3");
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.vote_main_screen_layout);
        initViews();
        initData();
        initListeners();
        requestVoteList();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.tabLjtpNoButton = (Button) findViewById(R.id.btn_ljtp_no);
        this.tabLjtpButton = (Button) findViewById(R.id.btn_ljtp);
        this.layoutLjtpNo = (LinearLayout) findViewById(R.id.view_ljya_no);
        this.layoutLjtp = (LinearLayout) findViewById(R.id.view_ljya);
        this.rootLayout = (RelativeLayout) findViewById(R.id.rl);
        this.layoutInflater = LayoutInflater.from(this);
        View view = this.layoutInflater.inflate(R.layout.vote_fljtp, null);
        this.layoutLjtpNo.addView(view);
        this.scrollView = (ScrollView) view.findViewById(R.id.sv);
        this.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
        this.listView = (ListView) view.findViewById(R.id.listview);
        this.submitButton = (Button) view.findViewById(R.id.btn_submit);
        this.agreeLayout = (LinearLayout) view.findViewById(R.id.btn_agree);
        this.agreeImage = (ImageView) view.findViewById(R.id.img_agree);
        this.agreeText = (TextView) view.findViewById(R.id.tv_agree);
        this.disagreeLayout = (LinearLayout) view.findViewById(R.id.btn_disagree);
        this.disagreeImage = (ImageView) view.findViewById(R.id.img_disagree);
        this.disagreeText = (TextView) view.findViewById(R.id.tv_disagree);
        this.waiverLayout = (LinearLayout) view.findViewById(R.id.btn_waiver);
        this.waiverImage = (ImageView) view.findViewById(R.id.img_waiver);
        this.waiverText = (TextView) view.findViewById(R.id.tv_waiver);
        view = this.layoutInflater.inflate(R.layout.vote_ljtp, null);
        this.layoutLjtp.addView(view);
        this.ljtpListView = (ListView) this.layoutLjtp.findViewById(R.id.listview);
        this.ljtpSubmitButton = (Button) this.layoutLjtp.findViewById(R.id.btn_submit);
    }

    private void initData() {
        this.header.setup(this, this);
        this.inflater = LayoutInflater.from(this);
        updateChoiceButtons(0);
        this.tabLjtpNoButton.setTextColor(getResources().getColor(R.color.vote_blue2));
        this.tabLjtpNoButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
        this.tabLjtpButton.setTextColor(getResources().getColor(R.color.vote_black));
        this.tabLjtpButton.setBackgroundDrawable(null);
        this.layoutLjtpNo.setVisibility(View.VISIBLE);
        this.layoutLjtp.setVisibility(View.GONE);
        this.listView.setDivider(null);
        Bundle bd = getIntent().getExtras();
        this.voteNum = bd.getString("num");
        this.voteCode = bd.getString("votecode");
        if (AppConfig.getMarketFlag() == 8617) {
            this.recordSelections = true;
        }
    }

    private void resetState() {
        this.selectedCount = 0;
        this.submitting = false;
        if (this.mode == 2) {
            this.topLayout.setVisibility(View.GONE);
            updateChoiceButtons(0);
        }
        if (this.itemList != null) {
            this.itemList.clear();
        }
        if (this.choiceAdapter != null) {
            this.choiceAdapter.notifyDataSetChanged();
        }
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    private void initListeners() {
        TabClickListener tabClickListener = new TabClickListener();
        this.tabLjtpNoButton.setOnClickListener(tabClickListener);
        this.tabLjtpButton.setOnClickListener(tabClickListener);
        BottomButtonListener pictureButtonListener = new BottomButtonListener();
        this.submitButton.setOnClickListener(pictureButtonListener);
        this.agreeLayout.setOnClickListener(pictureButtonListener);
        this.disagreeLayout.setOnClickListener(pictureButtonListener);
        this.waiverLayout.setOnClickListener(pictureButtonListener);
        this.ljtpSubmitButton.setOnClickListener(pictureButtonListener);
    }

    private void updateChoiceButtons(int choice) {
        this.selectedChoice = choice;
        if (choice == 0) {
            this.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        } else if (choice == 1) {
            this.agreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
            this.agreeText.setTextColor(getResources().getColor(R.color.vote_orange));
            this.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        } else if (choice == 2) {
            this.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.disagreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
            this.disagreeText.setTextColor(getResources().getColor(R.color.vote_orange));
            this.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        } else if (choice == 3) {
            this.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            this.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            this.waiverImage.setImageResource(R.drawable.vote_radiobutton_selected);
            this.waiverText.setTextColor(getResources().getColor(R.color.vote_orange));
        }
    }

    private void updateItemChoice(ChoiceViewHolder holder, String choice) {
        if (choice.equals("1")) {
            holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
            holder.agreeText.setTextColor(getResources().getColor(R.color.vote_orange));
            holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        } else if (choice.equals("2")) {
            holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
            holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_orange));
            holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        } else if (choice.equals("3")) {
            holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_selected);
            holder.waiverText.setTextColor(getResources().getColor(R.color.vote_orange));
        } else {
            holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
            holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
            holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
        }
    }

    private void confirmVoteSubmit() {
        this.selectedCount = countVoted();
        if (this.selectedCount == 0) {
            if (this.itemList != null) {
                StringBuilder detailMsg = new StringBuilder();
                int num = this.itemList.size();
                boolean hasErr = false;
                for (int i = 0; i < num; i++) {
                    if ((isInteger(this.itemList.get(i).proposalNo) && !allSubItemsVoted(this.itemList.get(i).proposalNo)) || ((isInteger(this.itemList.get(i).proposalNo) && !hasSubItems(this.itemList.get(i).proposalNo) && this.itemList.get(i).choice.equals("0")))) {
                        detailMsg.append("\t议案" + this.itemList.get(i).proposalNo + "\n");
                        hasErr = true;
                    }
                }
                if (hasErr) {
                    detailMsg.append("尚未表决，请完成所有议案表决才能提交").append("\n");
                } else {
                    detailMsg.append("全部已投票").append("\n");
                }
                CommonDialog dialog = new CommonDialog();
                dialog.setMessage("提示");
                dialog.setContentText(detailMsg.toString());
                dialog.setConfirmButton("确定", null);
                dialog.showDialog(this);
                return;
            }
            return;
        }
        CommonDialog confirmDialog = new CommonDialog();
        confirmDialog.setMessage("投票确认");
        confirmDialog.setContentText("是否确认投票？");
        confirmDialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                VoteMainScreen.this.submitting = true;
                VoteMainScreen.this.showToast("\u3000\u3000投票结果正在发送中，请稍后。");
                VoteMainScreen.this.submitVotes();
            }
        });
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.showDialog(this);
    }

    private void confirmVoteSubmitLjtp() {
        StringBuilder msg = new StringBuilder();
        StringBuilder tab = new StringBuilder();
        int count = this.itemList.size();
        boolean errMsg = false;
        for (int i = 0; i < count; i++) {
            if (isInteger(this.itemList.get(i).proposalNo)) {
                int status = getVoteStatus(this.itemList.get(i).proposalNo);
                if (status == -1) {
                    msg.append("议案" + this.itemList.get(i).proposalNo + "的应选人数为" + this.itemList.get(i).electCount + ",投票人数不能超过此人数。\n");
                    errMsg = true;
                } else if (status == 2) {
                    msg.append("议案" + this.itemList.get(i).proposalNo + "的可投票数为" + this.itemList.get(i).availableVotes + ",投票数不能超过此票数。\n");
                    errMsg = true;
                } else if (status == 0) {
                    msg.append("议案" + this.itemList.get(i).proposalNo + "未表决。\n");
                    errMsg = true;
                }
                tab.append(this.itemList.get(i).name + "\n");
            } else {
                float votes;
                if (this.itemList.get(i).inputVotes.equals("")) {
                    votes = 0.0f;
                } else {
                    votes = Functions.toFloat(this.itemList.get(i).inputVotes);
                }
                if (votes > 0.0f) {
                    tab.append(this.itemList.get(i).name + ":" + votes + "\n");
                }
            }
        }
        if (errMsg) {
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage("提示");
            dialog.setContentText(msg.toString());
            dialog.setConfirmButton("确定", null);
            dialog.showDialog(this);
            return;
        }
        int votedCount = 0;
        for (int i = 0; i < count; i++) {
            if ((!isInteger(this.itemList.get(i).proposalNo) && 0.0f != parseNumber(this.itemList.get(i).inputVotes))) {
                votedCount++;
            }
        }
        this.selectedCount = votedCount;
        tab.append("\t是否投票?");
        CommonDialog confirmDialog = new CommonDialog();
        confirmDialog.setMessage("投票确认");
        confirmDialog.setContentText(tab.toString());
        confirmDialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                VoteMainScreen.this.submitting = true;
                VoteMainScreen.this.showToast("\u3000\u3000投票结果正在发送中，请稍后。");
                VoteMainScreen.this.mAdapter.notifyDataSetChanged();
                VoteMainScreen.this.submitVotes();
            }
        });
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.showDialog(this);
    }

    private void requestVoteList() {
        if (this.voteNum != null && TradeSession.isLoggedIn()) {
            Packet[] packets = new Packet[1];
            QueryResult qr = TradeSession.createQuery("12882").put("6075", this.voteNum).put("6077", this.mode)
                    .put("1026", "1").put("2315", "0").put("1036", this.voteCode);
            packets[0] = new Packet(qr.build());
            this.voteRequest = new TradeRequest(packets);
            registRequestListener(this.voteRequest);
            sendRequest(this.voteRequest, true);
        }
    }

    private void submitVotes() {
        if (this.voteNum != null && this.itemList != null && this.itemList.size() != 0 && TradeSession.isLoggedIn()) {
            if (this.recordSelections) {
                if (this.selectedIndexes == null) {
                    this.selectedIndexes = new ArrayList<>();
                }
                this.selectedIndexes.clear();
            }
            StringBuffer result = new StringBuffer();
            if (this.selectedCount > 0) {
                result.append("21000").append("=").append(this.selectedCount + "").append("\u0001");
                int i;
                if (this.mode == 2) {
                    i = 0;
                    for (int j = 0; j < this.itemList.size(); j++) {
                        if (!hasSubItems(this.itemList.get(j).proposalNo) && (hasSubItems(this.itemList.get(j).proposalNo) || !this.itemList.get(j).choice.equals("0"))) {
                            result.append("21002").append("=").append(i + "").append("\u0001");
                            result.append("1021").append("=").append(this.itemList.get(j).marketCode).append("\u0001");
                            result.append("1019").append("=").append(this.itemList.get(j).account).append("\u0001");
                            result.append("6075").append("=").append(this.itemList.get(j).meetingNo).append("\u0001");
                            result.append("6076").append("=").append(this.itemList.get(j).proposalNo).append("\u0001");
                            result.append("6077").append("=").append(this.itemList.get(j).voteType).append("\u0001");
                            result.append("1026").append("=").append(this.mode == 2 ? this.itemList.get(j).choice : "").append("\u0001");
                            result.append("1040").append("=").append(this.mode == 1 ? this.itemList.get(j).inputVotes : "").append("\u0001");
                            result.append("1036").append("=").append(this.itemList.get(j).code).append("\u0001");
                            result.append("1800").append("=").append(this.itemList.get(j).recordId).append("\u0001");
                            if (this.recordSelections) {
                                this.selectedIndexes.add(Integer.valueOf(j));
                            }
                            result.append("21003").append("=").append(i + "").append("\u0001");
                            if (i == this.selectedCount - 1) {
                                result.append("21001").append("=").append(this.selectedCount + "").append("\u0001");
                                break;
                            }
                            i++;
                        }
                    }
                } else if (this.mode == 1) {
                    i = 0;
                    for (int j = 0; j < this.itemList.size(); j++) {
                        if (!isInteger(this.itemList.get(j).proposalNo) && (isInteger(this.itemList.get(j).proposalNo) || !(parseNumber(this.itemList.get(j).inputVotes) <= 0.0f))) {
                            result.append("21002").append("=").append(i + "").append("\u0001");
                            result.append("1021").append("=").append(this.itemList.get(j).marketCode).append("\u0001");
                            result.append("1019").append("=").append(this.itemList.get(j).account).append("\u0001");
                            result.append("6075").append("=").append(this.itemList.get(j).meetingNo).append("\u0001");
                            result.append("6076").append("=").append(this.itemList.get(j).proposalNo).append("\u0001");
                            result.append("6077").append("=").append(this.itemList.get(j).voteType).append("\u0001");
                            result.append("1026").append("=").append(this.mode == 2 ? this.itemList.get(j).choice : "").append("\u0001");
                            result.append("1040").append("=").append(this.mode == 1 ? this.itemList.get(j).inputVotes : "").append("\u0001");
                            result.append("1036").append("=").append(this.itemList.get(j).code).append("\u0001");
                            result.append("1800").append("=").append(this.itemList.get(j).recordId).append("\u0001");
                            result.append("21003").append("=").append(i + "").append("\u0001");
                            if (this.recordSelections) {
                                this.selectedIndexes.add(Integer.valueOf(j));
                            }
                            if (i == this.selectedCount - 1) {
                                result.append("21001").append("=").append(this.selectedCount + "").append("\u0001");
                                break;
                            }
                            i++;
                        }
                    }
                }
                QueryResult qr = TradeSession.createQuery("18412");
                if (result.toString().length() != 0) {
                    qr.setContent(result.toString());
                }
                Packet[] packets = new Packet[1];
                packets[0] = new Packet(qr.build());
                this.submitRequest = new TradeRequest(packets);
                registRequestListener(this.submitRequest);
                sendRequest(this.submitRequest, true);
            }
        }
    }

    private boolean isInteger(String num) {
        float value = Float.parseFloat(num);
        return ((float) ((int) value)) == value;
    }

    private boolean hasSubItems(String num) {
        if (isInteger(num)) {
            int count = this.itemList.size();
            for (int i = 0; i < count; i++) {
                if (isSameGroup(num, this.itemList.get(i).proposalNo)) {
                    return true;
                }
            }
        }
        return false;
    }

    // True when num2 is a decimal sub-item of the whole-numbered proposal num1.
    private boolean isSameGroup(String num1, String num2) {
        if (isInteger(num1) && !isInteger(num2)) {
            if (((int) Float.parseFloat(num1)) == ((int) Float.parseFloat(num2))) {
                return true;
            }
        }
        return false;
    }

    private boolean allSubItemsVoted(String num) {
        if (this.mode == 2 && isInteger(num)) {
            int count = this.itemList.size();
            for (int i = 0; i < count; i++) {
                if (isSameGroup(num, this.itemList.get(i).proposalNo) && this.itemList.get(i).choice.equals("0")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void setGroupChoice(String num, String choice) {
        if (this.mode == 2 && isInteger(num)) {
            int count = this.itemList.size();
            for (int i = 0; i < count; i++) {
                if (isSameGroup(num, this.itemList.get(i).proposalNo)) {
                    this.itemList.get(i).choice = choice;
                }
            }
        }
    }

    private void setAllChoice(String choice) {
        if (this.mode == 2) {
            int count = this.itemList.size();
            for (int i = 0; i < count; i++) {
                if (hasSubItems(this.itemList.get(i).proposalNo)) {
                    setGroupChoice(this.itemList.get(i).proposalNo, choice);
                } else {
                    this.itemList.get(i).choice = choice;
                }
            }
        }
    }

    private int countVoted() {
        if (this.itemList == null) {
            return 0;
        }
        int count = this.itemList.size();
        int voted = 0;
        for (int i = 0; i < count; i++) {
            if (!hasSubItems(this.itemList.get(i).proposalNo)) {
                if (this.itemList.get(i).choice.equals("0")) {
                    return 0;
                }
                voted++;
            }
        }
        return voted;
    }

    // Returns 0 when nothing was entered, -1 when more candidates than allowed were voted, 2 when more votes than available were cast, else 1.
    private int getVoteStatus(String mainItem) {
        int count = this.itemList.size();
        float voteShould = 0.0f;
        float voteCount = 0.0f;
        float num = 0.0f;
        float points = 0.0f;
        for (int i = 0; i < count; i++) {
            if (this.itemList.get(i).proposalNo.equals(mainItem)) {
                voteShould = this.itemList.get(i).electCount.equals("") ? 0.0f : Functions.toFloat(this.itemList.get(i).electCount);
                if (this.itemList.get(i).availableVotes.equals("") || Functions.toFloat(this.itemList.get(i).availableVotes) == 1.0f) {
                    return 1;
                }
                voteCount = Functions.toFloat(this.itemList.get(i).availableVotes);
            }
            if (isSameGroup(mainItem, this.itemList.get(i).proposalNo) && !this.itemList.get(i).inputVotes.equals("") && Functions.toFloat(this.itemList.get(i).inputVotes) > 0.0f) {
                points = Functions.toFloat(this.itemList.get(i).inputVotes) + points;
                num += 1.0f;
            }
        }
        return num == 0.0f ? 0 : num > voteShould ? -1 : points > voteCount ? 2 : 1;
    }

    private float parseNumber(String value) {
        if (value.equals("")) {
            return 0.0f;
        }
        return Functions.toFloat(value);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet;
        QueryResult result;
        int num;
        int i;
        VoteItem voteItem;
        if (request == this.voteRequest) {
            packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                result = QueryResult.parse(packet.getData());
                if (result.getMessage() != null) {
                    if (result.isSuccess()) {
                        num = result.getRowCount();
                        if (num == 0) {
                            if (this.mode == 2) {
                                this.scrollView.setBackgroundResource(R.drawable.norecord);
                                return;
                            } else {
                                this.ljtpListView.setBackgroundResource(R.drawable.norecord);
                                return;
                            }
                        }
                        this.scrollView.setBackgroundColor(getResources().getColor(R.color.vote_bg));
                        this.ljtpListView.setBackgroundColor(getResources().getColor(R.color.vote_bg));
                        if (this.itemList != null) {
                            this.itemList.clear();
                        }
                        this.itemList = new Vector<>();
                        i = 0;
                        while (i < num) {
                            voteItem = new VoteItem();
                            voteItem.name = result.getString(i, "2529") == null ? "" : result.getString(i, "2529").trim();
                            voteItem.voteType = result.getString(i, "6077") == null ? "" : result.getString(i, "6077").trim();
                            voteItem.meetingNo = result.getString(i, "6075") == null ? "" : result.getString(i, "6075").trim();
                            voteItem.proposalNo = result.getString(i, "6076") == null ? "" : result.getString(i, "6076").trim();
                            voteItem.electCount = result.getString(i, "2531") == null ? "" : result.getString(i, "2531").trim();
                            voteItem.quantity = result.getString(i, "1946") == null ? "" : result.getString(i, "1946").trim();
                            if (Functions.trimZeros(voteItem.quantity).length() == 0) {
                                voteItem.quantity = "0";
                            }
                            voteItem.extra = result.getString(i, "1739") == null ? "" : result.getString(i, "1739").trim();
                            voteItem.marketCode = result.getString(i, "1021") == null ? "" : result.getString(i, "1021").trim();
                            voteItem.account = result.getString(i, "1019") == null ? "" : result.getString(i, "1019").trim();
                            if (voteItem.account.equals("")) {
                                for (int m = TradeSession.accounts.length - 1; m >= 0; m--) {
                                    if (TradeSession.accounts[m][0].equals(voteItem.marketCode)) {
                                        String tmpBuy = TradeSession.accounts[m][2];
                                        if (tmpBuy == null || !tmpBuy.equals("1")) {
                                            voteItem.account = TradeSession.accounts[m][1];
                                        } else {
                                            voteItem.account = TradeSession.accounts[m][1];
                                            break;
                                        }
                                    }
                                }
                            }
                            voteItem.code = result.getString(i, "1036") == null ? "" : result.getString(i, "1036").trim();
                            voteItem.availableVotes = result.getString(i, "1462") == null ? "" : result.getString(i, "1462").trim();
                            voteItem.recordId = result.getString(i, "1800") == null ? "" : result.getString(i, "1800").trim();
                            voteItem.choice = "0";
                            voteItem.inputVotes = "";
                            this.itemList.add(voteItem);
                            i++;
                        }
                        if (this.mode == 2) {
                            this.topLayout.setVisibility(View.VISIBLE);
                            if (this.choiceAdapter == null) {
                                this.choiceAdapter = new ChoiceAdapter();
                                this.listView.setAdapter(this.choiceAdapter);
                            } else {
                                this.choiceAdapter.notifyDataSetChanged();
                                this.listView.scrollTo(0, 0);
                            }
                            this.handler.postDelayed(this.scrollToTop, 100);
                            return;
                        } else if (this.mAdapter == null) {
                            this.ljtpListView.setDivider(null);
                            this.mAdapter = new InputAdapter();
                            this.ljtpListView.setAdapter(this.mAdapter);
                            return;
                        } else {
                            this.mAdapter.notifyDataSetChanged();
                            this.ljtpListView.scrollTo(0, 0);
                            return;
                        }
                    }
                    Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                return;
            }
            Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (request == this.submitRequest) {
            this.submitting = false;
            packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                result = QueryResult.parse(packet.getData());
                String marketId = result.getMessage();
                num = result.getRowCount();
                if (marketId != null) {
                    if (result.isSuccess()) {
                        if (num > 0) {
                            String val1 = result.getString(0, "1273");
                            if (!this.recordSelections || this.selectedIndexes == null || num != this.selectedIndexes.size()) {
                                if (val1 != null) {
                                    showMessage(val1);
                                }
                            } else {
                                showVoteResult(result);
                            }
                        }
                    } else {
                        showMessage(result.getMessage());
                    }
                    resetState();
                    requestVoteList();
                }
            }
        }
    }

    private void showVoteResult(QueryResult result) {
        int rowCount = result.getRowCount();
        if (rowCount > 0 && this.selectedIndexes != null && this.selectedIndexes.size() == rowCount) {
            String voteResult = result.getString(0, "1273");
            if (AppConfig.getMarketFlag() == 8617 && this.selectedIndexes != null && rowCount == this.selectedIndexes.size()) {
                SpannableStringBuilder builder = new SpannableStringBuilder(voteResult + "\n");
                for (int i = 0; i < rowCount; i++) {
                    String state = result.getString(i, "6146");
                    String erroMsg = result.getString(i, "6147");
                    String tempStr;
                    if (state.equals("0")) {
                        tempStr = "议案" + this.itemList.get(this.selectedIndexes.get(i).intValue()).proposalNo + "投票失败\n原因：" + erroMsg + "\n";
                        builder.append(tempStr);
                        builder.setSpan(new ForegroundColorSpan(Color.RED), voteResult.length(), voteResult.length() + tempStr.length(), 34);
                        voteResult = voteResult + tempStr;
                    } else if (state.equals("1")) {
                        tempStr = "议案" + this.itemList.get(this.selectedIndexes.get(i).intValue()).proposalNo + "投票成功\n备注信息：" + erroMsg + "\n";
                        builder.append(tempStr);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), voteResult.length(), voteResult.length() + tempStr.length(), 34);
                        voteResult = voteResult + tempStr;
                    }
                }
                CommonDialog alerDialog = new CommonDialog();
                alerDialog.setMessage("投票结果");
                alerDialog.setContentSpannable(builder);
                alerDialog.setCancelable(false);
                alerDialog.setConfirmButton("确定", null);
                alerDialog.showDialog(this);
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            this.submitting = false;
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            this.submitting = false;
        }
    }

    @Override
    public boolean onHeaderButtonClick(View btn) {
        if (((Integer) btn.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context activity, DzhHeader.HeaderConfig cfg) {
        cfg.style = 40;
        cfg.title = "投票表决";
        cfg.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState status) {
        super.applyTheme(status);
        this.header.refresh();
    }
}
