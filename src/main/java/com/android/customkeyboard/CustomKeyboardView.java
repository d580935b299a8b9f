/*
 * Keyboard view that can be revealed through an animation and becomes VISIBLE only when that
 * animation ends.
 */
package com.android.customkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting the listener replaces any listener the caller already attached to the animation.
     */
    public void showWithAnimation(Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                CustomKeyboardView.this.setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(animation);
    }
}
