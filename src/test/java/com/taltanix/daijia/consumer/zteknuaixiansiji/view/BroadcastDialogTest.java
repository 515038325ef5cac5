/*
 * Sends each push action as a broadcast from a live screen, takes the AlertDialog BaseActivity
 * raises, and taps a button. Each test then checks which screen was started, with which extras,
 * and whether the sender finished. Which screen opens depends on the action, on the sender's own
 * class (MyOrderActivity, OrderDetailRunning or PostPaid) and, for notices, on the isAgreed and
 * login preferences. The last test covers dialog replacement and the cases that raise no dialog at
 * all.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push service's broadcasts, each through BaseActivity's dialog and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastDialogTest {

    /**
     * Builds the given screen type to the resumed state and returns it.
     */
    private static <T extends BaseActivity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * All seven action constants; the last test sends each of them where no dialog may appear.
     */
    private static final String[] ACTIONS = {BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED,
            BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE, BaseActivity.ORDER_CONFIRM,
            BaseActivity.ORDER_CANCEL, BaseActivity.ORDER_FINISHED};

    private static AlertDialog push(Context sender, String action, Intent extras) {
        // Resetting first means a null result proves this broadcast raised no dialog, rather than
        // handing back an older one.
        ShadowDialog.reset();
        sender.sendBroadcast(new Intent(action).putExtras(extras));
        // Broadcast delivery and the receiver's dialog run on the main looper, so the looper is
        // drained before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent order(long orderId, int orderType) {
        // Uses fixed title t and message m, and puts orderId as a long and orderType as an int,
        // the types the checks read back.
        return new Intent().putExtra("title", "t").putExtra("message", "m")
                .putExtra("orderId", orderId).putExtra("orderType", orderType);
    }

    private static Intent tap(Activity screen, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Returns null when the tap started nothing; the shadow hands out each started intent only
        // once.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void assertOpens(Class<?> screen, Intent started, long orderId, int orderType) {
        assertOpens(screen, started);
        // Missing extras read back as 0, so callers pass nonzero ids and types, such as 7 and 1,
        // for the check to mean anything.
        assertEquals(orderId, started.getLongExtra("orderId", 0));
        assertEquals(orderType, started.getIntExtra("orderType", 0));
    }

    @Test
    public void noticesOpenAgreementThenLoginThenMessages() {
        for (String action : new String[]{BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED}) {
            MyOrderActivity screen = start(MyOrderActivity.class);
            // With preferences cleared, neither isAgreed nor login is set, and the tap opens
            // AgreementActivity. Setting isAgreed then gives LoginActivity, and setting login as
            // well gives MessageNotifiActionActivity.
            screen.getPreferencesEditor().clear().commit();
            assertOpens(AgreementActivity.class, tap(screen, push(screen, action, order(0, 0)), DialogInterface.BUTTON_POSITIVE));
            screen.getPreferencesEditor().putBoolean("isAgreed", true).commit();
            assertOpens(LoginActivity.class, tap(screen, push(screen, action, order(0, 0)), DialogInterface.BUTTON_POSITIVE));
            screen.getPreferencesEditor().putBoolean("login", true).commit();
            Intent started = tap(screen, push(screen, action, order(0, 0)), DialogInterface.BUTTON_POSITIVE);
            assertOpens(MessageNotifiActionActivity.class, started);
            boolean notice = action.equals(BaseActivity.NEW_NOTICE_ARRIVED);
            // The default is the opposite of the expected value, so a missing message extra fails:
            // a notice must carry true and an activity broadcast false.
            assertEquals(notice, started.getBooleanExtra("message", !notice));
        }
    }

    @Test
    public void acceptAndArriveOpenTheRunningOrder() {
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            MyOrderActivity other = start(MyOrderActivity.class);
            AlertDialog dialog = push(other, action, order(7, 1));
            // The dialog body is the broadcast's message extra.
            assertEquals("m", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertOpens(OrderDetailRunning.class, tap(other, dialog, DialogInterface.BUTTON_POSITIVE), 7, 1);
            // From the order list, the running order opens on top and the list stays.
            assertFalse(other.isFinishing());

            OrderDetailRunning running = start(OrderDetailRunning.class);
            assertOpens(OrderDetailRunning.class, tap(running, push(running, action, order(8, 2)), DialogInterface.BUTTON_POSITIVE), 8, 2);
            // From a running order, the new running order replaces the current screen, which
            // finishes.
            assertTrue(running.isFinishing());
        }
    }

    @Test
    public void confirmOpensPaymentAndCannotBeCancelled() {
        OrderDetailRunning running = start(OrderDetailRunning.class);
        AlertDialog dialog = push(running, BaseActivity.ORDER_CONFIRM, order(7, 1));
        // Back does not dismiss the confirm dialog, so one of its buttons has to be tapped.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertOpens(PostPaid.class, tap(running, dialog, DialogInterface.BUTTON_POSITIVE), 7, 1);
        assertTrue(running.isFinishing());

        PostPaid paying = start(PostPaid.class);
        // While already on PostPaid, confirming starts nothing and the screen stays.
        assertNull(tap(paying, push(paying, BaseActivity.ORDER_CONFIRM, order(7, 1)), DialogInterface.BUTTON_POSITIVE));
        assertFalse(paying.isFinishing());

        running = start(OrderDetailRunning.class);
        // The negative button starts nothing but still finishes the running order screen.
        assertNull(tap(running, push(running, BaseActivity.ORDER_CONFIRM, order(7, 1)), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());
    }

    @Test
    public void cancelOpensOrRefreshesMyOrders() {
        OrderDetailRunning running = start(OrderDetailRunning.class);
        AlertDialog dialog = push(running, BaseActivity.ORDER_CANCEL, new Intent().putExtra("serviceType", "daijia"));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        Intent started = tap(running, dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(MyOrderActivity.class, started);
        // serviceType is passed unchanged to the order list.
        assertEquals("daijia", started.getStringExtra("serviceType"));
        assertTrue(running.isFinishing());

        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity before = orders.get();
        assertNull(tap(before, push(before, BaseActivity.ORDER_CANCEL, new Intent()), DialogInterface.BUTTON_POSITIVE));
        // On the order list itself, cancel starts nothing. The controller then holds a different,
        // live instance, because recreate replaces the activity.
        assertNotSame(before, orders.get());
        assertFalse(orders.get().isFinishing());
    }

    @Test
    public void finishedOpensTheReviewExceptWhilePaying() {
        MyOrderActivity other = start(MyOrderActivity.class);
        assertOpens(OrderDetailReview.class, tap(other, push(other, BaseActivity.ORDER_FINISHED, order(7, 3)), DialogInterface.BUTTON_POSITIVE), 7, 3);

        PostPaid paying = start(PostPaid.class);
        // On PostPaid the finished dialog still shows and dismisses, but starts nothing.
        assertNull(tap(paying, push(paying, BaseActivity.ORDER_FINISHED, order(7, 3)), DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aNewOrderDialogReplacesTheOldAndOnlyTheAppReachesAStartedScreen() throws Exception {
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        AlertDialog first = push(controller.get(), BaseActivity.ORDER_ACCEPT, order(1, 0));
        AlertDialog second = push(controller.get(), BaseActivity.ORDER_FINISHED, order(1, 0));
        // A later order dialog dismisses the one still showing.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(controller.get().getPackageManager()).installPackage(otherApp);
        Context other = controller.get().createPackageContext(otherApp.packageName, 0);
        // Broadcasts sent through another package's context raise no dialog for any action.
        for (String action : ACTIONS) {
            assertNull(push(other, action, order(1, 0)));
        }

        // Once the screen is paused and stopped, no action raises a dialog.
        controller.pause().stop();
        for (String action : ACTIONS) {
            assertNull(push(controller.get(), action, order(1, 0)));
        }
    }
}
