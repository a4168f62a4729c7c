/*
 * Shows coupons in the same row layout and Holder as DtCouponAdapter, but without any selection
 * state. Each row is drawn as usable, its select mark is removed from the layout, and a tap only
 * passes the row's current position to the listener.
 */
package com.jalbedor.login.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.bean.DtCouponBean;

import java.util.List;

/**
 * The user's usable coupons (coupon centre); tapping a row chooses it.
 */
public class UserDtCouponAdapter extends RecyclerView.Adapter<DtCouponAdapter.Holder> {

    private final Context context;
    private final List<DtCouponBean.DtCoupon> coupons;
    private OnItemClickListener onItemClickListener;

    public UserDtCouponAdapter(Context context, List<DtCouponBean.DtCoupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public DtCouponAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DtCouponAdapter.Holder is package-private, so this adapter can only use it from the same
        // package.
        return new DtCouponAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_dtcoupon_sdk, parent, false));
    }

    @Override
    public void onBindViewHolder(DtCouponAdapter.Holder holder, int position) {
        // the centre lists only usable coupons
        holder.bind(coupons.get(position), true);
        // GONE rather than INVISIBLE, so the mark takes no space in the row, unlike unusable rows
        // in DtCouponAdapter.
        holder.select.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> onItemClickListener.onClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
