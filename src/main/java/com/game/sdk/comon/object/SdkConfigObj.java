package com.game.sdk.comon.object;

import java.util.ArrayList;

/** The SDK settings the game server sends with a login: dashboard menu, floating logo, popup, forced logout. */
public class SdkConfigObj {
    /**
     * menu and the nested lists stay null when the answer carries none.
     */
    private ArrayList<Menu> menu;
    private Ex ex;
    private Pop pop;
    /**
     * An int, not a boolean: getForceLogout hands the raw number on.
     */
    private int force_logout;
    private boolean remove_logo;

    public ArrayList<Menu> getMenu() {
        return menu;
    }

    public Ex getEx() {
        return ex;
    }

    public Pop getPop() {
        return pop;
    }

    public int getForceLogout() {
        return force_logout;
    }

    public boolean isRemoveLogo() {
        return remove_logo;
    }

    /** A dashboard menu entry and its tab pages. */
    public static class Menu {
        private int id;
        private String title;
        private ArrayList<SubMenu> subMenu;
        private String icon;
        private String iconActive;
        private int priority;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<SubMenu> getSubMenu() {
            return subMenu;
        }

        public String getIcon() {
            return icon;
        }

        public String getIconActive() {
            return iconActive;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * priority is the only writable field of a Menu, so it can be changed after the answer is
         * read.
         */
        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    /** One tab page of a menu entry: its web page is action. */
    public static class SubMenu {
        private int id;
        private String title;
        private String action;
        private int priority;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Returns the title, so anything shown through toString, such as an adapter list, reads as
         * the title. A null title yields null.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /** Extra switches: whether the floating logo shows. */
    public static class Ex {
        private boolean show_logo;

        public boolean isShowLogo() {
            return show_logo;
        }
    }

    /** The popup page shown after a character is saved. */
    public static class Pop {
        /**
         * Null when the answer has no popup; GameConfigs.getMobPopup returns null before any
         * settings exist.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
