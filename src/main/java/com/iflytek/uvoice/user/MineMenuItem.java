/*
 * Plain data holder for one menu row. One constructor takes a drawable resource id and the other
 * takes an icon URL; subtitle, member state and remaining days are filled in afterwards through
 * setters.
 */
package com.iflytek.uvoice.user;

/**
 * "我的"页的一行菜单：点击按itemId分派。图标为资源或网络图片（广告行）。
 */
public class MineMenuItem {
    /** 行在分组中的位置：组首、组中、组尾 */
    public enum ItemType {
        STARTITEM, MIDITEM, ENDITEM
    }

    /** 会员行的状态 */
    public enum MenuItemState {
        NOTLOGIN, NOTVIP, NORMALVIP, EXPIREVIP
    }

    public int itemId;
    public int icon;
    public String iconUrl;
    public String title;
    public String subtitle;
    public ItemType itemType;
    /** 标题以醒目颜色显示 */
    public boolean highlighted;
    /** 显示小红点 */
    public boolean showRedDot;
    public MenuItemState state;
    public int remainingDays;

    public MineMenuItem(int itemId, int icon, String title, ItemType itemType) {
        this.itemId = itemId;
        this.icon = icon;
        this.title = title;
        this.itemType = itemType;
    }

    /**
     * This constructor leaves icon at 0 and the other leaves iconUrl null, so a row's icon source
     * can be told from whichever field is set.
     */
    public MineMenuItem(int itemId, String iconUrl, String title, ItemType itemType) {
        this.itemId = itemId;
        this.iconUrl = iconUrl;
        this.title = title;
        this.itemType = itemType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setState(MenuItemState state) {
        this.state = state;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }
}
