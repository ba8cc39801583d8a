package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market (list) entry, passed as the "market_vo" extra: its name, whether it is a menu whose
 * children are the real lists, whether it opens as a page of its own, its id (the market or list
 * id sent in the list requests; -100 for plate lists, -1 for none), its type (7 and 8 are
 * futures) and the child a menu opens on.
 */
public class MarketVo implements Parcelable {

    private String name;
    private boolean menu;
    private boolean page;
    private int id;
    private int type;
    private int currentChild;

    public MarketVo(String name, boolean menu, boolean page, int id) {
        this.name = name;
        this.menu = menu;
        this.page = page;
        this.id = id;
    }

    public MarketVo(String name, boolean menu, boolean page, int id, int type) {
        this(name, menu, page, id);
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isPage() {
        return page;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(menu ? 1 : 0);
        dest.writeInt(page ? 1 : 0);
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(currentChild);
    }

    public static final Creator<MarketVo> CREATOR = new Creator<MarketVo>() {
        @Override
        public MarketVo createFromParcel(Parcel in) {
            MarketVo vo = new MarketVo(in.readString(), in.readInt() == 1, in.readInt() == 1, in.readInt(), in.readInt());
            vo.setCurrentChild(in.readInt());
            return vo;
        }

        @Override
        public MarketVo[] newArray(int size) {
            return new MarketVo[size];
        }
    };
}
