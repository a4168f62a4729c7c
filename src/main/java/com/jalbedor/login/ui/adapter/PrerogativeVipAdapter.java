/*
 * Binds a list of privilege entries to single-text rows, one row per entry, in list order. The
 * adapter keeps the list it was given and reads it at bind time, so a change to that list shows
 * only after the caller notifies the adapter. Rows have no selection or click handling.
 */
package com.jalbedor.login.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.bean.PrerogativeBean;

import java.util.List;

/**
 * The privileges of a VIP package, one name a row.
 */
public class PrerogativeVipAdapter extends RecyclerView.Adapter<PrerogativeVipAdapter.Holder> {

    private final Context context;
    private final List<PrerogativeBean.Prerogative> prerogatives;

    public PrerogativeVipAdapter(Context context, List<PrerogativeBean.Prerogative> prerogatives) {
        this.context = context;
        this.prerogatives = prerogatives;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_prerogative_sdk, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Only the detail name is shown; a null name leaves the row's text empty.
        holder.name.setText(prerogatives.get(position).getDetailName());
    }

    @Override
    public int getItemCount() {
        return prerogatives.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.prerogative_name);
        }
    }
}
