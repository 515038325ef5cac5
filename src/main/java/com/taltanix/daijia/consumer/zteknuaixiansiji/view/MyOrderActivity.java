/*
 * Order list screen whose onRefresh rebuilds it through Activity.recreate.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

/**
 * 我的订单,应用的启动界面
 */
public class MyOrderActivity extends BaseActivity {

    //刷新订单列表,重新加载界面
    public void onRefresh() {
        recreate();
    }
}
