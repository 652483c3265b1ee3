/*
 * Defines two groups of named int identifiers as static final fields in two nested holder classes,
 * LayoutIds and ViewIds, with no methods or mutable state. Most fields carry their value in the
 * declaration. A few are blank finals assigned in a static block at the end of their holder. Those
 * few are read at run time and initialize their holder on first access, while the others are
 * copied into calling classes when those classes are compiled. Within each holder the values rise
 * in the order the fields are declared, and the two holders use separate numeric ranges.
 */
package com.cyvarix.publisher;

/**
 * Only groups the two holders; the outer class declares no fields or methods of its own, so
 * callers always go through LayoutIds or ViewIds by name.
 */
public final class Resources2 {

    /**
     * Holds 17 blank-final fields that get their values in the static block below and 83 fields
     * initialized where they are declared. Values run from 2131361792 up to 2131362026, and no
     * ViewIds value reaches this range. A name may appear in both holders with a different value,
     * so the holder has to be named when the value is read.
     */
    public static final class LayoutIds {

        /**
         * The first 26 fields here run without a gap, from 2131361792 on this line to 2131361817
         * at abc_select_dialog_material. Any entry added in this run needs a value outside it, or
         * the value order breaks.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * The values jump here from 2131361817 to 2131361824 and then to 2131361859 on the next
         * field, so the numbers are increasing but not contiguous. Code must not work out one
         * field's value from another's by adding an offset.
         */
        public static final int activity_base_call_card = 2131361824;
        public static final int admob_native_app = 2131361859;
        public static final int admob_native_app_simple = 2131361860;
        public static final int admob_native_content = 2131361861;
        public static final int admob_native_content_simple = 2131361862;
        /**
         * Declared without a value, so this field is not a compile-time constant; its value
         * 2131361863 is assigned in the static block. That fits between
         * admob_native_content_simple (2131361862) and call_reminder_dialog_layout (2131361864),
         * so the rising order still holds across both kinds of field.
         */
        public static final int baidu_native;
        public static final int call_reminder_dialog_layout = 2131361864;
        public static final int call_setting_layout = 2131361865;
        public static final int common_activity_layout = 2131361866;
        /**
         * The numbers jump from 2131361866 to 2131361898 here, and the fields up to
         * ducaller_toast_layout then run one apart through 2131361917.
         */
        public static final int ducaller_adbanner_layout = 2131361898;
        public static final int ducaller_adcontact_layout = 2131361899;
        public static final int ducaller_adhalf_layout = 2131361900;
        public static final int ducaller_call_info_layout = 2131361901;
        public static final int ducaller_callinfo_full_layout = 2131361902;
        public static final int ducaller_callreminder_layout = 2131361903;
        public static final int ducaller_floatphoneview = 2131361904;
        public static final int ducaller_identify_full_layout = 2131361905;
        public static final int ducaller_identify_layout = 2131361906;
        public static final int ducaller_identify_received_full_layout = 2131361907;
        public static final int ducaller_identify_received_layout = 2131361908;
        public static final int ducaller_onlynumcard_full_layout = 2131361909;
        public static final int ducaller_onlynumcard_layout = 2131361910;
        public static final int ducaller_policy_content_layout = 2131361911;
        public static final int ducaller_policy_layout = 2131361912;
        public static final int ducaller_remind_layout = 2131361913;
        public static final int ducaller_tag_full_layout = 2131361914;
        public static final int ducaller_tag_layout = 2131361915;
        public static final int ducaller_title_bar = 2131361916;
        public static final int ducaller_toast_layout = 2131361917;
        public static final int edit_app_dialog = 2131361918;
        public static final int edit_app_item_layout = 2131361919;
        public static final int exo_playback_control_view = 2131361920;
        public static final int exo_simple_player_view = 2131361921;
        public static final int fan_menu_item_layout = 2131361922;
        /**
         * Blank final, set to 2131361923 in the static block. That sits between
         * fan_menu_item_layout (2131361922) and full_screen_swipe_layout (2131361931). Since it is
         * not a constant expression, it cannot serve as a switch case label or an annotation
         * element value.
         */
        public static final int fb_banner_ad_list;
        public static final int full_screen_swipe_layout = 2131361931;
        public static final int guide_view_layout = 2131361932;
        /**
         * The bralavo_appwall_* fields break the alphabetical order of the names but keep the
         * numeric order. Their values 2131361972 to 2131361975 come after guide_view_layout
         * (2131361932) and before mopub_mrect (2131361976), so their place in the list follows
         * their values.
         */
        public static final int bralavo_appwall = 2131361972;
        public static final int bralavo_appwall_app_item = 2131361973;
        public static final int bralavo_appwall_banner_item = 2131361974;
        public static final int bralavo_appwall_tabfragment = 2131361975;
        public static final int mopub_mrect = 2131361976;
        /**
         * This name also exists in ViewIds with the value 2131231358. An unqualified reference
         * after importing both holders' members would be ambiguous and fails to compile.
         */
        public static final int more_tag_form = 2131361977;
        /**
         * This field and the nine after it are blank finals with consecutive values, 2131361978 to
         * 2131361987, assigned in the static block. Each name ends in one of the same five size
         * suffixes used by the blank native_fb_* group further down.
         */
        public static final int native_admob_app_large;
        public static final int native_admob_app_m1;
        public static final int native_admob_app_m2;
        public static final int native_admob_app_s1;
        public static final int native_admob_app_s2;
        public static final int native_admob_content_large;
        public static final int native_admob_content_m1;
        public static final int native_admob_content_m2;
        public static final int native_admob_content_s1;
        public static final int native_admob_content_s2;
        /**
         * These two fields are constants, 2131361988 and 2131361989. They sit between the last
         * blank native_admob_content_* value (2131361987) and the first blank native_fb_* value
         * (2131361990).
         */
        public static final int native_fb_big_result = 2131361988;
        public static final int native_fb_big_result_2 = 2131361989;
        /**
         * The five blank finals from here to native_fb_s2 take 2131361990 to 2131361994 in the
         * static block. native_fb_s_2 below differs from native_fb_s2 by one underscore. It is an
         * inline constant, 2131361995, so it is neither the same field nor the same value.
         */
        public static final int native_fb_large;
        public static final int native_fb_m1;
        public static final int native_fb_m2;
        public static final int native_fb_s1;
        public static final int native_fb_s2;
        public static final int native_fb_s_2 = 2131361995;
        public static final int native_fb_splash = 2131361996;
        /**
         * The values skip single numbers from here on, for example 2131361996 to 2131361998 and
         * 2131361999 to 2131362003. Values missing from this list are simply not declared in this
         * holder.
         */
        public static final int notification_action = 2131361998;
        public static final int notification_action_tombstone = 2131361999;
        public static final int notification_media_action = 2131362003;
        public static final int notification_media_cancel_action = 2131362004;
        public static final int notification_template_big_media = 2131362007;
        public static final int notification_template_big_media_custom = 2131362008;
        public static final int notification_template_big_media_narrow = 2131362009;
        public static final int notification_template_big_media_narrow_custom = 2131362010;
        public static final int notification_template_custom_big = 2131362011;
        public static final int notification_template_icon_group = 2131362012;
        public static final int notification_template_lines_media = 2131362013;
        public static final int notification_template_media = 2131362014;
        public static final int notification_template_media_custom = 2131362015;
        public static final int notification_template_part_chronometer = 2131362016;
        public static final int notification_template_part_time = 2131362017;
        /**
         * The last nine fields run one apart, from 2131362018 here to 2131362026 at
         * swipe_toast_layout, the highest value in this holder.
         */
        public static final int select_dialog_item_material = 2131362018;
        public static final int select_dialog_multichoice_material = 2131362019;
        public static final int select_dialog_singlechoice_material = 2131362020;
        public static final int slide_instruct_view_layout = 2131362021;
        public static final int slide_menu_view_layout = 2131362022;
        public static final int spam_guide_layout = 2131362023;
        public static final int support_simple_spinner_dropdown_item = 2131362024;
        public static final int swipe_new_big_card = 2131362025;
        public static final int swipe_toast_layout = 2131362026;

        // Assigned here rather than inline so these are not compile-time constants
        static {
            // Every blank final declared above must be assigned exactly once in this block.
            // Leaving one out, or assigning one twice, is a compile error, so a field moved
            // between the two styles must change in both places. The block runs once, when
            // LayoutIds is initialized, and that happens on the first read of any blank final
            // here. Reading a field that was given its value inline does not start this, because
            // that value is already in the caller's code.
            baidu_native = 2131361863;
            fb_banner_ad_list = 2131361923;
            native_admob_app_large = 2131361978;
            native_admob_app_m1 = 2131361979;
            native_admob_app_m2 = 2131361980;
            native_admob_app_s1 = 2131361981;
            native_admob_app_s2 = 2131361982;
            native_admob_content_large = 2131361983;
            native_admob_content_m1 = 2131361984;
            native_admob_content_m2 = 2131361985;
            native_admob_content_s1 = 2131361986;
            native_admob_content_s2 = 2131361987;
            native_fb_large = 2131361990;
            native_fb_m1 = 2131361991;
            native_fb_m2 = 2131361992;
            native_fb_s1 = 2131361993;
            native_fb_s2 = 2131361994;
        }
    }

    /**
     * Holds ten blank finals set in the static block at its end and the rest as inline constants.
     * Values range from 2131230726 to 2131231888, below every LayoutIds value. The rising order
     * follows declaration order here too. Inline values are copied into code that uses them when
     * that code is compiled, so changing one here takes effect only after that code is compiled
     * again.
     */
    public static final class ViewIds {

        /**
         * The fields from here to action_mode_close_button run one apart, 2131230726 to
         * 2131230742. The next field, action_text, jumps to 2131230746.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int activity_chooser_view_content = 2131230748;
        public static final int activity_dialog_frame = 2131230749;
        public static final int ad_column_view = 2131230750;
        public static final int ad_label = 2131230751;
        public static final int ad_rl = 2131230752;
        public static final int add = 2131230753;
        public static final int adjust_height = 2131230754;
        public static final int adjust_width = 2131230755;
        public static final int adview = 2131230756;
        /**
         * Unlike most names in this holder, this one and a few others, such as buttonPanel and
         * contentPanel, use camelCase. The names are used as written, so they must not be
         * reformatted.
         */
        public static final int alertTitle = 2131230757;
        public static final int always = 2131230759;
        public static final int app_name = 2131230762;
        public static final int app_name_tv = 2131230763;
        public static final int appinstall_app_icon = 2131230764;
        public static final int appinstall_body = 2131230765;
        public static final int appinstall_call_to_action = 2131230766;
        public static final int appinstall_headline = 2131230767;
        public static final int appinstall_image = 2131230768;
        public static final int appinstall_media = 2131230769;
        public static final int appinstall_stars = 2131230770;
        public static final int auto = 2131230772;
        public static final int beginning = 2131230774;
        public static final int being_given_linear = 2131230775;
        public static final int big_image = 2131230780;
        public static final int bottom = 2131230782;
        public static final int bottom_bt = 2131230783;
        public static final int btn_dl = 2131230798;
        /**
         * Blank final, set to 2131230800 in the static block. That lies between btn_dl
         * (2131230798) and buttonPanel (2131230812). Because it is read at run time, using it from
         * another class loads ViewIds and runs its static block first.
         */
        public static final int btn_native_call_to_action;
        public static final int buttonPanel = 2131230812;
        public static final int call_state_iv = 2131230813;
        public static final int caller_content_view = 2131230814;
        public static final int cancel = 2131230815;
        public static final int cancel_action = 2131230816;
        public static final int card_content = 2131230817;
        public static final int card_rl_bg = 2131230818;
        public static final int card_time = 2131230819;
        public static final int card_title = 2131230820;
        public static final int center = 2131230838;
        public static final int checkbox = 2131230842;
        public static final int chronometer = 2131230843;
        public static final int close_iv = 2131230855;
        public static final int collapseActionView = 2131230856;
        public static final int content = 2131230859;
        public static final int contentPanel = 2131230860;
        public static final int content_tv = 2131230861;
        public static final int contentad_advertiser = 2131230862;
        public static final int contentad_body = 2131230863;
        public static final int contentad_call_to_action = 2131230864;
        public static final int contentad_headline = 2131230865;
        public static final int contentad_image = 2131230866;
        public static final int contentad_logo = 2131230867;
        public static final int control = 2131230868;
        public static final int custom = 2131230870;
        public static final int customPanel = 2131230871;
        public static final int dark = 2131230879;
        public static final int decor_content_parent = 2131230880;
        public static final int default_activity_button = 2131230881;
        public static final int del_icon = 2131230882;
        public static final int dgv_wobble_tag = 2131230888;
        public static final int disableHome = 2131230890;
        /**
         * The du_caller_* fields run one apart, from 2131230893 to 2131230940. The ducaller_*
         * fields, spelled without the underscore after du, follow as a separate run from
         * 2131230941 to 2131230962. Several names match across the two runs except for that
         * underscore, for example du_caller_btn_spam and ducaller_btn_spam, yet they hold
         * different values.
         */
        public static final int du_caller_ad = 2131230893;
        public static final int du_caller_banner_desc = 2131230894;
        public static final int du_caller_banner_download = 2131230895;
        public static final int du_caller_banner_icon = 2131230896;
        public static final int du_caller_banner_title = 2131230897;
        public static final int du_caller_btn = 2131230898;
        public static final int du_caller_btn_notspam = 2131230899;
        public static final int du_caller_btn_spam = 2131230900;
        public static final int du_caller_call_icon = 2131230901;
        public static final int du_caller_call_info = 2131230902;
        public static final int du_caller_call_info_act = 2131230903;
        public static final int du_caller_call_info_close = 2131230904;
        public static final int du_caller_call_info_icon = 2131230905;
        public static final int du_caller_call_info_number = 2131230906;
        public static final int du_caller_call_info_rl = 2131230907;
        public static final int du_caller_call_info_server = 2131230908;
        public static final int du_caller_call_info_time = 2131230909;
        public static final int du_caller_call_loc = 2131230910;
        public static final int du_caller_call_spam_loc_ll = 2131230911;
        public static final int du_caller_call_title = 2131230912;
        public static final int du_caller_half_download = 2131230913;
        public static final int du_caller_half_icon = 2131230914;
        public static final int du_caller_half_img = 2131230915;
        public static final int du_caller_info = 2131230916;
        public static final int du_caller_info_rl = 2131230917;
        public static final int du_caller_name = 2131230918;
        public static final int du_caller_number = 2131230919;
        public static final int du_caller_phone_call = 2131230920;
        public static final int du_caller_remind_call_icon = 2131230921;
        public static final int du_caller_remind_call_type = 2131230922;
        public static final int du_caller_remind_loc = 2131230923;
        public static final int du_caller_remind_name = 2131230924;
        public static final int du_caller_remind_number = 2131230925;
        public static final int du_caller_remind_server = 2131230926;
        public static final int du_caller_remind_time = 2131230927;
        public static final int du_caller_spam_icon = 2131230928;
        public static final int du_caller_spam_info = 2131230929;
        public static final int du_caller_spam_loc = 2131230930;
        public static final int du_caller_spam_missed = 2131230931;
        public static final int du_caller_spam_number = 2131230932;
        public static final int du_caller_spam_server = 2131230933;
        public static final int du_caller_spam_time = 2131230934;
        public static final int du_caller_tag_express = 2131230935;
        public static final int du_caller_tag_scam = 2131230936;
        public static final int du_caller_tag_spam = 2131230937;
        public static final int du_caller_tag_title = 2131230938;
        public static final int du_caller_time = 2131230939;
        public static final int du_caller_tip = 2131230940;
        public static final int ducaller_adChoices = 2131230941;
        public static final int ducaller_ad_container = 2131230942;
        public static final int ducaller_btn = 2131230943;
        public static final int ducaller_btn_back = 2131230944;
        public static final int ducaller_btn_notspam = 2131230945;
        public static final int ducaller_btn_setting = 2131230946;
        public static final int ducaller_btn_spam = 2131230947;
        public static final int ducaller_display_info = 2131230948;
        public static final int ducaller_display_label = 2131230949;
        public static final int ducaller_icon = 2131230950;
        public static final int ducaller_loc = 2131230951;
        public static final int ducaller_name = 2131230952;
        public static final int ducaller_num = 2131230953;
        public static final int ducaller_numb_server = 2131230954;
        public static final int ducaller_number = 2131230955;
        public static final int ducaller_server = 2131230956;
        public static final int ducaller_tag = 2131230957;
        public static final int ducaller_tag_express = 2131230958;
        public static final int ducaller_tag_scam = 2131230959;
        public static final int ducaller_tag_spam = 2131230960;
        public static final int ducaller_tip = 2131230961;
        public static final int ducaller_tips = 2131230962;
        public static final int edit_app_app_name = 2131230963;
        public static final int edit_app_dialog_cancle = 2131230964;
        public static final int edit_app_dialog_ok = 2131230965;
        public static final int edit_app_dialog_title = 2131230966;
        public static final int edit_app_edit_icon = 2131230967;
        public static final int edit_app_gridview = 2131230968;
        public static final int edit_app_image_icon = 2131230969;
        public static final int edit_query = 2131230970;
        public static final int end = 2131230971;
        public static final int end_padder = 2131230972;
        public static final int expand_activities_button = 2131230978;
        public static final int expand_layout = 2131230979;
        public static final int expanded_menu = 2131230981;
        public static final int favorite_curve_grid_view = 2131230983;
        public static final int favorite_image = 2131230984;
        public static final int ffwd = 2131230985;
        public static final int fit = 2131230989;
        public static final int fixed_height = 2131230991;
        public static final int fixed_width = 2131230992;
        public static final int fl_banner = 2131230994;
        public static final int float_ad_layout = 2131231001;
        public static final int float_bg = 2131231002;
        public static final int float_view_linear = 2131231003;
        public static final int float_view_switch_iv = 2131231004;
        public static final int guide_circle = 2131231007;
        public static final int guide_hand = 2131231008;
        public static final int guide_light = 2131231009;
        public static final int head_iv = 2131231010;
        public static final int head_iv_frame = 2131231011;
        public static final int home = 2131231013;
        public static final int homeAsUp = 2131231014;
        public static final int icon = 2131231015;
        public static final int icon_group = 2131231016;
        public static final int icon_only = 2131231017;
        public static final int identifi_caller_linear = 2131231020;
        public static final int identifi_switch_iv = 2131231021;
        public static final int ifRoom = 2131231022;
        public static final int image = 2131231023;
        public static final int image_icon = 2131231034;
        public static final int info = 2131231035;
        public static final int instruct_close_icon = 2131231036;
        public static final int instruct_close_layout = 2131231037;
        public static final int instruct_remove_icon = 2131231038;
        public static final int item_touch_helper_previous_elevation = 2131231040;
        /**
         * Blank final, set to 2131231042 in the static block, between
         * item_touch_helper_previous_elevation (2131231040) and iv_ad_star (2131231043).
         */
        public static final int iv_ad_banner;
        public static final int iv_ad_star = 2131231043;
        /**
         * Blank final, set to 2131231070, and iv_cover on the next line gets 2131231072. Both fall
         * between iv_ad_star (2131231043) and iv_fb_big_left (2131231092), so the run of values
         * here is not contiguous.
         */
        public static final int iv_contentad_image;
        public static final int iv_cover;
        public static final int iv_fb_big_left = 2131231092;
        public static final int iv_fb_big_right = 2131231093;
        /**
         * The blank finals iv_move_light and iv_native_icon get 2131231143 and 2131231144 in the
         * static block, between iv_fb_big_right (2131231093) and layout_ad_icon (2131231236).
         */
        public static final int iv_move_light;
        public static final int iv_native_icon;
        public static final int layout_ad_icon = 2131231236;
        /**
         * This blank final is set to 2131231237, one above layout_ad_icon (2131231236). The two
         * names differ only by a trailing s, so the holder keeps them as two separate values.
         */
        public static final int layout_ad_icons;
        public static final int light = 2131231239;
        public static final int line1 = 2131231241;
        public static final int line3 = 2131231243;
        public static final int linear = 2131231246;
        public static final int listMode = 2131231248;
        public static final int list_item = 2131231249;
        public static final int ll1 = 2131231251;
        public static final int ll2 = 2131231252;
        public static final int ll_layout = 2131231290;
        public static final int loading_tip_tv = 2131231325;
        public static final int loading_view = 2131231326;
        public static final int location_tv = 2131231327;
        public static final int media_actions = 2131231330;
        public static final int mediacontroller_progress = 2131231331;
        /**
         * Blank final, set to 2131231332, between mediacontroller_progress (2131231331) and
         * message (2131231333).
         */
        public static final int mediaview_banner;
        public static final int message = 2131231333;
        public static final int middle = 2131231334;
        public static final int miss_call_tv = 2131231336;
        /**
         * As in LayoutIds, this bralavo_appwall_* group is out of alphabetical place but in
         * numeric order. It runs from 2131231337 to 2131231356, between miss_call_tv (2131231336)
         * and more_iv (2131231357).
         */
        public static final int bralavo_appwall_brListView = 2131231337;
        public static final int bralavo_appwall_btnDownload = 2131231338;
        public static final int bralavo_appwall_indicator = 2131231339;
        public static final int bralavo_appwall_ivBanner = 2131231340;
        public static final int bralavo_appwall_ivError = 2131231341;
        public static final int bralavo_appwall_ivIcon = 2131231342;
        public static final int bralavo_appwall_ivIconBg = 2131231343;
        public static final int bralavo_appwall_loadingView = 2131231344;
        public static final int bralavo_appwall_main = 2131231345;
        public static final int bralavo_appwall_pager = 2131231346;
        public static final int bralavo_appwall_ratingView = 2131231347;
        public static final int bralavo_appwall_rlBottom = 2131231348;
        public static final int bralavo_appwall_rlNetwokr_error = 2131231349;
        public static final int bralavo_appwall_rl_indicater = 2131231350;
        public static final int bralavo_appwall_rlayout_title = 2131231351;
        public static final int bralavo_appwall_tvAppDesc = 2131231352;
        public static final int bralavo_appwall_tvAppName = 2131231353;
        public static final int bralavo_appwall_tvText1 = 2131231354;
        public static final int bralavo_appwall_tvText2 = 2131231355;
        public static final int bralavo_appwall_underline_indicator = 2131231356;
        public static final int more_iv = 2131231357;
        /**
         * Shares its name with LayoutIds.more_tag_form (2131361977) but holds 2131231358. The two
         * are separate fields, and code has to name the holder to pick one.
         */
        public static final int more_tag_form = 2131231358;
        public static final int more_tag_tv = 2131231359;
        public static final int multiply = 2131231360;
        public static final int never = 2131231363;
        public static final int next = 2131231364;
        public static final int none = 2131231365;
        public static final int normal = 2131231366;
        public static final int notification_background = 2131231367;
        public static final int notification_main_column = 2131231368;
        public static final int notification_main_column_container = 2131231369;
        public static final int number_info_linear = 2131231373;
        public static final int number_tv = 2131231374;
        public static final int ok = 2131231375;
        public static final int ok_btn = 2131231376;
        public static final int parentPanel = 2131231380;
        public static final int play = 2131231394;
        public static final int policy_content = 2131231396;
        public static final int policy_url = 2131231397;
        public static final int prev = 2131231398;
        public static final int primary_content = 2131231399;
        public static final int privacy_policy_tv = 2131231400;
        public static final int progress_circular = 2131231403;
        public static final int progress_horizontal = 2131231404;
        public static final int radio = 2131231406;
        public static final int recent_curve_grid_view = 2131231411;
        public static final int recent_image = 2131231412;
        public static final int rew = 2131231415;
        public static final int right_icon = 2131231417;
        public static final int right_side = 2131231418;
        public static final int rl_fb_large_head = 2131231442;
        public static final int rl_native_fb_head = 2131231456;
        public static final int root = 2131231494;
        public static final int screen = 2131231518;
        public static final int scrollIndicatorDown = 2131231520;
        public static final int scrollIndicatorUp = 2131231521;
        public static final int scrollView = 2131231522;
        public static final int search_badge = 2131231528;
        public static final int search_bar = 2131231529;
        public static final int search_button = 2131231530;
        public static final int search_close_btn = 2131231531;
        public static final int search_edit_frame = 2131231532;
        public static final int search_go_btn = 2131231533;
        public static final int search_mag_icon = 2131231534;
        public static final int search_plate = 2131231535;
        public static final int search_src_text = 2131231536;
        public static final int search_voice_btn = 2131231537;
        public static final int select_dialog_listview = 2131231538;
        public static final int server_tv = 2131231539;
        public static final int set_up_linear = 2131231540;
        public static final int setting_guide_close = 2131231541;
        public static final int shortcut = 2131231542;
        public static final int showCustom = 2131231543;
        public static final int showHome = 2131231544;
        public static final int showTitle = 2131231545;
        public static final int shutter = 2131231546;
        public static final int slide_instruct_view = 2131231549;
        public static final int slide_menu_view = 2131231550;
        public static final int slot_items = 2131231552;
        public static final int spacer = 2131231558;
        public static final int spam_caller_linear = 2131231559;
        public static final int spam_caller_switch_iv = 2131231560;
        public static final int spam_warn_iv = 2131231561;
        public static final int split_action_bar = 2131231562;
        public static final int src_atop = 2131231565;
        public static final int src_in = 2131231566;
        public static final int src_over = 2131231567;
        public static final int standard = 2131231568;
        public static final int start_call_btn = 2131231570;
        public static final int start_call_btn_linear = 2131231571;
        public static final int status_bar_latest_event_content = 2131231572;
        public static final int submenuarrow = 2131231576;
        public static final int submit_area = 2131231577;
        public static final int subtitles = 2131231578;
        public static final int swipe_content = 2131231583;
        public static final int swipe_toast_message = 2131231584;
        /**
         * The numbered names take values in the order their names sort as text, not by number:
         * tab1 to tab3 run 2131231585 to 2131231587, and the same rule holds for tv1 to tv12
         * below.
         */
        public static final int tab1 = 2131231585;
        public static final int tab2 = 2131231586;
        public static final int tab3 = 2131231587;
        public static final int tabMode = 2131231588;
        public static final int tag_ll = 2131231590;
        public static final int test = 2131231592;
        public static final int text = 2131231593;
        public static final int text1 = 2131231594;
        public static final int text2 = 2131231595;
        public static final int textSpacerNoButtons = 2131231600;
        public static final int textSpacerNoTitle = 2131231601;
        public static final int time = 2131231608;
        public static final int time_current = 2131231609;
        public static final int title = 2131231610;
        public static final int titleDividerNoCustom = 2131231611;
        public static final int title_back = 2131231612;
        public static final int title_template = 2131231613;
        public static final int title_tv = 2131231614;
        public static final int toolbar = 2131231620;
        public static final int tools_curve_grid_view = 2131231623;
        public static final int tools_image = 2131231624;
        public static final int top = 2131231625;
        public static final int topPanel = 2131231626;
        public static final int top_bar = 2131231627;
        public static final int top_number_tv = 2131231630;
        /**
         * The values follow the text order of the names: tv1 is 2131231637 and tv10 is 2131231638,
         * while tv2 comes only after tv12, at 2131231641. Code that derives tvN by adding N to
         * tv1's value would therefore pick the wrong field.
         */
        public static final int tv1 = 2131231637;
        public static final int tv10 = 2131231638;
        public static final int tv11 = 2131231639;
        public static final int tv12 = 2131231640;
        public static final int tv2 = 2131231641;
        public static final int tv3 = 2131231642;
        public static final int tv4 = 2131231643;
        public static final int tv5 = 2131231644;
        public static final int tv6 = 2131231645;
        public static final int tv7 = 2131231646;
        public static final int tv8 = 2131231647;
        public static final int tv9 = 2131231648;
        /**
         * The blank finals tv_native_body and tv_native_title get 2131231757 and 2131231758 in the
         * static block. Both sit between tv9 (2131231648) and unknown_caller_linear (2131231843).
         */
        public static final int tv_native_body;
        public static final int tv_native_title;
        public static final int unknown_caller_linear = 2131231843;
        public static final int unknown_switch_iv = 2131231844;
        public static final int up = 2131231845;
        public static final int useLogo = 2131231846;
        public static final int video_frame = 2131231848;
        public static final int view_space_line = 2131231867;
        public static final int wide = 2131231885;
        public static final int withText = 2131231886;
        /**
         * Last field and highest value in this holder, 2131231888, still below the lowest
         * LayoutIds value, 2131361792.
         */
        public static final int wrap_content = 2131231888;

        // Assigned here rather than inline so these are not compile-time constants
        static {
            // Assigns the ten blank finals declared above, each exactly once, as Java requires for
            // a static final without an initializer. Adding a blank final without a line here, or
            // assigning one twice, does not compile. These ten cannot be used where a constant
            // expression is required, such as a switch case label. Their values are read from this
            // class when code runs, not copied in when callers are compiled.
            btn_native_call_to_action = 2131230800;
            iv_ad_banner = 2131231042;
            iv_contentad_image = 2131231070;
            iv_cover = 2131231072;
            iv_move_light = 2131231143;
            iv_native_icon = 2131231144;
            layout_ad_icons = 2131231237;
            mediaview_banner = 2131231332;
            tv_native_body = 2131231757;
            tv_native_title = 2131231758;
        }
    }
}
