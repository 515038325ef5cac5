/*
 * Order model holding a type code, written only through setType.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.data;

/**
 * 订单,由Gson从接口数据解析
 */
public class ShenBuOrder {
    //订单类型:0代驾,1专车,2货运,3跑腿
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
