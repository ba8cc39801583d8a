/*
 * Maps one integer index to another, as each implementation defines.
 */
package com.android.dazhihui.ui.widget;

public interface IndexMapper {
	public int mapIndex(int index);
}
