/*
 * Plain holder for a package-name string, an app-name string and a Drawable, with no JSON mapping.
 */
package com.android.objects;

import android.graphics.drawable.Drawable;

public class AppDetails {

    public String packagename;
    public String app_name;
    public Drawable drawable;

}
