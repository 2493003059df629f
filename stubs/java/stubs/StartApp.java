// Starts the app as Android does, with Robolectric as the host (not a test, not part of the app):
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// The application is the manifest's MyApplication; the first screen is the manifest's launcher
// activity. This class plays only the host: network up (Robolectric's default), a device id,
// storage mounted, the reader plugged (SwiperStandIn), the gateway stand-in running; and it prints
// what the user sees at each step, from the splash to the login screen.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.jalrinor.pay.PosConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int toastsSeen;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(Gateway.SEED_IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric created the application before the phone had a device id: it reads it again
        PosConfig.getInstance().loadData(app);
        Gateway.start();
        SwiperStandIn.plug(app, Fixtures.TERMINALS[0]);
        // the app may end the process itself (System.exit) right after its last toast
        Thread exit = new Thread(() -> {
            System.out.println("== the app exits");
            toasts(app);
        });
        Runtime.getRuntime().addShutdownHook(exit);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        show("splash", activity);
        idle(1000); // the splash waits 1 s, then checks the version and starts the sync
        show("after 1 s", activity);
        Intent next = null;
        for (int i = 0; i < 300 && next == null && !updateOffered(); i++) {
            idle(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        show("then", activity);
        if (next != null) {
            Activity login = launch(next);
            idle(500);
            show("next screen", login);
        }
        Runtime.getRuntime().removeShutdownHook(exit);
    }

    /** Android starts the activity an intent names: create, start, resume, visible. */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Lets time pass on the phone: the main looper runs what is due, background work goes on. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(Math.min(ms, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An update offer is waiting for the user (the start stops there). */
    private static boolean updateOffered() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() && "软件更新".equals(shadowOf((AlertDialog) d).getTitle());
    }

    private void show(String step, Activity activity) {
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        int id = activity.getResources().getIdentifier("title_text", "id", activity.getPackageName());
        View title = id == 0 ? null : activity.findViewById(id);
        System.out.println("   title: " + (title instanceof TextView && title.isShown()
                ? ((TextView) title).getText() : activity.getTitle()));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + texts);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            AlertDialog a = (AlertDialog) d;
            List<String> buttons = new ArrayList<>();
            collect(a.getWindow().getDecorView(), buttons);
            System.out.println("   dialog: " + shadowOf(a).getTitle() + " | " + shadowOf(a).getMessage() + " " + buttons);
        }
        toasts(activity.getApplication());
    }

    private void toasts(Application app) {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            List<String> said = new ArrayList<>();
            if (toast.getView() == null) { // a plain text toast: its text stays in its shadow
                said.add(ReflectionHelpers.<String>getField(shadowOf(toast), "text"));
            } else {
                collect(toast.getView(), said); // custom-view toasts
            }
            System.out.println("   toast: " + said);
        }
    }

    private static void collect(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString();
            into.add(v instanceof Button ? "[" + text + "]" : text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }
}
