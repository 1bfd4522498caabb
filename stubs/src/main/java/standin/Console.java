// Stand-in host: the console that boots the server and the client with the mod and reads lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AnvilUpdateEvent;

/**
 * Reads lines (standard input, or the file given as the second argument) after booting the host in the run
 * folder given as the first argument. Every line a player or the console receives is printed by {@link Out}.
 */
public final class Console {
    /** The stand-in staff review service started by the {@code reportservice} line, if any. */
    private static ReportService reportService;

    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "run");
        Out.echo = true;
        Host.boot(dir);
        BufferedReader in = args.length > 1
                ? Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                if (!run(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                Out.say("console", "", "error: " + e);
            }
        }
        Host.shutdown();
        System.exit(0);
    }

    /** Runs one console line; false after {@code stop}. */
    public static boolean run(String line) {
        MinecraftServer server = Host.server;
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            String who = line.substring(0, colon);
            String command = line.substring(colon + 2).strip();
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (who.equals("console")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
                return true;
            }
            ServerPlayer player = player(who);
            if (ClientHost.isLocal(player)) {
                ClientHost.player().f_108617_.m_246623_(command);
            } else {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
            }
            return true;
        }
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> {
                ServerPlayer joined = server.getPlayerList().standinJoin(w[1]);
                if (ClientHost.player() == null) {
                    ClientHost.connect(joined);
                }
            }
            case "leave" -> {
                ServerPlayer leaving = player(w[1]);
                if (ClientHost.isLocal(leaving)) {
                    ClientHost.disconnect();
                }
                server.getPlayerList().standinLeave(leaving);
            }
            case "op" -> server.getPlayerList().standinSetOp(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 4);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tickOnce();
                    ClientHost.tick();
                }
            }
            case "wait" -> {
                // Ticks at the real rate (20 a second) for work the mod paces by the clock.
                long ticks = Math.round((w.length > 1 ? Double.parseDouble(w[1]) : 1) * 20);
                for (long i = 0; i < ticks; i++) {
                    server.tickOnce();
                    ClientHost.tick();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            case "key" -> {
                if (!ClientHost.pressKey(w[1])) {
                    Out.say("console", "", "no key mapping " + w[1]);
                }
            }
            case "screen" -> show(ClientHost.screenDump());
            case "click" -> Out.say("screen", "", ClientHost.click(rest(line, 1)));
            case "clickat" -> Out.say("screen", "", ClientHost.clickAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0));
            case "type" -> Out.say("screen", "", ClientHost.type(rest(line, 1)));
            case "chat" -> ClientHost.chat(player(w[1]), rest(line, 2));
            case "scroll" -> Out.say("screen", "", ClientHost.scroll(Integer.parseInt(w[1]), rest(line, 2)));
            case "render" -> show(ClientHost.renderHud());
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.m_7745_(new ResourceLocation(w[2]));
                player(w[1]).getInventory().m_36054_(new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1));
            }
            case "tp" -> {
                ServerPlayer player = player(w[1]);
                ServerLevel level = w.length > 5
                        ? server.getLevel(dimension(w[5]))
                        : player.serverLevel();
                player.teleportTo(level, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        player.m_146908_(), player.m_146909_());
            }
            case "kill" -> {
                // Dies, then comes back as the client's Respawn button asks (PlayerList.respawn).
                ServerPlayer killed = player(w[1]);
                killed.kill();
                if (killed.isDeadOrDying()) {
                    server.getPlayerList().m_11236_(killed, false);
                }
            }
            case "setblock" -> server.getLevel(Level.OVERWORLD).m_46597_(blockPos(w, 1), BlockStateNbt.parse(w[4]));
            case "craft", "smelt" -> {
                // Takes the item out of a crafting or furnace result slot.
                ItemStack result = new ItemStack(BuiltInRegistries.ITEM.m_7745_(new ResourceLocation(w[2])), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                ItemStack got = w[0].equals("craft") ? ItemActions.craft(player(w[1]), result) : ItemActions.smelt(player(w[1]), result);
                Out.say("console", "", w[1] + (got.m_41619_() ? " got nothing from " + w[0] + "ing " + w[2] : " took " + got.m_41613_() + " " + w[2]));
            }
            case "use" -> {
                // Right-clicks with the main hand item and keeps using it.
                ServerPlayer user = player(w[1]);
                String held = BuiltInRegistries.ITEM.m_7981_(user.m_21205_().m_41720_()).toString();
                Out.say("console", "", w[1] + " used " + held + " for " + ItemActions.useItem(user, net.minecraft.world.InteractionHand.MAIN_HAND) + " ticks");
            }
            case "rightclick" -> {
                // Right mouse button pressed and released at X Y (screen coordinates) on the open screen.
                net.minecraft.client.gui.screens.Screen open = net.minecraft.client.Minecraft.m_91087_().f_91080_;
                if (open == null) {
                    Out.say("screen", "", "no screen is open");
                } else {
                    open.m_6375_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 1);
                    open.m_6348_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 1);
                    Out.say("screen", "", "right-clicked " + w[1] + "," + w[2]);
                }
            }
            case "place" -> {
                // A player places BLOCK at X Y Z (refused: the old block stays).
                boolean placed = PlayerActions.placeBlock(player(w[1]), blockPos(w, 2), BlockStateNbt.parse(w[5]));
                Out.say("console", "", w[1] + (placed ? " placed " : " could not place ") + w[5] + " at " + w[2] + " " + w[3] + " " + w[4]);
            }
            case "useblock" -> Out.say("console", "", w[1] + " used the block at " + rest(line, 2) + ": " + PlayerActions.useBlock(player(w[1]), blockPos(w, 2)));
            case "anvil" -> {
                // Puts the first stacks of two items from the inventory into an anvil (with an optional new name) and takes the result.
                ServerPlayer smith = player(w[1]);
                Inventory inventory = smith.getInventory();
                int left = slotOf(inventory, w[2]);
                int right = slotOf(inventory, w[3]);
                AnvilUpdateEvent event = left < 0 || right < 0 ? null
                        : ItemActions.anvilUpdate(smith, inventory.m_8020_(left), inventory.m_8020_(right), rest(line, 4));
                if (event == null || event.getOutput().m_41619_()) {
                    Out.say("console", "", w[1] + " got nothing from the anvil");
                } else {
                    // Unlike the vanilla anvil menu, which takes the cost in experience levels
                    // from a player not in creative mode and may damage the anvil block, this only
                    // reports the cost: the smith keeps their levels and no anvil block is
                    // touched.
                    ItemStack result = event.getOutput().m_41777_();
                    inventory.m_8020_(right).m_41774_(event.getMaterialCost() > 0 ? event.getMaterialCost() : inventory.m_8020_(right).m_41613_());
                    inventory.m_6836_(left, ItemStack.f_41583_);
                    inventory.m_36054_(result.m_41777_());
                    Out.say("console", "", w[1] + " took " + BuiltInRegistries.ITEM.m_7981_(result.m_41720_()) + " \"" + result.m_41786_().getString()
                            + "\" for " + event.getCost() + " levels");
                }
            }
            case "mouse" -> Out.say("screen", "", ClientHost.moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2])));
            case "setrespawn" -> {
                // Sets the player's personal respawn position, as sleeping in a bed does.
                ServerPlayer sleeper = player(w[1]);
                sleeper.setRespawnPosition(w.length > 5 ? dimension(w[5]) : sleeper.serverLevel().m_46472_(), blockPos(w, 2), 0.0F, true, false);
            }
            case "reportservice" -> startReportService(w.length > 1 ? Integer.parseInt(w[1]) : 0);
            case "stop" -> {
                return false;
            }
            default -> Out.say("console", "", "unknown console line: " + line);
        }
        return true;
    }

    /**
     * Starts the stand-in staff review service on 127.0.0.1 (reports kept in report-service/reports.tsv
     * of the run folder) and points the mod's reportServiceUrl setting at it.
     */
    private static void startReportService(int port) {
        try {
            if (reportService != null) {
                reportService.stop();
            }
            reportService = ReportService.start(Host.runDir.resolve("report-service"), port);
            Path config = Host.runDir.resolve("config/airoscommandsplus.properties");
            List<String> lines = new java.util.ArrayList<>(Files.exists(config) ? Files.readAllLines(config, StandardCharsets.UTF_8) : List.of());
            lines.removeIf(l -> l.startsWith("reportServiceUrl="));
            lines.add("reportServiceUrl=" + reportService.url());
            Files.write(config, lines, StandardCharsets.UTF_8);
            Out.say("console", "", "report service at " + reportService.url() + ", reports kept in "
                    + reportService.file() + "; reportServiceUrl set in " + config + " (apply with console: /airo reload)");
        } catch (IOException e) {
            Out.say("console", "", "report service not started: " + e);
        }
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = Host.server.getPlayerList().m_11255_(name);
        if (player == null) {
            throw new IllegalArgumentException("no online player " + name);
        }
        return player;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation(id));
    }

    private static BlockPos blockPos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** The first inventory slot holding that item, or -1. */
    private static int slotOf(Inventory inventory, String item) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (BuiltInRegistries.ITEM.m_7981_(inventory.m_8020_(slot).m_41720_()).toString().equals(item) && !inventory.m_8020_(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    private static String rest(String line, int words) {
        String[] parts = line.split(" ", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static void show(List<String> lines) {
        for (String line : lines) {
            Out.say("screen", "", line);
        }
    }
}
