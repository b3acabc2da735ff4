/*
 * Builds an identifier for the running app from its package name and version name, then
 * URL-encodes it.
 */
package com.brametra.AST.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Describes the installed app in one line, for passing as a form value in a URL.
 */
public class AppInfoUtil {

    /**
     * Returns the package name and, when the package declares one, its version name, separated by
     * a space and URL-encoded (e.g. "com.brametra.AST+3.0.4.0").
     */
    public static String getAppInfo(Context context) {
        String info = context.getPackageName();
        try {
            // Flag 0 asks for no extra package details. When the lookup fails, the trace is
            // printed and info stays as the package name alone.
            String versionName = context.getPackageManager().getPackageInfo(info, 0).versionName;
            if (versionName != null) {
                info += " " + versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // URLEncoder turns the separating space into "+", which gives the form shown in the
            // method comment.
            return URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return info;
        }
    }
}
