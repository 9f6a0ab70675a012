// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents: the
// end-of-client-tick event.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK =
            new Event<>(listeners -> client -> listeners.forEach(listener -> listener.onEndTick(client)));

    private ClientTickEvents() {
    }

    /**
     * Takes the intermediary client class, which extends Mojang's Minecraft, so the 1.21 and the 26.x
     * clients both compile against it.
     */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
