package com.bs.apps;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

// Drives the app as Android would: the launcher from the manifest, the screens its intents name, the backend stand-in.
public final class AppDriver {

    private AppDriver() {
    }

    public static void startBackend() throws Exception {
        try {
            // Same port as the BACKEND the tests use for picture URLs.
            BackendServer.start(18080);
        } catch (BindException alreadyServing) {
            // another sandbox of this run started it
        }
    }

    // The home screen once the app data from the backend is stored, with storage granted
    public static Activity launchHomeWithAppData() throws Exception {
        startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the home screen does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = launchHome();
        // A non-empty meta_data pref is taken as the sign that the app data was stored.
        idleUntil(() -> !AppUtils.loadStringPref(app, "meta_data", "").isEmpty());
        return home;
    }

    // No network, as AppUtils.isNetworkAvailable sees it
    public static void offline() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // With null info for both types, the device reads as offline.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static Activity launchHome() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is resolved from the manifest, not named as a class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity start = open(launcher);
        // The start screen gets 2 s to start the next screen. If it starts nothing, next() fails
        // on a null intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(start);
    }

    // Creates the activity an intent names, as the system would after startActivity.
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each call opens the next started screen.
        return open(shadowOf(from).getNextStartedActivity());
    }

    // Runs the main looper, its clock going on, until the condition holds (background HTTP and image work finish on other threads).
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall-clock time. Each round advances the looper 50 ms and sleeps 20 ms
        // real time for other threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs whatever the last round posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks a view and opens the screen it starts
    static Activity tap(Activity from, View view) throws Exception {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    static View item(RecyclerView list, int position, int id) {
        // A holder exists only for laid-out rows. Without the scroll,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    // My Ideas, from the home screen once the start has fetched the app data
    static Activity ideasCategories() throws Exception {
        Activity home = launchHomeWithAppData();
        return tap(home, home.findViewById(R.id.img_my_ideas));
    }

    static RecyclerView ideasSubCategories(Activity sub) throws InterruptedException {
        RecyclerView list = sub.findViewById(R.id.list_ideas_category);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    // My Ideas > Shayari > Love: the first page of 1591, now also the list in memory
    public static MyIdeasListActivity loveIdeasList() throws Exception {
        Activity categories = ideasCategories();
        Activity sub = tap(categories, item(categories.findViewById(R.id.list_my_ideas_category), 0, R.id.textTitle));
        Activity list = tap(sub, item(ideasSubCategories(sub), 0, R.id.textTitle));
        RecyclerView pictures = list.findViewById(R.id.list_my_ideas);
        // 20 is one full page.
        idleUntil(() -> pictures.getAdapter().getItemCount() == 20);
        return (MyIdeasListActivity) list;
    }

    // The titles of a category list, space-separated
    static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // item() scrolls to each row, so rows off screen are read too.
            titles.append(i > 0 ? " " : "").append(((TextView) item(list, i, R.id.textTitle)).getText());
        }
        return titles.toString();
    }

    // A screen's HTTP client checks the server's certificate: its https scheme is not the trust-all socket factory
    public static void assertChecksCertificates(Object screen, String clientField) {
        AsyncHttpClient client = ReflectionHelpers.getField(screen, clientField);
        assertFalse(client.getHttpClient().getConnectionManager().getSchemeRegistry().getScheme("https")
                .getSocketFactory() instanceof MySSLSocketFactory);
    }

    // Scrolls a paged list to its end while the backend stand-in fails the path; the items it shows once it has redrawn
    static int itemsAfterAFailedPage(RecyclerView list, String path) throws InterruptedException {
        // An array, so the anonymous observer can set it and the lambda can read it.
        boolean[] redrawn = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        System.setProperty("backend.fail", path);
        try {
            // Reaching the last item asks for the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idleUntil(() -> redrawn[0]);
        } finally {
            System.clearProperty("backend.fail");
        }
        return list.getAdapter().getItemCount();
    }
}
