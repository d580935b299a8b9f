package com.android.objects;

// A picture to download, then: 0 keep, 1 set as wallpaper, 2 share chooser, 3 WhatsApp, 4 Instagram, 5 Facebook
public class MyQueue {

    public ImageData photo;

    public int share_type;

}
