/*
 * Holds the unread-message count on top of BaseBean's fields; it is 0 until set.
 */
package com.renrovan.aics.bean;

public class UnreadMessageCountBean extends BaseBean {
    private int unreadMessageCount;

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
