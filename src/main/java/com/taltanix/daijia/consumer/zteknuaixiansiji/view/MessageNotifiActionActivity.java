package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

/**
 * 界面的内容属于应用的其余部分,这里只有公用的BaseActivity部分
 */
public class MessageNotifiActionActivity extends BaseActivity {
}
