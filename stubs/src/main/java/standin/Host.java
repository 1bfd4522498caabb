// Stand-in host helper: the loader that boots the mod, its buses, the server and the client commands.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Loads the mod the way Forge would, then starts the server:
 * {@link #boot(Path)} points FMLPaths at the run folder, constructs the {@code @Mod} class found
 * among the mod's compiled classes, registers every {@code @Mod.EventBusSubscriber} class on the
 * bus it names (client ones too: the host runs a client), posts FMLCommonSetupEvent and runs its
 * queued work, posts RegisterKeyMappingsEvent (into a fresh client's options), creates and starts
 * the server and fills the client command dispatcher (ClientHost's). {@link #shutdown()} stops the server (which saves the world).
 */
public final class Host {
    /** The package of the mod's classes and the class that locates them on the class path. */
    public static final String MOD_PACKAGE = "com.eldetra.airoscommandsplus";
    private static final String ANCHOR = "com/eldetra/airoscommandsplus/AirosCommandsPlus.class";

    /** One server-to-client message sent by a SimpleChannel: the receiving player and the message's class. */
    public record SentPacket(String player, String message) {
    }

    /** The running server (what ServerLifecycleHooks.getCurrentServer returns); null when none runs. */
    public static volatile MinecraftServer server;
    /** Every server-to-client channel message, in order. */
    public static final List<SentPacket> sentPackets = Collections.synchronizedList(new ArrayList<>());
    /** The instance of the mod's {@code @Mod} class. */
    public static volatile Object mod;
    /** The run folder of the current boot. */
    public static volatile Path runDir;

    private Host() {
    }

    /** Loads the mod and starts the server in {@code runDir} (stopping a server still running). */
    public static synchronized MinecraftServer boot(Path runDir) {
        if (server != null) {
            shutdown();
        }
        Path dir = runDir.toAbsolutePath();
        try {
            Files.createDirectories(dir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.runDir = dir;
        FMLPaths.standinSetGameDir(dir);
        ClientHost.reset();

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ((SimpleEventBus) forgeBus).clear();
        ((SimpleEventBus) modBus).clear();
        sentPackets.clear();

        List<Class<?>> classes = loadModClasses();
        mod = constructMod(classes);
        registerSubscribers(classes, forgeBus, modBus);

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.standinRunQueuedWork();

        modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));

        MinecraftServer created = new MinecraftServer(dir);
        server = created;
        created.start();

        forgeBus.post(new RegisterClientCommandsEvent(ClientHost.clientDispatcher()));
        return created;
    }

    /** Stops the server (ServerStoppingEvent, world saved, players gone). */
    public static synchronized void shutdown() {
        MinecraftServer running = server;
        if (running == null) {
            return;
        }
        try {
            running.stopServer();
        } finally {
            server = null;
        }
    }

    /** Called by SimpleChannel for each server-to-client message. */
    public static void recordSent(ServerPlayer player, Object message) {
        sentPackets.add(new SentPacket(player.m_36316_().getName(), message.getClass().getSimpleName()));
    }

    private static Object constructMod(List<Class<?>> classes) {
        for (Class<?> cls : classes) {
            if (cls.isAnnotationPresent(Mod.class)) {
                try {
                    Constructor<?> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Constructing mod class " + cls.getName() + " failed", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod class " + cls.getName(), e);
                }
            }
        }
        throw new IllegalStateException("No @Mod class among the classes of " + MOD_PACKAGE);
    }

    private static void registerSubscribers(List<Class<?>> classes, IEventBus forgeBus, IEventBus modBus) {
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber subscriber = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null) {
                continue;
            }
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId())) {
                continue;
            }
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus).register(cls);
        }
    }

    private static String modId() {
        Object instance = mod;
        Mod annotation = instance == null ? null : instance.getClass().getAnnotation(Mod.class);
        return annotation == null ? "" : annotation.value();
    }

    /** The mod's classes (not initialised), sorted by name; classes that cannot be loaded are skipped with a warning. */
    private static List<Class<?>> loadModClasses() {
        ClassLoader loader = Host.class.getClassLoader();
        List<String> names = new ArrayList<>(scanClassNames(loader));
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable problem) {
                if (!name.startsWith(MOD_PACKAGE + ".mixin.")) {
                    System.err.println("[host] skipping class " + name + ": " + problem);
                }
            }
        }
        return classes;
    }

    private static List<String> scanClassNames(ClassLoader loader) {
        URL anchor = loader.getResource(ANCHOR);
        if (anchor == null) {
            throw new IllegalStateException("The mod's classes are not on the class path (" + ANCHOR + " not found)");
        }
        String prefix = MOD_PACKAGE.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(anchor.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) anchor.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(prefix) && entry.endsWith(".class")) {
                            names.add(toClassName(entry));
                        }
                    }
                }
            } else {
                Path anchorFile = Paths.get(anchor.toURI());
                Path root = anchorFile;
                for (int i = 0; i < ANCHOR.split("/").length; i++) {
                    root = root.getParent();
                }
                Path base = root;
                try (Stream<Path> files = Files.walk(base.resolve(prefix))) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(toClassName(base.relativize(p).toString().replace('\\', '/'))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static String toClassName(String entry) {
        return entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
    }
}
