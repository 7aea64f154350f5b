package com.ixdelin.mobile.module.business.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog over an activity that shows the layout its subclass names: initView sets it as the
 * content, and subclasses then look up their views. A click it is given closes it unless the
 * subclass handles the view.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Activity context;

    public BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected void initView(Context context) {
        setContentView(getLayoutId());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
