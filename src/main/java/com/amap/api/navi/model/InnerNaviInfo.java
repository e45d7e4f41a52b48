package com.amap.api.navi.model;

/**
 * 导航信息, handed to a panel by {@link com.amap.api.col.n3.ll#a(InnerNaviInfo)}.
 */
public class InnerNaviInfo {
}
