/*
 * Builds a ComponentName for ActivityMain under the context's own package, e.g. package a.b gives
 * a.b.ActivityMain.
 */
package com.ellatro.janama.util;

import android.content.ComponentName;
import android.content.Context;

public class ComponentHelper {
    public static ComponentName getMainActivityComponent(Context ctx){
        return new ComponentName(ctx.getPackageName(), ctx.getPackageName() + ".ActivityMain");
    }
}
