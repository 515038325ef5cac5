/*
 * Shared base for screens that extend it: onCreate adds the activity to AppManager and installs a
 * CrashHandler, and onDestroy removes it again. Between onStart and onStop it registers seven
 * broadcast receivers, one per action constant below, and each requires the sender to hold
 * BROADCAST_PERMISSION. Every receiver shows an AlertDialog built from the intent's title and
 * message extras, and its confirm button routes to an order, message, login or agreement screen.
 * The accept, arrive, confirm and finished receivers share the alertDialog field, so a new order
 * dialog replaces the old one. It also offers a loading HUD, toast and snackbar helpers, the "em"
 * preferences file and a runtime permission check that reports full grant through
 * PermissionCallback.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.zteknuaixiansiji.R;
import com.taltanix.daijia.consumer.zteknuaixiansiji.adapter.AppManager;
import com.taltanix.daijia.consumer.zteknuaixiansiji.app.Api;
import com.taltanix.daijia.consumer.zteknuaixiansiji.app.App;
import com.taltanix.daijia.consumer.zteknuaixiansiji.app.Application;
import com.taltanix.daijia.consumer.zteknuaixiansiji.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.zteknuaixiansiji.utils.CrashHandler;
import com.taltanix.daijia.consumer.zteknuaixiansiji.utils.ToastUtil;
import com.taltanix.daijia.consumer.zteknuaixiansiji.utils.Utils;
import com.taltanix.daijia.consumer.zteknuaixiansiji.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.zteknuaixiansiji.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 继承activity作为公用布局操作的类
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Created lazily by the first showLoading call and reused after that. hideLoading only
     * dismisses it and never nulls it, so later showLoading calls re-show the same HUD instance.
     */
    ProgressHUD dialog;//加载框
    /**
     * Holds the bar last built by snackBarShow so that onMessageClick can clear and hide it. It
     * stays null until snackBarShow runs.
     */
    SnackBar snackBar;
    String message = "";
    /**
     * Set in onCreate, so it is null for any code that runs before super.onCreate reaches this
     * class.
     */
    protected Application mApp;

    //设计模式作为snackbar进行操作的方法提取出来,展示数据
    public void snackBarShow(String message) {
        // Each call replaces the stored bar. Because this activity is passed as the click
        // listener, taps on the bar arrive in onMessageClick.
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration(SnackBar.SHORT_SNACK)//显示信息的长短
                .show();
    }

    /**
     * Makes the status bar translucent, then marks the first child of the content view to fit
     * system windows so the layout is padded below the bar. Call it after setContentView;
     * otherwise the content view has no child and only the window flag is applied.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // The annotation only affects lint. This runtime check is what makes the method a no-op
        // below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(android.R.id.content);
            View mChildView = mContentView.getChildAt(0);
            // The child is null when no layout has been set yet, and setFitsSystemWindows would
            // fail on it.
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    //重写oncreate方法，将自己的这个act添加到AppManager中管理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so AppManager tracks each activity from
        // creation until destruction.
        AppManager.getAppManager().addActivity(this);
        // The cast needs Application.getContext() to return this app's Application subclass, or it
        // throws ClassCastException. The CrashHandler created next is given this same instance.
        mApp = (Application) Application.getContext();
        //实例化crashhandler捕获未处理的异常
        new CrashHandler(mApp);
    }

    /**
     * These fields get fresh instances on every onStart. onStop unregisters them by reference, so
     * the fields must still hold the instances registered in the latest onStart.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;

    /**
     * Senders must use these exact action strings and hold BROADCAST_PERMISSION, or the receivers
     * below never fire. ORDER_FINISHED is handled by OrderPayCompleteReceiver.
     */
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.NEW_NOTICE_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.ORDER_CANCEL";
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.zteknuaixiansiji.view.activity.ORDER_FINISHED";
    //只收本应用(同签名)发出的广播
    public static final String BROADCAST_PERMISSION = "com.taltanix.daijia.consumer.zteknuaixiansiji.permission.BROADCAST";


    /**
     * Filled by findOne's success callback, with its type overwritten by the type passed to
     * findOne.
     */
    private ShenBuOrder mOrder;

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop limits these dialogs to started activities.
        // The null scheduler makes onReceive run on the main thread, which is why the receivers
        // can build dialogs directly.
        super.onStart();
        //动态注册广播
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter noticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        registerReceiver(newNoticeReceiver, noticeFilter, BROADCAST_PERMISSION, null);
        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter activityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, activityFilter, BROADCAST_PERMISSION, null);
        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderFilter, BROADCAST_PERMISSION, null);
        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, BROADCAST_PERMISSION, null);
        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, BROADCAST_PERMISSION, null);
        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, BROADCAST_PERMISSION, null);
        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter, BROADCAST_PERMISSION, null);
    }


    /*
   订单完成,显示在最上方
    */
    AlertDialog alertDialog;

    /**
     * Handles ORDER_FINISHED. It offers to open OrderDetailReview for the order unless the user is
     * already on the review or PostPaid screen.
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Dismissing the earlier order dialog keeps at most one of the four order dialogs
            // stored in alertDialog on screen.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            //获取intent里传来的数据,包括订单id和订单类型
            Long orderId = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Missing extras fall back to 0, so an intent without orderType is treated as type 0
            // and one without orderId carries id 0.
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The name from Utils is compared with fully qualified class names. For
                    // example, if the user is on PostPaid when confirming, no new screen starts
                    // and only the dialog closes.
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailReview") &&
                            !currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.PostPaid")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailReview.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    }
                }
            });
            // Stored so that the next order broadcast can dismiss this dialog first.
            alertDialog = builder.show();
        }
    }

    /*
    显示确认支付,弹出一个对话框
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so back or an outside tap cannot close it; the user must choose
            // confirm or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Confirm opens PostPaid with the order id and type unless PostPaid is already
                    // current. The name is read once, before the new screen starts.
                    if (!currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    // finish() closes the activity that owns this receiver, and only when the name
                    // reported as current is OrderDetailRunning.
                    if (currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Cancel also closes this activity when OrderDetailRunning is current, so
                    // either button leaves the running-order screen.
                    if (currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }


    /**
     * 如果当前是已抵达状态,则跳转到服务中
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            //获取intent的数据
            Long orderId = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // If the running screen is not current, one is started. Otherwise this
                    // activity finishes and a new OrderDetailRunning starts with the new extras.
                    // For example, arrival for order 42 while OrderDetailRunning shows order 42
                    // restarts that screen.
                    if (!currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        // finish() only schedules this activity's end, so the startActivity call
                        // that follows still launches from it.
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * 自定义广播接收者 BroadcastReceiver
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        /**
         * Same routing as the arrive receiver: confirm opens OrderDetailRunning, or restarts it
         * when it is already current.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * 自定义广播接收者
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // This dialog neither dismisses nor stores into alertDialog, so it can stack over an
            // order dialog, and the next order broadcast will not close it.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // When the receiving activity is itself MyOrderActivity, the list refreshes in
                    // place instead of opening a second copy. Otherwise serviceType is passed
                    // through to a new MyOrderActivity.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity myOrderActivity = (MyOrderActivity) BaseActivity.this;
                        myOrderActivity.onRefresh();
                    }
                    // currentName was captured before startActivity above, so this checks the
                    // screen that was current when the button was pressed.
                    if (currentName.equals("com.taltanix.daijia.consumer.zteknuaixiansiji.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });

            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 自定义广播接收者
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        /**
         * Confirm first checks the "isAgreed" flag, then "login", both from the "em" preferences.
         * For example, agreed but not logged in opens LoginActivity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    // Both flags default to false, so with no stored values the user is sent to
                    // AgreementActivity.
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            // false here and true in the notice receiver is the only difference in
                            // how the two receivers open MessageNotifiActionActivity.
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * 自定义广播接收者
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Identical to the activity receiver, except that MessageNotifiActionActivity is
            // started with message set to true.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * 根据订单类型查询订单
     * @param orderId
     * @param type
     */
    private void findOnOrder(long orderId, int type) {
        //代驾
        if (type == 0) {
            // The type picks the endpoint: 0, 1, 2 and 3 each map to one service path. Any other
            // value makes no request.
            findOne("http://api.example/api/daijia/findOne?", orderId, type);
        } else if (type == 1) {
            //专车
            findOne("http://api.example/api/zhuanche/findOne?", orderId, type);
        } else if (type == 2) {
            //货运
            findOne("http://api.example/api/freight/findByOrderId?", orderId, type);
        } else if (type == 3) {
            //跑腿
            findOne("http://api.example/api/errand/v2/orders/findOne?", orderId, type);
        }
    }

    /*preference存储*/
    public SharedPreferences getMyPreferences() {
        // Private-mode file named "em". The receivers read the login and agreement flags from it,
        // and getPreferencesEditor writes to it.
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    //获取preference编辑器
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        // Returns a new editor on each call. Changes are lost unless the caller calls apply or
        // commit; the annotation only silences lint about that.
        return getMyPreferences().edit();
    }

    /**
     * Shows the loading HUD, then asks Api to fetch one order from the given url by orderId,
     * handling the reply in the callbacks below.
     */
    private void findOne(String url, final long orderId, final int type) {
        showLoading(this);
        Api.getInstance().findOne(url, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                // Gson maps the JSON element to ShenBuOrder. setType then overwrites whatever type
                // was parsed with the type requested.
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    @Override
    public void showLoading(Context context) {
        // Skipped while the activity is finishing, so no HUD is attached to a window that is going
        // away. The first call creates the HUD, and later calls re-show it only if hidden.
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else if (!dialog.isShowing())
                dialog.show();
        }
    }

    //隐藏加载框
    @Override
    public void hideLoading(Context context) {
        // Each check avoids dismissing a HUD that was never created, is already hidden, or belongs
        // to a finishing activity.
        if (dialog != null && dialog.isShowing() && !this.isFinishing()) {
            dialog.dismiss();
        }
    }

    //消息显示
    @Override
    public void showMessage(Context context, String message) {
        // The context parameter, not this activity, is what reaches ToastUtil.
        ToastUtil.showMessage(context, message);
    }


    //activity退出，直接finish
    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // Null until snackBarShow has run once.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    //重写activity stop方法
    @Override
    protected void onStop() {
        // Unregisters the same seven instances that onStart registered, keeping each register call
        // matched by one unregister per start/stop cycle.
        super.onStop();
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    //重写ondestroy方法
    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so AppManager stops tracking the activity before the
        // framework tears it down.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    //返回按钮
    public void backAction(View view) {
        // Takes a View so that it can serve as a click handler for a back button.
        finish();
    }

    /**
     * Calls callback.perAccept only when every permission is already granted. Otherwise it shows a
     * rationale snackbar, requests the permissions the first time, or points to the app settings
     * page after a permanent refusal. The result of a request arrives through the activity's
     * permission result callback, not through callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions, final String shouldShowStr, final String refuseStr, final int requestCode, View rootView, PermissionCallback callback) {
        int permissionInt[] = new int[permissions.length];
        boolean canNext = true;
        // canNext is the AND of all grants. For example, {granted, denied} gives false. An empty
        // array leaves it true and accepts at once.
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (canNext) {
            callback.perAccept();
        } else {
            // Only the first permission's rationale state decides which branch runs, even when
            // several were passed.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permissions[0]);
            Log.e("shouldShow", shouldShow + "");
            if (shouldShow) {
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                    }
                }).show();
            } else {    //shouldShow:false,有两种情况:1,首次请求;2,不勾选不再提醒后请求
                // Uses App's preferences rather than "em". The key is per request code; for
                // example, requestCode 2 gives "notFirstLocPer2".
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                // A false rationale after an earlier request means the user chose not to be asked
                // again, so the snackbar offers the settings page instead.
                if (notFirstShow) {//第二种情况
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PackageManager packageManager = BaseActivity.this.getPackageManager();
                            // 获取当前应用的包名,跳转到应用详情设置页
                            String packageName = "";
                            try {
                                // Reads this app's own package name. On NameNotFoundException it
                                // stays an empty string and the settings URI becomes "package:".
                                PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                packageName = packInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).show();

                } else {//第一种情况
                    // This is the framework call that needs API 23, hence the annotation. The flag
                    // is written right after, so every later refusal with no rationale goes to the
                    // settings branch.
                    requestPermissions(permissions, requestCode);
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }

            }
        }
    }

    /**
     * Implemented by callers of myCheckPermission. perAccept runs synchronously, inside
     * myCheckPermission, when all permissions are already held.
     */
    public interface PermissionCallback {
        void perAccept();
    }

}
