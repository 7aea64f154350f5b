// Stand-in for BGABanner (cn.bingoogolapple:bga-banner: only 2.1.7 is served, built on the old support library): a banner of pages inflated from
// one layout per model; it shows the first page (no auto-play), filled through its Adapter.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    private final List<View> views = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private Adapter adapter;

    public BGABanner(Context context) {
        super(context);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tips argument is not used here; the library shows each tip as the caption of its page.
     */
    public void setData(int layoutResId, List<?> models, List<String> tips) {
        removeAllViews();
        views.clear();
        this.models = models == null ? new ArrayList<>() : models;
        for (int i = 0; i < this.models.size(); i++) {
            View page = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            views.add(page);
            addView(page);
        }
        fill();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            adapter.fillBannerItem(this, views.get(i), models.get(i), i);
        }
    }

    /**
     * Empty body, so nothing changes, whereas the library's banner shows or hides its page
     * indicator.
     */
    public void setIndicatorVisibility(boolean visible) {
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }
}
