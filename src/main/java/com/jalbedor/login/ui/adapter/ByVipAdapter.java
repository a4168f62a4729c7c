/*
 * Shows VIP packages as RecyclerView rows and keeps one chosen row. A single selected position,
 * starting at 0, decides which row gets the selected background on each bind; every other row gets
 * the normal one. A row tap goes through setisClicks, which moves the selection and redraws the
 * list, and then passes the tapped position to the listener set through setOnItemClickListener.
 */
package com.jalbedor.login.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.bean.VipPrices;

import java.util.List;

/**
 * The VIP packages side by side: name, selling price, struck-through original price and
 * description; the selected one is highlighted (the first at start).
 */
public class ByVipAdapter extends RecyclerView.Adapter<ByVipAdapter.Holder> {

    private final Context context;
    private final List<VipPrices.Prices> prices;
    /**
     * Adapter position of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    private int selectPos = 0;
    private OnItemClickListener onItemClickListener;

    public ByVipAdapter(Context context, List<VipPrices.Prices> prices) {
        this.context = context;
        this.prices = prices;
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Selects pos (or clears the selection when isClick is false). */
    public void setisClicks(boolean isClick, int pos) {
        // notifyDataSetChanged rebinds all rows, because both the old and the new highlighted rows
        // must change background.
        selectPos = isClick ? pos : -1;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_byvip_sdk, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VipPrices.Prices item = prices.get(position);
        holder.name.setText(item.getGoodsName());
        holder.desc.setText(item.getGoodsDescription());
        // Prices are doubles joined straight into the text, so 29.9 shows as ¥29.9 and 30 shows as
        // ¥30.0.
        holder.priceNow.setText("¥" + item.getPriceNow());
        holder.price.setText("¥" + item.getPrice());
        holder.itemView.setBackgroundResource(position == selectPos
                ? R.drawable.shape_item_selected_sdk : R.drawable.shape_item_normal_sdk);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, because a
            // recycled holder may since have been bound to another row.
            int pos = holder.getBindingAdapterPosition();
            setisClicks(true, pos);
            onItemClickListener.onClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView priceNow;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.byvip_name);
            desc = itemView.findViewById(R.id.byvip_desc);
            priceNow = itemView.findViewById(R.id.byvip_price_now);
            price = itemView.findViewById(R.id.byvip_price);
            // The strike-through is set once per holder because the paint flag stays on the reused
            // view across binds.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
