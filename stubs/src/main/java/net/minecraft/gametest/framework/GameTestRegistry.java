// Stand-in for Minecraft's GameTestRegistry and its runner: keeps the @GameTest methods by name
// and runs each with a GameTestHelper on the given level.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public final class GameTestRegistry {
    private static final Map<String, Method> TESTS = new LinkedHashMap<>();

    private GameTestRegistry() {
    }

    /** register: every @GameTest method of the class. */
    public static void m_177501_(Class<?> holder) {
        for (Method method : holder.getDeclaredMethods()) {
            if (method.isAnnotationPresent(GameTest.class)) {
                TESTS.put((holder.getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT), method);
            }
        }
    }

    public static Map<String, Method> tests() {
        return TESTS;
    }

    /** Runs each registered test; the result maps its name to null on success, else the failure. */
    public static Map<String, String> runAll(ServerLevel level) {
        Map<String, String> results = new LinkedHashMap<>();
        TESTS.forEach((name, method) -> {
            GameTestHelper helper = new GameTestHelper(level);
            String failure;
            try {
                method.setAccessible(true);
                method.invoke(null, helper);
                failure = helper.succeeded() ? null : "did not succeed";
            } catch (InvocationTargetException e) {
                failure = String.valueOf(e.getCause().getMessage());
            } catch (ReflectiveOperationException e) {
                failure = e.toString();
            }
            results.put(name, failure);
        });
        return results;
    }
}
