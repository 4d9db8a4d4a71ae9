package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AndroidEventBus' EventBus, written for this project: delivers posted events to the
 * registered objects' @Subscriber methods whose single parameter accepts the event's class and
 * whose tag equals the posted tag. Methods may be private; those of superclasses count too.
 * Delivery is on the main thread: a post made on the main thread calls MAIN subscribers at once,
 * any other delivery goes through a Handler on the main looper and reaches the object only if it
 * is still registered then. Registering an object twice keeps it once.
 */
public class EventBus {

    private static EventBus sDefault;

    private final List<Object> subscribers = new ArrayList<>();
    private Handler mainHandler;

    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        synchronized (subscribers) {
            if (indexOf(subscriber) < 0) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            int index = indexOf(subscriber);
            if (index >= 0) {
                subscribers.remove(index);
            }
        }
    }

    public void post(Object event) {
        post(event, Subscriber.DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers);
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Object target : targets) {
            for (Method method : subscriberMethods(target.getClass())) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (!annotation.tag().equals(tag) || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // A subscriber in ASYNC mode is queued on the main looper here, unlike
                // AndroidEventBus, which runs ASYNC subscribers on a background thread.
                if (onMain && annotation.mode() == ThreadMode.MAIN) {
                    invoke(target, method, event);
                } else {
                    deliverLater(target, method, event);
                }
            }
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return indexOf(subscriber) >= 0;
        }
    }

    private void deliverLater(final Object target, final Method method, final Object event) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(target)) {
                    invoke(target, method, event);
                }
            }
        });
    }

    /**
     * The one-parameter @Subscriber methods of the class and its superclasses; a method overridden
     * in a subclass is listed once.
     */
    private static List<Method> subscriberMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscriber.class) || method.getParameterTypes().length != 1) {
                    continue;
                }
                String signature = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (!java.lang.reflect.Modifier.isPrivate(method.getModifiers()) && !seen.add(signature)) {
                    continue;
                }
                methods.add(method);
            }
        }
        return methods;
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
