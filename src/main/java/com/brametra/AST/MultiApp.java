package com.brametra.AST;

import android.content.Context;

import c.n.a;
import c.n.b_2;

public class MultiApp extends b_2 {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before a.l uses this application.
        super.attachBaseContext(base);
        a.l(this);
    }
}
