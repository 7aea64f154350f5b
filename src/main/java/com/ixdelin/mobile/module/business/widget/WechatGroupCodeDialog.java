package com.ixdelin.mobile.module.business.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.Wechat;
import com.ixdelin.mobile.module.business.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

/**
 * Shows the WeChat group QR code of a paid order with its title and description, so the buyer can
 * scan or save it; a tap anywhere closes it.
 */
public class WechatGroupCodeDialog extends Dialog {
    private final Wechat wechat;

    public WechatGroupCodeDialog(Context context, Wechat wechat) {
        super(context);
        this.wechat = wechat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = DensityUtils.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(wechat.getTitle());
        layout.addView(title);
        ImageView code = new ImageView(context);
        int size = DensityUtils.dpToPx(context, 200);
        layout.addView(code, new LinearLayout.LayoutParams(size, size));
        TextView desc = new TextView(context);
        desc.setText(wechat.getDesc());
        layout.addView(desc);
        // A "channel" code shows its display image, a group code its original QR.
        Wechat.QrCodeSimpleEO qr = wechat.getQrCodeSimpleEO();
        ImageLoader2.with(context).load("channel".equals(wechat.getCodeType()) ? qr.getShowQrCode() : qr.getOriginalQrCodeUrl()).into(code);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
    }
}
