/*
 * Keeps this module's resource ids in nested classes named after R's own inner classes (bool,
 * color, drawable, id, layout, string, style), so a lookup reads ResourceIds.id.btn_pay just as
 * R.id.btn_pay would. Each field is a static final int filled from R when its nested class is
 * first loaded, so it always holds the same value as the R field it copies. The class has no
 * behaviour and no state beyond these fields.
 */
package com.ixdelin.mobile.module.cashier;

/**
 * Resource ids of this module under the names its classes use; each field is the R value it names.
 */
public final class ResourceIds {

    /**
     * One flag resource, the one whose name says whether the cashier's navigation title is hidden.
     */
    public static final class bool {
        public static final int hidden_nav_title_cashier = R.bool.hidden_nav_title_cashier;
    }

    public static final class color {
        public static final int text_color_high_light = R.color.text_color_high_light;
    }

    public static final class drawable {
        public static final int def_item_details = R.drawable.def_item_details;
    }

    /**
     * View ids for the cashier screens, covering the pay button, the sign-in prompt, the merchant
     * info block, the empty and loading views, the order list and the toolbar.
     */
    public static final class id {
        public static final int btn_pay = R.id.btn_pay;
        public static final int do_sign_in = R.id.do_sign_in;
        public static final int iv_comp_icon = R.id.iv_comp_icon;
        public static final int iv_icon_phone = R.id.iv_icon_phone;
        public static final int ll_cashier_null = R.id.ll_cashier_null;
        public static final int ll_loading = R.id.ll_loading;
        public static final int ll_merchant_info = R.id.ll_merchant_info;
        public static final int my_order_empty_view = R.id.my_order_empty_view;
        public static final int my_order_list = R.id.my_order_list;
        public static final int my_order_progress_bar = R.id.my_order_progress_bar;
        public static final int sign_in_layout = R.id.sign_in_layout;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_comp_content = R.id.tv_comp_content;
        public static final int tv_comp_name = R.id.tv_comp_name;
        public static final int tv_phone = R.id.tv_phone;
    }

    /**
     * Layouts: one list footer from the account module's naming and the cashier and my-order
     * fragment layouts.
     */
    public static final class layout {
        public static final int maccount_item_list_footer = R.layout.maccount_item_list_footer;
        public static final int mcashier_fragment_cashier = R.layout.mcashier_fragment_cashier;
        public static final int mcashier_fragment_my_order = R.layout.mcashier_fragment_my_order;
    }

    /**
     * Texts for the cashier tab and title, the end-of-list note, the cancel and delete
     * confirmations and the order loading error.
     */
    public static final class string {
        public static final int activity_main_nav_cashier = R.string.activity_main_nav_cashier;
        public static final int activity_main_tab_cashier = R.string.activity_main_tab_cashier;
        public static final int all_already_reach_bottom = R.string.all_already_reach_bottom;
        public static final int ord_dialog_cancel = R.string.ord_dialog_cancel;
        public static final int ord_dialog_cancel_content = R.string.ord_dialog_cancel_content;
        public static final int ord_dialog_confirm = R.string.ord_dialog_confirm;
        public static final int ord_dialog_delete_content = R.string.ord_dialog_delete_content;
        public static final int toast_get_order_error = R.string.toast_get_order_error;
    }

    public static final class style {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }

    /**
     * Private and empty, so the holder is never instantiated; its fields are reached only through
     * the nested classes.
     */
    private ResourceIds() {
    }
}
