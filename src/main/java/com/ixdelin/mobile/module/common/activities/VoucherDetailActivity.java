/*
 * Shows the details of one MemberVoucher passed in the launching Intent. onCreate inflates the
 * layout. setupPage then reads the voucher and a boolean flag from the extras, sets up the toolbar
 * and calls bindVoucher, which looks up every view and fills it in one pass. The voucher's status
 * picks the status label and the colour behind the value, and its type picks a money amount or a
 * discount. The flag and several voucher fields pick the usage-range text, and the effective-date
 * type picks a day count or listed date ranges.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources.ColorResources;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.VoucherEffectiveTime;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.StringFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

public class VoucherDetailActivity extends BaseActivity{
    private AutofitTextView voucherValue, voucherStatus;
    private RelativeLayout voucherValueLayout;
    private TextView voucherTitle, voucherDesc, voucherValidDate, voucherUseDesc;
    private LinearLayout voucherValidDateContainer;
    /**
     * Read once from the Intent; bindVoucher dereferences it without a null check.
     */
    private MemberVoucher voucher;
    private View rescindLayout;
    private TextView voucherRescind;
    /**
     * Taken from the "voucher_type" extra, false when absent; it only selects which table of
     * usage-range texts bindVoucher uses.
     */
    private boolean voucherType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.maccount_activity_voucher_detail);
        setupPage();
    }

    private void setupPage() {
        // The caller must put a serializable MemberVoucher under "voucher"; if it is missing this
        // yields null and the first getStatus() call throws.
        voucher = (MemberVoucher) getIntent().getSerializableExtra("voucher");
        voucherType = getIntent().getBooleanExtra("voucher_type", false);
        setupToolbar();
        bindVoucher();
    }

    /**
     * Each call appends date rows to voucherValidDateContainer, so it runs once after
     * setContentView.
     */
    private void bindVoucher() {
        voucherValueLayout = findViewById(IdResources.voucher_value_layout);
        voucherValue = findViewById(IdResources.voucher_value);
        voucherStatus = findViewById(IdResources.voucher_status);
        voucherTitle = findViewById(IdResources.voucher_title);
        voucherDesc = findViewById(IdResources.voucher_desc);
        voucherValidDate = findViewById(IdResources.voucher_valid_date);
        voucherUseDesc = findViewById(IdResources.voucher_use_desc);
        rescindLayout = findViewById(IdResources.rescind_layout);
        voucherRescind = (TextView) findViewById(IdResources.voucher_rescind);
        voucherValidDateContainer = findViewById(IdResources.voucher_valid_date_container);
        // Status codes not matched below, such as 0, leave the label and background as the layout
        // defines them.
        if (voucher.getStatus() == 1) {
            voucherStatus.setVisibility(View.VISIBLE);
            voucherStatus.setText(StringRes.acc_activity_my_voucher_used);
            voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_gray);
        } else if (voucher.getStatus() == 30 || voucher.getStatus() == 3) {
            voucherStatus.setVisibility(View.VISIBLE);
            voucherStatus.setText(StringRes.acc_activity_my_voucher_expired);
            if (voucher.getStatus() == 3) {
                voucherStatus.setText(StringRes.acc_activity_my_voucher_rescind);
            }
            voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_gray);
        } else if (voucher.getStatus() == 2) {
            // The threshold is stored in hundredths, so 5000 becomes 50.0f; if the formatted text
            // then reads "50.00", every ".00" is removed and "50" is shown.
            if (voucher.isManJian()) {
                voucherStatus.setVisibility(View.VISIBLE);
                String text = String.format(getString(StringRes.acc_voucher_item_reach_money), voucher.getManJianMoney() / 100f);
                voucherStatus.setText(text.replace(".00", ""));
            } else {
                voucherStatus.setVisibility(View.GONE);
            }
            // Use type 1 gets yellow and any other use type red; status 5 repeats the same choice.
            if (voucher.getVoucherUseType() == 1) {
                voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_yellow);
            } else {
                voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_red);
            }
        } else if (voucher.getStatus() == 4) {
            // Status 4 looks exactly like status 1.
            voucherStatus.setVisibility(View.VISIBLE);
            voucherStatus.setText(StringRes.acc_activity_my_voucher_used);
            voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_gray);
        } else if (voucher.getStatus() == 5) {
            if (voucher.getVoucherUseType() == 1) {
                voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_yellow);
            } else {
                voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_red);
            }
            voucherStatus.setVisibility(View.GONE);
        } else if (voucher.getStatus() == 6) {
            voucherValueLayout.setBackgroundResource(ColorResources.voucher_color_gray);
            voucherStatus.setVisibility(View.VISIBLE);
            voucherStatus.setText(StringRes.com_activity_detail_voucher_item_fetched);
        }
        // getVoucherType() is the model's int, not the boolean field. Type 0 shows the face value
        // with ".00" stripped and the price style applied. Every other type shows the discount
        // string through its template, unstyled.
        if (voucher.getVoucherType() == 0) {
            String text = String.format(getResources().getString(StringRes.acc_activity_my_voucher_value), DensityUtils.formatPrice(voucher.getVoucherFaceValue()));
            voucherValue.setText(text.replace(".00", ""));
            DensityUtils.applyPriceStyle(voucherValue);
        } else {
            String text = StringFormatter.format(this, StringRes.text_voucher_discount, voucher.getDiscountStr());
            voucherValue.setText(text);
        }
        voucherTitle.setText(voucher.getVoucherName());
        // With the flag set, the text depends on give item type 2 or not, then on give source,
        // mall type, use type and mall name. Without it, only give item type and use type count.
        if (voucherType) {
            if (voucher.getGiveItemType() == 2) {
                // Give source 2 ignores the mall name: mall type 1 with use type 1 gives the
                // all-shop text, mall type 2 the part-shop text for any use type, and anything
                // else the partial text.
                if (voucher.getGiveSource() == 2) {
                    if (voucher.getMallType() == 1 && voucher.getVoucherUseType() == 1) {
                        voucherDesc.setText(StringRes.text_voucher_all_shop_reserve_use);
                    } else if (voucher.getMallType() == 2) {
                        voucherDesc.setText(StringRes.text_voucher_part_shop_use);
                    } else {
                        voucherDesc.setText(StringRes.text_voucher_part_reserve_use);
                    }
                } else {
                    // An empty or null mall name falls back to generic texts; a non-empty one is
                    // formatted into a shop-limited template.
                    String mallName = voucher.getMallName();
                    if (TextUtils.isEmpty(mallName)) {
                        if (voucher.getVoucherUseType() == 1) {
                            voucherDesc.setText(StringRes.activity_reserve_voucher_item_use_range_all);
                        } else {
                            voucherDesc.setText(StringRes.text_voucher_part_reserve_use);
                        }
                    } else {
                        if (voucher.getVoucherUseType() == 1) {
                            voucherDesc.setText(String.format(getString(StringRes.text_voucher_limit_shop_all_reserve_use), mallName));
                        } else {
                            voucherDesc.setText(String.format(getString(StringRes.text_voucher_limit_shop_part_reserve_use), mallName));
                        }
                    }
                }
            } else {
                // Same decision tree as above, using the product-side strings.
                if (voucher.getGiveSource() == 2) {
                    if (voucher.getMallType() == 1 && voucher.getVoucherUseType() == 1) {
                        voucherDesc.setText(StringRes.text_voucher_all_shop_product_use);
                    } else if (voucher.getMallType() == 2) {
                        voucherDesc.setText(StringRes.text_voucher_part_shop_use);
                    } else {
                        voucherDesc.setText(StringRes.pro_activity_voucher_item_use_range_some);
                    }
                } else {
                    String mallName = voucher.getMallName();
                    if (TextUtils.isEmpty(mallName)) {
                        if (voucher.getVoucherUseType() == 1) {
                            voucherDesc.setText(StringRes.pro_activity_voucher_item_use_range_all);
                        } else {
                            voucherDesc.setText(StringRes.pro_activity_voucher_item_use_range_some);
                        }
                    } else {
                        if (voucher.getVoucherUseType() == 1) {
                            voucherDesc.setText(String.format(getString(StringRes.text_voucher_limit_shop_all_use), mallName));
                        } else {
                            voucherDesc.setText(String.format(getString(StringRes.text_voucher_limit_shop_part_use), mallName));
                        }
                    }
                }
            }
        } else {
            if (voucher.getGiveItemType() == 2) {
                if (voucher.getVoucherUseType() == 1) {
                    voucherDesc.setText(StringRes.activity_reserve_voucher_item_use_range_all);
                } else {
                    voucherDesc.setText(StringRes.activity_reserve_voucher_item_use_range_some);
                }
            } else {
                if (voucher.getVoucherUseType() == 1) {
                    voucherDesc.setText(StringRes.acc_activity_voucher_item_use_range_all);
                } else {
                    voucherDesc.setText(StringRes.acc_activity_voucher_item_use_range_some);
                }
            }
        }

        // Only status 5 with date type 1 shows a relative day count; every other case lists
        // absolute begin-end ranges.
        if (voucher.getStatus() == 5 && voucher.getVoucherEffectiveDateType() == 1) {
            String text = String.format(getString(StringRes.text_voucher_get_by_day_range), voucher.getEffectiveDays());
            // Only the first occurrence of the day count in the text is coloured. For 15 days the
            // span covers two characters from that index.
            int index = text.indexOf(String.valueOf(voucher.getEffectiveDays()));
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorResources.voucher_color_red)), index, index + String.valueOf(voucher.getEffectiveDays()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            voucherValidDate.setText(spannableString);

            // The same spannable fills both the summary line and one container row.
            TextView textView = (TextView) LayoutInflater.from(this).inflate(LayoutResources.maccount_view_voucher_valid_date, null);
            textView.setText(spannableString);
            voucherValidDateContainer.addView(textView);

        } else {
            // The summary uses the short form with comma-joined ranges, and the container gets one
            // row per range with seconds. Both use the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd");
            String expireDate = "";
            expireDate += "  ";
            if (voucher.getVoucherEffectiveTimes() != null)
                for (VoucherEffectiveTime time : voucher.getVoucherEffectiveTimes()) {
                    expireDate += simpleDateFormat.format(new Date(time.getBegin())) + " - " + simpleDateFormat.format(new Date(time.getEnd())) + ",";
                }
            // Drops the trailing comma, so "  A - B," becomes "  A - B". With no ranges, it trims
            // one of the two leading spaces instead.
            expireDate = expireDate.substring(0, expireDate.length() - 1);
            voucherValidDate.setText(String.format(getResources().getString(StringRes.pro_activity_order_voucher_valid_time), expireDate));

            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (voucher.getVoucherEffectiveTimes() != null)
                for (VoucherEffectiveTime time : voucher.getVoucherEffectiveTimes()) {
                    String date = simpleDateFormat.format(new Date(time.getBegin())) + " - " + simpleDateFormat.format(new Date(time.getEnd()));
                    TextView textView = (TextView) LayoutInflater.from(this).inflate(LayoutResources.maccount_view_voucher_valid_date, null);
                    textView.setText(date);
                    voucherValidDateContainer.addView(textView);
                }
        }
        if (TextUtils.isEmpty(voucher.getVoucherDescribe())) {
            voucherUseDesc.setText(StringRes.acc_activity_voucher_detail_empty);
        } else {
            voucherUseDesc.setText(voucher.getVoucherDescribe());
        }
        // Only status 3 reveals the rescind block with its remark.
        if (voucher.getStatus() == 3) {
            rescindLayout.setVisibility(View.VISIBLE);
            voucherRescind.setText(voucher.getRescindRemark());
        }
    }

    /**
     * The up arrow simply finishes the activity, with no result set.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(IdResources.toolbar);
        toolbar.setTitle(StringRes.acc_activity_voucher_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
