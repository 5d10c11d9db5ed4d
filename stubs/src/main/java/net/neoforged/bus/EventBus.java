// Stand-in for NeoForge's event bus implementation.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            // Stops at the first cancel; NeoForge's bus still calls listeners registered to
            // receive canceled events.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) break;
            if (listener.type.isInstance(event)) listener.consumer.accept(event);
        }
        return event;
    }
}
