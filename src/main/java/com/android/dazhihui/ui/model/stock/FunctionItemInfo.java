/*
 * Holds one function entry (name, id, link, image and grid-layout flags) and passes it between
 * components through Android's Parcel or Java serialization. writeToParcel and
 * CREATOR.createFromParcel must write and read the same seven strings and one boolean in the same
 * order. Only those fields survive a Parcel round trip; icon, title, category, the layout flags
 * and both child lists come back at their defaults. equals compares the whitespace-stripped id and
 * the name.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragGridChildItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FunctionItemInfo implements Parcelable, Serializable {
    /**
     * Rebuilds an entry through the setters, reading fields in exactly the order writeToParcel
     * wrote them; changing one side without the other shifts every later field.
     */
    public static final Parcelable.Creator<FunctionItemInfo> CREATOR = new Parcelable.Creator<FunctionItemInfo>() {
        @Override // android.os.Parcelable.Creator
        public final FunctionItemInfo createFromParcel(Parcel p1) {
            FunctionItemInfo f = new FunctionItemInfo();
            f.setFunname(p1.readString());
            f.setFunid(p1.readString());
            f.setCompversion(p1.readString());
            f.setLinktype(p1.readString());
            f.setLinkurl(p1.readString());
            f.setImgurl(p1.readString());
            f.setShorttitle(p1.readString());
            // isNew was written as a one-element boolean array, so it is read back into an array
            // of length one.
            boolean[] array = new boolean[1];
            p1.readBooleanArray(array);
            f.setNew(array[0]);
            return f;
        }

        @Override // android.os.Parcelable.Creator
        public final FunctionItemInfo[] newArray(int p1) {
            return null;
        }
    };
    private static final long serialVersionUID = 1;
    private String compversion;
    /**
     * Starts as an empty list, but the five-argument constructor and setChildList store whatever
     * list they are given, including null.
     */
    private ArrayList<DragGridChildItem> childList = new ArrayList<>();
    /**
     * Null until setChildrenList is called.
     */
    private ArrayList<FunctionItemInfo> mChildrenList;
    private String mytype;
    private String sgamer;
    private String shorttitle;
    private String title;
    /**
     * Defaults for a new entry are: not fixed, removable, not the "more" item, not a parent, and
     * category 300.
     */
    private boolean isFixed = false;
    private boolean isRemovable = true;
    private boolean isMore = false;
    private boolean isFather = false;
    private int category = 300;

    private String funsubname;
    private String linktype;
    private String linkurl;
    private boolean isNew;
    private String funname;
    private String funid;
    private String imgurl;
    private int icon;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public FunctionItemInfo() {
    }

    /**
     * Stores the caller's child list itself rather than a copy, so later changes the caller makes
     * to that list show up here.
     */
    public FunctionItemInfo(String name, int flag1, int icon, ArrayList<DragGridChildItem> childs, boolean more) {
        this.isMore = more;
        this.icon = icon;
        this.funname = name;
        this.childList = childs;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isFixed() {
        return this.isFixed;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }

    public boolean isMore() {
        return this.isMore;
    }

    public void setFixed(boolean flag) {
        this.isFixed = flag;
    }

    public boolean isRemovable() {
        return this.isRemovable;
    }

    public void setRemovable(boolean flag) {
        this.isRemovable = flag;
    }


    public String getMytype() {
        return this.mytype;
    }

    public void setMytype(String mytype) {
        this.mytype = mytype;
    }

    public String getSgamer() {
        return this.sgamer;
    }

    public void setSgamer(String sgamer) {
        this.sgamer = sgamer;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(boolean flag) {
        this.isNew = flag;
    }

    public String getFunname() {
        return this.funname;
    }

    public void setFunname(String funname) {
        this.funname = funname;
    }

    public String getFunSubname() {
        return this.funsubname;
    }

    public void setFunSubname(String funname) {
        this.funsubname = funname;
    }

    /**
     * Removes every whitespace character and writes the result back into the field, so after the
     * first call the stored id is stripped too; for example, " 12 3" becomes "123".
     */
    public String getFunid() {
        if (this.funid != null) {
            this.funid = this.funid.replaceAll("\\s*", "");
        }
        return this.funid;
    }

    public void setFunid(String funid) {
        this.funid = funid;
    }

    public String getCompversion() {
        return this.compversion;
    }

    public void setCompversion(String compversion) {
        this.compversion = compversion;
    }

    public String getLinktype() {
        return this.linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getLinkurl() {
        return this.linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getImgurl() {
        return this.imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getShorttitle() {
        return this.shorttitle;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.funname);
        dest.writeString(this.funid);
        dest.writeString(this.compversion);
        dest.writeString(this.linktype);
        dest.writeString(this.linkurl);
        dest.writeString(this.imgurl);
        dest.writeString(this.shorttitle);
        // Wrapped in a one-element array because the matching read uses readBooleanArray.
        boolean[] array = {this.isNew};
        dest.writeBooleanArray(array);
    }

    public void setChildrenList(ArrayList<FunctionItemInfo> ls) {
        this.mChildrenList = ls;
    }

    public ArrayList<FunctionItemInfo> getChildrenList() {
        return this.mChildrenList;
    }

    public void setFarther(boolean flag) {
        this.isFather = flag;
    }

    public boolean isFarther() {
        return this.isFather;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public ArrayList<DragGridChildItem> getChildList() {
        return this.childList;
    }

    public void setChildList(ArrayList<DragGridChildItem> childList) {
        this.childList = childList;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, and subclasses of FunctionItemInfo still count as
        // candidates.
        if (o == null || !(o instanceof FunctionItemInfo)) {
            return false;
        }
        FunctionItemInfo item = (FunctionItemInfo) o;
        // this.funid and this.funname must be non-null or this throws NullPointerException; both
        // funids go through getFunid, so they are whitespace-stripped first.
        return this.getFunid().equals(item.getFunid()) && this.funname.equals(item.getFunname());
    }
}
