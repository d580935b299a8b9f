package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.app.Activity;

// Category chips of the border screen
public class CategoryAdapter2 extends CategoryAdapter {

    public CategoryAdapter2(Activity activity) {
        super(activity);
    }
}
