/*
 * Renders a list of balance movement records, one row per BalanceDetail, into a row layout with
 * three text views. The base adapter's convert callback hands each item to bindDetail. bindDetail
 * matches the record's use-type code against a fixed set of string codes to pick a sign, a colour
 * for the amount text and a localized label, which is sometimes extended or replaced using the
 * mall name. It then writes the label, the creation time as a date-time string, and the amount as
 * a two-decimal figure with the chosen sign. The adapter declares no fields of its own, so nothing
 * carries over from one row to the next.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.BalanceDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Declared with the raw BaseQuickAdapter type, so items arrive as Object and are cast in convert.
 * The list given to this adapter must hold only BalanceDetail instances, or binding that row
 * throws ClassCastException.
 */
public class WithdrawalAdapter extends BaseQuickAdapter {

    /**
     * Runs for each row being shown, including rows whose views are reused from another item, so
     * bindDetail must set every visible property on every call.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        BalanceDetail balanceDetail = (BalanceDetail) item;
        bindDetail(helper, balanceDetail);
    }

    /**
     * The layout given here is inflated for each row and must contain the three view ids that
     * bindDetail looks up: item_point_detail_event, item_point_detail_time and
     * item_point_detail_title.
     */
    public WithdrawalAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * The branch chain assigns operator and type in exactly one branch and sets the amount colour
     * in that same branch. Java's definite-assignment rule forces every branch, including the
     * final else, to assign both locals, so the shared code at the end can always write all three
     * texts.
     */
    protected void bindDetail(BaseViewHolder helper, BalanceDetail mPointDetail) {
        String operator;
        String type;
        // Despite their names, these views hold the signed amount (event), the formatted creation
        // time (operationView) and the transaction label (faceValueView), as the setText calls at
        // the end show.
        TextView pointDetailEventView = (TextView) helper.getView(R.id.item_point_detail_event);
        TextView operationView = (TextView) helper.getView(R.id.item_point_detail_time);
        TextView faceValueView = (TextView) helper.getView(R.id.item_point_detail_title);
        // Each test uses String.equals on getUseType, so a null use type throws
        // NullPointerException at this first comparison. Codes must match exactly, so a value like
        // "1" or " 01" falls through to the unknown-type branch. The branches are not in numeric
        // order (31 and 32 come before 30, and 41 and 42 before 35). The order has no effect,
        // because no code string appears in more than one condition.
        if (mPointDetail.getUseType().equals("01")) {
            operator = "+";
            // The colour is set in every branch rather than once up front, because a reused row
            // would otherwise keep the colour of the item it showed before. Most credit branches
            // use text_color_high_light and most debit branches use normal_font_color.
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_balance_in);
        } else if (mPointDetail.getUseType().equals("02")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.activity_balance_detail_balance_out);
        } else if (mPointDetail.getUseType().equals("03")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_integral_in);
        } else if (mPointDetail.getUseType().equals("04") || mPointDetail.getUseType().equals("11")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.activity_balance_detail_purchase_out);
            // The mall text is added only when mall info exists and its name is non-empty. This
            // also avoids calling getName on a null mall, so a record without a mall shows just
            // the base label.
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                // String.format puts the mall name into the placeholder of the from-mall resource,
                // and the result is appended directly to the base label with no separator added in
                // code.
                type += String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_from_mall), mPointDetail.getMallInfo().getName());
            }
        } else if (mPointDetail.getUseType().equals("05")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_refund);
        } else if (mPointDetail.getUseType().equals("07") || mPointDetail.getUseType().equals("12")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_goods_return);
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type += String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_from_mall), mPointDetail.getMallInfo().getName());
            }
        } else if (mPointDetail.getUseType().equals("08")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_change_return);
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type += String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_from_mall), mPointDetail.getMallInfo().getName());
            }
        } else if (mPointDetail.getUseType().equals("09")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_repair_return);
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type += String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_from_mall), mPointDetail.getMallInfo().getName());
            }
        } else if (mPointDetail.getUseType().equals("10") || mPointDetail.getUseType().equals("14")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_group_failed_return);
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type += String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_from_mall), mPointDetail.getMallInfo().getName());
            }
        } else if (mPointDetail.getUseType().equals("13")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_user_cancel_order);
        } else if (mPointDetail.getUseType().equals("15")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_balance_detail_group_discount_return);
        } else if (mPointDetail.getUseType().equals("16") || mPointDetail.getUseType().equals("17")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.activity_points_detail_reserve_cancel_get);
        } else if (mPointDetail.getUseType().equals("18")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_distribute_get);
        } else if (mPointDetail.getUseType().equals("19")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_distribute_get_cancel);
        } else if (mPointDetail.getUseType().equals("20")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_admin_add);
        } else if (mPointDetail.getUseType().equals("21")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_admin_minus);
        } else if (mPointDetail.getUseType().equals("22")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_group_distribute_get);
        } else if (mPointDetail.getUseType().equals("23")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_poundage_out);
        } else if (mPointDetail.getUseType().equals("24")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_poundage_out_cancel);
        } else if (mPointDetail.getUseType().equals("25")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_share_get);
        } else if (mPointDetail.getUseType().equals("26")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_share_get_cancel);
        } else if (mPointDetail.getUseType().equals("27")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_system_excel_import_plus);
        } else if (mPointDetail.getUseType().equals("28")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_system_excel_import_minus);
        } else if (mPointDetail.getUseType().equals("29")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_float_return);
        }else if (mPointDetail.getUseType().equals("31")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.maccount_distribute_new_group_distribute_remove);
        }else if (mPointDetail.getUseType().equals("32")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_distribute_community_profit);
        } else if (mPointDetail.getUseType().equals("30")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.in_out_detail_balance_group_award);
        } else if (mPointDetail.getUseType().equals("33")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.in_out_detail_balance_train_award);
        } else if (mPointDetail.getUseType().equals("34")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.in_out_detail_balance_train_minus);
        } else if (mPointDetail.getUseType().equals("41")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.in_out_detail_integral_group_award);
        } else if (mPointDetail.getUseType().equals("42")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.in_out_detail_integral_train_award);
        } else if (mPointDetail.getUseType().equals("35")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.text_merchant_recommend_money);
        } else if (mPointDetail.getUseType().equals("36")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.region_agent_balance_income);
        } else if (mPointDetail.getUseType().equals("37")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.shopping_guide_income);
        } else if (mPointDetail.getUseType().equals("38")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getString(R.string.shopping_guide_refund);
        } else if (mPointDetail.getUseType().equals("46")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.community_recommend_purchase_income);
        } else if (mPointDetail.getUseType().equals("47")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getResources().getString(R.string.community_purchase_refund);
        } else if (mPointDetail.getUseType().equals("48")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.normal_font_color));
            type = getContext().getResources().getString(R.string.community_recommend_purchase_refund);
        } else if (mPointDetail.getUseType().equals("62") || mPointDetail.getUseType().equals("60")) {
            operator = "+";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type = String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_in_mall), mPointDetail.getMallInfo().getName());
            } else {
                type = getContext().getResources().getString(R.string.activity_balance_detail_balance_in);
            }
        } else if (mPointDetail.getUseType().equals("61")) {
            operator = "-";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            if (null != mPointDetail.getMallInfo() && !TextUtils.isEmpty(mPointDetail.getMallInfo().getName())) {
                type = String.format(getContext().getResources().getString(R.string.activity_balance_detail_balance_in_mall_sub), mPointDetail.getMallInfo().getName());
            } else {
                type = getContext().getResources().getString(R.string.activity_balance_detail_balance_in_sub);
            }
        }  else {
            operator = "";
            pointDetailEventView.setTextColor(getContext().getResources().getColor(
                    R.color.text_color_high_light));
            type = getContext().getString(R.string.maccount_unknown_type);
        }
        // The label is written only once, after the chosen branch has appended or substituted any
        // mall text.
        faceValueView.setText(type);
        // A new formatter is created on each bind. It uses the device's default time zone and
        // locale, so the same record can show a different clock time on devices set to different
        // zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        operationView.setText(format.format(new Date(mPointDetail.getCreatedAt())));
        // The stored balance is treated as hundredths: it is cast to double before dividing by 100
        // so the fraction is kept, then printed with exactly two decimals after the sign. For
        // example, 12345 with code "02" shows "-123.45", and 5 with code "01" shows "+0.05".
        // String.format here follows the default locale, so some devices print a comma as the
        // decimal separator.
        pointDetailEventView.setText(operator + String.format("%1$.2f", (double) mPointDetail.getUseBalance() / 100));
    }
}
