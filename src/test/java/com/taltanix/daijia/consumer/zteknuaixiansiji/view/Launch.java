/*
 * Starts the app inside Robolectric from the command line and prints what happens. It seeds the em
 * preferences and opens either the launcher activity or the named screen. It can then send one
 * push broadcast built from system properties, print the resulting dialog, tap one of its buttons,
 * and print the started screen with its extras and whether the sender finished. Each stage returns
 * early when its property is absent.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

/**
 * The start: runs the app in Robolectric, its host here, and plays Android's and the push service's part.
 * Not a test (its name keeps it out of the plain test run):
 * mvn -q test -Dtest=Launch [-Dscreen=PostPaid] [-Dagreed=true] [-Dlogin=true]
 * [-Dpush=ORDER_ACCEPT -Dtitle=.. -Dmessage=.. -DorderId=7 -DorderType=1 -DserviceType=..] [-Dtap=ok|cancel]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property is set to true, ignoring case; an
        // absent property or any other value writes false.
        app.getSharedPreferences("em", Context.MODE_PRIVATE).edit()
                .putBoolean("isAgreed", Boolean.getBoolean("agreed"))
                .putBoolean("login", Boolean.getBoolean("login")).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String screenName = System.getProperty("screen");
        // A screen name is a simple class name in this package, so -Dscreen=PostPaid loads the
        // view package's PostPaid; without it the package's launcher activity is used.
        Class<?> screenClass = screenName == null ? Class.forName(launcher.getComponent().getClassName())
                : Class.forName(Launch.class.getPackage().getName() + "." + screenName);
        Activity screen = Robolectric.buildActivity(screenClass.asSubclass(Activity.class)).setup().get();
        System.out.println("screen: " + screenClass.getSimpleName());

        String push = System.getProperty("push");
        if (push == null) {
            return;
        }
        // The push name is looked up as a static field of BaseActivity, so it must match a
        // constant name such as ORDER_ACCEPT; that field's value becomes the action.
        Intent intent = new Intent((String) BaseActivity.class.getField(push).get(null));
        for (String key : new String[]{"title", "message", "serviceType"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, System.getProperty(key));
            }
        }
        // orderId is put as a long and orderType as an int, matching how the tests type the same
        // extras.
        if (System.getProperty("orderId") != null) {
            intent.putExtra("orderId", Long.parseLong(System.getProperty("orderId")));
        }
        if (System.getProperty("orderType") != null) {
            intent.putExtra("orderType", Integer.parseInt(System.getProperty("orderType")));
        }
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric lists each broadcast's receivers there
        screen.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Standard error is restored right after delivery so later output is visible again.
        System.setErr(err);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The cancel label is printed only when that button is visible, so a dialog without a
        // negative button prints a single bracketed label.
        System.out.println("dialog: " + title.getText() + " / " + message.getText() + " [" + ok.getText() + "]"
                + (cancel.getVisibility() == Button.VISIBLE ? " [" + cancel.getText() + "]" : ""));

        // ok presses the positive button, and any other value presses the negative one.
        String tap = System.getProperty("tap");
        if (tap == null) {
            return;
        }
        ("ok".equals(tap) ? ok : cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = next.getExtras();
            // Keys are sorted through a TreeSet so the printed extras keep a stable order; a null
            // bundle prints none.
            for (String key : bundle == null ? new TreeSet<String>() : new TreeSet<>(bundle.keySet())) {
                extras.append(' ').append(key).append('=').append(bundle.get(key));
            }
            // The regex strips everything up to the last dot, so PostPaid is printed rather than
            // its full class name.
            System.out.println("tap " + tap + ": started " + next.getComponent().getClassName().replaceAll(".*\\.", "") + extras);
        }
        // A finish is reported even when a screen was also started; nothing started is printed
        // only when the screen stays open and no intent was recorded.
        if (screen.isFinishing()) {
            System.out.println("tap " + tap + ": " + screenClass.getSimpleName() + " finished");
        } else if (next == null) {
            System.out.println("tap " + tap + ": nothing started");
        }
    }
}
