package com.zalvovan.kakao2;

public final class R {
	public static final class attr {
		public static final int circleCrop=0x7f03004c;
		public static final int imageAspectRatio=0x7f03009e;
		public static final int imageAspectRatioAdjust=0x7f03009f;
		public static final int buttonSize=0x7f03003f;
		public static final int colorScheme=0x7f03005b;
		public static final int scopeUris=0x7f0300d5;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark=0x7f050040;
		public static final int common_google_signin_btn_text_dark_default=0x7f050041;
		public static final int common_google_signin_btn_text_dark_disabled=0x7f050042;
		public static final int common_google_signin_btn_text_dark_focused=0x7f050043;
		public static final int common_google_signin_btn_text_dark_pressed=0x7f050044;
		public static final int common_google_signin_btn_text_light=0x7f050045;
		public static final int common_google_signin_btn_text_light_default=0x7f050046;
		public static final int common_google_signin_btn_text_light_disabled=0x7f050047;
		public static final int common_google_signin_btn_text_light_focused=0x7f050048;
		public static final int common_google_signin_btn_text_light_pressed=0x7f050049;
	}
	public static final class dimen {
		public static final int uiview_gnb_height=0x7f06012b;
		public static final int uiview_gnb_left_button_width=0x7f06012c;
		public static final int uiview_gnb_right_button_width=0x7f06012d;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone=0x7f070075;
		public static final int common_google_signin_btn_icon_dark=0x7f070076;
		public static final int common_google_signin_btn_icon_dark_focused=0x7f070077;
		public static final int common_google_signin_btn_icon_dark_normal=0x7f070078;
		public static final int common_google_signin_btn_icon_light=0x7f07007b;
		public static final int common_google_signin_btn_icon_light_focused=0x7f07007c;
		public static final int common_google_signin_btn_icon_light_normal=0x7f07007d;
		public static final int common_google_signin_btn_text_dark=0x7f07007f;
		public static final int common_google_signin_btn_text_dark_focused=0x7f070080;
		public static final int common_google_signin_btn_text_dark_normal=0x7f070081;
		public static final int common_google_signin_btn_text_light=0x7f070084;
		public static final int common_google_signin_btn_text_light_focused=0x7f070085;
		public static final int common_google_signin_btn_text_light_normal=0x7f070086;
		public static final int nm_dialog_background=0x7f070222;
		public static final int nm_dialog_left_button=0x7f070223;
		public static final int nm_dialog_right_button=0x7f070224;
		public static final int nm_network_error_character=0x7f070249;
		public static final int nm_progress=0x7f070265;
		public static final int nm_promotion_checkbox=0x7f070266;
		public static final int nm_promotion_checkbox_checked=0x7f070267;
		public static final int nm_promotion_checkbox_drawable=0x7f070268;
		public static final int nm_promotion_close_button=0x7f070269;
		public static final int nm_promotion_close_button_drawable=0x7f07026a;
		public static final int nm_promotion_close_button_pressed=0x7f07026b;
		public static final int nm_promotion_progressbar=0x7f07026c;
		public static final int nm_promotion_progressbar_1=0x7f07026d;
		public static final int nm_promotion_progressbar_2=0x7f07026e;
		public static final int nm_promotion_progressbar_3=0x7f07026f;
		public static final int nm_promotion_progressbar_4=0x7f070270;
		public static final int nm_promotion_title_background=0x7f070271;
	}
	public static final class id {
		public static final int adjust_height=0x7f08001b;
		public static final int adjust_width=0x7f08001c;
		public static final int auto=0x7f080023;
		public static final int dark=0x7f080046;
		public static final int dialog_left_button=0x7f08004a;
		public static final int dialog_message_text=0x7f08004b;
		public static final int dialog_right_button=0x7f08004c;
		public static final int icon_only=0x7f08005d;
		public static final int light=0x7f080194;
		public static final int nm_promotion_bottom_layout=0x7f080225;
		public static final int nm_promotion_checkbox=0x7f080226;
		public static final int nm_promotion_closebutton=0x7f080227;
		public static final int nm_promotion_error_layout=0x7f080228;
		public static final int nm_promotion_framelayout=0x7f080229;
		public static final int nm_promotion_imageview_layout=0x7f08022a;
		public static final int nm_promotion_layout=0x7f08022b;
		public static final int nm_promotion_link_webview_framelayout=0x7f08022c;
		public static final int nm_promotion_loading=0x7f08022d;
		public static final int nm_promotion_scrollview=0x7f08022e;
		public static final int nm_promotion_textview=0x7f08022f;
		public static final int none=0x7f080271;
		public static final int standard=0x7f0802a1;
		public static final int wide=0x7f0802b8;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f090004;
	}
	public static final class layout {
		public static final int nm_confirm_dialog_no_titlebar=0x7f0a0123;
		public static final int nm_network_error=0x7f0a012e;
		public static final int nm_promotion_view=0x7f0a0134;
	}
	public static final class string {
		public static final int common_google_play_services_enable_button=0x7f0e003d;
		public static final int common_google_play_services_enable_text=0x7f0e003e;
		public static final int common_google_play_services_enable_title=0x7f0e003f;
		public static final int common_google_play_services_install_button=0x7f0e0040;
		public static final int common_google_play_services_install_title=0x7f0e0042;
		public static final int common_google_play_services_notification_ticker=0x7f0e0044;
		public static final int common_google_play_services_unknown_issue=0x7f0e0045;
		public static final int common_google_play_services_unsupported_text=0x7f0e0046;
		public static final int common_google_play_services_update_button=0x7f0e0047;
		public static final int common_google_play_services_update_text=0x7f0e0048;
		public static final int common_google_play_services_update_title=0x7f0e0049;
		public static final int common_google_play_services_updating_text=0x7f0e004a;
		public static final int common_google_play_services_wear_update_text=0x7f0e004b;
		public static final int common_open_on_phone=0x7f0e004c;
		public static final int common_signin_button_text=0x7f0e004d;
		public static final int common_signin_button_text_long=0x7f0e004e;
		public static final int nm_account_permission_denied=0x7f0e0213;
		public static final int nm_account_permission_rationale=0x7f0e0214;
		public static final int nm_failed_to_purchase=0x7f0e0222;
		public static final int nm_promotion_not_show_today=0x7f0e0233;
		public static final int nm_promotion_unexpected_error=0x7f0e0234;
		public static final int nm_uiview_download_game_cancle=0x7f0e023d;
		public static final int nm_uiview_download_game_confirm=0x7f0e023e;
		public static final int nm_uiview_download_game_desc=0x7f0e023f;
		public static final int nm_uiview_network_error=0x7f0e0240;
		public static final int nm_uiview_ok=0x7f0e0241;
		public static final int nm_uiview_start_game_cancle=0x7f0e0242;
		public static final int nm_uiview_start_game_confirm=0x7f0e0243;
		public static final int nm_uiview_start_game_desc=0x7f0e0244;
		public static final int push_close=0x7f0e024a;
		public static final int push_run=0x7f0e024c;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = {
			0x7f03004c, 0x7f03009e, 0x7f03009f
		};
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] SignInButton = {
			0x7f03003f, 0x7f03005b, 0x7f0300d5
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	};
}
