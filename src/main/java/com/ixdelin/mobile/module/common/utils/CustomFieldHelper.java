package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows an order's custom fields as a label and a text input each (read-only in mode 1), checks
 * that required ones are filled, and collects the values by field key.
 */
public class CustomFieldHelper {
    private final Activity activity;
    private final List<ProductOrderCustomAttr> attrs = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();

    public CustomFieldHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * mode 0 edits, mode 1 only shows; the two flags are the caller's layout choices and change
     * nothing here.
     */
    public void addFieldViews(LinearLayout layout, ArrayList<ProductOrderCustomAttr> customAttrs, int mode, boolean showTitle, boolean showDivider) {
        layout.removeAllViews();
        attrs.clear();
        inputs.clear();
        for (ProductOrderCustomAttr attr : customAttrs) {
            TextView label = new TextView(activity);
            label.setText(attr.isRequired() ? attr.getName() + " *" : attr.getName());
            EditText input = new EditText(activity);
            if (attr.getValue() != null) {
                input.setText(TextUtils.join(",", attr.getValue()));
            }
            input.setEnabled(mode == 0);
            layout.addView(label);
            layout.addView(input);
            attrs.add(attr);
            inputs.add(input);
        }
    }

    public void render(LinearLayout layout, ArrayList<ProductOrderCustomAttr> customAttrs, int mode, boolean showTitle, boolean showDivider) {
        addFieldViews(layout, customAttrs, mode, showTitle, showDivider);
    }

    /**
     * False, with a toast naming the field, when a required field is empty.
     */
    public boolean validate(Activity activity) {
        for (int i = 0; i < attrs.size(); i++) {
            if (attrs.get(i).isRequired() && inputs.get(i).getText().toString().trim().isEmpty()) {
                ToastUtils2.show(activity, activity.getString(R.string.custom_field_required, attrs.get(i).getName()));
                return false;
            }
        }
        return true;
    }

    public LinkedHashMap<String, String> getFieldValues() {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < attrs.size(); i++) {
            values.put(attrs.get(i).getKey(), inputs.get(i).getText().toString().trim());
        }
        return values;
    }

    public LinkedHashMap<String, String> collectFields() {
        return getFieldValues();
    }

    /**
     * The fields are typed in, so no picker result comes back to them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The custom fields product pages show, as the app's resource product_custom_fields lists
     * them (JSON: [{"key", "text", "unit"}]).
     */
    public static ArrayList<ProductCustomField> getCustomFields(Context context) {
        return new Gson().fromJson(context.getString(R.string.product_custom_fields), new TypeToken<ArrayList<ProductCustomField>>() {
        }.getType());
    }
}
