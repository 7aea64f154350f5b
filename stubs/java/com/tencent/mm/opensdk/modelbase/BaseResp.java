// Stand-in for the WeChat open SDK: WeChat's answer, with its error code (0 ok, -2 cancelled).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
