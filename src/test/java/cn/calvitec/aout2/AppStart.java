/*
 * Acts as the app's launcher under Robolectric. It makes bindService to Transcode hand back a real
 * Transcode binder, then builds the manifest's launcher activity. Each activity that a screen
 * starts is built in turn, until a screen starts none. The visible texts of that last screen and
 * of any dialog still showing are then printed.
 */
package cn.calvitec.aout2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calvitec.aout2.transcode.Transcode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the Android host. This does only the host's part: it starts the
 * manifest's launcher activity in the manifest's application, binds the real Transcode service,
 * follows the screens the app starts itself and prints the visible texts of the one it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, Transcode.class);
        // setupService creates the service and runs its onCreate; later bindService calls for this
        // component receive the binder that its onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Transcode.class),
                Robolectric.setupService(Transcode.class).onBind(bind));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class named in the intent's component is loaded and must be an Activity
            // subclass, or asSubclass throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the main-thread tasks that fall due within one second of clock time, so screens
            // started after a delay are caught too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only the first activity that each screen started is followed; null ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getName() + " (application " + app.getClass().getName() + ")");
        print(screen.getWindow().getDecorView());
        // The shadow keeps dismissed dialogs as well, so isShowing filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    static void print(View view) {
        // A view that is GONE or INVISIBLE hides its whole subtree, so none of it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so that only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
