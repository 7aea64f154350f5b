/*
 * Shows a list of Module entries in a RecyclerView and sends a tap on one to its screen. The
 * layout mode given at construction picks either the row layout or the cell layout, the same for
 * every holder. Binding fills in the icon and title. The click listener builds a link from the
 * app_id string and the module's key and passes it to ActionUtil.start, with the Module attached
 * as an extra.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The modules as grid cells (layout modes 2 to 4) or list rows (5 and 6, and the "more" tab).
 * A click opens the module's own screen through its link, module.KEY.main, with the module as
 * "module" (the screen's settings, which FormsetActivity needs).
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.Holder> {
    private final Context context;
    private final List<Module> modules;
    /**
     * Modes 5 and above use the list row layout, and any lower mode uses the grid cell;
     * MoreTabFragment passes 5.
     */
    private final int layoutMode;

    public ModuleAdapter(Context context, List<Module> modules, int layoutMode) {
        this.context = context;
        this.modules = modules;
        this.layoutMode = layoutMode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = layoutMode >= 5 ? R.layout.item_module_list : R.layout.item_module_grid;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Module module = modules.get(position);
        holder.icon.setImageResource(module.getDrawableResID());
        holder.title.setText(module.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri link = Uri.parse(context.getString(R.string.app_id) + "://module." + module.getModule() + ".main");
                // The tapped Module is attached under the extra key "module", so the opened screen
                // can read back the same entry that was shown.
                ActionUtil.start(context, new Intent(ActionUtil.ACTION_GOTO, link).putExtra("module", module));
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.module_icon);
            title = itemView.findViewById(R.id.module_title);
        }
    }
}
