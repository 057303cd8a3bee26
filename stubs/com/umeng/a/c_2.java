// Stand-in for an obfuscated Umeng analytics class (named c_2 as the app calls it): every call
// does nothing.
package com.umeng.a;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    public static void a(boolean flag) {
    }

    public static void e(boolean flag) {
    }

    public static void d(boolean flag) {
    }

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void c(Context context, String eventId) {
    }
}
