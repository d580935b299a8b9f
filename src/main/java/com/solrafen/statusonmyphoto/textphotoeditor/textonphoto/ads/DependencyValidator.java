/*
 * In debuggable builds, loads every class name in DependencyClasses.REQUIRED_CLASSES with
 * Class.forName and logs each result. If any of them failed, it throws the private
 * DependencyException after the loop. Other builds return after a single log line.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

public class DependencyValidator {

    public static void validateDependencies(final Context context) {
        if (!isDebuggable(context)) {
            Log.e("AN Validation", "Dependency not check");
            return;
        }

        Log.e("AN Validation", "Dependency check");

        boolean passed = true;

        // Every class is checked before any throw, so the log lists all missing dependencies at
        // once.
        for (String dependencyClass : DependencyClasses.REQUIRED_CLASSES) {
            try {
                Class.forName(dependencyClass);
                Log.e("AN Validation", "Dependency found ok: " + dependencyClass);
            } catch (ClassNotFoundException e) {
                Log.e("AN Validation", "Dependency not found: " + dependencyClass);
                passed = false;
            } catch (Exception e) {
                Log.e("AN Validation", "Dependency Exception validating " + dependencyClass);
                passed = false;
            }
        }

        if (!passed) {
            throw new DependencyException();
        }
        Log.d("AN Validation", "Dependency Success");
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application flags; below API 4 it returns true.
     */
    private static boolean isDebuggable(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        }

        return true;   // assume debug mode below API level 4
    }

    @SuppressWarnings("serial")
    private static class DependencyException extends RuntimeException {
    }
}
