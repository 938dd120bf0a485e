// Stand-in for Forge's event bus (host API not served by any registry): only what this mod calls.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private static final class Listener {
        final Consumer<Object> fn;
        final Class<?> type; // null: learnt per event class from the lambda's own cast
        final Map<Class<?>, Boolean> takes = new HashMap<>();

        @SuppressWarnings("unchecked")
        Listener(Consumer<?> fn, Class<?> type) { this.fn = (Consumer<Object>) fn; this.type = type; }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { listeners.add(new Listener(listener, null)); }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { listeners.add(new Listener(listener, type)); }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1
                    || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Object self = statics ? null : target;
            listeners.add(new Listener((Object e) -> {
                try { m.invoke(self, e); }
                catch (java.lang.reflect.InvocationTargetException x) { throw sneaky(x.getCause()); }
                catch (IllegalAccessException x) { throw new IllegalStateException(x); }
            }, m.getParameterTypes()[0]));
        }
    }

    @Override
    public boolean post(Event event) {
        Class<?> ec = event.getClass();
        // Unlike Forge, which skips a canceled event's later listeners unless they receive
        // canceled events, this stub calls every matching listener in the order added.
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.fn.accept(event);
                continue;
            }
            // Forge resolves an untyped listener's event type when it is added; this stub learns
            // it per event class from the listener's first cast failure.
            Boolean known = l.takes.get(ec);
            if (known == Boolean.FALSE) continue;
            try {
                l.fn.accept(event);
                l.takes.put(ec, true);
            } catch (ClassCastException x) {
                // A listener for another event type fails the cast its lambda makes before its body runs.
                if (known != null || !castOfEvent(x, ec)) throw x;
                l.takes.put(ec, false);
            }
        }
        return event.isCanceled();
    }

    private static boolean castOfEvent(ClassCastException x, Class<?> ec) {
        String msg = String.valueOf(x.getMessage());
        StackTraceElement[] st = x.getStackTrace();
        return msg.startsWith("class " + ec.getName() + " cannot be cast")
                && st.length > 0 && (st[0].getClassName().equals(EventBus.class.getName())
                || st[0].getClassName().contains("$$Lambda"));
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X { throw (X) t; }
}
