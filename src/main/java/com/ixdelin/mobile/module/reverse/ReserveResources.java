/*
 * Collects resource ids from this package's R class into nested holder classes so other code can
 * refer to them in one place. Each constant is read from R when its nested class is first loaded,
 * so it always equals the R value, and an entry whose resource is removed stops compiling.
 * Lowercase nested classes copy R's own class names (color, id, layout, mipmap, string); the
 * capitalized ones group by kind under their own names, so one kind can sit in several classes,
 * such as ColorRes and color, or StringIds, StringRes and string.
 */
package com.ixdelin.mobile.module.reverse;

/**
 * Resource ids of this module under the names its classes use; each field is the R value it names.
 */
public final class ReserveResources {

    /**
     * Color ids from R.color; like every field here it is a plain int, so using one where another
     * resource kind is expected compiles but fails at run time.
     */
    public static final class ColorRes {
        public static final int blue = R.color.blue;
        public static final int green = R.color.green;
        public static final int orange = R.color.orange;
    }

    /**
     * Drawable ids from R.drawable.
     */
    public static final class DrawableRes {
        public static final int ic_computer_details = R.drawable.ic_computer_details;
        public static final int ic_phone_details = R.drawable.ic_phone_details;
    }

    /**
     * View ids from R.id; a lookup with one finds a view only in a layout that declares that id.
     */
    public static final class IdRes {
        public static final int btn_back_top = R.id.btn_back_top;
        public static final int btn_pc_detail = R.id.btn_pc_detail;
        public static final int empty = R.id.empty;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int review_recyclerview = R.id.review_recyclerview;
        public static final int scroll_view = R.id.scroll_view;
        public static final int store_list_view = R.id.store_list_view;
        public static final int webview_container = R.id.webview_container;
    }

    /**
     * Layout ids from R.layout, for inflating.
     */
    public static final class LayoutRes {
        public static final int mreserve_frag_review = R.layout.mreserve_frag_review;
        public static final int mreserve_fragment_reserve_web_detail = R.layout.mreserve_fragment_reserve_web_detail;
        public static final int mreserve_fragment_store_list = R.layout.mreserve_fragment_store_list;
    }

    /**
     * String ids from R.string, held apart from StringRes and string though all three hold the
     * same kind; a caller must use the class that holds the name it needs.
     */
    public static final class StringIds {
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int ord_dialog_cancel = R.string.ord_dialog_cancel;
        public static final int ord_dialog_cancel_content = R.string.ord_dialog_cancel_content;
        public static final int ord_dialog_confirm = R.string.ord_dialog_confirm;
    }

    public static final class StringRes {
        public static final int all_already_reach_bottom = R.string.all_already_reach_bottom;
        public static final int com_web_mobile_adapter = R.string.com_web_mobile_adapter;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_confirm = R.string.dialog_confirm;
        public static final int server_error = R.string.server_error;
        public static final int ssl_error = R.string.ssl_error;
    }

    /**
     * Style id from R.style.
     */
    public static final class StyleIds {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }

    /**
     * Same R.color kind as ColorRes, under R's own lowercase class name.
     */
    public static final class color {
        public static final int text_color_high_light = R.color.text_color_high_light;
    }

    /**
     * View ids from R.id under R's own class name, separate from IdRes.
     */
    public static final class id {
        public static final int anonymous = R.id.anonymous;
        public static final int comment_confirm = R.id.comment_confirm;
        public static final int comment_confirm_area = R.id.comment_confirm_area;
        public static final int comment_list = R.id.comment_list;
        public static final int comment_progress_bar = R.id.comment_progress_bar;
        public static final int fragment_container = R.id.fragment_container;
        public static final int item_comment_edit = R.id.item_comment_edit;
        public static final int item_comment_edit_count = R.id.item_comment_edit_count;
        public static final int item_comment_rate = R.id.item_comment_rate;
        public static final int item_deliver_icon = R.id.item_deliver_icon;
        public static final int item_deliver_name = R.id.item_deliver_name;
        public static final int ll_choose_control = R.id.ll_choose_control;
        public static final int search = R.id.search;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int video = R.id.video;
    }

    /**
     * Layout ids from R.layout under R's own class name, separate from LayoutRes.
     */
    public static final class layout {
        public static final int mcommon_dialog_progress_new = R.layout.mcommon_dialog_progress_new;
        public static final int mreserve_activity_comment = R.layout.mreserve_activity_comment;
        public static final int mreserve_activity_shop_category_list = R.layout.mreserve_activity_shop_category_list;
        public static final int mreserve_activity_video_review = R.layout.mreserve_activity_video_review;
        public static final int mreserve_item_comment_head = R.layout.mreserve_item_comment_head;
    }

    /**
     * Mipmap ids from R.mipmap.
     */
    public static final class mipmap {
        public static final int ic_evaluation_horseman = R.mipmap.ic_evaluation_horseman;
        public static final int ic_pay_normal = R.mipmap.ic_pay_normal;
        public static final int ic_pay_selected = R.mipmap.ic_pay_selected;
    }

    /**
     * String ids from R.string under R's own class name.
     */
    public static final class string {
        public static final int activity_comment_confirm = R.string.activity_comment_confirm;
        public static final int activity_comment_failed = R.string.activity_comment_failed;
        public static final int activity_comment_success = R.string.activity_comment_success;
        public static final int activity_comment_title = R.string.activity_comment_title;
        public static final int activtiy_reserve_comment_waiter_comment_first = R.string.activtiy_reserve_comment_waiter_comment_first;
        public static final int order_comment_upload_img_failed = R.string.order_comment_upload_img_failed;
        public static final int toast_submit_comment_error = R.string.toast_submit_comment_error;
    }

    /**
     * Private constructor: the class only groups constants and is never instantiated.
     */
    private ReserveResources() {
    }
}
