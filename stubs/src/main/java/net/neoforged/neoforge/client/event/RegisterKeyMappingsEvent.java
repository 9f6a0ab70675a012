// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: posted on the
// mod bus so mods add their key mappings to the game's list. A stand-in KeyMapping joins that list
// when it is made, so registering adds nothing more.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
    }
}
