/*
 * A plain value holder: the caller sets only the fields it wants and leaves the rest at the
 * defaults below. For example, a new instance gives an 18f black title with null text, a null
 * bitmap and zero ids and height.
 */
package com.melvetec.wappay.wap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;

/**
 * The title bar's style for SyfPayActivity's payStyleType 0, passed as the "barStyleInfo" extra.
 * The back bitmap is not serialised; a resource id is. Ids and a bar height of 0 keep the layout's own.
 */
public class BarStyleInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps an instance written before a compatible change to this class
     * readable afterwards.
     */
    private static final long serialVersionUID = 1L;

    private String titleContent;
    private float titleSize = 18f;
    private int titleColor = Color.BLACK;
    /**
     * Because the field is transient, it comes back null whenever the object is serialised and
     * read again. That happens to an intent extra, so only backResId can carry the back icon to
     * the screen.
     */
    private transient Bitmap backBitmap;
    private int backResId;
    private int barBackgroundResId;
    private int layoutHeightDP;

    public String getTitleContent() {
        return titleContent;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    public int getBackResId() {
        return backResId;
    }

    public void setBackResId(int backResId) {
        this.backResId = backResId;
    }

    public int getBarBackgroundResId() {
        return barBackgroundResId;
    }

    public void setBarBackgroundResId(int barBackgroundResId) {
        this.barBackgroundResId = barBackgroundResId;
    }

    public int getLayoutHeightDP() {
        return layoutHeightDP;
    }

    public void setLayoutHeightDP(int layoutHeightDP) {
        this.layoutHeightDP = layoutHeightDP;
    }
}
