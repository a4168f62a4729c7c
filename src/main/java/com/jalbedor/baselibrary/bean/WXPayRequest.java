package com.jalbedor.baselibrary.bean;

/**
 * A WeChat VIP order: the user's token, the goods, the money and the ticket used (remark).
 */
public class WXPayRequest {
    private String token;
    private String goodsId;
    private String money;
    private String remark;

    /**
     * money is text and is sent unchanged. remark carries the ticket that was used.
     */
    public WXPayRequest(String token, String goodsId, String money, String remark) {
        this.token = token;
        this.goodsId = goodsId;
        this.money = money;
        this.remark = remark;
    }
}
