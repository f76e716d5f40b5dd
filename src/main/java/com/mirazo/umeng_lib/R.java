package com.mirazo.umeng_lib;

/** Central registry of resource identifiers for the project. */
public final class R {

	/** Layout resources. */
	public static final class layout {
		public static final int umeng_bak_at_list = 0x7f030063;
		public static final int umeng_bak_at_list_item = 0x7f030064;
		public static final int umeng_bak_platform_item_simple = 0x7f030065;
		public static final int umeng_bak_platform_selector_dialog = 0x7f030066;
		public static final int umeng_socialize_at_item = 0x7f030077;
		public static final int umeng_socialize_at_overlay = 0x7f030078;
		public static final int umeng_socialize_at_view = 0x7f030079;
		public static final int umeng_socialize_base_alert_dialog = 0x7f03007a;
		public static final int umeng_socialize_base_alert_dialog_button = 0x7f03007b;
		public static final int umeng_socialize_bind_select_dialog = 0x7f03007c;
		public static final int umeng_socialize_composer_header = 0x7f03007d;
		public static final int umeng_socialize_failed_load_page = 0x7f03007e;
		public static final int umeng_socialize_full_alert_dialog = 0x7f03007f;
		public static final int umeng_socialize_full_alert_dialog_item = 0x7f030080;
		public static final int umeng_socialize_full_curtain = 0x7f030081;
		public static final int umeng_socialize_oauth_dialog = 0x7f030082;
		public static final int umeng_socialize_post_share = 0x7f030083;
		public static final int umeng_socialize_shareboard_item = 0x7f030084;
		public static final int umeng_socialize_simple_spinner_item = 0x7f030085;
		public static final int umeng_socialize_titile_bar = 0x7f030086;
		public static final int share_item;
		public static final int share_layout;

		static {
			share_item = 2130903129;
			share_layout = 2130903130;
		}
	}

	/** Style resources. */
	public static final class style {
		public static final int AppBaseTheme = 0x7f090002;
		public static final int AppTheme = 0x7f090067;
		public static final int Theme_UMDefault = 0x7f0900bf;
		public static final int Theme_UMDialog = 0x7f0900c0;
		public static final int umeng_socialize_action_bar_item_im = 0x7f090117;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f090118;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f090119;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f09011a;
		public static final int umeng_socialize_divider = 0x7f09011c;
		public static final int umeng_socialize_edit_padding = 0x7f09011d;
		public static final int umeng_socialize_list_item = 0x7f09011e;
		public static final int umeng_socialize_popup_dialog = 0x7f09011f;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f090120;
		public static final int umeng_socialize_shareboard_animation = 0x7f090121;
		public static final int popup_animation;
		public static final int umeng_socialize_dialog_animations = 0x7f09011b;

		static {
			popup_animation = 0x7f090111;
		}
	}

	/** Animation resources. */
	public static final class anim {
		public static final int umeng_socialize_fade_in = 0x7f040011;
		public static final int umeng_socialize_fade_out = 0x7f040012;
		public static final int umeng_socialize_shareboard_animation_in = 0x7f040013;
		public static final int umeng_socialize_shareboard_animation_out = 0x7f040014;
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f040015;
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f040016;
	}

	/** Drawable resources. */
	public static final class drawable {
		public static final int ic_launcher = 0x7f02006a;
		public static final int item_bg_selector = 0x7f02006e;
		public static final int umeng_socialize_action_back = 0x7f020105;
		public static final int umeng_socialize_action_back_normal = 0x7f020106;
		public static final int umeng_socialize_action_back_selected = 0x7f020107;
		public static final int umeng_socialize_at_button = 0x7f020108;
		public static final int umeng_socialize_at_normal = 0x7f020109;
		public static final int umeng_socialize_at_selected = 0x7f02010a;
		public static final int umeng_socialize_bind_bg = 0x7f02010b;
		public static final int umeng_socialize_button_blue = 0x7f02010c;
		public static final int umeng_socialize_button_grey = 0x7f02010d;
		public static final int umeng_socialize_button_grey_blue = 0x7f02010e;
		public static final int umeng_socialize_button_login = 0x7f02010f;
		public static final int umeng_socialize_button_login_normal = 0x7f020110;
		public static final int umeng_socialize_button_login_pressed = 0x7f020111;
		public static final int umeng_socialize_button_red = 0x7f020112;
		public static final int umeng_socialize_button_red_blue = 0x7f020113;
		public static final int umeng_socialize_button_white = 0x7f020114;
		public static final int umeng_socialize_button_white_blue = 0x7f020115;
		public static final int umeng_socialize_default_avatar = 0x7f020116;
		public static final int umeng_socialize_douban_off = 0x7f020117;
		public static final int umeng_socialize_douban_on = 0x7f020118;
		public static final int umeng_socialize_facebook = 0x7f020119;
		public static final int umeng_socialize_fetch_image = 0x7f02011a;
		public static final int umeng_socialize_follow_check = 0x7f02011b;
		public static final int umeng_socialize_follow_off = 0x7f02011c;
		public static final int umeng_socialize_follow_on = 0x7f02011d;
		public static final int umeng_socialize_google = 0x7f02011e;
		public static final int umeng_socialize_light_bar_bg = 0x7f02011f;
		public static final int umeng_socialize_light_bar_bg_pad = 0x7f020120;
		public static final int umeng_socialize_location_ic = 0x7f020121;
		public static final int umeng_socialize_location_off = 0x7f020122;
		public static final int umeng_socialize_location_on = 0x7f020123;
		public static final int umeng_socialize_nav_bar_bg = 0x7f020124;
		public static final int umeng_socialize_nav_bar_bg_pad = 0x7f020125;
		public static final int umeng_socialize_oauth_check = 0x7f020126;
		public static final int umeng_socialize_oauth_check_off = 0x7f020127;
		public static final int umeng_socialize_oauth_check_on = 0x7f020128;
		public static final int umeng_socialize_qq_off = 0x7f020129;
		public static final int umeng_socialize_qq_on;
		public static final int umeng_socialize_qzone_off = 0x7f02012b;
		public static final int umeng_socialize_qzone_on = 0x7f02012c;
		public static final int umeng_socialize_refersh = 0x7f02012d;
		public static final int umeng_socialize_renren_off = 0x7f02012e;
		public static final int umeng_socialize_renren_on = 0x7f02012f;
		public static final int umeng_socialize_search_icon = 0x7f020130;
		public static final int umeng_socialize_shape_solid_black = 0x7f020131;
		public static final int umeng_socialize_shape_solid_grey = 0x7f020132;
		public static final int umeng_socialize_share_music = 0x7f020133;
		public static final int umeng_socialize_share_pic = 0x7f020134;
		public static final int umeng_socialize_share_to_button = 0x7f020135;
		public static final int umeng_socialize_share_transparent_corner = 0x7f020136;
		public static final int umeng_socialize_share_video = 0x7f020137;
		public static final int umeng_socialize_shareboard_item_background = 0x7f020138;
		public static final int umeng_socialize_sidebar_normal = 0x7f020139;
		public static final int umeng_socialize_sidebar_selected = 0x7f02013a;
		public static final int umeng_socialize_sidebar_selector = 0x7f02013b;
		public static final int umeng_socialize_sina_off = 0x7f02013c;
		public static final int umeng_socialize_sina_on;
		public static final int umeng_socialize_title_back_bt = 0x7f02013e;
		public static final int umeng_socialize_title_back_bt_normal = 0x7f02013f;
		public static final int umeng_socialize_title_back_bt_selected = 0x7f020140;
		public static final int umeng_socialize_title_right_bt = 0x7f020141;
		public static final int umeng_socialize_title_right_bt_normal = 0x7f020142;
		public static final int umeng_socialize_title_right_bt_selected = 0x7f020143;
		public static final int umeng_socialize_title_tab_button_left = 0x7f020144;
		public static final int umeng_socialize_title_tab_button_right = 0x7f020145;
		public static final int umeng_socialize_title_tab_left_normal = 0x7f020146;
		public static final int umeng_socialize_title_tab_left_pressed = 0x7f020147;
		public static final int umeng_socialize_title_tab_right_normal = 0x7f020148;
		public static final int umeng_socialize_title_tab_right_pressed = 0x7f020149;
		public static final int umeng_socialize_twitter = 0x7f02014a;
		public static final int umeng_socialize_tx_off = 0x7f02014b;
		public static final int umeng_socialize_tx_on = 0x7f02014c;
		public static final int umeng_socialize_wechat;
		public static final int umeng_socialize_wechat_gray = 0x7f02014e;
		public static final int umeng_socialize_window_shadow_pad = 0x7f02014f;
		public static final int umeng_socialize_wxcircle;
		public static final int umeng_socialize_wxcircle_gray = 0x7f020151;
		public static final int umeng_socialize_x_button = 0x7f020152;

		static {
			umeng_socialize_qq_on = 0x7f02012a;
			umeng_socialize_sina_on = 0x7f02013d;
			umeng_socialize_wechat = 0x7f02014d;
			umeng_socialize_wxcircle = 0x7f020150;
		}
	}

	/** Dimension resources. */
	public static final class dimen {
		public static final int alphabet_size = 0x7f07002b;
		public static final int umeng_socialize_pad_window_height = 0x7f07005b;
		public static final int umeng_socialize_pad_window_width = 0x7f07005c;
	}

	/** ID resources. */
	public static final class id {
		public static final int header = 0x7f0c01d5;
		public static final int listView = 0x7f0c01c7;
		public static final int search_text = 0x7f0c01c6;
		public static final int section = 0x7f0c01c4;
		public static final int slideBar = 0x7f0c01c8;
		public static final int title = 0x7f0c003c;
		public static final int umeng_socialize_alert_body = 0x7f0c01cb;
		public static final int umeng_socialize_alert_button = 0x7f0c01cd;
		public static final int umeng_socialize_alert_footer = 0x7f0c01cc;
		public static final int umeng_socialize_avatar_imv = 0x7f0c018f;
		public static final int umeng_socialize_bind_cancel = 0x7f0c01d4;
		public static final int umeng_socialize_bind_douban = 0x7f0c01d2;
		public static final int umeng_socialize_bind_no_tip = 0x7f0c01d3;
		public static final int umeng_socialize_bind_qzone = 0x7f0c01ce;
		public static final int umeng_socialize_bind_renren = 0x7f0c01d1;
		public static final int umeng_socialize_bind_sina = 0x7f0c01d0;
		public static final int umeng_socialize_bind_tel = 0x7f0c01cf;
		public static final int umeng_socialize_first_area = 0x7f0c01d8;
		public static final int umeng_socialize_first_area_title = 0x7f0c01d7;
		public static final int umeng_socialize_follow = 0x7f0c01dd;
		public static final int umeng_socialize_follow_check = 0x7f0c01de;
		public static final int umeng_socialize_follow_layout = 0x7f0c01e4;
		public static final int umeng_socialize_full_alert_dialog_divider = 0x7f0c01db;
		public static final int umeng_socialize_full_alert_dialog_item_icon = 0x7f0c0191;
		public static final int umeng_socialize_full_alert_dialog_item_status = 0x7f0c0193;
		public static final int umeng_socialize_full_alert_dialog_item_text = 0x7f0c0192;
		public static final int umeng_socialize_line_serach = 0x7f0c01c5;
		public static final int umeng_socialize_list_fds = 0x7f0c018c;
		public static final int umeng_socialize_list_fds_root = 0x7f0c018e;
		public static final int umeng_socialize_list_progress = 0x7f0c018d;
		public static final int umeng_socialize_list_recently_fds_root = 0x7f0c018b;
		public static final int umeng_socialize_location_ic = 0x7f0c01e6;
		public static final int umeng_socialize_location_progressbar = 0x7f0c01e7;
		public static final int umeng_socialize_platforms_lv = 0x7f0c0196;
		public static final int umeng_socialize_platforms_lv_second = 0x7f0c0197;
		public static final int umeng_socialize_post_fetch_image = 0x7f0c01ee;
		public static final int umeng_socialize_progress = 0x7f0c01c9;
		public static final int umeng_socialize_second_area = 0x7f0c01da;
		public static final int umeng_socialize_second_area_title = 0x7f0c01d9;
		public static final int umeng_socialize_share_at = 0x7f0c01e8;
		public static final int umeng_socialize_share_bottom_area = 0x7f0c01e3;
		public static final int umeng_socialize_share_edittext = 0x7f0c01ec;
		public static final int umeng_socialize_share_info = 0x7f0c0195;
		public static final int umeng_socialize_share_location = 0x7f0c01e5;
		public static final int umeng_socialize_share_previewImg = 0x7f0c01e9;
		public static final int umeng_socialize_share_previewImg_progressbar = 0x7f0c01eb;
		public static final int umeng_socialize_share_previewImg_remove = 0x7f0c01ea;
		public static final int umeng_socialize_share_root = 0x7f0c01e1;
		public static final int umeng_socialize_share_titlebar = 0x7f0c01e2;
		public static final int umeng_socialize_share_word_num = 0x7f0c01ed;
		public static final int umeng_socialize_shareboard_image = 0x7f0c01ef;
		public static final int umeng_socialize_shareboard_pltform_name = 0x7f0c01f0;
		public static final int umeng_socialize_spinner_img = 0x7f0c01f1;
		public static final int umeng_socialize_spinner_txt = 0x7f0c01f2;
		public static final int umeng_socialize_switcher = 0x7f0c018a;
		public static final int umeng_socialize_text_view = 0x7f0c0190;
		public static final int umeng_socialize_tipinfo = 0x7f0c01ca;
		public static final int umeng_socialize_title = 0x7f0c0194;
		public static final int umeng_socialize_title_bar_leftBt = 0x7f0c01f3;
		public static final int umeng_socialize_title_bar_middleTv = 0x7f0c01f4;
		public static final int umeng_socialize_title_bar_middle_tab = 0x7f0c01f5;
		public static final int umeng_socialize_title_bar_rightBt = 0x7f0c01f8;
		public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f0c01f9;
		public static final int umeng_socialize_title_middle_left = 0x7f0c01f6;
		public static final int umeng_socialize_title_middle_right = 0x7f0c01f7;
		public static final int umeng_socialize_titlebar = 0x7f0c01dc;
		public static final int umeng_xp_ScrollView = 0x7f0c01d6;
		public static final int webView = 0x7f0c01df;
		public static final int progress_bar_parent = 0x7f0c01e0;
		public static final int id_parent;
		public static final int id_share_grid;
		public static final int id_share_icon;
		public static final int id_share_name;

		static {
			id_parent = 0x7f0c014b;
			id_share_grid = 0x7f0c016d;
			id_share_icon = 0x7f0c016b;
			id_share_name = 0x7f0c016c;
		}
	}

	/** String resources. */
	public static final class string {
		public static final int app_name = 0x7f050068;
		public static final int pull_to_refresh_pull_label = 0x7f05000f;
		public static final int pull_to_refresh_refreshing_label = 0x7f050010;
		public static final int pull_to_refresh_release_label = 0x7f050011;
		public static final int pull_to_refresh_tap_label = 0x7f05010e;
		public static final int umeng_example_home_btn_plus = 0x7f050144;
		public static final int umeng_socialize_back = 0x7f050147;
		public static final int umeng_socialize_cancel_btn_str = 0x7f050148;
		public static final int umeng_socialize_comment = 0x7f050149;
		public static final int umeng_socialize_comment_detail = 0x7f05014a;
		public static final int umeng_socialize_content_hint = 0x7f05014b;
		public static final int umeng_socialize_friends = 0x7f05014c;
		public static final int umeng_socialize_img_des = 0x7f05014d;
		public static final int umeng_socialize_login = 0x7f05014e;
		public static final int umeng_socialize_login_qq = 0x7f05014f;
		public static final int umeng_socialize_msg_hor = 0x7f050150;
		public static final int umeng_socialize_msg_min = 0x7f050151;
		public static final int umeng_socialize_msg_sec = 0x7f050152;
		public static final int umeng_socialize_near_At = 0x7f050153;
		public static final int umeng_socialize_network_break_alert = 0x7f050154;
		public static final int umeng_socialize_send = 0x7f050155;
		public static final int umeng_socialize_send_btn_str = 0x7f050156;
		public static final int umeng_socialize_share = 0x7f050157;
		public static final int umeng_socialize_share_content = 0x7f050158;
		public static final int umeng_socialize_text_add_custom_platform = 0x7f050159;
		public static final int umeng_socialize_text_authorize = 0x7f05015a;
		public static final int umeng_socialize_text_choose_account = 0x7f05015b;
		public static final int umeng_socialize_text_comment_hint = 0x7f05015c;
		public static final int umeng_socialize_text_douban_key = 0x7f05015d;
		public static final int umeng_socialize_text_friend_list = 0x7f05015e;
		public static final int umeng_socialize_text_loading_message = 0x7f05015f;
		public static final int umeng_socialize_text_login_fail = 0x7f050160;
		public static final int umeng_socialize_text_qq_key = 0x7f050161;
		public static final int umeng_socialize_text_qq_zone_key = 0x7f050162;
		public static final int umeng_socialize_text_renren_key = 0x7f050163;
		public static final int umeng_socialize_text_sina_key = 0x7f050164;
		public static final int umeng_socialize_text_tencent_key = 0x7f050165;
		public static final int umeng_socialize_text_tencent_no_connection = 0x7f050166;
		public static final int umeng_socialize_text_tencent_no_install = 0x7f050167;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f050168;
		public static final int umeng_socialize_text_tencent_version_no_match = 0x7f050169;
		public static final int umeng_socialize_text_ucenter = 0x7f05016a;
		public static final int umeng_socialize_text_unauthorize = 0x7f05016b;
		public static final int umeng_socialize_text_visitor = 0x7f05016c;
		public static final int umeng_socialize_text_waitting = 0x7f05016d;
		public static final int umeng_socialize_text_waitting_message = 0x7f05016e;
		public static final int umeng_socialize_text_waitting_qq = 0x7f05016f;
		public static final int umeng_socialize_text_waitting_qzone = 0x7f050170;
		public static final int umeng_socialize_text_waitting_redirect = 0x7f050171;
		public static final int umeng_socialize_text_waitting_share = 0x7f050172;
		public static final int umeng_socialize_text_waitting_weixin = 0x7f050173;
		public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f050174;
		public static final int umeng_socialize_text_waitting_yixin = 0x7f050175;
		public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f050176;
		public static final int umeng_socialize_text_weixin_circle_key = 0x7f050177;
		public static final int umeng_socialize_text_weixin_key = 0x7f050178;
		public static final int umeng_socialize_tip_blacklist = 0x7f050179;
		public static final int umeng_socialize_tip_loginfailed = 0x7f05017a;
		public static final int umeng_socialize_ucenter_login_title_guide = 0x7f05017b;
		public static final int umeng_socialize_ucenter_login_title_platform = 0x7f05017c;
	}

	/** Color resources. */
	public static final class color {
		public static final int umeng_socialize_color_group = 0x7f0b0081;
		public static final int umeng_socialize_comments_bg = 0x7f0b0082;
		public static final int umeng_socialize_divider = 0x7f0b0083;
		public static final int umeng_socialize_edit_bg = 0x7f0b0084;
		public static final int umeng_socialize_grid_divider_line = 0x7f0b0085;
		public static final int umeng_socialize_list_item_bgcolor = 0x7f0b0086;
		public static final int umeng_socialize_list_item_textcolor = 0x7f0b0087;
		public static final int umeng_socialize_text_friends_list = 0x7f0b0088;
		public static final int umeng_socialize_text_share_content = 0x7f0b0089;
		public static final int umeng_socialize_text_time = 0x7f0b008a;
		public static final int umeng_socialize_text_title = 0x7f0b008b;
		public static final int umeng_socialize_text_ucenter = 0x7f0b008c;
		public static final int umeng_socialize_ucenter_bg = 0x7f0b008d;
	}
}
