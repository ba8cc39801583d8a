/*
 * Holds a mutable rectangle with public origin and size fields and a link to another Rect2, and
 * tests whether a point falls within it.
 */
package com.android.dazhihui.ui.widget;

public class Rect2
{
    public int x;
    public int y;
    public int width;
    public int height;
    public Rect2 next;

    public Rect2(int x, int y, int w, int h)
    {
        this.next = null;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public Rect2()
    {
        this(0, 0, 0, 0);
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public boolean checkOutside(int x, int y)
    {
        return isOutside(x, y);
    }

    /**
     * 判断点位是否在矩形内
     */
    public boolean isOutside(int x, int y)
    {
        // Returns true only when the point lies in the half-open span from x to x+width and from y
        // to y+height. Example: the rectangle (10,20,30,40) gives true for (15,25) and false for
        // (40,25); a width or height of 0 never matches.
        boolean isOutside = false;

        int w = this.width;
        int h = this.height;
        // Both sizes must be non-negative: the OR of two ints is negative whenever either one is.
        if ((w | h) >= 0)
        {
            int x0 = this.x;
            int y0 = this.y;
            if ((x >= x0) && (y >= y0))
            {
                // If a sum overflows, it wraps below the origin, and the w < x0 or h < y0 test
                // then treats that side as having no limit.
                w += x0;
                h += y0;
                //溢出检测
                if (((w < x0) || (w > x)) && ((h < y0) || (h > y)))
                    isOutside = true;
            }
        }

        return isOutside;
    }

    /**
     * Copies the position and size only; next is left as it was.
     */
    public void copyFrom(Rect2 other)
    {
        this.width = other.getWidth();
        this.height = other.getHeight();
        this.x = other.getX();
        this.y = other.getY();
    }
}
