// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import standin.FlatWorld;
import standin.Out;

/**
 * A dedicated server in a run folder: the world lives in {@code <runDir>/world} (overworld,
 * DIM-1 for the nether, DIM1 for the end), ops.json and usercache.json beside it. The server thread
 * is the thread that created the server; {@link #tickOnce()} runs one tick.
 */
public class MinecraftServer implements CommandSource, Executor {
    private final Path runDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long[] tickTimes = new long[100];
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean runningTask;
    private volatile boolean running;
    private volatile boolean stopped;
    private String motd = "A Minecraft Server";

    public MinecraftServer(Path runDir) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.worldDir = this.runDir.resolve("world");
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.profileCache = new GameProfileCache(this.runDir.resolve("usercache.json"));
        this.playerList = new PlayerList(this, this.runDir.resolve("ops.json"));
        addLevel(Level.f_46428_, FlatWorld.overworld());
        addLevel(Level.f_46429_, FlatWorld.nether());
        addLevel(Level.f_46430_, FlatWorld.end());
    }

    private void addLevel(ResourceKey<Level> key, FlatWorld world) {
        Path folder = DimensionType.m_196975_(key, worldDir);
        try {
            world.load(folder.resolve("region"));
        } catch (IOException e) {
            System.err.println("[standin] could not read the region files of " + key.m_135782_() + ": " + e);
        }
        levels.put(key, new ServerLevel(this, key, world, folder));
    }

    // ---- lifecycle -----------------------------------------------------------------------------

    /** Registers the commands (RegisterCommandsEvent), then posts ServerStartedEvent. */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * One tick: ServerTickEvent START, the tick counter goes up, each level ticks (LevelTickEvent
     * START, time, entities, each of its players with PlayerTickEvent START/END, LevelTickEvent END),
     * ServerTickEvent END, then the queued tasks run.
     */
    public void tickOnce() {
        long start = System.nanoTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.standinTick();
            level.standinTouchPlayerChunks();
            for (Entity entity : new ArrayList<>(level.standinWorld().entities)) {
                if (!entity.m_213877_()) {
                    entity.m_8119_();
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            playerList.m_11239_(player).m_13023_(player, Stats.f_12988_.m_12902_(Stats.f_144255_), 1);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runTasks();
        if (tickCount % 6000 == 0) {
            saveEverything(); // the autosave, every 5 minutes as on a real server
        }
        tickTimes[tickCount % tickTimes.length] = System.nanoTime() - start;
    }

    private void runTasks() {
        int budget = 100_000;
        Runnable task;
        while (budget-- > 0 && (task = tasks.poll()) != null) {
            boolean was = runningTask;
            runningTask = true;
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[standin] server task failed: " + e);
                e.printStackTrace();
            } finally {
                runningTask = was;
            }
        }
    }

    /**
     * Posts ServerStoppingEvent, makes every player leave, then saves: saved data to
     * {@code data/<name>.dat}, existing chunks to region files, player statistics.
     */
    public void stopServer() {
        if (stopped) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runTasks();
        playerList.m_11268_();
        running = false;
        saveEverything();
        stopped = true;
    }

    /** Writes saved data, chunks and statistics now. */
    public void saveEverything() {
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            ServerLevel level = e.getValue();
            level.m_8895_().m_78151_();
            try {
                level.standinWorld().save(DimensionType.m_196975_(e.getKey(), worldDir).resolve("region"));
            } catch (IOException ex) {
                System.err.println("[standin] could not save the chunks of " + e.getKey().m_135782_() + ": " + ex);
            }
        }
        playerList.m_11302_();
        profileCache.save();
    }

    // ---- levels --------------------------------------------------------------------------------

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel overworld() {
        return m_129783_();
    }

    /** getLevel(ResourceKey): the level, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return key == null ? null : levels.get(key);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return m_129880_(key);
    }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Iterable<ServerLevel> getAllLevels() {
        return m_129785_();
    }

    /** levelKeys() */
    public Set<ResourceKey<Level>> m_129784_() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return m_129784_();
    }

    /** getWorldPath(LevelResource): a path in the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.m_78187_()).normalize();
    }

    public Path getWorldPath(LevelResource resource) {
        return m_129843_(resource);
    }

    /** getServerDirectory(): the run folder. */
    public File m_6237_() {
        return runDir.toFile();
    }

    public File getServerDirectory() {
        return m_6237_();
    }

    // ---- players, scoreboard, rules ------------------------------------------------------------

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** getProfileCache() */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** getScoreboard() */
    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    /** getGameRules() */
    public GameRules m_129900_() {
        return gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** getProfilePermissions(GameProfile): the op level of the player (0 when not an operator). */
    public int m_129944_(GameProfile profile) {
        return playerList.standinOpLevel(profile.getName());
    }

    public int getProfilePermissions(GameProfile profile) {
        return m_129944_(profile);
    }

    /** getPlayerCount() / getMaxPlayers() */
    public int m_7416_() {
        return playerList.m_11309_();
    }

    public int getPlayerCount() {
        return m_7416_();
    }

    /** isSingleplayer(): always false here. */
    public boolean m_129792_() {
        return false;
    }

    public boolean isSingleplayer() {
        return false;
    }

    /** getTickCount() */
    public int m_129921_() {
        return tickCount;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** getAverageTickTime(): milliseconds per tick over the last 100 ticks. */
    public float m_129903_() {
        // A plain mean of the stored times; the real server returns a running average that weights
        // each new tick by 0.2 instead.
        long sum = 0;
        int n = Math.min(tickCount, tickTimes.length);
        for (int i = 0; i < n; i++) {
            sum += tickTimes[i];
        }
        return n == 0 ? 0.0F : (float) (sum / (double) n / 1_000_000.0D);
    }

    public float getAverageTickTime() {
        return m_129903_();
    }

    // ---- commands and the console --------------------------------------------------------------

    public Commands getCommands() {
        return commands;
    }

    /** createCommandSourceStack(): the console, op level 4, at the overworld spawn. */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        Vec3 pos = overworld == null ? Vec3.f_82478_ : Vec3.m_82528_(overworld.m_220360_());
        return new CommandSourceStack(this, pos, Vec2.ZERO, overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    public CommandSourceStack createCommandSourceStack() {
        return m_129893_();
    }

    /** sendSystemMessage(Component): printed on the console. */
    @Override
    public void sendSystemMessage(Component component) {
        Out.say("console", "", standin.ChatText.render(component));
    }

    public void m_213846_(Component component) {
        sendSystemMessage(component);
    }

    // ---- the server thread ---------------------------------------------------------------------

    /** isSameThread(): true on the thread that runs the server. */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isSameThread() {
        return m_18695_();
    }

    /**
     * Runs the task on the server thread: at once when called there outside another task,
     * else queued for the end of the next tick.
     */
    @Override
    public void execute(Runnable task) {
        if (m_18695_() && !runningTask && !stopped) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** tell: always queued for the end of the next tick. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** submit(Runnable) */
    public CompletableFuture<Void> m_18707_(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return m_18707_(task);
    }
}
