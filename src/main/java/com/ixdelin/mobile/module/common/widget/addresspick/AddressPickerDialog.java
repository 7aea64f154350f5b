/*
 * Builds, in code, a dialog of three cascading spinners and a street field, filled from the
 * district database held by DistrictDbHelper. Provinces load at construction. Selecting a province
 * reloads the city spinner with that province's cities, and selecting a city reloads the district
 * spinner. OK takes the code of the most specific level that has a selection, parses it as an int
 * and passes it with the street text to the listener set by setOnAddressSelectListener.
 */
package com.ixdelin.mobile.module.common.widget.addresspick;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, a city and a district of the local district database, and a street; OK hands
 * the smallest level picked and the street to the listener.
 */
public class AddressPickerDialog extends Dialog {
    private final SQLiteDatabase db;
    private final Spinner provinces;
    private final Spinner cities;
    private final Spinner districts;
    private final EditText street;
    private OnAddressSelectListener listener;

    public AddressPickerDialog(Context context) {
        super(context);
        // The database handle is obtained once here and reused by every lookup in the spinner
        // listeners.
        db = DistrictDbHelper.getInstance(context).getDatabase();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        provinces = new Spinner(context);
        cities = new Spinner(context);
        districts = new Spinner(context);
        street = new EditText(context);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        layout.addView(provinces);
        layout.addView(cities);
        layout.addView(districts);
        layout.addView(street);
        layout.addView(ok);
        setContentView(layout);
        fill(provinces, new ArrayList<Object>(DistrictDbHelper.getInstance(context).getProvinces(db)));
        provinces.setOnItemSelectedListener(new Chosen() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each province change gives the city spinner a fresh adapter, which drops the
                // previous province's cities.
                fill(cities, new ArrayList<Object>(DistrictDbHelper.getInstance(getContext()).getCities(db, code(provinces))));
            }
        });
        cities.setOnItemSelectedListener(new Chosen() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fill(districts, new ArrayList<Object>(DistrictDbHelper.getInstance(getContext()).getDistricts(db, code(cities))));
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back one level at a time: with a city picked but an empty district list,
                // code(districts) is null and the city's code is used; with nothing loaded at all,
                // zone is null.
                String zone = code(districts) != null ? code(districts) : code(cities) != null ? code(cities) : code(provinces);
                // With no listener or no zone, the click does nothing.
                if (zone != null && listener != null) {
                    listener.onAddressSelected(Integer.parseInt(zone), street.getText().toString());
                }
            }
        });
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new adapter over the given list, and each item's toString becomes the
     * text shown.
     */
    private void fill(Spinner spinner, List<Object> items) {
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items));
    }

    /** The code of the item picked in a spinner. */
    private static String code(Spinner spinner) {
        // getSelectedItem is null on an empty spinner, so it falls through to null, as an item of
        // any other type does.
        Object item = spinner.getSelectedItem();
        if (item instanceof ProvinceItem) {
            return ((ProvinceItem) item).code;
        } else if (item instanceof CityItem) {
            return ((CityItem) item).code;
        }
        return item instanceof DistrictItem ? ((DistrictItem) item).code : null;
    }

    /**
     * Leaves onNothingSelected empty, so each spinner listener only supplies onItemSelected, and
     * an emptied spinner changes nothing below it.
     */
    private abstract static class Chosen implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
