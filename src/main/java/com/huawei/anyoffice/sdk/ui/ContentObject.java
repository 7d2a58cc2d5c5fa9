/*
 * Plain mutable holder for an int id, two label strings (label_en, label_cn) and a Drawable icon.
 * Setters store values unchecked; fields read as null until set, and id starts at 0.
 */
package com.huawei.anyoffice.sdk.ui;

import android.graphics.drawable.Drawable;

public class ContentObject {
    private int id;
    private String label_en;
    private String label_cn;
    private Drawable icon;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getLabel_en() {
        return label_en;
    }

    public void setLabel_en(String label_en) {
        this.label_en = label_en;
    }

    public String getLabel_cn() {
        return label_cn;
    }

    public void setLabel_cn(String label_cn) {
        this.label_cn = label_cn;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

}
