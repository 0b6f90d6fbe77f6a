/*
 * The start program (README: mvn -q test-compile exec:java). It starts the stand-in for the
 * organizations' servers (OrgServer), points the app's own custom server setting at it, starts the
 * real application and its launcher activity in Robolectric, follows the activities the app starts
 * and finishes, and prints what the screen shows. The login tests start the app the same way, through
 * start(), and use its click and type as a user would.
 */
package epic.mychart.android.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.state.ToggleableState;
import androidx.compose.ui.text.AnnotatedString;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import epic.mychart.android.R;
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.stub.OrgServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public final class StartProgram {

    /**
     * Runs each test as a fresh start of the program: in a sandbox of its own, as a process of its
     * own would, so that no static state of the app carries over from another start.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(method.getDeclaringClass().getName() + "$Start$" + method.getName()).build();
        }
    }

    /** The screen printed by the program; the run goes on in a Robolectric sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            StartProgram app = StartProgram.start();
            try {
                System.out.println("Organization server stand-in: " + app.server().phonebookUrl());
                System.out.println("Screen: " + app.activity().getClass().getSimpleName());
                System.out.println(app.screen());
            } finally {
                app.stop();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Robolectric's sandbox reads java.class.path, which under exec:java is Maven's own: run
        // in a JVM of our own, on the class path we were given.
        if (System.getProperty("mychart.start.child") == null
                && Thread.currentThread().getContextClassLoader() instanceof URLClassLoader) {
            StringBuilder cp = new StringBuilder();
            for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
                cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(new File(url.toURI()).getPath());
            }
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx4g",
                    "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.lang.ref=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
                    "-Dmychart.start.child=true", "-Dmychart.start.trace=" + TRACE, "-cp", cp.toString(), StartProgram.class.getName())
                    .inheritIO().start();
            System.exit(child.waitFor());
        }
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** -Dmychart.start.trace=true prints every screen the app shows on the way. */
    private static final boolean TRACE = Boolean.getBoolean("mychart.start.trace");
    private static final long ROUND_MILLIS = 50;
    private static final long TIMEOUT_MILLIS = 30_000;

    private final OrgServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack: the request code it was started for, or -1. */
    private final List<Integer> requestCodes = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    /** The permissions the user allows when the app asks for them; others are refused. */
    private final List<String> allowed = new ArrayList<>();
    /** The app's last request for a result to an app outside it (a photo picker, a cropper), not yet answered. */
    private Intent outside;
    /** Toasts shown before the last tap or typing are no longer on the screen. */
    private int toastsSeen;
    /** What the app opened outside itself (the phone's browser, its settings), the latest last. */
    private final List<Intent> openedOutside = new ArrayList<>();

    private StartProgram(OrgServer server) {
        this.server = server;
    }

    /**
     * Starts the stand-in server, sets the app's custom server setting to its organization list
     * and launches the app's launcher activity, as the device does. Runs inside Robolectric.
     */
    public static StartProgram start() throws Exception {
        // A phone's screen (Robolectric's default screen is a small one of 320x470dp).
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        // Frames come with the clock, as on a device, so that endless animations (spinners) let the app run.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        StartProgram app = new StartProgram(OrgServer.start());
        // The device's keystore, where the app keeps its secondary-login keys (Robolectric has none), and its
        // Health Connect service; the device's other stand-ins are shadows (robolectric.properties).
        DeviceKeyStore.install();
        DeviceHealthConnect.install();
        Application context = RuntimeEnvironment.getApplication();
        // The custom server setting: the URL in the default preferences, the switch in the app's
        // own "_sys" preferences, where MyChartManager reads each.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.wp_key_preferences_custom_server), app.server.phonebookUrl())
                .commit();
        context.getSharedPreferences("_sys", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.wp_key_preferences_custom_server_switch), true)
                .commit();
        // The installed app names the Play services version it was built for, as a phone's copy of
        // its manifest does (the hand-written manifest can't, see README); this device has no Play services.
        ApplicationInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        installed.metaData = installed.metaData == null ? new Bundle() : installed.metaData;
        installed.metaData.putInt("com.google.android.gms.version", context.getResources().getInteger(R.integer.google_play_services_version));
        app.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), -1);
        app.settle();
        return app;
    }

    public OrgServer server() {
        return server;
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        requestCodes.clear();
        server.stop();
    }

    /** The activity on top. */
    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    //region Running the app
    /** Runs the app until its screen stays the same for a while. */
    public String settle() throws InterruptedException {
        String last = null;
        int same = 0;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (same < 15 && System.currentTimeMillis() < end) {
            step();
            String now = stack.isEmpty() ? "" : screen();
            if (TRACE && !now.equals(last)) {
                System.out.println("-- " + (stack.isEmpty() ? "" : activity().getClass().getSimpleName()) + " --\n" + now);
            }
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
        return last;
    }

    /** Runs the app until the screen shows what is asked; fails with the screen it shows. */
    public String await(Predicate<String> shown) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            step();
            String now = stack.isEmpty() ? "" : screen();
            if (shown.test(now)) {
                return now;
            }
        }
        throw new AssertionError("Not shown in time; the screen shows:\n" + screen()
                + "the organization server answered: " + server.requests());
    }

    public String awaitText(String text) throws InterruptedException {
        return await(s -> s.contains(text));
    }

    /** Runs the app until the PDF viewer shows its first page: "1 of …", not busy, the page's image drawn. */
    public String awaitPdfPage() throws InterruptedException {
        return await(s -> s.contains("1 of ") && !s.contains("(busy)") && find(activity().getWindow().getDecorView(), v -> v instanceof ImageView
                && v.getParent() instanceof com.brivitra.patientengagement.pdfviewer.view.PdfView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null) != null);
    }

    /** Time passes with no one touching the device: its clock and the server's move on (the app's timers fire), then the app runs. */
    public String pass(Duration time) throws InterruptedException {
        ShadowSystemClock.advanceBy(time);
        server.advanceClock(time);
        return settle();
    }

    private void step() throws InterruptedException {
        // Background work (web services, tasks) runs on real threads and posts back to the main
        // looper, whose clock moves on a little each round (splash delay, animations), a frame
        // or so at a time, so that a view's animation runs its frames as the clock goes.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Thread.sleep(ROUND_MILLIS);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing draws here, and Compose measures changed content in the draw pass: measure it now.
        for (View root : stack.isEmpty() ? new ArrayList<View>() : roots()) {
            for (View compose : all(root, v -> v instanceof RootForTest)) {
                ((RootForTest) compose).measureAndLayoutForTest();
            }
        }
        ShadowActivity.IntentForResult next;
        Application context = RuntimeEnvironment.getApplication();
        while ((next = shadowOf(context).getNextStartedActivityForResult()) != null) {
            open(next.intent, next.requestCode);
        }
        // A permission the app asks for is answered as a user who doesn't allow it, unless it is one the user allows (allow).
        ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(activity()).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            for (int i = 0; i < denied.length; i++) {
                if (allowed.contains(asked.requestedPermissions[i])) {
                    shadowOf(context).grantPermissions(asked.requestedPermissions[i]);
                    denied[i] = PackageManager.PERMISSION_GRANTED;
                }
            }
            // Answers at once, with no dialog. On a device the system shows its own permission
            // dialog, and the result arrives only after the user chooses. Here the result comes in
            // the same round as the request. Every permission not passed to allow() is reported
            // denied, and each request object is answered only once.
            activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                // Stops and destroys the finishing activity before the one below gets its result
                // and restarts and resumes. Android resumes the activity below first and only then
                // stops and destroys the finishing one, so code that depends on that order sees it
                // reversed here.
                controller.pause().stop().destroy();
                stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (top && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    if (requestCode >= 0) {
                        ShadowActivity shadow = shadowOf(controller.get());
                        shadowOf(below.get()).receiveResult(controller.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    below.restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Application context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Only the app's own activities are built and set up. On a device, an intent that resolves
        // to another app opens that app, and one that resolves to nothing makes startActivity
        // throw ActivityNotFoundException. Here both cases are only printed and recorded in
        // openedOutside. They are also kept in outside when a result was asked for, so
        // answerOutside can reply later.
        if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("(leaves the app: " + intent + ")");
            openedOutside.add(intent);
            outside = requestCode >= 0 ? intent : outside;
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
            // The app runs in one task: only its first activity is the task's root.
            shadowOf(next.get()).setIsTaskRoot(stack.isEmpty());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(next.setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion

    //region A user's way in
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A new user's way through the welcome steps to the organization list, and to this organization's login. */
    public void pickOrganization(String search, String name) throws InterruptedException {
        String brand = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class)
                .getBrandName(RuntimeEnvironment.getApplication());
        click(string(R.string.wp_onboarding_welcome_eula_checkbox, string(R.string.wp_onboarding_eula_name), brand));
        click(string(R.string.wp_onboarding_welcome_privacy_checkbox, string(R.string.wp_onboarding_privacy_name), brand));
        click(string(R.string.wp_onboarding_access_button, brand));
        click(string(R.string.wp_core_generic_continue));
        click(string(R.string.wp_permissions_prominent_disclosures_skip));
        click(string(R.string.wp_onboarding_org_select_positive_button_text));
        type(string(R.string.wp_org_selection_search_bar_placeholder_text), search);
        awaitText(name);
        click(name);
        click(string(R.string.wp_org_selection_add_organizations_button, "1"));
        awaitText(string(R.string.wp_login_log_in));
    }

    /** Types the username and password into the login screen's fields (labelled as the organization names them) and logs in. */
    public void logIn(String usernameLabel, String username, String passwordLabel, String password) throws InterruptedException {
        type(usernameLabel, username);
        type(passwordLabel, password);
        click(string(R.string.wp_login_log_in));
    }

    /** After a good login: the organization's terms where they are shown, then the offer of a faster login is skipped. */
    public void completeLogin() throws InterruptedException {
        if (screen().contains(string(R.string.wp_onboarding_org_terms_positive_button))) {
            click(string(R.string.wp_onboarding_org_terms_positive_button));
        }
        click(string(R.string.wp_onboarding_skip_button));
    }

    /** The user allows these permissions when the app asks for them (the device grants them then). */
    public void allow(String... permissions) {
        allowed.addAll(Arrays.asList(permissions));
    }

    /** What the app opened outside itself (the phone's browser, its settings), the latest last. */
    public List<Intent> openedOutside() {
        return new ArrayList<>(openedOutside);
    }

    /** Follows a link into the app (an epichttp:// link a browser hands on): the device starts the activity that takes it. */
    public String openLink(String link) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), -1);
        return settle();
    }

    /** The system ends the top activity in the background and makes it anew from its saved state, then the app runs. */
    public String recreate() throws InterruptedException {
        int top = stack.size() - 1;
        Bundle state = new Bundle();
        Activity old = stack.get(top).pause().saveInstanceState(state).stop().destroy().get();
        stack.set(top, Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(state));
        return settle();
    }

    /** The user comes back to the app from the one it opened (the phone's browser): the top activity stops and resumes. */
    public String returnToApp() throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        return settle();
    }

    //region What Firebase and the phone hand the app (its push service isn't rebuilt)
    /**
     * Firebase gives the app a new push token: the app's messaging service queues its registration
     * with the token, and the phone's job scheduler runs that work.
     */
    public String handInPushToken(String token) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        messagingService().onNewToken(token);
        Intent work = new Intent(context, RegistrationIntentService.class).putExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN, token);
        // Runs onHandleWork directly and once, on the calling thread, in a service that is only
        // created. JobIntentService itself takes work through enqueueWork and runs onHandleWork on
        // a background thread under the job scheduler. Here its queue, its later lifecycle and any
        // scheduling never run.
        java.lang.reflect.Method onHandleWork = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(RegistrationIntentService.class, work).create().get(), work);
        return settle();
    }

    /** Firebase delivers a push message (its notification's title and text, and its data) to the app's messaging service. */
    public String handInPushMessage(String title, String text, java.util.Map<String, String> data) throws Exception {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", text);
        data.forEach(message::putString);
        messagingService().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message));
        return settle();
    }

    /** The app's service that takes Firebase's messages, as the phone finds it. */
    private static com.google.firebase.messaging.FirebaseMessagingService messagingService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        return (com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class)).create().get();
    }

    /** The user taps the notification that shows this text: the phone opens what it holds. */
    public String tapNotification(String text) throws InterruptedException {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
                toastsSeen = ShadowToast.shownToastCount();
                open(shadowOf(notification.contentIntent).getSavedIntent(), -1);
                return settle();
            }
        }
        throw new AssertionError("No notification \"" + text + "\" among " + shadowOf(manager).getAllNotifications().size());
    }
    //endregion

    /** Whether the home screen shows: the springboard, or the home page component in its activity. */
    public boolean atHome() {
        String screen = activity().getClass().getSimpleName();
        return screen.equals("MainActivity") || screen.equals("ComponentActivity");
    }

    /** From the start to the home screen of Northwind Health, logged in with this account. */
    public void logInAtNorthwind(String username, String password) throws InterruptedException {
        pickOrganization("Northwind", "Northwind Health");
        logIn("Username", username, "Password", password);
        completeLogin();
        await(s -> atHome());
    }
    //endregion

    //region What the screen shows, and a user's hands
    /** The texts and controls of the top activity and of its open dialogs, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        describe(activity().getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("-- dialog --\n");
                describe(dialog.getWindow().getDecorView(), out);
            }
        }
        for (View popup : popups()) {
            out.append("-- popup --\n");
            describe(popup, out);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append(" --\n");
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RootForTest) {
            describe(((RootForTest) view).getSemanticsOwner().getRootSemanticsNode(), out);
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("[field ").append(field.getHint() == null ? "" : field.getHint()).append(": ")
                    .append(field.getTransformationMethod() instanceof PasswordTransformationMethod ? "***" : field.getText())
                    .append("]\n");
        } else if (view instanceof CompoundButton) {
            out.append('[').append(((CompoundButton) view).isChecked() ? "x" : " ").append("] ")
                    .append(((CompoundButton) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            View control = control(view);
            out.append(control == null ? ((TextView) view).getText()
                    : "[button " + ((TextView) view).getText() + (control.isEnabled() ? "]" : " (disabled)]")).append('\n');
        } else if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            out.append("(busy)\n");
        } else if (view.isClickable() && view.getContentDescription() != null && (view instanceof ImageView
                || view.getHeight() > 0 && find(view, v -> v instanceof TextView && ((TextView) v).getText().length() > 0) == null)) {
            // An inner button describes itself as "<its holder's description>, button": the holder's, once.
            View holder = view.getParent() instanceof View ? (View) view.getParent() : view;
            CharSequence label = holder.getContentDescription() != null && view.getContentDescription().toString()
                    .startsWith(holder.getContentDescription().toString()) ? holder.getContentDescription() : view.getContentDescription();
            if (label == view.getContentDescription() || !holder.isClickable()) {
                out.append("[button ").append(label).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The control a text belongs to: itself or a near parent that takes taps. */
    private static View control(View view) {
        for (int up = 0; view != null && up < 3; up++, view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                return view;
            }
        }
        return null;
    }

    private static void describe(SemanticsNode node, StringBuilder out) {
        SemanticsConfiguration config = node.getConfig();
        String text = text(config);
        if (node.getBoundsInRoot().isEmpty()) {
            // Laid out to no size: not on the screen.
        } else if (config.contains(SemanticsProperties.INSTANCE.getEditableText())) {
            out.append("[field ").append(text).append(": ").append(config.get(SemanticsProperties.INSTANCE.getEditableText())).append("]\n");
        } else if (config.contains(SemanticsProperties.INSTANCE.getToggleableState())) {
            out.append(config.get(SemanticsProperties.INSTANCE.getToggleableState()) == ToggleableState.On ? "[x] " : "[ ] ").append(text).append('\n');
        } else if (config.contains(SemanticsProperties.INSTANCE.getProgressBarRangeInfo())) {
            out.append("(busy)\n");
        } else if (!text.isEmpty()) {
            out.append(config.contains(SemanticsActions.INSTANCE.getOnClick()) ? "[button " + text + "]" : text).append('\n');
        }
        for (SemanticsNode child : node.getChildren()) {
            describe(child, out);
        }
    }

    /** Whether one of the node's texts or descriptions is this label. */
    private static boolean shows(SemanticsConfiguration config, String label) {
        if (config.contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString s : config.get(SemanticsProperties.INSTANCE.getText())) {
                if (label.equals(s.getText())) {
                    return true;
                }
            }
        }
        return config.contains(SemanticsProperties.INSTANCE.getContentDescription())
                && config.get(SemanticsProperties.INSTANCE.getContentDescription()).contains(label);
    }

    private static String text(SemanticsConfiguration config) {
        StringBuilder text = new StringBuilder();
        if (config.contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString s : config.get(SemanticsProperties.INSTANCE.getText())) {
                text.append(text.length() == 0 ? "" : " ").append(s.getText());
            }
        } else if (config.contains(SemanticsProperties.INSTANCE.getContentDescription())) {
            text.append(String.join(" ", config.get(SemanticsProperties.INSTANCE.getContentDescription())));
        }
        return text.toString();
    }

    /** Taps the enabled control that shows this text (or is described by it), then lets the app run. */
    public String click(String label) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        if (!tap(label) && !scrollToAndTap(label)) {
            throw new AssertionError("No control \"" + label + "\" to tap on the screen:\n" + screen());
        }
        return settle();
    }

    /** Scrolls the screen's lists down and then back up until the label shows, and taps it. */
    private boolean scrollToAndTap(String label) {
        for (int direction : new int[] {1, -1}) {
            for (int swipes = 0; swipes < 50 && scroll(direction); swipes++) {
                if (tap(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean scroll(int direction) {
        for (View root : roots()) {
            View list = find(root, v -> v.getHeight() > 0 && v.canScrollVertically(direction));
            if (list != null) {
                list.scrollBy(0, direction * list.getHeight() * 3 / 4);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Answers the app's last request to an app outside it (a photo picker, a cropper) as that app does when done: OK, with this data. */
    public String answerOutside(Intent data) throws InterruptedException {
        if (outside == null) {
            throw new AssertionError("The app asked no app outside it for anything:\n" + screen());
        }
        Intent request = outside;
        outside = null;
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, data);
        return settle();
    }

    /** Taps the control with this label in the row (the nearest holder) that shows this text, e.g. one list row's "Remove". */
    public String clickBeside(String text, String label) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        for (View root : roots()) {
            View shown = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            for (View up = shown; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                View control = find(up, v -> v.isClickable() && (label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                        || v instanceof TextView && label.contentEquals(((TextView) v).getText())));
                if (control != null) {
                    control.performClick();
                    return settle();
                }
            }
        }
        throw new AssertionError("No control \"" + label + "\" beside \"" + text + "\" on the screen:\n" + screen());
    }

    /** Presses and holds the control that shows this text, then lets the app run. */
    public String longClick(String label) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        for (View root : roots()) {
            View shown = find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
            for (View up = shown; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                if (up.isLongClickable() && up.performLongClick()) {
                    return settle();
                }
            }
        }
        throw new AssertionError("No control \"" + label + "\" to press and hold on the screen:\n" + screen());
    }

    /** Presses the device's back key, then lets the app run. */
    public String back() throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        activity().onBackPressed();
        return settle();
    }

    /** Taps the row of a list (a list view's item) that shows this text, then lets the app run. */
    public String clickRow(String text) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        for (View root : roots()) {
            View shown = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            for (View row = shown; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return settle();
                }
            }
        }
        throw new AssertionError("No list row \"" + text + "\" on the screen:\n" + screen());
    }

    /** Scrolls the screen's lists and scroll views down, half a screen at a time, until this text shows, as a user's swipes would. */
    public String scrollTo(String text) throws InterruptedException {
        for (int swipe = 0; swipe < 40 && !screen().contains(text); swipe++) {
            List<View> scrollable = all(activity().getWindow().getDecorView(), v -> v.canScrollVertically(1));
            if (scrollable.isEmpty()) {
                break;
            }
            for (View view : scrollable) {
                if (view instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
                } else {
                    view.scrollBy(0, view.getHeight() / 2);
                }
            }
            step();
        }
        return awaitText(text);
    }

    /** A finger's tap (a press and a release) on the text, for lists that watch touches rather than clicks (e.g. a strip of dates). */
    public String touch(String text) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        View root = activity().getWindow().getDecorView();
        View shown = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (shown == null) {
            throw new AssertionError("No \"" + text + "\" to touch on the screen:\n" + screen());
        }
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    /** Chooses the item with this title from the screen's own menu or the options menu (the toolbar's overflow). */
    public String menu(String title) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        if (tap(title)) {
            return settle();
        }
        Menu menu = shadowOf(activity()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(activity()).clickMenuItem(menu.getItem(i).getItemId());
                return settle();
            }
        }
        throw new AssertionError("No menu item \"" + title + "\" in " + activity().getClass().getSimpleName());
    }

    /** Taps the field with this label (the text before it) or hint: it takes the focus, as a finger's tap gives it. */
    public void tapField(String label) {
        EditText field = field(label);
        if (field == null) {
            throw new AssertionError("No field \"" + label + "\" on the screen:\n" + screen());
        }
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field with this label (the text before it) or hint. */
    public void type(String label, String text) {
        toastsSeen = ShadowToast.shownToastCount();
        if (!enter(label, text)) {
            throw new AssertionError("No field \"" + label + "\" on the screen:\n" + screen());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field with this label or hint where its cursor stands, as a keyboard does, keeping the text around it. */
    public void insert(String label, String text) {
        toastsSeen = ShadowToast.shownToastCount();
        EditText field = field(label);
        if (field == null) {
            throw new AssertionError("No field \"" + label + "\" on the screen:\n" + screen());
        }
        field.getText().insert(Math.max(field.getSelectionStart(), 0), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keyboard's action key (Go, Done) in the field with this label, then lets the app run. */
    public String submit(String label) throws InterruptedException {
        toastsSeen = ShadowToast.shownToastCount();
        EditText field = field(label);
        if (field == null) {
            throw new AssertionError("No field \"" + label + "\" on the screen:\n" + screen());
        }
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return settle();
    }

    /** The field after the text that labels it, or the field with that hint. */
    private EditText field(String label) {
        for (View root : roots()) {
            boolean labelSeen = false;
            for (View v : all(root, v -> true)) {
                if (v instanceof EditText && (labelSeen || ((EditText) v).getHint() != null && label.contentEquals(((EditText) v).getHint()))) {
                    return (EditText) v;
                }
                labelSeen |= v instanceof TextView && label.contentEquals(((TextView) v).getText());
            }
        }
        return null;
    }

    /** The windows that popups (menus, pickers) show in. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && root.getClass().getName().contains("PopupDecorView")) {
                popups.add(root);
            }
        }
        return popups;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>(popups());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    private boolean tap(String label) {
        for (View root : roots()) {
            // A title bar's title is no control: a button may read as the title does.
            View shown = find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()) && !(v.getParent() instanceof Toolbar)
                    || label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));
            // A described holder may leave the taps to its inner button.
            View view = shown == null || control(shown) != null ? control(shown) : find(shown, View::isClickable);
            // A text deep in a tile takes the tile's tap, as a finger on it would.
            for (View up = shown; view == null && up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                view = up.isClickable() ? up : null;
            }
            if (view != null) {
                return view.isEnabled() && view.performClick();
            }
            for (View compose : all(root, v -> v instanceof RootForTest)) {
                SemanticsNode node = find(((RootForTest) compose).getSemanticsOwner().getRootSemanticsNode(),
                        n -> !n.getBoundsInRoot().isEmpty() && shows(n.getConfig(), label) && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()));
                if (node != null) {
                    AccessibilityAction<Function0<Boolean>> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
                    return click.getAction().invoke();
                }
            }
        }
        return false;
    }

    private boolean enter(String label, String text) {
        EditText field = field(label);
        if (field != null) {
            field.setText(text);
            return true;
        }
        for (View root : roots()) {
            for (View compose : all(root, v -> v instanceof RootForTest)) {
                SemanticsNode node = find(((RootForTest) compose).getSemanticsOwner().getRootSemanticsNode(),
                        n -> !n.getBoundsInRoot().isEmpty() && shows(n.getConfig(), label) && n.getConfig().contains(SemanticsActions.INSTANCE.getSetText()));
                if (node != null) {
                    AccessibilityAction<Function1<AnnotatedString, Boolean>> set = node.getConfig().get(SemanticsActions.INSTANCE.getSetText());
                    return set.getAction().invoke(new AnnotatedString(text, new ArrayList<>(), new ArrayList<>()));
                }
            }
        }
        return false;
    }

    private static View find(View view, Predicate<View> match) {
        List<View> found = all(view, match);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<View> all(View view, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (match.test(view)) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(all(((ViewGroup) view).getChildAt(i), match));
                }
            }
        }
        return found;
    }

    private static SemanticsNode find(SemanticsNode node, Predicate<SemanticsNode> match) {
        if (match.test(node)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    //endregion

    //region Web pages
    /** The HTML of the web page the screen shows (as the device's web view loaded it), or "" where none shows. */
    public String page() {
        android.webkit.WebView web = webView();
        if (web == null) {
            return "";
        }
        DeviceWebView shadow = org.robolectric.shadow.api.Shadow.extract(web);
        return shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : shadow.page();
    }

    /** Taps the link with this text on the web page the screen shows: the web view hands its address to the app. */
    public String link(String text) throws Exception {
        java.util.regex.Matcher a = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "</a>").matcher(page());
        if (!a.find()) {
            throw new AssertionError("No link \"" + text + "\" on the page:\n" + page());
        }
        android.webkit.WebView web = webView();
        String url = new URL(new URL(shadowOf(web).getLastLoadedUrl()), a.group(1).replace("&amp;", "&")).toString();
        // The web view asks its client with the request (the client's plain-address form is reached from there).
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        return settle();
    }

    private android.webkit.WebView webView() {
        View web = find(activity().getWindow().getDecorView(), v -> v instanceof android.webkit.WebView);
        return (android.webkit.WebView) web;
    }
    //endregion
}
