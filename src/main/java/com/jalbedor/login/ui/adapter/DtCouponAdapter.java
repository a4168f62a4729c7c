/*
 * Lists coupons for one price and lets the user hold at most one selection. Usability is worked
 * out again on each bind by isUsable, from the coupon's GoodsMoneyNow, its trigger and the current
 * clock. The single selectPos is shared by two click paths: a row tap, which selects, and a tap on
 * the mark, which toggles. Both redraw the list and then report the position and the new state to
 * the listener. Holder.bind draws a coupon's text, colours and background and is also used by the
 * other coupon adapter.
 */
package com.jalbedor.login.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.bean.DtCouponBean;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The coupons to choose from for a price. A coupon is usable when the price (GoodsMoneyNow)
 * reaches its trigger and it has not expired; unusable ones are greyed and have no select mark.
 * The first row starts selected when usable; tapping a row chooses it, tapping a select mark
 * toggles the selection.
 */
public class DtCouponAdapter extends RecyclerView.Adapter<DtCouponAdapter.Holder> {

    private final Context context;
    private final List<DtCouponBean.DtCoupon> coupons;
    /**
     * Selected adapter position, or -1 for none.
     */
    private int selectPos;
    private OnItemClickListener onItemClickListener;

    public DtCouponAdapter(Context context, List<DtCouponBean.DtCoupon> coupons) {
        this.context = context;
        this.coupons = coupons;
        // isEmpty is tested first, so an empty list gives -1 without reading a first item; a
        // non-empty list starts on row 0 only when that coupon is usable.
        selectPos = !coupons.isEmpty() && isUsable(coupons.get(0)) ? 0 : -1;
    }

    public interface OnItemClickListener {
        void onClick(int position, boolean isSelect);

        void onSelectItemImg(int position, boolean isSelect);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The price reaches the trigger and ValidEnd ("yyyyMMdd HH:mm:ss", compared as text) is ahead. */
    private static boolean isUsable(DtCouponBean.DtCoupon coupon) {
        // Now is formatted in the same zero-padded pattern as ValidEnd, with fields ordered from
        // year down to second, so text order equals time order and a later end time compares
        // greater.
        String now = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
        // A price equal to the trigger counts as enough (>=); a null end time, or one equal to
        // now, counts as not usable.
        return coupon.getGoodsMoneyNow() >= coupon.getTrigerMoney()
                && coupon.getValidEnd() != null && now.compareTo(coupon.getValidEnd()) < 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_dtcoupon_sdk, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        boolean usable = isUsable(coupons.get(position));
        holder.bind(coupons.get(position), usable);
        // only a usable coupon can be marked
        holder.select.setVisibility(usable ? View.VISIBLE : View.INVISIBLE);
        holder.select.setImageResource(position == selectPos
                ? R.drawable.shape_select_on_sdk : R.drawable.shape_select_off_sdk);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // A row tap selects even a row that is already selected and reports true each time.
            selectPos = pos;
            notifyDataSetChanged();
            onItemClickListener.onClick(pos, true);
        });
        holder.select.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // Tapping the mark of the selected row clears the selection (isSelect false, selectPos
            // -1); tapping another row's mark moves the selection there.
            boolean isSelect = selectPos != pos;
            selectPos = isSelect ? pos : -1;
            notifyDataSetChanged();
            onItemClickListener.onSelectItemImg(pos, isSelect);
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /** One coupon row (item_dtcoupon_sdk); UserDtCouponAdapter shows its rows the same way. */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView value;
        final TextView triger;
        final TextView name;
        final TextView valid;
        final ImageView select;

        Holder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.dtcoupon_value);
            triger = itemView.findViewById(R.id.dtcoupon_triger);
            name = itemView.findViewById(R.id.dtcoupon_name);
            valid = itemView.findViewById(R.id.dtcoupon_valid);
            select = itemView.findViewById(R.id.dtcoupon_select);
        }

        void bind(DtCouponBean.DtCoupon coupon, boolean usable) {
            // "0.##" drops trailing zeros and keeps at most two decimals: 20.0 shows as 20, 9.5 as
            // 9.5, and 9.999 rounds to 10.
            DecimalFormat money = new DecimalFormat("0.##");
            value.setText("¥" + money.format(coupon.getTicketValue()));
            value.setTextColor(usable ? Color.parseColor("#E85A3C") : Color.parseColor("#999999"));
            triger.setText("满" + money.format(coupon.getTrigerMoney()) + "元可用");
            name.setText(coupon.getTicketName());
            valid.setText("有效期至 " + validEndDate(coupon.getValidEnd()));
            itemView.setBackgroundResource(usable
                    ? R.drawable.shape_item_normal_sdk : R.drawable.shape_item_disabled_sdk);
        }

        /** "yyyyMMdd HH:mm:ss" shown as its date. */
        private static String validEndDate(String validEnd) {
            // A null or empty end time shows as an empty date instead of reaching the parser.
            if (TextUtils.isEmpty(validEnd)) {
                return "";
            }
            try {
                // Parsing with the stored pattern and formatting with a date-only pattern drops
                // the time part.
                return new SimpleDateFormat("yyyy-MM-dd")
                        .format(new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(validEnd));
            } catch (ParseException e) {
                // Text that does not match the pattern is shown as it came.
                return validEnd;
            }
        }
    }
}
