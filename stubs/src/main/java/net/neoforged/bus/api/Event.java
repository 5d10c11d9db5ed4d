// Stand-in for NeoForge's Event: the base of bus events.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
