/*
 * Resolves resource ids by name through getIdentifier. init must run first, because every getter
 * except getLayoutId uses the stored application context.
 */
package com.obvanix.pd.common;

import android.content.Context;

/**
 * Looks resources up by name (getIdentifier) in the package of the context given at start.
 */
public class ResIdUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and that 0 is passed
     * on.
     */
    private static int getId(String name, String type, Context ctx) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getViewId(String name) {
        return getId(name, "id", context);
    }

    public static int getStringId(String name) {
        return getId(name, "string", context);
    }

    public static int getStyleId(String name) {
        return getId(name, "style", context);
    }

    public static int getDimenId(String name) {
        return getId(name, "dimen", context);
    }

    /**
     * Uses the caller's context and package rather than the stored one, so it works before init.
     */
    public static int getLayoutId(String name, Context ctx) {
        return getId(name, "layout", ctx);
    }
}
