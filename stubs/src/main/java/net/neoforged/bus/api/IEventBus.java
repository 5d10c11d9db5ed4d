// Stand-in for NeoForge's IEventBus: listeners by event class, and posting.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls each listener whose class the event is an instance of, in order; stops once canceled. */
    <T extends Event> T post(T event);
}
