package com.tencent.ysdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int unipay_anim_in_from_left = 2130771982;
        public static final int unipay_anim_in_from_right = 2130771983;
        public static final int unipay_anim_out_to_left = 2130771984;
        public static final int unipay_anim_out_to_right = 2130771985;

        private anim() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int coordinatorLayoutStyle = 2130903145;
        public static final int font = 2130903167;
        public static final int fontProviderAuthority = 2130903169;
        public static final int fontProviderCerts = 2130903170;
        public static final int fontProviderFetchStrategy = 2130903171;
        public static final int fontProviderFetchTimeout = 2130903172;
        public static final int fontProviderPackage = 2130903173;
        public static final int fontProviderQuery = 2130903174;
        public static final int fontStyle = 2130903175;
        public static final int fontVariationSettings = 2130903176;
        public static final int fontWeight = 2130903177;
        public static final int keylines = 2130903193;
        public static final int layout_anchor = 2130903196;
        public static final int layout_anchorGravity = 2130903197;
        public static final int layout_behavior = 2130903199;
        public static final int layout_dodgeInsetEdges = 2130903241;
        public static final int layout_insetEdge = 2130903251;
        public static final int layout_keyline = 2130903252;
        public static final int statusBarBackground = 2130903320;
        public static final int ttcIndex = 2130903371;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034191;
        public static final int notification_icon_bg_color = 2131034192;
        public static final int notification_material_background_media_default_color = 2131034193;
        public static final int primary_text_default_material_dark = 2131034198;
        public static final int ripple_material_light = 2131034204;
        public static final int secondary_text_default_material_dark = 2131034205;
        public static final int secondary_text_default_material_light = 2131034206;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099741;
        public static final int compat_button_inset_vertical_material = 2131099742;
        public static final int compat_button_padding_horizontal_material = 2131099743;
        public static final int compat_button_padding_vertical_material = 2131099744;
        public static final int compat_control_corner_material = 2131099745;
        public static final int compat_notification_large_icon_max_height = 2131099746;
        public static final int compat_notification_large_icon_max_width = 2131099747;
        public static final int notification_action_icon_size = 2131099757;
        public static final int notification_action_text_size = 2131099758;
        public static final int notification_big_circle_margin = 2131099759;
        public static final int notification_content_margin_start = 2131099760;
        public static final int notification_large_icon_height = 2131099761;
        public static final int notification_large_icon_width = 2131099762;
        public static final int notification_main_column_padding_top = 2131099763;
        public static final int notification_media_narrow_margin = 2131099764;
        public static final int notification_right_icon_size = 2131099765;
        public static final int notification_right_side_padding_top = 2131099766;
        public static final int notification_small_icon_background_padding = 2131099767;
        public static final int notification_small_icon_size_as_large = 2131099768;
        public static final int notification_subtext_size = 2131099769;
        public static final int notification_top_pad = 2131099770;
        public static final int notification_top_pad_large_text = 2131099771;
        public static final int subtitle_corner_radius = 2131099772;
        public static final int subtitle_outline_width = 2131099773;
        public static final int subtitle_shadow_offset = 2131099774;
        public static final int subtitle_shadow_radius = 2131099775;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165477;
        public static final int notification_bg = 2131165478;
        public static final int notification_bg_low = 2131165479;
        public static final int notification_bg_low_normal = 2131165480;
        public static final int notification_bg_low_pressed = 2131165481;
        public static final int notification_bg_normal = 2131165482;
        public static final int notification_bg_normal_pressed = 2131165483;
        public static final int notification_icon_background = 2131165484;
        public static final int notification_template_icon_bg = 2131165485;
        public static final int notification_template_icon_low_bg = 2131165486;
        public static final int notification_tile_bg = 2131165487;
        public static final int notify_panel_notification_icon_bg = 2131165488;
        public static final int unipay_icon_close = 2131165492;
        public static final int unipay_icon_refresh = 2131165493;
        public static final int unipay_icon_return = 2131165494;
        public static final int unipay_pic_load = 2131165495;
        public static final int unipay_pic_tipsbg_thin = 2131165496;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230751;
        public static final int blocking = 2131230756;
        public static final int bottom = 2131230757;
        public static final int cancel_action = 2131230999;
        public static final int chronometer = 2131231007;
        public static final int com_tencent_ysdk_loadingIm = 2131231098;
        public static final int com_tencent_ysdk_qrCodeIm = 2131231103;
        public static final int com_tencent_ysdk_tipsTv = 2131231125;
        public static final int end = 2131231141;
        public static final int end_padder = 2131231142;
        public static final int forever = 2131231148;
        public static final int icon = 2131231161;
        public static final int icon_group = 2131231162;
        public static final int info = 2131231168;
        public static final int italic = 2131231170;
        public static final int left = 2131231175;
        public static final int line1 = 2131231176;
        public static final int line3 = 2131231177;
        public static final int media_actions = 2131231181;
        public static final int midas_header_back = 2131231183;
        public static final int midas_header_close = 2131231184;
        public static final int midas_header_layout = 2131231185;
        public static final int midas_header_refresh = 2131231186;
        public static final int midas_header_title = 2131231187;
        public static final int none = 2131231192;
        public static final int normal = 2131231193;
        public static final int notification_background = 2131231194;
        public static final int notification_main_column = 2131231195;
        public static final int notification_main_column_container = 2131231196;
        public static final int right = 2131231205;
        public static final int right_icon = 2131231206;
        public static final int right_side = 2131231207;
        public static final int start = 2131231237;
        public static final int status_bar_latest_event_content = 2131231238;
        public static final int tag_transition_group = 2131231242;
        public static final int tag_unhandled_key_event_manager = 2131231243;
        public static final int tag_unhandled_key_listeners = 2131231244;
        public static final int text = 2131231246;
        public static final int text2 = 2131231247;
        public static final int time = 2131231250;
        public static final int title = 2131231251;
        public static final int top = 2131231254;
        public static final int unipay_id_LoadingTxt = 2131231259;
        public static final int unipay_id_ProgressDialog = 2131231260;
        public static final int unipay_id_WebView = 2131231261;
        public static final int unipay_id_webview_layout = 2131231262;
        public static final int unipay_progress = 2131231263;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296260;

        private integer() {
        }
    }

    public static final class layout {
        public static final int com_tencent_ysdk_qr = 2131361905;
        public static final int notification_action = 2131361914;
        public static final int notification_action_tombstone = 2131361915;
        public static final int notification_media_action = 2131361916;
        public static final int notification_media_cancel_action = 2131361917;
        public static final int notification_template_big_media = 2131361918;
        public static final int notification_template_big_media_custom = 2131361919;
        public static final int notification_template_big_media_narrow = 2131361920;
        public static final int notification_template_big_media_narrow_custom = 2131361921;
        public static final int notification_template_custom_big = 2131361922;
        public static final int notification_template_icon_group = 2131361923;
        public static final int notification_template_lines_media = 2131361924;
        public static final int notification_template_media = 2131361925;
        public static final int notification_template_media_custom = 2131361926;
        public static final int notification_template_part_chronometer = 2131361927;
        public static final int notification_template_part_time = 2131361928;
        public static final int unipay_layout_activity_web = 2131361936;
        public static final int unipay_layout_activity_web_x5 = 2131361937;
        public static final int unipay_layout_loadding = 2131361938;
        public static final int unipay_view_header = 2131361939;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558525;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624174;
        public static final int TextAppearance_Compat_Notification_Info = 2131624175;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624176;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624177;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624178;
        public static final int TextAppearance_Compat_Notification_Media = 2131624179;
        public static final int TextAppearance_Compat_Notification_Time = 2131624180;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624181;
        public static final int TextAppearance_Compat_Notification_Title = 2131624182;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624183;
        public static final int Widget_Compat_NotificationActionContainer = 2131624287;
        public static final int Widget_Compat_NotificationActionText = 2131624288;
        public static final int Widget_Support_CoordinatorLayout = 2131624289;
        public static final int unipay_text = 2131624318;
        public static final int unipay_toast = 2131624319;

        private style() {
        }
    }

    public static final class xml {
        public static final int com_tencent_ysdk_fileprovider_path = 2131689474;

        private xml() {
        }
    }
}
