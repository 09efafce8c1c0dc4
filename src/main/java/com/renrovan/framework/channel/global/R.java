package com.renrovan.framework.channel.global;

public final class R {
	private R(){}
	public  static final class string{
		public static final int FunTap= 2131755013;
		public static final int HuaweiHms=2131755014;
		public static final int line=2131755270;
		public static final int facebook=2131755216;
		public static final int googlePlay=2131755227;
		public static final int googlePlayGames=2131755228;
		public static final int login=2131755272;
		public static final int loginFailed=2131755273;
		public static final int bind=2131755056;
		public static final int anonymous=2131755048;
		public static final int email=2131755137;
		public static final int twitter=2131755700;
		public static final int get_code=2131755224;
		public static final int get_code_after_seconds = 2131755225;
		public static final int vk =2131755707;
		public static final int email_input_hint = 2131755139;
		public static final int email_input_code_hint = 2131755138;
		public static final int switchAccount = 2131755527;
		public static final int tgs_switch_account = 2131755698;
		public static final int tgs_get_code_fail = 2131755695;
		public static final int tgs_get_code_success = 2131755696;
		public static final int tgs_email_login_or_register = 2131755694;
		public static final int tgs_recommend = 2131755697;

		private string(){}
	}

	public static final class color{
		public static final int loginName=2131034284;
		public static final int loginPlatformItemsBg=2131034285;
		public static final int loginSelectTitleBg=2131034286;

		private color(){}
	}
	public static final class drawable{
		public static final int tgs_selector_text= 2131165683;
		public static final int tgs_icon_account_bind= 2131165633;
		public static final int tgs_icon_back= 2131165634;
		public static final int tgs_icon_close= 2131165635;
		public static final int tgs_icon_email= 2131165636;
		public static final int tgs_icon_facebook= 2131165637;
		public static final int tgs_icon_funtap= 2131165638;
		public static final int tgs_icon_google_play_game= 2131165639;
		public static final int tgs_icon_googleplay= 2131165640;
		public static final int tgs_icon_huawei= 2131165641;
		public static final int tgs_icon_line= 2131165642;
		public static final int tgs_icon_twitter= 2131165643;
		public static final int tgs_icon_vk= 2131165644;
		public static final int tgs_login_top_bg= 2131165682;
		public static final int tgs_login_button_blue_bg= 2131165677;
		public static final int tgs_login_button_green_bg= 2131165678;
		public static final int tgs_login_dialog_bg= 2131165680;
		public static final int tgs_login_close= 2131165679;
		public static final int tgs_login_input_bg= 2131165681;
		public static final int tgs_bg_icon1= 2131165628;
		public static final int tgs_bg_icon2= 2131165629;
		public static final int tgs_bg_icon3= 2131165630;
		public static final int tgs_button_disable_style= 2131165631;
		public static final int tgs_button_enable_style= 2131165632;
		public static final int tgs_k1d23_close= 2131165645;
		public static final int tgs_k1d23_get_verify_code_bg= 2131165646;
		public static final int tgs_k1d23_icon_bind_email= 2131165647;
		public static final int tgs_k1d23_icon_email= 2131165648;
		public static final int tgs_k1d23_icon_facebook= 2131165649;
		public static final int tgs_k1d23_icon_google= 2131165650;
		public static final int tgs_k1d23_icon_phone= 2131165651;
		public static final int tgs_k1d23_icon_recommended= 2131165652;
		public static final int tgs_k1d23_icon_verify_code= 2131165653;
		public static final int tgs_k1d23_input_style= 2131165654;
		public static final int tgs_k1d23_login_common_bg= 2131165655;
		public static final int tgs_k1d23_login_item_bg= 2131165656;
		public static final int tgs_k1d23_yellow_button_bg= 2131165657;
		public static final int tgs_k1d2_button_bg= 2131165658;
		public static final int tgs_k1d2_close= 2131165659;
		public static final int tgs_k1d2_get_code_button_bg= 2131165660;
		public static final int tgs_k1d2_icon_email= 2131165661;
		public static final int tgs_k1d2_icon_email_bind= 2131165662;
		public static final int tgs_k1d2_icon_facebook= 2131165663;
		public static final int tgs_k1d2_icon_facebook_bind= 2131165664;
		public static final int tgs_k1d2_icon_google= 2131165665;
		public static final int tgs_k1d2_icon_google_bind= 2131165666;
		public static final int tgs_k1d2_icon_input= 2131165667;
		public static final int tgs_k1d2_icon_line= 2131165668;
		public static final int tgs_k1d2_icon_line_bind= 2131165669;
		public static final int tgs_k1d2_icon_twitter= 2131165670;
		public static final int tgs_k1d2_icon_twitter_bind= 2131165671;
		public static final int tgs_k1d2_icon_verify_code= 2131165672;
		public static final int tgs_k1d2_icon_vk= 2131165673;
		public static final int tgs_k1d2_icon_vk_bind= 2131165674;
		public static final int tgs_k1d2_input_style= 2131165675;
		public static final int tgs_k1d2_login_common_bg= 2131165676;

		private drawable(){}
	}
	public static final class id{
		public static final int tgs_back_to_login_page = 2131231742;
		public static final int itemLogin_bindIconIV=2131231134;
		public static final int itemLogin_iconIV=2131231135;
		public static final int itemLogin_itemLL=2131231136;
		public static final int itemLogin_nameTV=2131231137;
		public static final int itemLogin_recommend=2131231138;
		public static final int loginDialogContainer=2131231199;
		public static final int login_dialog_closeIV=2131231200;
		public static final int login_dialog_rootFL=2131231201;
		public static final int login_dialog_titleTV=2131231202;
		public static final int email_login_dialog_close_back=2131231017;
		public static final int email_login_dialog_rootFL=2131231018;
		public static final int email_login_dialog_titleTV=2131231019;
		public static final int tgs_email_et=2131231750;
		public static final int tgs_email_login_btn=2131231751;
		public static final int tgs_email_code_et=2131231749;
		public static final int tgs_get_email_code_btn=2131231752;
		public static final int tgs_clear_phone_no_btn = 2131231743;

		private id(){}
	}
	public static final class layout{
		public static final int tgs_email_login_dialog_k1d23 = 2131427664;
		public static final int tgs_item_login_k1d23 = 2131427667;
		public static final int tgs_login_dialog_k1d23 = 2131427670;

		public static final int tgs_email_login_dialog_k1d2 = 2131427663;
		public static final int tgs_item_login_k1d2 = 2131427666;
		public static final int tgs_login_dialog_k1d2 = 2131427669;

		public static final int tgs_email_login_dialog = 2131427662;
		public static final int tgs_item_login = 2131427665;
		public static final int tgs_login_dialog = 2131427668;

		private layout(){}
	}
	public static final class dimen{
		public static final int loginSelectItemBgRadius=2131099898;

		private dimen(){}
	}
}
