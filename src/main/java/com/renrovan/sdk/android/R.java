package com.renrovan.sdk.android;

public final class R {
    private R() {} // never

    public static final class anim {
        public static final int profile_bottom_bar_in = 0x7f01002d;
        public static final int profile_bottom_bar_out = 0x7f01002e;

        private anim() {} // never
    }

    public static final class attr {
        public static final int civ_border_color = 0x7f0300c2;
        public static final int civ_border_overlay = 0x7f0300c3;
        public static final int civ_border_width = 0x7f0300c4;
        public static final int civ_fill_color = 0x7f0300c5;
        public static final int clipBorderWidth = 0x7f0300c8;
        public static final int clipType = 0x7f0300c9;
        public static final int mHorizontalPadding = 0x7f0302de;

        private attr() {} // never
    }

    public static final class color {
        public static final int album_transparent_full = 0x7f05001d;

        private color() {} // never
    }

    public static final class drawable {

        public static final int btn_back_white = 0x7f070077;
        public static final int icon_close = 0x7f070121;
        public static final int icon_person = 0x7f070122;
        public static final int tgs_ad_permissions_button = 0x7f07016a;
        public static final int tgs_ad_permissions_button_gray = 0x7f07016b;
        public static final int tgs_ad_permissions_switch_selector = 0x7f07016c;
        public static final int tgs_ad_permissions_view_bg = 0x7f07016d;
        private drawable() {} // never
    }

    public static final class id {

        public static final int stock_name = 0x7f0802eb;
        public static final int progress = 0x7f080284;
        public static final int bt_ok = 0x7f08007e;
        public static final int iv_back = 0x7f0801a8;

        public static final int clip_image_activity_root_layout = 0x7f0800c5;
        public static final int btn_photo = 0x7f08009b;
        public static final int btn_camera = 0x7f080087;
        public static final int btn_cancel = 0x7f080088;
        public static final int webView = 0x7f080460;
        public static final int clipViewLayout1 = 0x7f0800c2;
        public static final int clipViewLayout2 = 0x7f0800c3;
        public static final int tgs_webview = 0x7f08040b;

        public static final int rectangle = 0x7f08028d;

        public static final int circle = 0x7f0800be;

        public static final int btn_close = 0x7f08008b;
        public static final int bottom = 0x7f080074;
        public static final int display_title = 0x7f080111;
        public static final int ad_manage_title_text_view = 0x7f080054;
        public static final int ad_manage_dialog = 0x7f080051;
        public static final int ad_manage_ad_storage_text_view = 0x7f08004f;
        public static final int ad_manage_analytics_storage_view = 0x7f080050;
        public static final int ad_manage_personalization_view = 0x7f080053;
        public static final int ad_manage_user_data_view = 0x7f080055;
        public static final int ad_manage_line_view = 0x7f080052;
        public static final int ad_permissions_linearLayout = 0x7f080057;
        public static final int ad_permissions_des_text_view = 0x7f080056;
        public static final int buttonRejectFirst = 0x7f0800a4;
        public static final int buttonManage = 0x7f0800a1;
        public static final int buttonReject = 0x7f0800a3;
        public static final int buttonSave = 0x7f0800a5;
        public static final int buttonAccept = 0x7f08009f;
        public static final int AnalyticsStorageSwitch = 0x7f080003;
        public static final int ADPersonalizationSwitch = 0x7f080000;
        public static final int ADUserDataSwitch = 0x7f080001;

        private id() {} // never
    }

    public static final class layout {
        public static final int activity_sdkfileserver_clip_image = 0x7f0b0023;
        public static final int activity_sdkfileserver_profile = 0x7f0b0024;
        public static final int camera_album_popupwindow = 0x7f0b0028;

        public static final int activity_album = 0x7f0b001c;
        public static final int tgs_ad_permissions_dialog = 0x7f0b00ee;

        public static final int vk_webview_auth_dialog = 0x7f0b0159;
        public static final int webview_activity = 0x7f0b015a;
        public static final int webview_title_layout = 0x7f0b015b;
        public static final int custom_land_dialog = 0x7f0b0031;
        public static final int tgs_ad_permissions_manage_dialog = 0x7f0b00ef;

        private layout() {} // never
    }

    public static final class string {

        public static final int str_cancel = 0x7f1001fa;

        public static final int str_push_permission_request_msg = 0x7f1001fb;
        public static final int sdk_file_server_choose_album = 0x7f1001ac;
        public static final int sdk_file_server_choose_camera = 0x7f1001ad;
        public static final int sdk_file_server_title_clip_image = 0x7f1001ae;

        public static final int str_request_permission = 0x7f1001fe;
        public static final int str_request_camera = 0x7f1001fc;
        public static final int str_request_confirm = 0x7f1001fd;
        public static final int str_request_storage = 0x7f1001ff;
        public static final int str_setting = 0x7f100203;
        public static final int str_sure = 0x7f100205;
        public static final int str_storage_permission_prompt = 0x7f100204;
        public static final int str_camera_permission_prompt = 0x7f1001f9;
        public static final int str_retry_camera_prompt = 0x7f100200;
        public static final int str_retry_storage_prompt = 0x7f100202;
        public static final int str_retry_request_confirm = 0x7f100201;
        public static final int tgs_ad_permission_desc = 0x7f10020c;
        public static final int tgs_ad_permission_encrypted = 0x7f10020d;
        public static final int tgs_ad_permission_analytics= 0x7f10020b;
        public static final int tgs_ad_permission_personalized = 0x7f100210;

        public static final int tgs_ad_permission_title = 0x7f100214;
        public static final int tgs_ad_permission_title2 = 0x7f100215;
        public static final int tgs_ad_permission_necessary = 0x7f10020f;
        public static final int tgs_ad_permission_save= 0x7f100213;
        public static final int tgs_ad_permission_reject = 0x7f100212;
        public static final int tgs_ad_permission_accept = 0x7f10020a;
        public static final int tgs_ad_permission_manage = 0x7f10020e;
        public static final int tgs_ad_permission_privacy = 0x7f100211;

        private string() {} // never
    }

    public static final class style {

        public static final int NoTitleDialogTheme = 0x7f110147;

        public static final int SwitchStyle = 0x7f1101b9;

        public static final int Album_Bottom_Bar = 0x7f110002;
        public static final int AliPhoneActivity = 0x7f110005;
        public static final int Album_Activity = 0x7f110000;
        public static final int Album_Activity_Translucent = 0x7f110001;
        public static final int TGS_VK_AppTheme = 0x7f1101ba;

        private style() {} // never
    }

    public static final class styleable {
        private styleable() {} // never
        public static final int Album_CircleImageView_civ_border_color = 0;
        public static final int Album_CircleImageView_civ_border_overlay = 1;
        public static final int Album_CircleImageView_civ_border_width = 2;
        public static final int Album_CircleImageView_civ_fill_color = 3;

        public static final int Album_ClipViewLayout_clipBorderWidth = 0;
        public static final int Album_ClipViewLayout_clipType = 1;
        public static final int Album_ClipViewLayout_mHorizontalPadding = 2;

        public static final int[] Album_CircleImageView = {
                R.attr.civ_border_color,
                R.attr.civ_border_overlay,
                R.attr.civ_border_width,
                R.attr.civ_fill_color
        };

        /**
         * 裁剪界面截图控件的属性 包括边框的宽度、裁剪类型、水平边界
         */
        public static final int[] Album_ClipViewLayout = {
                R.attr.clipBorderWidth,
                R.attr.clipType,
                R.attr.mHorizontalPadding
        };
    }

    public static final class xml {
        public static final int file_album = 0x7f130001;
        public static final int network_security_config = 0x7f130004;

        private xml() {} // never
    }
}
