// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library: a paid Alipay order
// (the caller reads nothing from it).
package com.weilu.pay.api.ali;

public class PayResult {
}
