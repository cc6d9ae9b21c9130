// Stand-in for the TradPlus ad SDK's ad info: the fields the project reads.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName;
    public String ecpm;
}
