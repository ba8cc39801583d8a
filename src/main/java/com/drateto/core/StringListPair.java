/*
 * Parcelable pair of nullable string lists. writeToParcel and the Parcel constructor must handle
 * items, then secondaryItems, in the same order. Each list is preceded by an int that is -1 for
 * null.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StringListPair
  implements Parcelable
{
	public static final Parcelable.Creator<StringListPair> CREATOR = new Parcelable.Creator<StringListPair>()
	{
		public StringListPair createFromParcel(Parcel in)
		{
			return new StringListPair(in);
		}

		public StringListPair[] newArray(int size)
		{
			return new StringListPair[size];
		}
	};

	public ArrayList<String> items;
	public ArrayList<String> secondaryItems;

	public StringListPair()
	{
	}

	public StringListPair(Parcel in)
	{
		// Only the -1 marker matters on read; any other value, including 0, yields a new list, so
		// empty stays empty and null stays null.
		if (in.readInt() == -1)
			items = null;
		else {
			items = new ArrayList();
			in.readStringList(items);
		}
		if (in.readInt() == -1)
			secondaryItems = null;
		else {
			secondaryItems = new ArrayList();
			in.readStringList(secondaryItems);
		}
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		if (items == null) {
			dest.writeInt(-1);
		} else {
			// The size is only checked against -1 on read; writeStringList writes its own length.
			dest.writeInt(items.size());
			dest.writeStringList(items);
		}
		if (secondaryItems == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(secondaryItems.size());
			dest.writeStringList(secondaryItems);
		}
	}
}
