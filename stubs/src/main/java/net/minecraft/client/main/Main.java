// Stand-in for the game's main (net.minecraft.client.main.Main): the console that plays Minecraft and its
// mod loader (Fabric, Quilt or NeoForge). It sets the game version, loads the mod as the loader does, posts
// the registration events, then turns lines of input into chat commands, keys, ticks, inventory changes and
// input on the open screen, printing what the game shows.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.WorldVersion;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Command line: {@code Main --loader fabric|quilt|neoforge --version 26.1.2}, then one console line per line
 * of standard input. From code: {@code Main game = Main.start("fabric", "26.1.2"); game.run("/cyankeys");}
 * ({@code run} returns false on {@code quit}); all output goes to System.out. The stand-ins keep the game,
 * key mappings and event buses in static state, so start one game per JVM.
 */
public final class Main {
    private static final String NEOFORGE_MOD = "dev.brinonix.cyankeys.platform.neoforge.CyanKeysNeoForgeEntrypoint";
    private static final String QUILT_HOOKS = "dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltClient";

    private final String loader;
    private final String version;
    private final Minecraft client;
    /**
     * The metadata's entrypoints: fabric.mod.json on Fabric, quilt.mod.json's quilt_loader on Quilt; null on NeoForge.
     */
    private JsonObject entrypoints;
    private Consumer<String> commands;
    private int mouseX;
    private int mouseY;

    /**
     * Unlike the game's main, which parses launch options and opens the game window, this builds a
     * windowless client, loads the mod the way the chosen loader would, and leaves the rest to
     * run.
     */
    private Main(String loader, String version) throws Exception {
        this.loader = loader;
        this.version = version;
        SharedConstants.setVersion(new WorldVersion(version));
        if (loader.equals("neoforge")) {
            client = new Minecraft();
            Class<?> modClass = Class.forName(NEOFORGE_MOD);
            // NeoForge finds @Mod classes by scanning mod files; here the one class is named
            // outright, and the annotation is only checked.
            if (!modClass.isAnnotationPresent(Mod.class)) {
                throw new IllegalStateException(NEOFORGE_MOD + " is not a @Mod class");
            }
            IEventBus modBus = BusBuilder.builder().build();
            // FML may also hand a mod constructor its ModContainer and Dist, in any order; this
            // calls only a constructor that takes the mod bus alone, so the class must declare
            // exactly that one.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
            modBus.post(new RegisterKeyMappingsEvent());
            CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
            commands = line -> dispatcher.execute(line, new CommandSourceStack());
        } else if (loader.equals("fabric") || loader.equals("quilt")) {
            // Fabric Loader discovers mods from the game and the mods folder; here each of these
            // mod ids is added by hand, and the mod itself comes in only through its metadata
            // below.
            FabricLoader.getInstance().addMod("minecraft", version);
            if (loader.equals("quilt")) {
                FabricLoader.getInstance().addMod("quilt_loader", "0");
            }
            client = new class_310();
            String metadataFile = loader.equals("quilt") ? "quilt.mod.json" : "fabric.mod.json";
            InputStream metadata = Main.class.getClassLoader().getResourceAsStream(metadataFile);
            try (InputStreamReader reader = new InputStreamReader(
                    Objects.requireNonNull(metadata, metadataFile + " is not on the classpath"), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                entrypoints = (loader.equals("quilt") ? mod.getAsJsonObject("quilt_loader") : mod).getAsJsonObject("entrypoints");
            }
            for (ClientModInitializer initializer : entrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
            CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
            });
            commands = line -> dispatcher.execute(line, new FabricClientCommandSource() {
            });
        } else {
            throw new IllegalArgumentException("Unknown loader " + loader + " (fabric, quilt or neoforge)");
        }
        System.out.println("[console] " + loader + " " + version + " started");
    }

    public static Main start(String loader, String version) throws Exception {
        return new Main(loader, version);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--loader") || !options.containsKey("--version")) {
            System.out.println("usage: Main --loader fabric|quilt|neoforge --version <minecraft version>");
            System.exit(2);
        }
        Main game = start(options.get("--loader"), options.get("--version"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Piped input is echoed, so the output reads as a session.
        boolean echo = System.console() == null;
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (echo) {
                System.out.println("> " + line);
            }
            if (!game.run(line)) {
                break;
            }
        }
    }

    /**
     * Runs one console line, after a frame of the open screen as the game draws between inputs; false on
     * quit. A failure is printed and the console goes on.
     */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        Screen before = client.screen;
        try {
            if (client.screen != null) {
                draw();
            }
            switch (words[0]) {
                case "" -> {
                }
                case "quit" -> {
                    return false;
                }
                case "press" -> InputConstants.press(keyCode(words[1]));
                case "release" -> InputConstants.release(keyCode(words[1]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "give" -> give(Integer.parseInt(words[1]), words[2], Integer.parseInt(words[3]));
                case "chest" -> {
                    // The game opens a container when the server sends it; here the chest menu,
                    // with id 1 and 27 empty slots, goes straight onto the local player.
                    client.player.openMenu(new ChestMenu(1, client.player.getInventory(), new SimpleContainer(27)));
                    System.out.println("[chest] opened, 27 slots");
                }
                case "state" -> state();
                case "menu" -> client.setScreen(configScreen(client.screen));
                case "render" -> {
                    System.out.println("[render] " + screen().getClass().getSimpleName());
                    draw().forEach(text -> System.out.println("  " + text.x() + " " + text.y() + " " + text.text()));
                }
                case "click" -> {
                    screen().mouseClicked(mouse(words), false);
                    release(words);
                }
                case "down" -> screen().mouseClicked(mouse(words), false);
                case "up" -> release(words);
                case "key" -> screenKey(words[1]);
                case "type" -> line.trim().substring(4).trim().chars().forEach(c -> screen().charTyped((char) c, 0));
                case "scroll" -> screen().mouseScrolled(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0, Double.parseDouble(words[3]));
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                default -> {
                    if (!words[0].startsWith("/")) {
                        throw new IllegalArgumentException("Unknown console command: " + words[0]);
                    }
                    command(line.trim().substring(1));
                }
            }
        } catch (Exception exception) {
            Throwable cause = exception instanceof InvocationTargetException ? exception.getCause() : exception;
            System.out.println("[error] " + cause);
            cause.printStackTrace();
        }
        if (client.screen != before) {
            System.out.println("[screen] " + (client.screen == null ? "closed" : client.screen.getClass().getSimpleName()));
        }
        return true;
    }

    private <T> List<T> entrypoints(String name, Class<T> type) throws ReflectiveOperationException {
        List<T> found = new ArrayList<>();
        // Quilt takes one class name or a list of them.
        JsonElement entries = entrypoints.get(name);
        for (JsonElement entry : entries.isJsonArray() ? entries.getAsJsonArray() : List.of(entries)) {
            // Fabric and Quilt also accept a Class::member reference and other language adapters;
            // here each entry must be a class name with a public no-argument constructor.
            found.add(type.cast(Class.forName(entry.getAsString()).getConstructor().newInstance()));
        }
        return found;
    }

    /**
     * A command the client does not know goes to the server.
     */
    private void command(String command) throws ReflectiveOperationException {
        if (quiltCommand(command)) {
            return;
        }
        try {
            commands.accept(command);
        } catch (IllegalArgumentException unknown) {
            client.player.connection.sendCommand(command);
        }
    }

    /**
     * Quilt: no mixin is woven here, so where the quilt mixins inject (before the client handles a typed
     * command, after each client tick) the console calls the hook they call: quiltCommand is true when the
     * hook took the command. Other loaders skip both.
     */
    private boolean quiltCommand(String command) throws ReflectiveOperationException {
        return loader.equals("quilt")
                && (boolean) Class.forName(QUILT_HOOKS).getMethod("handleCommand", String.class).invoke(null, command);
    }

    private void quiltTick() throws ReflectiveOperationException {
        if (loader.equals("quilt")) {
            Class.forName(QUILT_HOOKS).getMethod("tick", class_310.class).invoke(null, client);
        }
    }

    private void tick(int count) throws ReflectiveOperationException {
        for (int i = 0; i < count; i++) {
            if (loader.equals("neoforge")) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            } else {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick((class_310) client);
                quiltTick();
            }
        }
    }

    private void give(int slot, String item, int count) {
        Identifier id = Identifier.parse(item);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item " + item);
        }
        client.player.getInventory().setItem(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(id), count));
    }

    private void state() {
        Inventory inventory = client.player.getInventory();
        System.out.println("[state] inventory " + stacks(client.player.inventoryMenu.slots.stream()
                .sorted((a, b) -> a.getContainerSlot() - b.getContainerSlot()).toList()));
        if (client.player.containerMenu != client.player.inventoryMenu) {
            System.out.println("[state] container " + stacks(client.player.containerMenu.slots.stream()
                    .filter(slot -> slot.container != inventory).toList()));
        }
        ItemStack carried = client.player.containerMenu.getCarried();
        System.out.println("[state] carried " + (carried.isEmpty() ? "nothing" : carried) + ", selected " + inventory.getSelectedSlot());
        System.out.println("[state] sneaking " + client.player.isShiftKeyDown() + ", sprinting " + client.player.isSprinting()
                + ", swimming " + client.player.isSwimming() + ", fall flying " + client.player.isFallFlying()
                + ", pose " + client.player.getPose() + ", swinging " + (client.player.swinging ? client.player.swingingArm : "no"));
        System.out.println("[state] skin " + Arrays.stream(PlayerModelPart.values()).filter(client.options::isModelPartEnabled)
                .map(Enum::name).collect(Collectors.joining(" ")) + ", main hand " + client.options.mainHand().get());
    }

    /**
     * The non-empty slots as "slot=count item", by container slot number.
     */
    private static String stacks(List<Slot> slots) {
        String shown = slots.stream().filter(slot -> !slot.getItem().isEmpty())
                .map(slot -> slot.getContainerSlot() + "=" + slot.getItem()).collect(Collectors.joining(", "));
        return shown.isEmpty() ? "empty" : shown;
    }

    /**
     * As Mod Menu (the metadata's modmenu entrypoint) or NeoForge's mod list (the mod's config screen
     * extension point) opens it, over the given screen.
     */
    private Screen configScreen(Screen parent) throws ReflectiveOperationException {
        if (loader.equals("neoforge")) {
            ModContainer container = ModLoadingContext.get().getActiveContainer();
            return container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
        }
        ModMenuApi modMenu = entrypoints("modmenu", ModMenuApi.class).get(0);
        return modMenu.getModConfigScreenFactory().create(parent instanceof class_437 screen ? screen : null);
    }

    /**
     * Draws a frame of the open screen and returns the text drawn.
     */
    private List<GuiGraphics.DrawnText> draw() {
        // The game ships one of these two drawing paths per version; here the version string
        // picks, and any version starting with "1." takes the 1.21 render call.
        if (version.startsWith("1.")) {
            GuiGraphics graphics = new GuiGraphics();
            screen().render(graphics, mouseX, mouseY, 0);
            return graphics.drawnText;
        }
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor();
        screen().extractRenderState(extractor, mouseX, mouseY, 0);
        return extractor.drawnText;
    }

    private Screen screen() {
        if (client.screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return client.screen;
    }

    /**
     * {@code x y [button]}; the position is kept as the mouse position for render.
     */
    private MouseButtonEvent mouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        return new MouseButtonEvent(mouseX, mouseY, words.length > 3 ? Integer.parseInt(words[3]) : 0);
    }

    /**
     * Goes to the screen open now; none when the press closed it.
     */
    private void release(String[] words) {
        if (client.screen != null) {
            client.screen.mouseReleased(mouse(words));
        }
    }

    /**
     * A key with optional modifiers, e.g. {@code ctrl+z} or {@code shift+tab}.
     */
    private void screenKey(String keys) throws ReflectiveOperationException {
        String[] parts = keys.split("\\+");
        int modifiers = 0;
        for (String modifier : Arrays.asList(parts).subList(0, parts.length - 1)) {
            modifiers |= switch (modifier) {
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
                case "alt" -> GLFW.GLFW_MOD_ALT;
                default -> throw new IllegalArgumentException("Unknown modifier " + modifier);
            };
        }
        screen().keyPressed(new KeyEvent(keyCode(parts[parts.length - 1]), 0, modifiers));
    }

    /**
     * A GLFW key by its Minecraft name ("k", "7", "grave.accent", "left.shift", "escape", "f3").
     */
    private static int keyCode(String name) throws ReflectiveOperationException {
        try {
            // Minecraft looks keys up by names such as key.keyboard.left.shift in its own table;
            // here the name is turned into a GLFW constant name, so any key GLFW defines is
            // accepted.
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(Locale.ROOT).replace('.', '_')).getInt(null);
        } catch (NoSuchFieldException unknown) {
            throw new IllegalArgumentException("Unknown key " + name);
        }
    }
}
