// Stand-in for the AMap search SDK (a map service): the tips are the places of PoiSearch.places whose name holds
// the typed text (the SDK's success code 1000).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem place : PoiSearch.places) {
            // Only the keyword is compared, so the query's city plays no part. The library can
            // limit tips to that city.
            if (place.getTitle() != null && place.getTitle().contains(query.keyword)) {
                tips.add(new Tip(place.getTitle(), place.getSnippet(), place.getCityName(), place.getLatLonPoint()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
