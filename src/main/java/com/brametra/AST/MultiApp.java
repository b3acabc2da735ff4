package com.brametra.AST;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class MultiApp extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install uses this application.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
