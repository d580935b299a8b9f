package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import com.nostra13.universalimageloader.core.ImageLoader;

// Border image URLs (the first one, "assets://border_00.png", means no border)
public class BorderAdapter extends BackgroundAdapter {

    public BorderAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }
}
