/*
 * A plain holder for one dashboard menu entry, filled through setters and read by
 * DashboardMenuAdapter. Only Java defaults apply, so the strings and the sub-menu list start null
 * and both flags start false.
 */
package com.caldaza.model;

import com.game.sdk.comon.object.SdkConfigObj;

import java.util.ArrayList;

/** One entry of the dashboard menu: the server's menu entry, its tab pages, whether it is selected and has news. */
public class ItemMenuDashboard {
    private int id_menu;
    private String title_menu;
    /**
     * The entry's tab pages as SdkConfigObj.SubMenu items; null until set.
     */
    private ArrayList<SdkConfigObj.SubMenu> subId_menu;
    private String urlIcon;
    private String urlIconActive;
    private int priority;
    private int openType;
    /**
     * When true, the adapter shows the news dot on this entry's row.
     */
    private boolean hasNtf;
    /**
     * The selected state; when true, the adapter loads urlIconActive and marks the row selected.
     */
    private boolean click;

    public int getId_menu() {
        return id_menu;
    }

    public void setId_menu(int id_menu) {
        this.id_menu = id_menu;
    }

    public String getTitle_menu() {
        return title_menu;
    }

    public void setTitle_menu(String title_menu) {
        this.title_menu = title_menu;
    }

    public ArrayList<SdkConfigObj.SubMenu> getSubId_menu() {
        return subId_menu;
    }

    public void setSubId_menu(ArrayList<SdkConfigObj.SubMenu> subId_menu) {
        this.subId_menu = subId_menu;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrlIconActive() {
        return urlIconActive;
    }

    public void setUrlIconActive(String urlIconActive) {
        this.urlIconActive = urlIconActive;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public boolean isHasNtf() {
        return hasNtf;
    }

    public void setHasNtf(boolean hasNtf) {
        this.hasNtf = hasNtf;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
