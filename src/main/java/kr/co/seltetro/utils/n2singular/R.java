package kr.co.seltetro.utils.n2singular;

public final class R
{
	public static final class attr
	{
		public static final int buttonSize 				= 0x7f03003f;
		public static final int circleCrop 				= 0x7f03004c;
		public static final int colorScheme 			= 0x7f03005b;
		public static final int imageAspectRatio 		= 0x7f03009e;
		public static final int imageAspectRatioAdjust 	= 0x7f03009f;
		public static final int scopeUris 				= 0x7f0300d5;
	}

	public static final class color
	{
		public static final int common_google_signin_btn_text_dark 				= 0x7f050040;
		public static final int common_google_signin_btn_text_dark_default 		= 0x7f050041;
		public static final int common_google_signin_btn_text_dark_disabled 	= 0x7f050042;
		public static final int common_google_signin_btn_text_dark_focused 		= 0x7f050043;
		public static final int common_google_signin_btn_text_dark_pressed 		= 0x7f050044;
		public static final int common_google_signin_btn_text_light 			= 0x7f050045;
		public static final int common_google_signin_btn_text_light_default 	= 0x7f050046;
		public static final int common_google_signin_btn_text_light_disabled 	= 0x7f050047;
		public static final int common_google_signin_btn_text_light_focused 	= 0x7f050048;
		public static final int common_google_signin_btn_text_light_pressed 	= 0x7f050049;
	}

	public static final class drawable 
	{
		public static final int common_full_open_on_phone 					= 0x7f070075;
		public static final int common_google_signin_btn_icon_dark 			= 0x7f070076;
		public static final int common_google_signin_btn_icon_dark_focused 	= 0x7f070077;
		public static final int common_google_signin_btn_icon_dark_normal 	= 0x7f070078;
		public static final int common_google_signin_btn_icon_light 		= 0x7f07007b;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f07007c;
		public static final int common_google_signin_btn_icon_light_normal 	= 0x7f07007d;
		public static final int common_google_signin_btn_text_dark 			= 0x7f07007f;
		public static final int common_google_signin_btn_text_dark_focused 	= 0x7f070080;
		public static final int common_google_signin_btn_text_dark_normal	= 0x7f070081;
		public static final int common_google_signin_btn_text_light 		= 0x7f070084;
		public static final int common_google_signin_btn_text_light_focused = 0x7f070085;
		public static final int common_google_signin_btn_text_light_normal 	= 0x7f070086;
	}

	public static final class id 
	{
		public static final int adjust_height 	= 0x7f08001b;
		public static final int adjust_width 	= 0x7f08001c;
		public static final int auto 			= 0x7f080023;
		public static final int dark 			= 0x7f080046;
		public static final int icon_only 		= 0x7f08005d;
		public static final int light 			= 0x7f080194;
		public static final int none 			= 0x7f080271;
		public static final int standard 		= 0x7f0802a1;
		public static final int wide 			= 0x7f0802b8;
	}

	public static final class integer 
	{
		public static final int google_play_services_version = 0x7f090004;
	}

	public static final class string 
	{
		public static final int common_google_play_services_enable_button 		= 0x7f0e003d;
		public static final int common_google_play_services_enable_text 		= 0x7f0e003e;
		public static final int common_google_play_services_enable_title 		= 0x7f0e003f;
		public static final int common_google_play_services_install_button 		= 0x7f0e0040;
		public static final int common_google_play_services_install_text 		= 0x7f0e0041;
		public static final int common_google_play_services_install_title 		= 0x7f0e0042;
		public static final int common_google_play_services_notification_ticker	= 0x7f0e0044;
		public static final int common_google_play_services_unknown_issue 		= 0x7f0e0045;
		public static final int common_google_play_services_unsupported_text 	= 0x7f0e0046;
		public static final int common_google_play_services_update_button 		= 0x7f0e0047;
		public static final int common_google_play_services_update_text 		= 0x7f0e0048;
		public static final int common_google_play_services_update_title 		= 0x7f0e0049;
		public static final int common_google_play_services_updating_text 		= 0x7f0e004a;
		public static final int common_google_play_services_wear_update_text 	= 0x7f0e004b;
		public static final int common_open_on_phone 							= 0x7f0e004c;
		public static final int common_signin_button_text 						= 0x7f0e004d;
		public static final int common_signin_button_text_long 					= 0x7f0e004e;
	}

	public static final class styleable 
	{
		public static final int[] LoadingImageView 	= {0x7f03004c, 0x7f03009e, 0x7f03009f};
		public static final int LoadingImageView_circleCrop 			= 0;
		public static final int LoadingImageView_imageAspectRatio 		= 1;
		public static final int LoadingImageView_imageAspectRatioAdjust 	= 2;
		public static final int[] SignInButton 						= {0x7f03003f, 0x7f03005b, 0x7f0300d5 };
		public static final int SignInButton_buttonSize 				= 0;
		public static final int SignInButton_colorScheme 				= 1;
		public static final int SignInButton_scopeUris 					= 2;
	}
}
