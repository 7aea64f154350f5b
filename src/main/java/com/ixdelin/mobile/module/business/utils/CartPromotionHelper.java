package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * The promotions of a cart group: what a special offer takes off a ticked amount (full
 * reduction, type 1: the largest step reached takes its reduction in cents; discount, type 2:
 * the largest step reached pays preferential tenths, e.g. "8.5"), and the views that show it.
 */
public class CartPromotionHelper {

    private final Context context;

    public CartPromotionHelper(Context context) {
        this.context = context;
    }

    /**
     * The outcome for an amount: the promotion applied (null when no step is reached) and the
     * cents it takes off.
     */
    public static class Result {
        private final Promotion promotion;
        private final int preferential;

        Result(Promotion promotion, int preferential) {
            this.promotion = promotion;
            this.preferential = preferential;
        }

        public Promotion getPromotion() {
            return promotion;
        }

        public int getPreferential() {
            return preferential;
        }
    }

    public Result calculatePromotion(List<Promotion> promotions, long amount) {
        Promotion best = null;
        int bestPreferential = 0;
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                if (amount < promotion.getConditionsAmount() || TextUtils.isEmpty(promotion.getPreferential())) {
                    continue;
                }
                int preferential = 0;
                if (promotion.getType() == 1) {
                    preferential = Integer.parseInt(promotion.getPreferential());
                } else if (promotion.getType() == 2) {
                    preferential = (int) Math.round(amount * (1 - Double.parseDouble(promotion.getPreferential()) / 10));
                }
                if (preferential > bestPreferential) {
                    best = promotion;
                    bestPreferential = preferential;
                }
            }
        }
        return new Result(best, bestPreferential);
    }

    public Result computePromotion(List<Promotion> promotions, long amount) {
        return calculatePromotion(promotions, amount);
    }

    /**
     * The full-reduction and discount steps (types 1 and 2) as one line, e.g. for a shop's header;
     * the title is empty when there are none. amount is kept as the condition.
     */
    public Active getReduceActive(List<Promotion> promotions, int amount) {
        return describe(promotions, amount, false);
    }

    /** As getReduceActive, for the giveaway steps (type 4). */
    public Active getGiftActive(List<Promotion> promotions, int amount) {
        return describe(promotions, amount, true);
    }

    /**
     * What the promotions give a cart of amount cents: the step reached with what it takes off
     * (preferential), else the steps still to reach.
     */
    public Active getPromotionActive(List<Promotion> promotions, long amount) {
        Result result = calculatePromotion(promotions, amount);
        Active active = describe(promotions, (int) amount, false);
        if (result.getPromotion() != null) {
            active.setTitle(context.getString(R.string.cart_promotion_full_minus_satisfy,
                    DensityUtils.formatPrice(result.getPromotion().getConditionsAmount()), DensityUtils.formatPrice(result.getPreferential())));
            active.setPreferential(result.getPreferential());
        }
        return active;
    }

    private Active describe(List<Promotion> promotions, int amount, boolean gifts) {
        Active active = new Active();
        active.setCondition(amount);
        StringBuilder title = new StringBuilder();
        for (Promotion promotion : promotions) {
            int type = promotion.getType();
            if (gifts ? type != 4 : type != 1 && type != 2) {
                continue;
            }
            active.setType(type);
            active.setId(promotion.getSpecialOfferObjectId());
            active.setLabel(context.getString(type == 1 ? R.string.active_item_label_full_reduction
                    : type == 2 ? R.string.active_item_label_discount : R.string.active_item_label_giveaway));
            String condition = DensityUtils.formatPrice(promotion.getConditionsAmount());
            title.append(title.length() == 0 ? "" : ", ").append(type == 4
                    ? context.getString(R.string.active_item_content_giveaway, condition) : type == 2
                    ? context.getString(R.string.active_item_content_discount, condition, promotion.getPreferential())
                    : context.getString(R.string.active_item_content_full_reduction, condition,
                    DensityUtils.formatPrice(Long.parseLong(promotion.getPreferential()))));
        }
        active.setTitle(title.toString());
        return active;
    }

    /**
     * A thin grey line between groups.
     */
    public View createDivider() {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 8)));
        view.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
        return view;
    }

    public View createDividerView() {
        return createDivider();
    }

    public View createEmptyView() {
        return createDivider();
    }

    /**
     * One line telling the promotion reached by amount, and what it takes off.
     */
    public View createPromotionView(List<Promotion> promotions, long amount) {
        TextView view = new TextView(context);
        Result result = calculatePromotion(promotions, amount);
        if (result.getPromotion() != null) {
            view.setText(context.getString(R.string.cart_promotion_full_minus_satisfy,
                    DensityUtils.formatPrice(result.getPromotion().getConditionsAmount()), DensityUtils.formatPrice(result.getPreferential())));
        }
        return view;
    }
}
