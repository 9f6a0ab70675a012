// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent: the client tick
// events; Post is posted on NeoForge.EVENT_BUS after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static final class Post extends ClientTickEvent {
    }
}
