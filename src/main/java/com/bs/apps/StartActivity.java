/*
 * Shows a start screen, creates a low-importance notification channel on Android O and later, then
 * opens SplashActivity after a delay or on a tap, forwarding a "notify_open" extra when the launch
 * intent carried one. A single Runnable posted on the handler drives the delayed launch, and every
 * path that launches, leaves or reschedules removes it first so at most one launch is pending. The
 * activity finishes itself once SplashActivity returns RESULT_OK under request code 9824.
 */
package com.bs.apps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.DependencyValidator;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;

public class StartActivity extends AppCompatActivity {

    private String logTag = getClass().getSimpleName();
    public Handler handler = new Handler();
    /**
     * Set when the launching intent carries "notify_open", and recomputed in onNewIntent so a
     * later plain intent clears it.
     */
    boolean openedFromNotification = false;

    Runnable launchRunnable = new SplashLaunchRunnable();

    class SplashLaunchRunnable implements Runnable {
        @Override
        public void run() {
            // Removes any other pending copy of itself so the splash screen is started only once
            // per schedule.
            handler.removeCallbacks(launchRunnable);
            Intent homeIntent = new Intent(getActivity(), SplashActivity.class);
            if (openedFromNotification) {
                homeIntent.putExtra("notify_open", "notify_open");
            }
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Started for a result so onActivityResult can finish this screen when the splash
            // returns RESULT_OK; CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity on
            // the stack.
            startActivityForResult(homeIntent, 9824);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("notify_open")) {
                    String notifyOpen = getIntent().getExtras().getString("notify_open");
                    Logger.debug(logTag, "notify_open::" + notifyOpen);
                    openedFromNotification = true;
                }
            }
        }
        setupNotifications();
        // Removed before posting so a recreated or re-entered screen never has two launches
        // queued; the delay is 2000 ms here and 1000 ms after onNewIntent.
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, 2000);
        ImageView splash_start = (ImageView) findViewById(R.id.img_splash_start);
        splash_start.setOnClickListener((view) -> onSplashClicked(view));
    }

    private void onSplashClicked(View v) {
        // A tap launches immediately and cancels the timed launch so the splash screen is not
        // opened twice.
        handler.removeCallbacks(launchRunnable);
        Intent homeIntent = new Intent(getActivity(), SplashActivity.class);
        if (openedFromNotification) {
            homeIntent.putExtra("notify_open", "notify_open");
        }
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(homeIntent, 9824);
    }

    private void setupNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        // Log any data accompanying the launch intent.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DependencyValidator.validateDependencies(StartActivity.this);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(launchRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(logTag, "onUserLeaveHint onNewIntent");
        // Only the presence of the key counts; its value is ignored.
        openedFromNotification = intent.getExtras() != null && intent.getExtras().containsKey("notify_open");
        // A new intent restarts the countdown with the shorter 1000 ms delay.
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9824) {
            if (resultCode == RESULT_OK) {
                // Any other result code keeps this screen open.
                finish();
            }
        }
    }

    public AppCompatActivity getActivity() {
        return (this);
    }

}
