/*
 * Builds a horizontal bar of three text views in code and routes their taps to the three listener
 * interfaces the hosting screen sets. The title text and the exit visibility come from the static
 * login state in TradeSession and TradeConfig; the constructor shows them once through refresh and
 * refreshStyle, and a screen must call these again after a login, an account switch or a theme
 * change. A title tap opens the account popup only while logged in, and each popup item goes to
 * one of the listeners. The Parcelable side carries no data.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;

/**
 * Title bar of the trade tab: back arrow (left), the logged-in account (centre; tapping it lists
 * the kept accounts, another account, log in again and a new account) and the exit text (right).
 * The trade login page gets the same header from its arguments ("title"), so it is Parcelable;
 * it is only passed inside this process and keeps no state in a parcel.
 */
public class TradeHeader extends LinearLayout implements Parcelable {

    /** The back arrow: the tab to show (0 = login / menu root). */
    public interface TradeHeaderBackListener {
        /**
         * The back arrow in this class always passes 0.
         */
        void onIndexSet(int index);
    }

    /** An account was picked: a new one (isNew) or a kept one (mode, account). */
    public interface TradeHeaderChildListener {
        /**
         * The boolean returned here becomes the popup's handled flag. For a new account the mode
         * is the current TradeSession.accountType as a string and the account is null.
         */
        boolean onAccountChanged(boolean isNew, String entrustMode, String account);
    }

    /** The relogin choices of the account list. */
    public interface TradeHeaderPopListener {
        void onReloginCancel();

        /**
         * Called when the "重新登录" popup item is picked.
         */
        void onFirstAccount();
    }

    private final TextView leftText;
    private final TextView titleText;
    private final TextView rightText;
    /**
     * The listeners may stay null, in which case the matching taps are ignored.
     */
    private TradeHeaderBackListener backListener;
    private TradeHeaderChildListener childListener;
    private TradeHeaderPopListener popListener;

    public TradeHeader(Context context) {
        this(context, null);
    }

    public TradeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp is turned into pixels with the display density; at density 3.0 that is 30 pixels on
        // every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        this.leftText = new TextView(context);
        this.titleText = new TextView(context);
        this.rightText = new TextView(context);
        this.leftText.setText("<");
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.rightText.setText("退出");
        addView(this.leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the title take all the width left between the arrow and the
        // exit text.
        addView(this.titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(this.rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onIndexSet(0);
                }
            }
        });
        this.titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, a title tap does nothing.
                if (TradeSession.isLoggedIn()) {
                    showAccounts();
                }
            }
        });
        // These run only here, so later login or theme changes show only after a caller calls them
        // again.
        refresh();
        refreshStyle();
    }

    /**
     * The parcel's content is ignored. A fresh header is built on the application context, so no
     * text, listener or view parent of the sending header carries over.
     */
    protected TradeHeader(Parcel in) {
        this(com.android.dazhihui.DzhApplication.getInstance());
    }

    public void setBackClickListener(TradeHeaderBackListener listener) {
        this.backListener = listener;
    }

    public void setChildClickedListener(TradeHeaderChildListener listener) {
        this.childListener = listener;
    }

    public void setPopItemClickedListener(TradeHeaderPopListener listener) {
        this.popListener = listener;
    }

    public TextView getRightText() {
        return this.rightText;
    }

    /** Shows the logged-in account, or the login title. */
    public void refresh() {
        if (TradeSession.isLoggedIn()) {
            String name = TradeConfig.userName;
            String account = TradeConfig.accountNumber;
            // accountType 1 adds "【融】", 2 adds "【期权】" and any other value adds nothing. For
            // example, an empty name, account "123" and type 1 give the title "123【融】 ▼".
            String mode = TradeSession.accountType == 1 ? "【融】" : TradeSession.accountType == 2 ? "【期权】" : "";
            this.titleText.setText((name == null || name.length() == 0 ? account : name + " " + account) + mode + " ▼");
            this.rightText.setVisibility(VISIBLE);
        } else {
            this.titleText.setText("交易登录");
            // The exit text is hidden until a login, since there is nothing to leave.
            this.rightText.setVisibility(GONE);
        }
    }

    /** Colours for the current theme. */
    public void refreshStyle() {
        boolean black = ScreenState.getInstance() == ScreenState.BLACK;
        // Only the background depends on the theme; the text stays white in both.
        setBackgroundColor(black ? Color.rgb(0x22, 0x24, 0x2a) : Color.rgb(0x3d, 0x7c, 0xe8));
        int text = Color.WHITE;
        this.leftText.setTextColor(text);
        this.titleText.setTextColor(text);
        this.rightText.setTextColor(text);
    }

    private void showAccounts() {
        PopupMenu menu = new PopupMenu(getContext(), this.titleText);
        // The list is captured once per popup, so the click handler indexes the same accounts that
        // were shown, even if the manager's list changes meanwhile.
        final ArrayList<TradeOrder> orders = TradeAccountManager.getInstance().getAccountList();
        for (int i = 0; i < orders.size(); i++) {
            TradeOrder o = orders.get(i);
            String mode = o.getMode() == 1 ? "【融】" : o.getMode() == 2 ? "【期权】" : "";
            // The item id is the account's list position, which the click handler uses to find the
            // TradeOrder again.
            menu.getMenu().add(0, i, i, o.getAccountNo() + mode);
        }
        // The two extra ids follow the accounts: with 3 kept accounts, ids 0 to 2 are accounts, 3
        // is relogin and 4 is add.
        final int relogin = orders.size();
        final int add = orders.size() + 1;
        menu.getMenu().add(0, relogin, relogin, "重新登录");
        menu.getMenu().add(0, add, add, "添加账户");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id < relogin) {
                    TradeOrder o = orders.get(id);
                    if (childListener != null) {
                        // The kept account's mode goes out as a decimal string, such as "1" for a
                        // margin account.
                        return childListener.onAccountChanged(false, String.valueOf(o.getMode()), o.getAccountNo());
                    }
                } else if (id == relogin) {
                    if (popListener != null) {
                        popListener.onFirstAccount();
                    }
                } else if (childListener != null) {
                    // Any id above relogin is the add item.
                    return childListener.onAccountChanged(true, String.valueOf(TradeSession.accountType), null);
                }
                // True is returned when no listener answered, so the tap still counts as handled.
                return true;
            }
        });
        menu.show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TradeHeader> CREATOR = new Creator<TradeHeader>() {
        @Override
        public TradeHeader createFromParcel(Parcel in) {
            return new TradeHeader(in);
        }

        @Override
        public TradeHeader[] newArray(int size) {
            return new TradeHeader[size];
        }
    };
}
