package com.jh.news;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.news.activity.NewsContentActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The news app as a test's fresh install sees it. Robolectric keeps one class loader for many
 * tests, so the app's static fields (its singletons with the context of an earlier test's
 * application, the cached user, the session, the main screen's page index) would carry over;
 * this application forgets them before the news application starts.
 */
public class FreshNewsApplication extends NewsApplication {

    @Override
    public void onCreate() {
        forgetEarlierTests();
        super.onCreate();
    }

    private void forgetEarlierTests() {
        AppSystem.getInstance().setContext(this);
        try {
            for (Class<?> type : appClasses()) {
                for (Field f : type.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == type
                            && type != NewsApplication.class) {
                        f.setAccessible(true);
                        f.set(null, fresh(type));
                    }
                }
            }
            ContextDTO.setContext(null);
            setStatic(NewsApplication.class, "mUser", null);
            NewsApplication.shutdown();
            setStatic(com.jh.news.activity.DefaultPaperActivity.class, "defaultVPIndex", 0);
            NewsContentActivity.loginFromNewsContent = 0;
            com.jh.common.messagecenter.MessageCenter.appLists.clear();
            com.jh.socketc.jni_socket_api.CloseSocket();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance where the class can make one without arguments, else null (made lazily). */
    private static Object fresh(Class<?> type) throws Exception {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Every class of the app (com.jh.*) in the build's class folder. */
    private static List<Class<?>> appClasses() throws Exception {
        ClassLoader loader = FreshNewsApplication.class.getClassLoader();
        String self = "com/jh/news/NewsApplication.class";
        Path root = Path.of(loader.getResource(self).toURI()).getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root.resolve("com/jh"))) {
            List<String> names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.matches(".*\\$\\d+.*\\.class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
            List<Class<?>> out = new java.util.ArrayList<>();
            for (String n : names) {
                if (n.equals("com.jh.news.R") || n.startsWith("com.jh.news.R$")) {
                    continue;
                }
                out.add(Class.forName(n, false, loader));
            }
            return out;
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
