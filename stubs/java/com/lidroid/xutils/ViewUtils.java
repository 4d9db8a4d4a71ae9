package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils' ViewUtils, written for this project: sets the @ContentView layout of an Activity,
 * fills @ViewInject fields and wires @OnClick / @OnItemClick methods by reflection, looking the views up
 * in an Activity or a root View. Fields and methods of superclasses are handled too, up to the framework classes.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    public static void inject(Object handler, View view) {
        injectObject(handler, view);
    }

    public static void inject(Object handler, Activity activity) {
        injectObject(handler, activity);
    }

    /** source is the Activity or the View the ids are looked up in. */
    private static void injectObject(Object handler, Object source) {
        if (handler instanceof Activity) {
            ContentView contentView = handler.getClass().getAnnotation(ContentView.class);
            if (contentView != null) {
                ((Activity) handler).setContentView(contentView.value());
            }
        }
        injectClass(handler, handler.getClass(), source);
    }

    private static boolean isFramework(Class<?> type) {
        if (type == null) return true;
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static View findView(Object source, int id) {
        return source instanceof Activity ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
    }

    private static void injectClass(final Object handler, Class<?> type, Object source) {
        if (isFramework(type)) return;
        injectClass(handler, type.getSuperclass(), source);

        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) continue;
            View view = findView(source, viewInject.value());
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                Log.e(TAG, "cannot inject " + type.getName() + "." + field.getName(), e);
            }
        }

        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = findView(source, id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, handler, v));
                    }
                }
            }
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            if (onItemClick != null) {
                method.setAccessible(true);
                for (int id : onItemClick.value()) {
                    View view = findView(source, id);
                    if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemClickListener(
                                (parent, v, position, rowId) -> invoke(method, handler, parent, v, position, rowId));
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
