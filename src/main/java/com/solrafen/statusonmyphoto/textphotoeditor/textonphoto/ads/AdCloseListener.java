package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

// The action to run once an interstitial is closed (or right away when none is shown)
public interface AdCloseListener {

    void onAdCloseListener();
}
