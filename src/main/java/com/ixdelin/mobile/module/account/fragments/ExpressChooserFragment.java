/*
 * Shows a spinner of express companies and a tracking-number field, preselecting the company whose
 * code arrives in the arguments and filling in the number given there. On confirm it returns the
 * chosen code, its display name and the trimmed number to the hosting activity as an OK result,
 * then finishes that activity. The spinner labels and the codes list are both read from the same
 * ExpressCompanyNames.NAMES map, so a spinner position indexes straight into codes.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ExpressCompanyNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the express company and fills in the tracking number of a parcel sent back for after-sale
 * (arguments name, code, number: the current ones); hands code, name and number back to the caller.
 */
public class ExpressChooserFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_express_chooser, container, false);
        // Kept as a list so a selected position can be turned back into its code. A code in the
        // arguments that is not a key leaves the spinner on its first entry.
        final List<String> codes = new ArrayList<>(ExpressCompanyNames.NAMES.keySet());
        final Spinner companies = (Spinner) view.findViewById(R.id.express_company);
        companies.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<>(ExpressCompanyNames.NAMES.values())));
        final EditText numberInput = (EditText) view.findViewById(R.id.express_number);
        // Missing arguments are treated as an empty bundle, so both prefills are skipped.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (codes.contains(args.getString("code"))) {
            companies.setSelection(codes.indexOf(args.getString("code")));
        }
        if (!TextUtils.isEmpty(args.getString("number"))) {
            numberInput.setText(args.getString("number"));
        }
        view.findViewById(R.id.express_confirm).setOnClickListener(v -> {
            // The name put into the result is looked up again from the code, not taken from the
            // spinner label or the "name" argument.
            String code = codes.get(companies.getSelectedItemPosition());
            Intent data = new Intent();
            data.putExtra("code", code);
            data.putExtra("name", ExpressCompanyNames.getName(code));
            data.putExtra("number", numberInput.getText().toString().trim());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        });
        return view;
    }
}
