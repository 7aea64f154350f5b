// Stand-in for the MallBook split-settlement pay SDK (vendor SDK, not served): a pay request (type 01 WeChat, 02 Alipay).
package com.mallbook.pay.sdk;

public class MallbookPayRequest {
    public String code;
    public String type;
}
