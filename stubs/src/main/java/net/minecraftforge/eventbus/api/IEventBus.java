// Stand-in for Forge's IEventBus: listeners from addListener and from @SubscribeEvent methods.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void register(Object target);

    boolean post(Event event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                // Every listener added here receives every event, and a ClassCastException from
                // one is dropped, unlike Forge, which passes each listener only its own event
                // type.
                listeners.add(event -> {
                    try {
                        ((Consumer<Event>) listener).accept(event);
                    } catch (ClassCastException notForThisEvent) {
                        // A lambda's event type can't be read: its own entry cast tells.
                    }
                });
            }

            @Override
            public void register(Object target) {
                boolean isClass = target instanceof Class<?>;
                Class<?> type = isClass ? (Class<?>) target : target.getClass();
                for (Method method : type.getMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                        Class<?> eventType = method.getParameterTypes()[0];
                        listeners.add(event -> {
                            if (eventType.isInstance(event)) {
                                invoke(method, isClass ? null : target, event);
                            }
                        });
                    }
                }
            }

            @Override
            public boolean post(Event event) {
                listeners.forEach(listener -> listener.accept(event));
                // Always false, where Forge returns whether the event was cancelled.
                return false;
            }
        };
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        }
    }
}
