package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.app.Activity;

// Category chips of the border screen
public class BorderCategoryAdapter extends CategoryAdapter {

    /**
     * Adds nothing to CategoryAdapter: the border screen gets the same chips and click handling.
     */
    public BorderCategoryAdapter(Activity activity) {
        super(activity);
    }
}
