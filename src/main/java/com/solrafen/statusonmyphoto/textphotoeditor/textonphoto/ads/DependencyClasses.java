package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

// Library classes the app loads at run time; DependencyValidator checks them in debuggable builds
class DependencyClasses {

    static final String[] REQUIRED_CLASSES = {
            "androidx.appcompat.app.AppCompatActivity",
            "androidx.recyclerview.widget.RecyclerView",
            "androidx.multidex.MultiDex",
            "com.google.gson.Gson",
            "com.loopj.android.http.AsyncHttpClient",
            "com.nostra13.universalimageloader.core.ImageLoader",
            "uk.co.senab.photoview.PhotoViewAttacher",
    };
}
