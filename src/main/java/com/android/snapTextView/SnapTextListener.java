package com.android.snapTextView;

/**
 * You can add a {@link SnapTextListener} to an {@link SnapTextView} instance and receive events when the user
 * double-taps or long presses a text view.
 */
public interface SnapTextListener {
    void onSnapDoubleTap(SnapTextView snapTextView);

    void onSnapLongPress(SnapTextView snapTextView);
}
