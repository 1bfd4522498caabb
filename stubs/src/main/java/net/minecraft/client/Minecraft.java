// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The one client. Its game folder is FMLPaths.GAMEDIR (the run folder); it is connected to the
 * dedicated server by standin.ClientHost, which sets player, level, game mode and server data.
 */
public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** hitResult: what the crosshair points at (nothing is aimed at in the stand-in unless set). */
    public HitResult f_91077_;
    /** gameDirectory */
    public final File f_91069_;
    /** options */
    public final Options f_91066_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_;

    /**
     * The size is fixed at 1920 by 1080, while the game's window follows the real display size.
     */
    private final Window window = new Window(1920, 1080);
    private final TextureManager textureManager = new TextureManager();
    private final PackRepository resourcePackRepository;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread = Thread.currentThread();
    private ServerData currentServer;

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory);
        this.f_91065_ = new Gui(this);
        this.resourcePackRepository = new PackRepository(m_245161_());
        resourcePackRepository.m_10506_();
        resourcePackRepository.m_10509_(f_91066_.f_92117_);
        m_5741_();
    }

    /** getInstance: made on first use, over the run folder. */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        }
        return instance;
    }

    /** getInstance (plain name, for the host). */
    public static Minecraft getInstance() {
        return m_91087_();
    }

    /** Host: forgets the client, so the next getInstance() starts a new one (a new run). */
    public static synchronized void standinReset() {
        instance = null;
    }

    /** Host: the server entry of the current connection (null when not connected). */
    public void standinSetCurrentServer(ServerData data) {
        this.currentServer = data;
    }

    /** setScreen: posts ScreenEvent.Opening, calls removed() on the old screen and init on the new one. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (screen != null && screen != old) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                return;
            }
            screen = event.getNewScreen();
            if (screen == old) {
                return;
            }
        }
        if (old != null && screen != old) {
            old.m_7861_();
        }
        // A null screen is stored as it is, while the game opens the title screen when no level is
        // loaded, or the death screen when the player is dead.
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.m_90829_();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** resizeDisplay: applies the GUI scale option and re-lays out the open screen. */
    public void m_5741_() {
        window.m_85378_(window.m_85385_(f_91066_.m_231928_().m_231551_(), false));
        if (f_91080_ != null) {
            f_91080_.m_6574_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    /** getCurrentServer */
    public ServerData m_91089_() {
        return currentServer;
    }

    /** isSingleplayer: the client plays on a dedicated server. */
    public boolean m_257720_() {
        return false;
    }

    /** hasSingleplayerServer */
    public boolean m_91091_() {
        return false;
    }

    /** getFrameTime: the partial tick; frames are drawn right at a tick here. */
    public float m_91296_() {
        // Always 1.0 here, while the game returns the share of the current tick that has passed at
        // this frame.
        return 1.0F;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourcePackRepository */
    public PackRepository m_91099_() {
        return resourcePackRepository;
    }

    /** getResourcePackDirectory */
    public Path m_245161_() {
        return f_91069_.toPath().resolve("resourcepacks");
    }

    /** reloadResourcePacks: rescans the packs (keeping the selection); done at once. */
    public CompletableFuture<Void> m_91391_() {
        // Only the pack list is scanned again and the future is already done, while the game
        // reloads every resource in the background and completes the future later.
        resourcePackRepository.m_10506_();
        return CompletableFuture.completedFuture(null);
    }

    /** execute: runs at once on the client thread, otherwise queued for the next client tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** tell: always queued for the next client tick. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the queued tasks (called by the client tick). */
    public void standinRunTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
