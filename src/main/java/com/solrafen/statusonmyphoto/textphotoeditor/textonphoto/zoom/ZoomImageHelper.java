package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

// Pinch zoom on the idea details picture (PhotoView's attacher), with a reset to the smallest scale
public class ZoomImageHelper extends PhotoViewAttacher {

    public ZoomImageHelper(ImageView imageView) {
        super(imageView);
    }

    public void resetZoom() {
        setScale(getMinimumScale(), false);
    }
}
