/*
 * Groups this module's resource ids into nested holder classes by kind of resource, each field
 * copying the R value of the same name, so classes can refer to ids through these holders. Nothing
 * is computed here. Several names appear in more than one holder, and all copies of a name hold
 * the same id because each reads the same R field. Because every entry points at an R field,
 * removing or renaming a resource stops compilation here, so the change must be mirrored in each
 * holder that lists the name.
 */
package com.ixdelin.mobile.module.common;

/**
 * Resource ids of this module under the names its classes use; each field is the R value it names.
 */
public final class CommonResources {

    /**
     * These are array resource ids, not arrays. Read the contents through Resources methods such
     * as getStringArray or obtainTypedArray; which one fits depends on how the array is declared
     * in the resources.
     */
    public static final class ArrayRes {
        public static final int action_txt = R.array.action_txt;
    }

    /**
     * This is a second holder for array ids, separate from ArrayRes. The two share no names, so an
     * array is reached only through the holder that lists it.
     */
    public static final class ArrayResources {
        public static final int nav_map = R.array.nav_map;
    }

    /**
     * These are the styleable entries for NumberIndicator. The int[] is the attribute set passed
     * to obtainStyledAttributes, and each index field is a position in the TypedArray that call
     * returns, for example getColor(NumberIndicator_bgColor, fallback).
     */
    public static final class AttrResources {
        /**
         * Assigning an array copies only the reference, so this field and
         * R.styleable.NumberIndicator are the same array object; writing into it would change what
         * R holds as well.
         */
        public static final int[] NumberIndicator = R.styleable.NumberIndicator;
        /**
         * These indices mean something only against a TypedArray obtained with the NumberIndicator
         * array above. Used with another styleable, they read the wrong attribute.
         */
        public static final int NumberIndicator_bgColor = R.styleable.NumberIndicator_bgColor;
        public static final int NumberIndicator_radius = R.styleable.NumberIndicator_radius;
        public static final int NumberIndicator_textColor = R.styleable.NumberIndicator_textColor;
        public static final int NumberIndicator_textSize = R.styleable.NumberIndicator_textSize;
    }

    /**
     * These are boolean resource ids. Read each flag with Resources.getBoolean(id); the field
     * holds only the id, so testing it says nothing about whether the flag is true or false.
     */
    public static final class BoolRes {
        public static final int backgroundPlay = R.bool.backgroundPlay;
        public static final int current_location_address = R.bool.current_location_address;
        public static final int knowledge_pay = R.bool.knowledge_pay;
        public static final int status_bar_text_color_is_black = R.bool.status_bar_text_color_is_black;
        /**
         * None of the bool names here is repeated in another holder.
         */
        public static final int zoneSupport = R.bool.zoneSupport;
    }

    /**
     * These are color resource ids, not ARGB values. Pass them to ContextCompat.getColor or
     * Resources.getColor to get the color itself. Using the id directly as a color would paint
     * whatever its bits happen to encode.
     */
    public static final class ColorIds {
        public static final int r_color_major = R.color.r_color_major;
        public static final int text_color_high_light = R.color.text_color_high_light;
    }

    /**
     * This overlaps ColorIds, ColorResources and color. r_color_major and text_color_high_light
     * appear in all four holders, each copy reading the same R.color field.
     */
    public static final class ColorRes {
        public static final int bg_main = R.color.bg_main;
        public static final int blue = R.color.blue;
        public static final int green = R.color.green;
        public static final int normal_hint_color = R.color.normal_hint_color;
        public static final int orange = R.color.orange;
        public static final int r_color_major = R.color.r_color_major;
        public static final int shop_manjian_label = R.color.shop_manjian_label;
        public static final int text_color_black = R.color.text_color_black;
        public static final int text_color_gray = R.color.text_color_gray;
        public static final int text_color_high_light = R.color.text_color_high_light;
        public static final int white = R.color.white;
    }

    /**
     * This shares normal_hint_color, r_color_major, text_color_high_light and white with ColorRes.
     * A color listed in several holders gives the same result whichever holder supplies it.
     */
    public static final class ColorResources {
        public static final int light_blue = R.color.light_blue;
        public static final int normal_hint_color = R.color.normal_hint_color;
        public static final int r_color_major = R.color.r_color_major;
        public static final int r_color_minor = R.color.r_color_minor;
        public static final int text_color_high_light = R.color.text_color_high_light;
        public static final int voucher_color_gray = R.color.voucher_color_gray;
        public static final int voucher_color_red = R.color.voucher_color_red;
        public static final int voucher_color_yellow = R.color.voucher_color_yellow;
        public static final int white = R.color.white;
    }

    /**
     * These are drawable ids for setImageResource, setBackgroundResource or
     * ContextCompat.getDrawable. def_item_details here equals the copies in DrawableResources,
     * ImageRes and ImageResources.
     */
    public static final class DrawableRes {
        public static final int bg_search_tag = R.drawable.bg_search_tag;
        public static final int def_item_details = R.drawable.def_item_details;
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int item_recharge_normal = R.drawable.item_recharge_normal;
        public static final int item_recharge_selected = R.drawable.item_recharge_selected;
    }

    /**
     * ic_single_add also appears in ImageRes, and both copies read R.drawable.ic_single_add.
     */
    public static final class DrawableResources {
        public static final int def_item_details = R.drawable.def_item_details;
        public static final int ic_file = R.drawable.ic_file;
        public static final int ic_single_add = R.drawable.ic_single_add;
    }

    /**
     * These are view ids for findViewById and similar lookups. An id has one value app-wide, so
     * the same field finds the view in any inflated layout that declares it. The lookup returns
     * null when the layout lacks it.
     */
    public static final class IdResources {
        /**
         * Fields appear in sorted order, upper-case names before lower-case ones, the same order
         * the holders themselves follow; keeping new entries in place makes repeated names easy to
         * spot.
         */
        public static final int PLVideoTextureView = R.id.PLVideoTextureView;
        public static final int address_edit = R.id.address_edit;
        public static final int address_name = R.id.address_name;
        public static final int address_street = R.id.address_street;
        public static final int address_tel = R.id.address_tel;
        public static final int anl_history_tag = R.id.anl_history_tag;
        public static final int anl_hot_tag = R.id.anl_hot_tag;
        public static final int btn_recharge_now = R.id.btn_recharge_now;
        public static final int circle_image_item_image = R.id.circle_image_item_image;
        public static final int comment_area = R.id.comment_area;
        public static final int comment_content = R.id.comment_content;
        public static final int comment_num = R.id.comment_num;
        public static final int comment_rating = R.id.comment_rating;
        public static final int comment_username = R.id.comment_username;
        public static final int common_download = R.id.common_download;
        public static final int common_layout = R.id.common_layout;
        public static final int common_number = R.id.common_number;
        public static final int common_webview = R.id.common_webview;
        public static final int common_webview_empty = R.id.common_webview_empty;
        public static final int common_webview_progress = R.id.common_webview_progress;
        public static final int content = R.id.content;
        public static final int cover = R.id.cover;
        public static final int cover_play = R.id.cover_play;
        public static final int dialog_pick_pic = R.id.dialog_pick_pic;
        public static final int dialog_take_pic = R.id.dialog_take_pic;
        public static final int edit_text = R.id.edit_text;
        public static final int et_new_card = R.id.et_new_card;
        public static final int fl_my_container = R.id.fl_my_container;
        public static final int group_rule_container = R.id.group_rule_container;
        public static final int group_rule_content = R.id.group_rule_content;
        public static final int group_rule_head = R.id.group_rule_head;
        public static final int image = R.id.image;
        /**
         * indicator and indicator_number are separate ids; only indicator is also listed in the id
         * holder.
         */
        public static final int indicator = R.id.indicator;
        public static final int indicator_number = R.id.indicator_number;
        public static final int iv = R.id.iv;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_del = R.id.iv_del;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_layout_type = R.id.iv_layout_type;
        public static final int iv_pick = R.id.iv_pick;
        public static final int iv_play = R.id.iv_play;
        public static final int iv_scan = R.id.iv_scan;
        public static final int iv_search_clear = R.id.iv_search_clear;
        public static final int iv_selected = R.id.iv_selected;
        public static final int iv_src = R.id.iv_src;
        public static final int layout_balance_item = R.id.layout_balance_item;
        public static final int layout_recharge_info = R.id.layout_recharge_info;
        public static final int ll_dialog = R.id.ll_dialog;
        public static final int ll_empty_view = R.id.ll_empty_view;
        public static final int ll_pick = R.id.ll_pick;
        public static final int ll_scan = R.id.ll_scan;
        public static final int map2d = R.id.map2d;
        public static final int mlive_playback_pause = R.id.mlive_playback_pause;
        public static final int mlive_playback_played_time = R.id.mlive_playback_played_time;
        public static final int mlive_playback_seekbar = R.id.mlive_playback_seekbar;
        public static final int mlive_playback_time = R.id.mlive_playback_time;
        public static final int mlive_playback_zoomOut = R.id.mlive_playback_zoomOut;
        public static final int nav = R.id.nav;
        public static final int onekey_receive = R.id.onekey_receive;
        public static final int product_detail_view_pager = R.id.product_detail_view_pager;
        public static final int progress_bar = R.id.progress_bar;
        public static final int recycler_view = R.id.recycler_view;
        public static final int recycler_view_recharge = R.id.recycler_view_recharge;
        public static final int recycler_view_search = R.id.recycler_view_search;
        public static final int rescind_layout = R.id.rescind_layout;
        public static final int right = R.id.right;
        public static final int rl_button = R.id.rl_button;
        public static final int rl_content = R.id.rl_content;
        public static final int rl_history_tag = R.id.rl_history_tag;
        public static final int search = R.id.search;
        public static final int search_history_clear = R.id.search_history_clear;
        public static final int search_history_layout = R.id.search_history_layout;
        public static final int search_hot_title = R.id.search_hot_title;
        public static final int search_progress = R.id.search_progress;
        public static final int send = R.id.send;
        public static final int send_comment_src = R.id.send_comment_src;
        public static final int signature = R.id.signature;
        public static final int store_map_address = R.id.store_map_address;
        public static final int store_map_name = R.id.store_map_name;
        public static final int tag_glide = R.id.tag_glide;
        public static final int text = R.id.text;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int tv = R.id.tv;
        public static final int tv_bind = R.id.tv_bind;
        public static final int tv_bind_new_card = R.id.tv_bind_new_card;
        public static final int tv_count = R.id.tv_count;
        public static final int tv_help = R.id.tv_help;
        public static final int tv_item_recharge_gold = R.id.tv_item_recharge_gold;
        public static final int tv_item_recharge_money = R.id.tv_item_recharge_money;
        public static final int tv_no_address = R.id.tv_no_address;
        public static final int tv_ok = R.id.tv_ok;
        public static final int tv_pick = R.id.tv_pick;
        public static final int tv_scan = R.id.tv_scan;
        public static final int tv_scan_hint = R.id.tv_scan_hint;
        public static final int tv_total_pay = R.id.tv_total_pay;
        public static final int txt = R.id.txt;
        public static final int txt_no = R.id.txt_no;
        public static final int video_area = R.id.video_area;
        public static final int video_cover = R.id.video_cover;
        public static final int video_progress_bar = R.id.video_progress_bar;
        public static final int videoview = R.id.videoview;
        public static final int view_pager = R.id.view_pager;
        public static final int voucher_desc = R.id.voucher_desc;
        public static final int voucher_rescind = R.id.voucher_rescind;
        public static final int voucher_status = R.id.voucher_status;
        public static final int voucher_title = R.id.voucher_title;
        public static final int voucher_use_desc = R.id.voucher_use_desc;
        public static final int voucher_valid_date = R.id.voucher_valid_date;
        public static final int voucher_valid_date_container = R.id.voucher_valid_date_container;
        public static final int voucher_value = R.id.voucher_value;
        public static final int voucher_value_layout = R.id.voucher_value_layout;
    }

    /**
     * Despite the holder's name, every field here reads R.drawable, so these ids go wherever a
     * drawable id is expected.
     */
    public static final class ImageRes {
        public static final int def_item_details = R.drawable.def_item_details;
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_im_photograph = R.drawable.ic_im_photograph;
        public static final int ic_im_picture = R.drawable.ic_im_picture;
        public static final int ic_single_add = R.drawable.ic_single_add;
    }

    /**
     * These are also drawable ids. def_item_details matches the values in ImageRes, DrawableRes
     * and DrawableResources.
     */
    public static final class ImageResources {
        public static final int def_item_details = R.drawable.def_item_details;
        public static final int ic_live_play = R.drawable.ic_live_play;
        public static final int ic_live_suspend = R.drawable.ic_live_suspend;
    }

    /**
     * These are integer resource ids. Resources.getInteger(id) yields the configured number; the
     * field itself is only the id, not that number.
     */
    public static final class IntegerRes {
        public static final int business = R.integer.business;
        public static final int im = R.integer.im;
        public static final int live = R.integer.live;
        public static final int must_login = R.integer.must_login;
        public static final int support = R.integer.support;
    }

    /**
     * These are layout ids for LayoutInflater.inflate or setContentView.
     * mcommon_view_shopping_card_bind_new_dialog is listed both here and in layout, with one
     * value.
     */
    public static final class LayoutResources {
        public static final int item_img_choose = R.layout.item_img_choose;
        public static final int maccount_activity_voucher_detail = R.layout.maccount_activity_voucher_detail;
        public static final int maccount_view_voucher_valid_date = R.layout.maccount_view_voucher_valid_date;
        public static final int mbusiness_activity_knowledge_balance_recharge = R.layout.mbusiness_activity_knowledge_balance_recharge;
        public static final int mbusiness_item_recharge = R.layout.mbusiness_item_recharge;
        public static final int mcommon_activity_base_search = R.layout.mcommon_activity_base_search;
        public static final int mcommon_activity_detail_image_slide = R.layout.mcommon_activity_detail_image_slide;
        public static final int mcommon_activity_group_rule = R.layout.mcommon_activity_group_rule;
        public static final int mcommon_activity_input_custom_field = R.layout.mcommon_activity_input_custom_field;
        public static final int mcommon_activity_map_navi = R.layout.mcommon_activity_map_navi;
        public static final int mcommon_activity_paypal = R.layout.mcommon_activity_paypal;
        public static final int mcommon_activity_remark = R.layout.mcommon_activity_remark;
        public static final int mcommon_activity_scanner = R.layout.mcommon_activity_scanner;
        public static final int mcommon_activity_select_address = R.layout.mcommon_activity_select_address;
        public static final int mcommon_activity_webview = R.layout.mcommon_activity_webview;
        public static final int mcommon_dialog_progress = R.layout.mcommon_dialog_progress;
        public static final int mcommon_exo_video_cover_and_play_layout = R.layout.mcommon_exo_video_cover_and_play_layout;
        public static final int mcommon_fragment_shopping_card_list = R.layout.mcommon_fragment_shopping_card_list;
        public static final int mcommon_item_address = R.layout.mcommon_item_address;
        public static final int mcommon_item_circle_image = R.layout.mcommon_item_circle_image;
        public static final int mcommon_item_emoji_action = R.layout.mcommon_item_emoji_action;
        public static final int mcommon_item_empty_view = R.layout.mcommon_item_empty_view;
        public static final int mcommon_new_member_voucher = R.layout.mcommon_new_member_voucher;
        public static final int mcommon_video_cover_and_play_layout = R.layout.mcommon_video_cover_and_play_layout;
        public static final int mcommon_view_pic_item = R.layout.mcommon_view_pic_item;
        public static final int mcommon_view_shopping_card_bind_new_dialog = R.layout.mcommon_view_shopping_card_bind_new_dialog;
        public static final int mcommon_view_shopping_card_dialog = R.layout.mcommon_view_shopping_card_dialog;
        public static final int view_dialog_upload_photo_or_file = R.layout.view_dialog_upload_photo_or_file;
    }

    /**
     * This holds a single mipmap id. Mipmaps are drawables too, so it works with setImageResource
     * like the drawable holders.
     */
    public static final class MipmapResources {
        public static final int ic_reservation_location = R.mipmap.ic_reservation_location;
    }

    /**
     * These are string ids for Context.getString or TextView.setText(int). Strings that contain
     * format specifiers need their arguments through getString(id, args); which ones do is set by
     * the string values, not here.
     */
    public static final class StringRes {
        /**
         * Entries are sorted, so a name's place in the list shows at once whether it is already
         * present.
         */
        public static final int acc_activity_my_voucher_expired = R.string.acc_activity_my_voucher_expired;
        public static final int acc_activity_my_voucher_rescind = R.string.acc_activity_my_voucher_rescind;
        public static final int acc_activity_my_voucher_used = R.string.acc_activity_my_voucher_used;
        public static final int acc_activity_my_voucher_value = R.string.acc_activity_my_voucher_value;
        public static final int acc_activity_voucher_detail_empty = R.string.acc_activity_voucher_detail_empty;
        public static final int acc_activity_voucher_detail_title = R.string.acc_activity_voucher_detail_title;
        public static final int acc_activity_voucher_item_use_range_all = R.string.acc_activity_voucher_item_use_range_all;
        public static final int acc_activity_voucher_item_use_range_some = R.string.acc_activity_voucher_item_use_range_some;
        public static final int acc_voucher_item_reach_money = R.string.acc_voucher_item_reach_money;
        public static final int account_expired = R.string.account_expired;
        public static final int activity_address_default = R.string.activity_address_default;
        public static final int activity_common_remark = R.string.activity_common_remark;
        public static final int activity_product_detail_choice_title = R.string.activity_product_detail_choice_title;
        public static final int activity_reserve_voucher_item_use_range_all = R.string.activity_reserve_voucher_item_use_range_all;
        public static final int activity_reserve_voucher_item_use_range_some = R.string.activity_reserve_voucher_item_use_range_some;
        public static final int activity_scanner_album = R.string.activity_scanner_album;
        public static final int activity_scanner_title = R.string.activity_scanner_title;
        public static final int all_already_reach_bottom = R.string.all_already_reach_bottom;
        public static final int app_id = R.string.app_id;
        public static final int app_share_channel = R.string.app_share_channel;
        public static final int balance_unit = R.string.balance_unit;
        public static final int cancel = R.string.cancel;
        public static final int com_activity_detail_voucher_item_fetched = R.string.com_activity_detail_voucher_item_fetched;
        public static final int com_web_mobile_adapter = R.string.com_web_mobile_adapter;
        public static final int community_toast_check_off_success = R.string.community_toast_check_off_success;
        public static final int dialog_save_failed = R.string.dialog_save_failed;
        public static final int dialog_save_photo = R.string.dialog_save_photo;
        public static final int dialog_save_success = R.string.dialog_save_success;
        public static final int dialog_scan_fail = R.string.dialog_scan_fail;
        public static final int empty = R.string.empty;
        public static final int forum_toast_upload_fail = R.string.forum_toast_upload_fail;
        public static final int fragment_store_map_nav = R.string.fragment_store_map_nav;
        public static final int fragment_store_map_nav_toast = R.string.fragment_store_map_nav_toast;
        public static final int load_more_text = R.string.load_more_text;
        public static final int loading_more_ing = R.string.loading_more_ing;
        public static final int mcommon_error_net = R.string.mcommon_error_net;
        public static final int mcommon_locating = R.string.mcommon_locating;
        public static final int mcommon_location_failed = R.string.mcommon_location_failed;
        public static final int mcommon_new_member_title = R.string.mcommon_new_member_title;
        public static final int mim_activity_notification_audio = R.string.mim_activity_notification_audio;
        public static final int mim_activity_notification_file = R.string.mim_activity_notification_file;
        public static final int mim_activity_notification_pic = R.string.mim_activity_notification_pic;
        public static final int mim_activity_notification_product = R.string.mim_activity_notification_product;
        public static final int mim_activity_notification_red_packet = R.string.mim_activity_notification_red_packet;
        public static final int mim_activity_notification_video = R.string.mim_activity_notification_video;
        public static final int my_prize_title = R.string.my_prize_title;
        public static final int new_messge = R.string.new_messge;
        public static final int paypal_pay_type = R.string.paypal_pay_type;
        public static final int pro_activity_detail_group_rule_action = R.string.pro_activity_detail_group_rule_action;
        public static final int pro_activity_order_voucher_valid_time = R.string.pro_activity_order_voucher_valid_time;
        public static final int pro_activity_voucher_item_use_range_all = R.string.pro_activity_voucher_item_use_range_all;
        public static final int pro_activity_voucher_item_use_range_some = R.string.pro_activity_voucher_item_use_range_some;
        public static final int rest_api_key = R.string.rest_api_key;
        public static final int server_message = R.string.server_message;
        public static final int text_bind_fail = R.string.text_bind_fail;
        public static final int text_can_not_use_count = R.string.text_can_not_use_count;
        public static final int text_can_use_count = R.string.text_can_use_count;
        public static final int text_go_setting = R.string.text_go_setting;
        public static final int text_knowledge_gold_count = R.string.text_knowledge_gold_count;
        public static final int text_please_open_location_service = R.string.text_please_open_location_service;
        public static final int text_uploading_step = R.string.text_uploading_step;
        public static final int text_use_help = R.string.text_use_help;
        public static final int text_voucher_all_shop_product_use = R.string.text_voucher_all_shop_product_use;
        public static final int text_voucher_all_shop_reserve_use = R.string.text_voucher_all_shop_reserve_use;
        public static final int text_voucher_discount = R.string.text_voucher_discount;
        public static final int text_voucher_get_by_day_range = R.string.text_voucher_get_by_day_range;
        public static final int text_voucher_limit_shop_all_reserve_use = R.string.text_voucher_limit_shop_all_reserve_use;
        public static final int text_voucher_limit_shop_all_use = R.string.text_voucher_limit_shop_all_use;
        public static final int text_voucher_limit_shop_part_reserve_use = R.string.text_voucher_limit_shop_part_reserve_use;
        public static final int text_voucher_limit_shop_part_use = R.string.text_voucher_limit_shop_part_use;
        public static final int text_voucher_part_reserve_use = R.string.text_voucher_part_reserve_use;
        public static final int text_voucher_part_shop_use = R.string.text_voucher_part_shop_use;
        public static final int title_voucher_getting_success = R.string.title_voucher_getting_success;
        public static final int video_not_support = R.string.video_not_support;
    }

    /**
     * These are style ids, applied as themes or styles, for example as the themeResId argument of
     * a Dialog constructor.
     */
    public static final class StyleResources {
        public static final int CustomizeDialog = R.style.CustomizeDialog;
        public static final int dialog_style = R.style.dialog_style;
        public static final int smart_dialog = R.style.smart_dialog;
    }

    /**
     * The lower-case holders color, id, layout and string repeat the names of R's own inner
     * classes, so a reference such as CommonResources.id.toolbar reads like R.id.toolbar. They
     * overlap the upper-case holders of the same kind.
     */
    public static final class color {
        public static final int black = R.color.black;
        public static final int normal_hint_color = R.color.normal_hint_color;
        public static final int r_color_major = R.color.r_color_major;
        public static final int r_color_minor = R.color.r_color_minor;
        public static final int text_color_high_light = R.color.text_color_high_light;
    }

    /**
     * Twelve names here, among them toolbar, tv, view_pager and progress_bar, also appear in
     * IdResources with the same values. The rest, such as sideBar and search_et, are listed only
     * here.
     */
    public static final class id {
        public static final int country_list_view = R.id.country_list_view;
        public static final int et_new_card = R.id.et_new_card;
        public static final int indicator = R.id.indicator;
        public static final int iv_close = R.id.iv_close;
        public static final int mlive_playback_activity = R.id.mlive_playback_activity;
        public static final int mlive_playback_exit = R.id.mlive_playback_exit;
        public static final int mlive_playback_replay = R.id.mlive_playback_replay;
        public static final int mlive_playback_zoomIn = R.id.mlive_playback_zoomIn;
        public static final int mlive_playback_zoomOut = R.id.mlive_playback_zoomOut;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_bar_layout = R.id.progress_bar_layout;
        public static final int right_layout = R.id.right_layout;
        public static final int search_et = R.id.search_et;
        public static final int show_index = R.id.show_index;
        public static final int sideBar = R.id.sideBar;
        public static final int toolbar = R.id.toolbar;
        public static final int tv = R.id.tv;
        public static final int tv_bind = R.id.tv_bind;
        public static final int tv_bind_new_card = R.id.tv_bind_new_card;
        public static final int tv_help = R.id.tv_help;
        public static final int videoview = R.id.videoview;
        public static final int view_pager = R.id.view_pager;
    }

    /**
     * Only mcommon_view_shopping_card_bind_new_dialog repeats from LayoutResources; the other
     * layouts here have no second entry.
     */
    public static final class layout {
        public static final int mcommon_activity_country_select = R.layout.mcommon_activity_country_select;
        public static final int mcommon_activity_dev = R.layout.mcommon_activity_dev;
        public static final int mcommon_activity_exo_videoplay = R.layout.mcommon_activity_exo_videoplay;
        public static final int mcommon_activity_my_shopping_card = R.layout.mcommon_activity_my_shopping_card;
        public static final int mcommon_list_country_select_head = R.layout.mcommon_list_country_select_head;
        public static final int mcommon_view_shopping_card_bind_new_dialog = R.layout.mcommon_view_shopping_card_bind_new_dialog;
    }

    /**
     * Six names here also appear in StringRes, such as dialog_scan_fail, text_bind_fail and
     * text_use_help, each copy reading the same R.string field.
     */
    public static final class string {
        public static final int activity_setting_title = R.string.activity_setting_title;
        public static final int app_id = R.string.app_id;
        public static final int delivery_point_input_hint = R.string.delivery_point_input_hint;
        public static final int dialog_scan_fail = R.string.dialog_scan_fail;
        public static final int maccount_country_fetch_data_failed = R.string.maccount_country_fetch_data_failed;
        public static final int maccount_country_select_title = R.string.maccount_country_select_title;
        public static final int rest_api_key = R.string.rest_api_key;
        public static final int text_bind_fail = R.string.text_bind_fail;
        public static final int text_bind_success = R.string.text_bind_success;
        public static final int text_can_use_count = R.string.text_can_use_count;
        public static final int text_shopping_card = R.string.text_shopping_card;
        public static final int text_time_out_count = R.string.text_time_out_count;
        public static final int text_use_help = R.string.text_use_help;
        public static final int text_use_out_count = R.string.text_use_out_count;
    }

    /**
     * The constructor is private and empty, so the holder is never instantiated; every entry is a
     * static field reached through the nested classes.
     */
    private CommonResources() {
    }
}
