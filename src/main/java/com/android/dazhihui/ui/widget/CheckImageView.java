/*
 * Compound view that shows an image from an inflated layout with a check mark, a "new" badge and a
 * number badge on top. The check mark image follows two flags: canCheck, which when false forces
 * the disabled picture, and isAdded, which setIsAdded changes only while checking is allowed.
 * Callers set the image and badges directly and may reach the inner image views through the
 * getters.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

public class CheckImageView extends RelativeLayout {
    /** 根布局. */
    private View contentView;
    /** 图像. */
    private ImageView image;
    /** 复选按钮. */
    private ImageView checkBox;
    /** 是否可选. */
    private boolean canCheck = true;
    /** new图片. */
    private ImageView newBadge;
    /** 数量图片. */
    private ImageView numberBadge;
    /** 是否被添加. */
    private boolean isAdded = false;

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public CheckImageView(Context context) {
        this(context, null);

    }

    private void initViews() {
        // The layout is inflated without a parent and then added as this view's only child.
        contentView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.ui_check_image, null);
        this.addView(contentView);
        image = (ImageView) contentView.findViewById(R.id.ui_image);
        checkBox = (ImageView) contentView.findViewById(R.id.ui_checkbox);
        checkBox.setImageResource(R.drawable.fun_not_select);
        newBadge = (ImageView) contentView.findViewById(R.id.ui_new);
        numberBadge = (ImageView) contentView.findViewById(R.id.ui_num);
    }

    /**
     * 设置图像
     */
    public void setImage(Drawable img) {
        this.image.setImageDrawable(img);
    }

    public void setImage(Bitmap img) {
        this.image.setImageBitmap(img);
    }

    public ImageView getImageView() {
        return image;
    }

    /**
     * 获取CheckButton
     */
    public ImageView getCheckBtn() {
        return checkBox;
    }

    /**
     * 设置CheckBox 的可用性
     */
    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
        // Only disabling changes the picture; setting true again leaves the disabled picture until
        // setIsAdded runs.
        if (!this.canCheck) {
            checkBox.setImageResource(R.drawable.fun_select_disable);
        }
    }

    public boolean getCanCheck() {
        return canCheck;
    }

    /**
     * 设置是否被添加，外部方法
     */
    public void setIsAdded(boolean added) {
        // While checking is disabled the added flag stays unchanged and the disabled picture is
        // applied again.
        if (canCheck) {
            this.isAdded = added;
            if (this.isAdded) {
                checkBox.setImageResource(R.drawable.fun_not_select);
            } else {
                checkBox.setImageResource(R.drawable.fun_selected);
            }
        } else {
            this.setCanCheck(false);
        }
    }

    public boolean getIsAdded() {
        return isAdded;
    }

    public void setNewVisible(boolean isVisible) {
        if (isVisible) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, so hiding it does not move other
            // views.
            newBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置选框的可视化,VISIBLE:0,invisible:4,gone:8
     */
    public void setCheckImageVisibility(int visibility) {
        // Expects View visibility constants and passes them straight through.
        this.checkBox.setVisibility(visibility);
    }
}
