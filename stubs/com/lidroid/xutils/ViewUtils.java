// Stand-in for the xUtils view injector: fills @ViewInject fields with views and wires @OnClick
// methods as click listeners, by reflection over the activity's own classes.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Walks the activity's class and its superclasses, stopping at the first android.* or java.*
     * class. Views that are not found are skipped. Safe to call again after the content changes.
     */
    public static void inject(Activity activity) {
        // Only @ViewInject fields and @OnClick methods are handled here; the real injector also
        // processes its other view-event and resource annotations.
        for (Class<?> type = activity.getClass(); type != null && !isFrameworkClass(type);
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    injectView(activity, field, viewInject.value());
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    bindClick(activity, method, onClick.value());
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void injectView(Activity activity, Field field, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(activity, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot set field " + field, e);
        }
    }

    private static void bindClick(Activity activity, Method method, int[] ids) {
        method.setAccessible(true);
        View.OnClickListener listener = view -> invoke(activity, method, view);
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private static void invoke(Activity activity, Method method, View view) {
        try {
            method.invoke(activity, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }
}
