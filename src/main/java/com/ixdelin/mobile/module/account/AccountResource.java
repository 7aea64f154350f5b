/*
 * Gathers this package's R resource ids into nested holder classes, so callers write
 * AccountResource.Id.toolbar instead of naming R directly. Each field is a static int taken from
 * the R field of the same name, so a renamed or removed resource stops this class from compiling.
 * Several holders come in two spellings: Id and id, Integer and integer, Layout and layout, String
 * and string. Some entries appear in both spellings, and both copies read the same R field, so
 * they always hold the same id.
 */
package com.ixdelin.mobile.module.account;

/**
 * Resource ids of this module under the names its classes use; each field is the R value it names.
 */
public final class AccountResource {

    /**
     * Color ids sit under the name Color2, and callers reach them as AccountResource.Color2.white
     * and so on.
     */
    public static final class Color2 {
        /**
         * These are color resource ids, not ARGB values. Getting the actual color takes a call
         * such as ContextCompat.getColor with this id.
         */
        public static final int bg_main = R.color.bg_main;
        public static final int r_color_major = R.color.r_color_major;
        public static final int text_color_high_light = R.color.text_color_high_light;
        public static final int white = R.color.white;
    }

    /**
     * Holds two drawable ids, both read from R.drawable of this package.
     */
    public static final class Drawable {
        public static final int ic_member_code = R.drawable.ic_member_code;
        public static final int ic_timeline_head = R.drawable.ic_timeline_head;
    }

    /**
     * The largest holder, with view ids from R.id kept in alphabetical order. tab_layout, title,
     * toolbar and view_pager also appear in the lowercase id holder, and either path gives the
     * same value.
     */
    public static final class Id {
        public static final int about_app_company = R.id.about_app_company;
        public static final int about_app_disclaimer = R.id.about_app_disclaimer;
        public static final int about_app_logo = R.id.about_app_logo;
        public static final int about_app_privacy = R.id.about_app_privacy;
        public static final int about_app_service = R.id.about_app_service;
        public static final int about_app_slogan = R.id.about_app_slogan;
        public static final int about_app_version = R.id.about_app_version;
        public static final int account_user_level_name = R.id.account_user_level_name;
        public static final int change_phone_btn = R.id.change_phone_btn;
        public static final int community_list = R.id.community_list;
        public static final int container = R.id.container;
        /**
         * empty, empty_view and tv_empty are three separate ids, so a lookup by one does not find
         * a view declared with another.
         */
        public static final int empty = R.id.empty;
        public static final int empty_view = R.id.empty_view;
        public static final int exchange_btn = R.id.exchange_btn;
        public static final int filter = R.id.filter;
        public static final int fragment_container = R.id.fragment_container;
        public static final int iv_cancel = R.id.iv_cancel;
        public static final int iv_vip_header = R.id.iv_vip_header;
        public static final int iv_vip_user_share_bg = R.id.iv_vip_user_share_bg;
        public static final int month_complete = R.id.month_complete;
        public static final int month_income = R.id.month_income;
        public static final int phone_num = R.id.phone_num;
        public static final int points_details_list = R.id.points_details_list;
        public static final int progress_bar = R.id.progress_bar;
        public static final int recycler_view = R.id.recycler_view;
        public static final int send = R.id.send;
        public static final int share = R.id.share;
        public static final int signature = R.id.signature;
        public static final int tab_balance_out = R.id.tab_balance_out;
        public static final int tab_layout = R.id.tab_layout;
        public static final int title = R.id.title;
        public static final int today_complete = R.id.today_complete;
        public static final int today_income = R.id.today_income;
        public static final int toolbar = R.id.toolbar;
        public static final int total_complete = R.id.total_complete;
        public static final int total_income = R.id.total_income;
        public static final int tv_address_area = R.id.tv_address_area;
        public static final int tv_empty = R.id.tv_empty;
        public static final int tv_hint = R.id.tv_hint;
        public static final int tv_tab_item = R.id.tv_tab_item;
        public static final int tv_vip_user_info_share = R.id.tv_vip_user_info_share;
        public static final int tv_vip_user_level_duration_time = R.id.tv_vip_user_level_duration_time;
        public static final int tv_vip_user_name = R.id.tv_vip_user_name;
        public static final int type_model_select_tag = R.id.type_model_select_tag;
        public static final int type_model_type_name = R.id.type_model_type_name;
        public static final int view_pager = R.id.view_pager;
        public static final int view_pager_balance_out = R.id.view_pager_balance_out;
        /**
         * viewpager, view_pager and view_pager_balance_out are three different R ids, so a layout
         * must use exactly the one its code looks up.
         */
        public static final int viewpager = R.id.viewpager;
        public static final int vip_code_area = R.id.vip_code_area;
        public static final int vip_line_code_view = R.id.vip_line_code_view;
        public static final int vip_notice = R.id.vip_notice;
        public static final int vip_progress_bar = R.id.vip_progress_bar;
        public static final int vip_qr_code_view = R.id.vip_qr_code_view;
        public static final int vip_tel = R.id.vip_tel;
        public static final int voucher_code = R.id.voucher_code;
        public static final int webview = R.id.webview;
    }

    /**
     * Inside AccountResource the simple name Integer means this holder, not java.lang.Integer.
     * Code added to this class must therefore write java.lang.Integer for the boxed type.
     */
    public static final class Integer {
        /**
         * These are integer resource ids, not the numbers themselves. Reading the number takes
         * Resources.getInteger with this id.
         */
        public static final int business = R.integer.business;
        public static final int must_login = R.integer.must_login;
        public static final int product = R.integer.product;
    }

    /**
     * Layout ids, including names with the mcommon_, morder_ and view_ prefixes, all read through
     * this package's R.
     */
    public static final class Layout {
        public static final int maccount_activity_about = R.layout.maccount_activity_about;
        public static final int maccount_activity_balance_in_out_list = R.layout.maccount_activity_balance_in_out_list;
        public static final int maccount_activity_business_range = R.layout.maccount_activity_business_range;
        public static final int maccount_activity_buy_points = R.layout.maccount_activity_buy_points;
        public static final int maccount_activity_change_phone = R.layout.maccount_activity_change_phone;
        public static final int maccount_activity_signature = R.layout.maccount_activity_signature;
        public static final int maccount_activity_vip = R.layout.maccount_activity_vip;
        public static final int maccount_activity_voucher_exchange = R.layout.maccount_activity_voucher_exchange;
        public static final int maccount_dialog_man_machine_certification = R.layout.maccount_dialog_man_machine_certification;
        public static final int maccount_item_category_first = R.layout.maccount_item_category_first;
        public static final int maccount_tab_text_item = R.layout.maccount_tab_text_item;
        public static final int mcommon_activity_fragment_container = R.layout.mcommon_activity_fragment_container;
        public static final int morder_activity_region_address_filter = R.layout.morder_activity_region_address_filter;
        public static final int morder_activity_region_order_list = R.layout.morder_activity_region_order_list;
        public static final int morder_activity_region_order_report = R.layout.morder_activity_region_order_report;
        public static final int morder_item_region_order_report_head = R.layout.morder_item_region_order_report_head;
        public static final int view_listview_footer = R.layout.view_listview_footer;
    }

    /**
     * The id of a raw resource; its bytes are read by passing this id to
     * Resources.openRawResource.
     */
    public static final class Raw {
        public static final int merchant_service_type = R.raw.merchant_service_type;
    }

    /**
     * The same shadowing applies here: within AccountResource, String names this holder, so any
     * text-typed code added to this class needs java.lang.String written out.
     */
    public static final class String {
        /**
         * This entry is also listed in the lowercase string holder, and both copies read
         * R.string.acc_activity_voucher_exchange_success.
         */
        public static final int acc_activity_voucher_exchange_success = R.string.acc_activity_voucher_exchange_success;
        public static final int acc_activity_voucher_exchange_title = R.string.acc_activity_voucher_exchange_title;
        public static final int account_info_level_expire_time = R.string.account_info_level_expire_time;
        public static final int account_vip_bar_code = R.string.account_vip_bar_code;
        public static final int account_vip_qr_code = R.string.account_vip_qr_code;
        public static final int activity_about_company = R.string.activity_about_company;
        public static final int activity_about_disclaimer = R.string.activity_about_disclaimer;
        public static final int activity_about_privacy = R.string.activity_about_privacy;
        public static final int activity_about_service = R.string.activity_about_service;
        public static final int activity_about_title = R.string.activity_about_title;
        public static final int activity_change_phone_title = R.string.activity_change_phone_title;
        public static final int activity_my_points_buy_points = R.string.activity_my_points_buy_points;
        public static final int activity_signature_title = R.string.activity_signature_title;
        public static final int activity_txt_all = R.string.activity_txt_all;
        public static final int activity_vip = R.string.activity_vip;
        public static final int activity_vip_no = R.string.activity_vip_no;
        public static final int all_already_reach_bottom = R.string.all_already_reach_bottom;
        public static final int app_id = R.string.app_id;
        public static final int certification_fail = R.string.certification_fail;
        public static final int community_report_complete_unit = R.string.community_report_complete_unit;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_confirm = R.string.dialog_confirm;
        public static final int favor_item_product_price = R.string.favor_item_product_price;
        public static final int fragment_account_user_no_name = R.string.fragment_account_user_no_name;
        public static final int ixdelin_app_name = R.string.ixdelin_app_name;
        public static final int pro_empty_view_no_category = R.string.pro_empty_view_no_category;
        public static final int region_agent_balance_income = R.string.region_agent_balance_income;
        public static final int region_agent_order_list_title = R.string.region_agent_order_list_title;
        public static final int ssl_error = R.string.ssl_error;
        public static final int text_b2c_region_order = R.string.text_b2c_region_order;
        public static final int text_bbc_region_order = R.string.text_bbc_region_order;
        public static final int text_business_range = R.string.text_business_range;
        public static final int wechat_app_id = R.string.wechat_app_id;
    }

    public static final class Style {
        public static final int dialog = R.style.dialog;
    }

    /**
     * The lowercase twin of Id, holding six view ids. Four of them (tab_layout, title, toolbar and
     * view_pager) repeat entries in Id, while exchange and ib_scanner appear only here.
     */
    public static final class id {
        /**
         * exchange is a different id from Id.exchange_btn, so the two do not find the same view.
         */
        public static final int exchange = R.id.exchange;
        public static final int ib_scanner = R.id.ib_scanner;
        public static final int tab_layout = R.id.tab_layout;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int view_pager = R.id.view_pager;
    }

    /**
     * Both entries repeat Integer.business and Integer.product with the same R values; only
     * Integer also has must_login.
     */
    public static final class integer {
        public static final int business = R.integer.business;
        public static final int product = R.integer.product;
    }

    /**
     * Holds the one layout id that Layout lacks, maccount_activity_my_voucher.
     */
    public static final class layout {
        public static final int maccount_activity_my_voucher = R.layout.maccount_activity_my_voucher;
    }

    /**
     * acc_activity_voucher_exchange_success repeats the entry in String, and the other five
     * entries appear only here.
     */
    public static final class string {
        public static final int acc_activity_my_voucher_title = R.string.acc_activity_my_voucher_title;
        public static final int acc_activity_voucher_exchange_success = R.string.acc_activity_voucher_exchange_success;
        public static final int acc_fragment_my_voucher_tab_title_scrap = R.string.acc_fragment_my_voucher_tab_title_scrap;
        public static final int acc_fragment_my_voucher_tab_title_usable = R.string.acc_fragment_my_voucher_tab_title_usable;
        public static final int acc_fragment_my_voucher_tab_title_used = R.string.acc_fragment_my_voucher_tab_title_used;
        public static final int business_mall_member_voucher = R.string.business_mall_member_voucher;
    }

    /**
     * The constructor is private and empty, so the class is never instantiated; every entry is a
     * static field reached through the nested holders.
     */
    private AccountResource() {
    }
}
