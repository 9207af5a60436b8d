package com.solnofen;

public final class R {
	public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f070000;
    public static final int activity_vertical_margin = 0x7f070001;
    public static final int alphabet_size = 0x7f070002;
    public static final int effective_length = 0x7f070003;
    public static final int effective_velocity = 0x7f070004;
    public static final int mask_text_margin_left = 0x7f070005;
    public static final int mask_text_margin_top = 0x7f070006;
    public static final int mask_text_size = 0x7f070007;
    public static final int size_default_height = 0x7f070008;
    public static final int slidable_length = 0x7f070009;
    public static final int slider_margin_left = 0x7f07000a;
    public static final int slider_margin_top = 0x7f07000b;
    public static final int umeng_socialize_pad_window_height = 0x7f07000c;
    public static final int umeng_socialize_pad_window_width = 0x7f07000d;
	}
	
	public static final class drawable {

        public static final int today_article_collect_select = 0x7f0203be;

        public static final int today_article_discuss = 0x7f0203bf;

        public static final int today_article_discuss_selected = 0x7f0203c0;

        public static final int today_article_share = 0x7f0203c1;

        public static final int today_article_share_selected = 0x7f0203c2;

        public static final int today_back_bg = 0x7f0203c3;

        public static final int today_bottom_btn = 0x7f0203c4;

        public static final int today_collect_bg = 0x7f0203c5;

        public static final int today_discuss_bg = 0x7f0203c6;

        public static final int today_img_bg = 0x7f0203c7;

        public static final int today_share_bg = 0x7f0203c8;

        public static final int today_title_back = 0x7f0203c9;

        public static final int today_title_back_select = 0x7f0203ca;

        public static final int tomorrow_yue = 0x7f0203cb;

        public static final int top_discuss = 0x7f0203cc;

        public static final int top_liulan = 0x7f0203cd;

        public static final int transparent = 0x7f0203ce;

        public static final int umeng_socialize_action_back = 0x7f0203cf;

        public static final int umeng_socialize_action_back_normal = 0x7f0203d0;

        public static final int umeng_socialize_action_back_selected = 0x7f0203d1;

        public static final int umeng_socialize_at_button = 0x7f0203d2;

        public static final int umeng_socialize_at_normal = 0x7f0203d3;

        public static final int umeng_socialize_at_selected = 0x7f0203d4;

        public static final int umeng_socialize_bind_bg = 0x7f0203d5;

        public static final int umeng_socialize_button_blue = 0x7f0203d6;

        public static final int umeng_socialize_button_grey = 0x7f0203d7;

        public static final int umeng_socialize_button_grey_blue = 0x7f0203d8;

        public static final int umeng_socialize_button_login = 0x7f0203d9;

        public static final int umeng_socialize_button_login_normal = 0x7f0203da;

        public static final int umeng_socialize_button_login_pressed = 0x7f0203db;

        public static final int umeng_socialize_button_red = 0x7f0203dc;

        public static final int umeng_socialize_button_red_blue = 0x7f0203dd;

        public static final int umeng_socialize_button_white = 0x7f0203de;

        public static final int umeng_socialize_button_white_blue = 0x7f0203df;

        public static final int umeng_socialize_default_avatar = 0x7f0203e0;

        public static final int umeng_socialize_douban_off = 0x7f0203e1;

        public static final int umeng_socialize_douban_on = 0x7f0203e2;

        public static final int umeng_socialize_facebook = 0x7f0203e3;

        public static final int umeng_socialize_fetch_image = 0x7f0203e4;

        public static final int umeng_socialize_follow_check = 0x7f0203e5;

        public static final int umeng_socialize_follow_off = 0x7f0203e6;

        public static final int umeng_socialize_follow_on = 0x7f0203e7;

        public static final int umeng_socialize_google = 0x7f0203e8;

        public static final int umeng_socialize_light_bar_bg = 0x7f0203e9;

        public static final int umeng_socialize_light_bar_bg_pad = 0x7f0203ea;

        public static final int umeng_socialize_location_ic = 0x7f0203eb;

        public static final int umeng_socialize_location_off = 0x7f0203ec;

        public static final int umeng_socialize_location_on = 0x7f0203ed;

        public static final int umeng_socialize_nav_bar_bg = 0x7f0203ee;

        public static final int umeng_socialize_nav_bar_bg_pad = 0x7f0203ef;

        public static final int umeng_socialize_oauth_check = 0x7f0203f0;

        public static final int umeng_socialize_oauth_check_off = 0x7f0203f1;

        public static final int umeng_socialize_oauth_check_on = 0x7f0203f2;

        public static final int umeng_socialize_qq_off = 0x7f0203f3;

        public static final int umeng_socialize_qq_on = 0x7f0203f4;

        public static final int umeng_socialize_qzone_off = 0x7f0203f5;

        public static final int umeng_socialize_qzone_on = 0x7f0203f6;

        public static final int umeng_socialize_refersh = 0x7f0203f7;

        public static final int umeng_socialize_renren_off = 0x7f0203f8;

        public static final int umeng_socialize_renren_on = 0x7f0203f9;

        public static final int umeng_socialize_search_icon = 0x7f0203fa;

        public static final int umeng_socialize_shape_solid_black = 0x7f0203fb;

        public static final int umeng_socialize_shape_solid_grey = 0x7f0203fc;

        public static final int umeng_socialize_share_music = 0x7f0203fd;

        public static final int umeng_socialize_share_pic = 0x7f0203fe;

        public static final int umeng_socialize_share_to_button = 0x7f0203ff;

        public static final int umeng_socialize_share_transparent_corner = 0x7f020400;

        public static final int umeng_socialize_share_video = 0x7f020401;

        public static final int umeng_socialize_shareboard_item_background = 0x7f020402;

        public static final int umeng_socialize_sidebar_normal = 0x7f020403;

        public static final int umeng_socialize_sidebar_selected = 0x7f020404;

        public static final int umeng_socialize_sidebar_selector = 0x7f020405;

        public static final int umeng_socialize_sina_off = 0x7f020406;

        public static final int umeng_socialize_sina_on = 0x7f020407;

        public static final int umeng_socialize_title_back_bt = 0x7f020408;

        public static final int umeng_socialize_title_back_bt_normal = 0x7f020409;

        public static final int umeng_socialize_title_back_bt_selected = 0x7f02040a;

        public static final int umeng_socialize_title_right_bt = 0x7f02040b;

        public static final int umeng_socialize_title_right_bt_normal = 0x7f02040c;

        public static final int umeng_socialize_title_right_bt_selected = 0x7f02040d;

        public static final int umeng_socialize_title_tab_button_left = 0x7f02040e;

        public static final int umeng_socialize_title_tab_button_right = 0x7f02040f;

        public static final int umeng_socialize_title_tab_left_normal = 0x7f020410;

        public static final int umeng_socialize_title_tab_left_pressed = 0x7f020411;

        public static final int umeng_socialize_title_tab_right_normal = 0x7f020412;

        public static final int umeng_socialize_title_tab_right_pressed = 0x7f020413;

        public static final int umeng_socialize_twitter = 0x7f020414;

        public static final int umeng_socialize_tx_off = 0x7f020415;

        public static final int umeng_socialize_tx_on = 0x7f020416;

        public static final int umeng_socialize_wechat = 0x7f020417;

        public static final int umeng_socialize_wechat_gray = 0x7f020418;

        public static final int umeng_socialize_window_shadow_pad = 0x7f020419;

        public static final int umeng_socialize_wxcircle = 0x7f02041a;

        public static final int umeng_socialize_wxcircle_gray = 0x7f02041b;

        public static final int umeng_socialize_x_button = 0x7f02041c;

        public static final int under_line = 0x7f02041d;

        public static final int under_line_bg = 0x7f02041e;

        public static final int under_line_selected = 0x7f02041f;

        public static final int usericon_defult = 0x7f020420;

        public static final int wan_tag = 0x7f020421;

        public static final int warm_red = 0x7f020422;

        public static final int wavyline_gray = 0x7f020423;

        public static final int wel_1 = 0x7f020424;

        public static final int wel_2 = 0x7f020425;

        public static final int wel_3 = 0x7f020426;

        public static final int wel_4 = 0x7f020427;

        public static final int welcome_bg = 0x7f020428;

        public static final int wenyisheng = 0x7f020429;

        public static final int white = 0x7f02042a;

        public static final int white_gray_botto = 0x7f02042b;

        public static final int white_gray_bottom_corner = 0x7f02042c;

        public static final int white_huabian = 0x7f02042d;

        public static final int white_pic = 0x7f02042e;

        public static final int white_pink_bottom = 0x7f02042f;

        public static final int white_radio = 0x7f020430;

        public static final int write_bg = 0x7f020431;

        public static final int write_bq = 0x7f020432;

        public static final int write_bq_bg = 0x7f020433;

        public static final int write_bq_press = 0x7f020434;

        public static final int write_bq_selected = 0x7f020435;

        public static final int write_comment_close = 0x7f020436;

        public static final int write_comment_close_n = 0x7f020437;

        public static final int write_comment_close_p = 0x7f020438;

        public static final int write_comment_face = 0x7f020439;

        public static final int write_comment_face_n = 0x7f02043a;

        public static final int write_comment_face_p = 0x7f02043b;

        public static final int write_comment_ok = 0x7f02043c;

        public static final int write_comment_ok_n = 0x7f02043d;

        public static final int write_comment_ok_p = 0x7f02043e;

        public static final int write_edit = 0x7f02043f;

        public static final int write_menu = 0x7f020440;

        public static final int write_menu_bg = 0x7f020441;

        public static final int write_menu_press = 0x7f020442;

        public static final int write_menu_selected = 0x7f020443;

        public static final int write_picture = 0x7f020444;

        public static final int write_picture_bg = 0x7f020445;

        public static final int write_picture_press = 0x7f020446;

        public static final int write_picture_selected = 0x7f020447;

        public static final int write_selected = 0x7f020448;

        public static final int write_sure = 0x7f020449;

        public static final int write_tags = 0x7f02044a;

        public static final int write_tags_bg = 0x7f02044b;

        public static final int write_tags_press = 0x7f02044c;

        public static final int write_tags_selected = 0x7f02044d;

        public static final int write_tz = 0x7f02044e;

        public static final int xlistview_arrow = 0x7f02044f;

        public static final int xuxian = 0x7f020450;

        public static final int xuxian_blue = 0x7f020451;

        public static final int yang_diao = 0x7f020452;

        public static final int yang_fa = 0x7f020453;

        public static final int yang_huacao_selector = 0x7f020454;

        public static final int yang_huacaocha = 0x7f020455;

        public static final int yang_huacaocha_p = 0x7f020456;

        public static final int yang_meiti = 0x7f020457;

        public static final int yang_meiti_p = 0x7f020458;

        public static final int yang_meiti_selector = 0x7f020459;

        public static final int yang_mianmo = 0x7f02045a;

        public static final int yang_mianmo_p = 0x7f02045b;

        public static final int yang_mianmo_selector = 0x7f02045c;

        public static final int yang_mingxiang = 0x7f02045d;

        public static final int yang_mingxiang_p = 0x7f02045e;

        public static final int yang_minxiang_selector = 0x7f02045f;

        public static final int yang_paojiao = 0x7f020460;

        public static final int yang_paojiao_p = 0x7f020461;

        public static final int yang_paojiao_selector = 0x7f020462;

        public static final int yang_shen = 0x7f020463;

        public static final int yang_shuhua = 0x7f020464;

        public static final int yang_shuhua_p = 0x7f020465;

        public static final int yang_shuhua_selector = 0x7f020466;

        public static final int yang_xin = 0x7f020467;

        public static final int yang_yanbaojian = 0x7f020468;

        public static final int yang_yanbaojian_p = 0x7f020469;

        public static final int yang_yanbaojian_selector = 0x7f02046a;

        public static final int yang_yangshen = 0x7f02046b;

        public static final int yang_yangxin = 0x7f02046c;

        public static final int yang_yinyue = 0x7f02046d;

        public static final int yang_yinyue_p = 0x7f02046e;

        public static final int yang_yinyue_selector = 0x7f02046f;

        public static final int yang_yuedu = 0x7f020470;

        public static final int yang_yuedu_p = 0x7f020471;

        public static final int yang_yuedu_selector = 0x7f020472;

        public static final int yang_yujia = 0x7f020473;

        public static final int yang_yujia_p = 0x7f020474;

        public static final int yang_yujia_selector = 0x7f020475;

        public static final int yi_logo = 0x7f020476;

        public static final int zan_big_white = 0x7f020477;

        public static final int zan_big_white_p = 0x7f020478;

        public static final int zan_btn = 0x7f020479;

        public static final int zan_btn_selected = 0x7f02047a;

        public static final int zan_selector_pink = 0x7f02047b;

        public static final int zan_selector_pink_big = 0x7f02047c;

        public static final int zan_selector_white = 0x7f02047d;

        public static final int zan_selector_white_big = 0x7f02047e;

        public static final int zao_tag = 0x7f02047f;

        public static final int zhishiku_bg = 0x7f020480;

        public static final int zhishiku_gaikuang = 0x7f020481;

        public static final int zhishiku_item_img = 0x7f020482;

        public static final int zhong_tag = 0x7f020483;

        public static final int zhuanfa_circle_white = 0x7f020484;

    }
	
	public static final class color {

        public static final int blue_319df1 = 0x7f080000;

        public static final int blue_809fed = 0x7f080001;

        public static final int blue_86a2e8 = 0x7f080002;

        public static final int blue_87cafd = 0x7f080003;

        public static final int blue_94a1db = 0x7f080004;

        public static final int blue_9bb8f8 = 0x7f080005;

        public static final int blue_9cb8f9 = 0x7f080006;

        public static final int blue_e2eafd = 0x7f080007;

        public static final int brown_b8a076 = 0x7f080008;

        public static final int brown_bebe8e = 0x7f080009;

        public static final int chi_text_bg = 0x7f080071;

        public static final int color_gray_blue = 0x7f080072;

        public static final int color_gray_c7_40 = 0x7f080073;

        public static final int color_gray_c7_pink_f76b88 = 0x7f080074;

        public static final int color_gray_green = 0x7f080075;

        public static final int color_gray_pink = 0x7f080076;

        public static final int color_gray_pink_tab = 0x7f080077;

        public static final int color_pink_white = 0x7f080078;

        public static final int color_white_black = 0x7f080079;

        public static final int color_white_gray = 0x7f08007a;

        public static final int color_white_pink = 0x7f08007b;

        public static final int color_white_pink_d24e78 = 0x7f08007c;

        public static final int color_white_pink_e34a6a = 0x7f08007d;

        public static final int color_white_pink_f1a9c1 = 0x7f08007e;

        public static final int color_white_pink_f76b88 = 0x7f08007f;

        public static final int community_add_radio_text = 0x7f080080;

        public static final int gray_31 = 0x7f08000a;

        public static final int gray_33 = 0x7f08000b;

        public static final int gray_34 = 0x7f08000c;

        public static final int gray_40 = 0x7f08000d;

        public static final int gray_45 = 0x7f08000e;

        public static final int gray_47 = 0x7f08000f;

        public static final int gray_56 = 0x7f080010;

        public static final int gray_5e = 0x7f080011;

        public static final int gray_66 = 0x7f080012;

        public static final int gray_6d = 0x7f080013;

        public static final int gray_6e = 0x7f080014;

        public static final int gray_76 = 0x7f080015;

        public static final int gray_7d = 0x7f080016;

        public static final int gray_8 = 0x7f080017;

        public static final int gray_807e7e = 0x7f080018;

        public static final int gray_85 = 0x7f080019;

        public static final int gray_8f = 0x7f08001a;

        public static final int gray_908f8f = 0x7f08001b;

        public static final int gray_99 = 0x7f08001c;

        public static final int gray_999 = 0x7f08001d;

        public static final int gray_C2C29A = 0x7f08001e;

        public static final int gray_C8 = 0x7f08001f;

        public static final int gray_a4 = 0x7f080020;

        public static final int gray_a7 = 0x7f080021;

        public static final int gray_a8 = 0x7f080022;

        public static final int gray_aa = 0x7f080023;

        public static final int gray_b2 = 0x7f080024;

        public static final int gray_b4 = 0x7f080025;

        public static final int gray_b6 = 0x7f080026;

        public static final int gray_b9b8b8 = 0x7f080027;

        public static final int gray_ba = 0x7f080028;

        public static final int gray_c7 = 0x7f080029;

        public static final int gray_d1d1d1 = 0x7f08002a;

        public static final int gray_de = 0x7f08002b;

        public static final int gray_e4 = 0x7f08002c;

        public static final int gray_e4e8e9 = 0x7f08002d;

        public static final int gray_e7 = 0x7f08002e;

        public static final int gray_ea = 0x7f08002f;

        public static final int gray_eee = 0x7f080030;

        public static final int gray_f1 = 0x7f080031;

        public static final int gray_f4 = 0x7f080032;

        public static final int gray_f6ccd6 = 0x7f080033;

        public static final int green_4fcf97 = 0x7f080034;

        public static final int green_68bc95 = 0x7f080035;

        public static final int green_83db8a = 0x7f080036;

        public static final int green_88c066 = 0x7f080037;

        public static final int green_8fd2ab = 0x7f080038;

        public static final int gridview_text_bg = 0x7f080081;

        public static final int information_text_bg = 0x7f080082;

        public static final int orange_f9c75d = 0x7f080039;

        public static final int orange_fe9766 = 0x7f08003a;

        public static final int orange_ff8b19 = 0x7f08003b;

        public static final int orange_ff9b59 = 0x7f08003c;

        public static final int orange_ffba91 = 0x7f08003d;

        public static final int ping1_color = 0x7f08003e;

        public static final int ping2_color = 0x7f08003f;

        public static final int ping3_color = 0x7f080040;

        public static final int ping4_color = 0x7f080041;

        public static final int ping5_color = 0x7f080042;

        public static final int ping6_color = 0x7f080043;

        public static final int ping7_color = 0x7f080044;

        public static final int ping8_color = 0x7f080045;

        public static final int ping9_color = 0x7f080046;

        public static final int pink_F1A9C1 = 0x7f080047;

        public static final int pink_checked_bg = 0x7f080083;

        public static final int pink_d24e78 = 0x7f080048;

        public static final int pink_df5874 = 0x7f080049;

        public static final int pink_e34a6a = 0x7f08004a;

        public static final int pink_f76b88 = 0x7f08004b;

        public static final int pink_fc9a9a = 0x7f08004c;

        public static final int pink_fd6897 = 0x7f08004d;

        public static final int pink_fe8aaf = 0x7f08004e;

        public static final int pink_ff598e = 0x7f08004f;

        public static final int pink_ff91b3 = 0x7f080050;

        public static final int pink_ffb5c6 = 0x7f080051;

        public static final int pink_fff7fa = 0x7f080052;

        public static final int pink_text_bg = 0x7f080084;

        public static final int purple_e180ed = 0x7f080053;

        public static final int red_FF590E = 0x7f080054;

        public static final int red_e92944 = 0x7f080055;

        public static final int red_f15e76 = 0x7f080056;

        public static final int red_fa4747 = 0x7f080057;

        public static final int selector_color_text_diagnose_title = 0x7f080085;

        public static final int test1 = 0x7f080058;

        public static final int test2 = 0x7f080059;

        public static final int test3 = 0x7f08005a;

        public static final int test4 = 0x7f08005b;

        public static final int test5 = 0x7f08005c;

        public static final int test6 = 0x7f08005d;

        public static final int test_item_bg = 0x7f080086;

        public static final int test_text = 0x7f08005e;

        public static final int top_text_bg = 0x7f080087;

        public static final int translucence = 0x7f08005f;

        public static final int translucence_00 = 0x7f080060;

        public static final int translucence_black = 0x7f080061;

        public static final int umeng_socialize_color_group = 0x7f080062;

        public static final int umeng_socialize_comments_bg = 0x7f080063;

        public static final int umeng_socialize_divider = 0x7f080064;

        public static final int umeng_socialize_edit_bg = 0x7f080065;

        public static final int umeng_socialize_grid_divider_line = 0x7f080066;

        public static final int umeng_socialize_list_item_bgcolor = 0x7f080067;

        public static final int umeng_socialize_list_item_textcolor = 0x7f080068;

        public static final int umeng_socialize_text_friends_list = 0x7f080069;

        public static final int umeng_socialize_text_share_content = 0x7f08006a;

        public static final int umeng_socialize_text_time = 0x7f08006b;

        public static final int umeng_socialize_text_title = 0x7f08006c;

        public static final int umeng_socialize_text_ucenter = 0x7f08006d;

        public static final int umeng_socialize_ucenter_bg = 0x7f08006e;

        public static final int white = 0x7f08006f;

        public static final int white_bb = 0x7f080070;

    }
	
	public static final class attr {
		
		public static final int border_inside_color = 0x7f010021;
        public static final int border_outside_color = 0x7f010022;

        public static final int border_thickness = 0x7f010020;

        public static final int effectiveLength = 0x7f01001e;

        public static final int effectiveVelocity = 0x7f01001f;

        public static final int height = 0x7f010003;

        public static final int isEnable = 0x7f01000d;
        
        public static final int itemNumber = 0x7f010009;
        
        public static final int lineColor = 0x7f01000a;
        
        public static final int maskHight = 0x7f01000b;
        
        public static final int maskText = 0x7f010016;
        public static final int maskTextMarginLeft = 0x7f010018;
        public static final int maskTextMarginTop = 0x7f010019;
        public static final int maskTextSize = 0x7f010017;
        public static final int max = 0x7f010013;
        
        public static final int noEmpty = 0x7f01000c;
        public static final int normalTextColor = 0x7f010004;
        public static final int normalTextSize = 0x7f010005;
        public static final int numSize = 0x7f010001;
        public static final int roundColor = 0x7f01000e;
        public static final int roundProgressColor = 0x7f01000f;
        public static final int roundWidth = 0x7f010010;
        public static final int selecredTextColor = 0x7f010006;
        public static final int selecredTextSize = 0x7f010007;
        public static final int slidableLength = 0x7f01001d;
        public static final int slider = 0x7f01001a;
        public static final int sliderMarginLeft = 0x7f01001b;
        public static final int sliderMarginTop = 0x7f01001c;
        public static final int style = 0x7f010015;
        public static final int textColor = 0x7f010011;
        public static final int textIsDisplayable = 0x7f010014;
        public static final int textSize = 0x7f010012;
        public static final int timeColor = 0x7f010000;
        public static final int unitHight = 0x7f010008;
        public static final int width = 0x7f010002;
        
	}
	
	public static final class anim {
		
		public static final int anim_hide_center = 0x7f040000;
	    public static final int anim_hide_center_1000 = 0x7f040001;
	    public static final int chat_voice_left = 0x7f040002;
	    public static final int chat_voice_right = 0x7f040003;
	    public static final int dialog_enter = 0x7f040004;
	    public static final int dialog_exit = 0x7f040005;
	    public static final int layout_hide_up = 0x7f040006;
	    public static final int layout_show_down = 0x7f040007;
	    public static final int scale_y_hide_300ms = 0x7f040008;
	    public static final int scale_y_show_300ms = 0x7f040009;
	    public static final int today_anim = 0x7f04000a;
	    public static final int today_anim_three = 0x7f04000b;
	    public static final int today_anim_two = 0x7f04000c;
	    public static final int today_title_anim = 0x7f04000d;
	    public static final int today_title_anim_three = 0x7f04000e;
	    public static final int today_title_anim_two = 0x7f04000f;
	    public static final int todown = 0x7f040010;
	    public static final int toleft = 0x7f040011;
	    public static final int toright = 0x7f040012;
	    public static final int toup = 0x7f040013;
	    public static final int umeng_socialize_fade_in = 0x7f040014;
	    public static final int umeng_socialize_fade_out = 0x7f040015;
	    public static final int umeng_socialize_shareboard_animation_in = 0x7f040016;
	    public static final int umeng_socialize_shareboard_animation_out = 0x7f040017;
	    public static final int umeng_socialize_slide_in_from_bottom = 0x7f040018;
	    public static final int umeng_socialize_slide_out_from_bottom = 0x7f040019;
	    public static final int wel_scale = 0x7f04001a;
	}
}
