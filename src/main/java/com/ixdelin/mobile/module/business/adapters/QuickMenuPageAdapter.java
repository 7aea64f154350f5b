package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * One page of a quick menu grid: rows of entries (5 a row when singleMax is 1, else 4) taken from
 * the whole list at the page's index; an entry shows its icon and name and opens its link.
 */
public class QuickMenuPageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Quick> quicks;
    private final int page;
    private final int rows;
    private final int columns;
    private final int iconSize;

    /**
     * @param rows rows a page holds beyond the first (so 1 gives two rows)
     * @param iconSize the icon's size in dp
     * @param padding unused spacing of the grid, in dp
     */
    public QuickMenuPageAdapter(Context context, List<Quick> quicks, int page, int rows, int singleMax, int iconSize, int padding) {
        this.context = context;
        this.quicks = quicks;
        this.page = page;
        this.rows = rows + 1;
        this.columns = singleMax == 1 ? 5 : 4;
        this.iconSize = iconSize;
    }

    @Override
    public int getCount() {
        int perPage = rows * columns;
        return Math.max(0, Math.min(perPage, quicks.size() - page * perPage));
    }

    @Override
    public Quick getItem(int position) {
        return quicks.get(page * rows * columns + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_quick_menu, parent, false);
        final Quick quick = getItem(position);
        ImageView icon = view.findViewById(R.id.iv_quick_icon);
        icon.getLayoutParams().width = DensityUtils.dp2px(context, iconSize);
        icon.getLayoutParams().height = DensityUtils.dp2px(context, iconSize);
        ImageLoader2.with(context).load(ImageUrlUtils.formatUrl(quick.getIcon())).into(icon);
        ((TextView) view.findViewById(R.id.tv_quick_name)).setText(quick.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.handleJump(context, quick.getJumpUrl(), quick.getName());
            }
        });
        return view;
    }
}
