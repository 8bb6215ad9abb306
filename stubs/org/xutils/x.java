// Stand-in for the xUtils 3 entry point org.xutils.x, view injection only: x.view().inject(...) sets/inflates the
// @ContentView layout, fills @ViewInject fields and attaches @Event methods as listeners, by reflection.
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class x {
    private static final ViewInjector INJECTOR = new ViewInjector();

    private x() {
    }

    public static ViewInjector view() {
        return INJECTOR;
    }

    public static final class ViewInjector {
        /** Sets the @ContentView layout (if any), then injects against the activity's views. */
        public void inject(final Activity activity) {
            ContentView cv = findContentView(activity.getClass());
            if (cv != null) activity.setContentView(cv.value());
            injectInto(activity, new Finder() {
                public View find(int id) {
                    return activity.findViewById(id);
                }
            });
        }

        /** Injects a fragment or holder against views under root. */
        public void inject(Object handler, final View root) {
            injectInto(handler, new Finder() {
                public View find(int id) {
                    return root.findViewById(id);
                }
            });
        }

        /** Inflates the fragment's @ContentView layout into container (not attached) and injects it; null without one. */
        public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
            ContentView cv = findContentView(fragment.getClass());
            if (cv == null) return null;
            View root = inflater.inflate(cv.value(), container, false);
            inject(fragment, root);
            return root;
        }
    }

    private interface Finder {
        View find(int id);
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("androidx.");
    }

    private static ContentView findContentView(Class<?> c) {
        for (; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) return cv;
        }
        return null;
    }

    private static void injectInto(final Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = finder.find(vi.value());
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                Event ev = m.getAnnotation(Event.class);
                // This stub attaches every method with @Event, of any visibility and even static
                // ones, unlike xUtils 3, which attaches only private non-static methods.
                if (ev == null) continue;
                m.setAccessible(true);
                Class<?> type = ev.type();
                Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        new InvocationHandler() {
                            public Object invoke(Object proxy, Method lm, Object[] args) throws Throwable {
                                if (lm.getDeclaringClass() == Object.class) {
                                    if ("equals".equals(lm.getName())) return proxy == args[0];
                                    if ("hashCode".equals(lm.getName())) return System.identityHashCode(proxy);
                                    return "Event listener for " + m;
                                }
                                Object r;
                                try {
                                    // Every event is passed on in this stub, unlike xUtils 3,
                                    // which drops an onClick or onItemClick that comes within 300
                                    // ms of the previous one.
                                    r = m.invoke(handler, m.getParameterTypes().length == 0 ? new Object[0] : args);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                                if (lm.getReturnType() == boolean.class) return r instanceof Boolean ? r : Boolean.FALSE;
                                return r;
                            }
                        });
                for (int id : ev.value()) {
                    View v = finder.find(id);
                    if (v == null) continue;
                    try {
                        v.getClass().getMethod("set" + type.getSimpleName(), type).invoke(v, listener);
                    } catch (Exception e) {
                        throw new RuntimeException("cannot attach " + type.getName() + " to view " + id, e);
                    }
                }
            }
        }
    }
}
