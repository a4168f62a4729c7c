/*
 * Wraps the VIP price list that the getprices call answers; Detail stays null when the answer
 * carries none.
 */
package com.jalbedor.baselibrary.bean;

import com.jalbedor.login.ui.bean.VipPrices;

import java.util.List;

/**
 * The VIP packages on sale.
 */
public class PriceResult {
    private List<VipPrices.Prices> Detail;

    public List<VipPrices.Prices> getDetail() {
        return Detail;
    }
}
