/*
 * Drives BaseActivity's shared behaviour through MyOrderActivity and PostPaid under Robolectric.
 * Each test builds a screen to the resumed state, calls one helper, drains the main looper where
 * the effect is posted, and checks views, shadows, preferences or files. The permission test walks
 * the ask, refused-for-good and granted branches in that order, because each branch depends on
 * state the previous call left. The crash test swaps the process-wide default handler and restores
 * it in finally.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.zteknuaixiansiji.R;
import com.taltanix.daijia.consumer.zteknuaixiansiji.app.App;
import com.taltanix.daijia.consumer.zteknuaixiansiji.utils.Utils;
import com.taltanix.daijia.consumer.zteknuaixiansiji.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What BaseActivity gives its screens: snack bars, loading box, toast, status bar, permissions, bookkeeping.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen has passed its
     * creation and resume callbacks before a test touches it.
     */
    private static MyOrderActivity start() {
        return Robolectric.buildActivity(MyOrderActivity.class).setup().get();
    }

    /**
     * Snack bars show and hide through posted work, so the looper is drained before the lookup;
     * without that, the view could still be missing or still attached.
     */
    private static View idleAndFind(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(id);
    }

    @Test
    public void snackBarShowsTheMessageAndATapHidesIt() {
        MyOrderActivity screen = start();
        screen.snackBarShow("已发送");
        TextView message = (TextView) idleAndFind(screen, com.github.mrengineer13.snackbar.R.id.snackMessage);
        assertEquals("已发送", message.getText().toString());
        View container = screen.findViewById(com.github.mrengineer13.snackbar.R.id.snackContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        screen.onMessageClick(null);
        // Dismissal removes the message view entirely, so the lookup yields null, while the
        // container stays in place but GONE.
        assertNull(idleAndFind(screen, com.github.mrengineer13.snackbar.R.id.snackMessage));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void loadingBoxIsMadeOnceAndShownAgain() {
        MyOrderActivity screen = start();
        screen.showLoading(screen);
        // dialog is read directly as a field, which is reachable from this package.
        ProgressHUD box = screen.dialog;
        assertTrue(box.isShowing());
        assertEquals(screen.getString(R.string.please_wait), ((TextView) box.findViewById(R.id.message)).getText().toString());
        screen.hideLoading(screen);
        assertFalse(box.isShowing());
        screen.showLoading(screen);
        // A second showLoading reuses the same ProgressHUD instead of building another.
        assertSame(box, screen.dialog);
        assertTrue(box.isShowing());
    }

    @Test
    public void toastAndStatusBar() {
        MyOrderActivity screen = start();
        screen.showMessage(screen, "下单成功");
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());

        FrameLayout content = new FrameLayout(screen);
        // A plain content view is set first, so the test can check that setStateBar marks that
        // view as fitting system windows.
        screen.setContentView(content);
        screen.setStateBar();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }

    @Test
    public void permissionCheckBranches() {
        MyOrderActivity screen = start();
        View root = screen.findViewById(android.R.id.content);
        final List<String> accepted = new ArrayList<>();
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted.add("ok");
            }
        };

        // first refusal: asks and remembers it asked
        screen.myCheckPermission(CAMERA, "why", "refused", 3, root, callback);
        // With no grant, no rationale and no stored flag, the permission is requested directly
        // with the given code. The flag key is built from that code, so code 3 gives
        // notFirstLocPer3.
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer3", false));

        // refused for good: the snack bar's OK opens the app's details page
        screen.myCheckPermission(CAMERA, "why", "refused", 3, root, callback);
        // With the flag stored and still no rationale, the refused text is shown in a
        // design-library snack bar instead of a new request.
        assertEquals("refused", ((TextView) idleAndFind(screen, android.support.design.R.id.snackbar_text)).getText().toString());
        idleAndFind(screen, android.support.design.R.id.snackbar_action).performClick();
        android.content.Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The action targets this app's details settings page through a package: URI built from
        // its package name.
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        // refused with rationale: the snack bar's OK asks again
        MyOrderActivity other = start();
        View otherRoot = other.findViewById(android.R.id.content);
        // The rationale is forced on a fresh screen with code 5, for which no flag is stored,
        // showing that a rationale gets the explanatory snack bar rather than an immediate
        // request.
        shadowOf(other.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        other.myCheckPermission(CAMERA, "why", "refused", 5, otherRoot, callback);
        assertEquals("why", ((TextView) idleAndFind(other, android.support.design.R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(other).getLastRequestedPermission());
        idleAndFind(other, android.support.design.R.id.snackbar_action).performClick();
        assertEquals(5, shadowOf(other).getLastRequestedPermission().requestCode);
        assertTrue(accepted.isEmpty());

        // granted
        shadowOf(screen.getApplication()).grantPermissions(CAMERA);
        // Once granted, perAccept runs synchronously inside the call, so the count is 1 right
        // after it and no refusal branch added to it.
        screen.myCheckPermission(CAMERA, "why", "refused", 3, root, callback);
        assertEquals(1, accepted.size());
    }

    @Test
    public void screensAreKeptInAppManagerAndCrashesAreLogged() throws Exception {
        // The original handler is kept so finally can put it back. The recording handler is
        // installed before any screen starts, so whatever CrashHandler the screens install chains
        // to it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            MyOrderActivity first = start();
            ActivityController<PostPaid> second = Robolectric.buildActivity(PostPaid.class).setup();
            // The later screen is on top of AppManager's stack, and destroying it leaves the first
            // one on top again.
            assertEquals(PostPaid.class.getName(), Utils.getCurrentActivityName(first));
            second.pause().stop().destroy();
            assertEquals(MyOrderActivity.class.getName(), Utils.getCurrentActivityName(first));

            RuntimeException crash = new RuntimeException("boom");
            // The handler is called directly for an unstarted thread named worker, so nothing
            // dies. The log must begin with that name, and the throwable must reach the recording
            // handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
            String log = new String(Files.readAllBytes(new File(first.getFilesDir(), "crash.log").toPath()), "UTF-8");
            assertTrue(log.startsWith("worker"));
            assertTrue(log.contains("java.lang.RuntimeException: boom"));
            assertTrue(handedOn.contains(crash));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void preferencesAreEmAndBackFinishes() {
        MyOrderActivity screen = start();
        screen.getPreferencesEditor().putBoolean("login", true).commit();
        // getPreferencesEditor writes to the private em file, not to the default preferences that
        // App.me() returns.
        assertTrue(screen.getSharedPreferences("em", Context.MODE_PRIVATE).getBoolean("login", false));
        // backAction and finishActivity both leave the screen finishing.
        screen.backAction(null);
        assertTrue(screen.isFinishing());
        PostPaid other = Robolectric.buildActivity(PostPaid.class).setup().get();
        other.finishActivity();
        assertTrue(other.isFinishing());
    }
}
