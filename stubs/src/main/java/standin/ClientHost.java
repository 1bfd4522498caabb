// Stand-in host helper: the one local client, connected to the dedicated server as one player.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * The client side of the host: connects the one client to a ServerPlayer, ticks it, presses keys,
 * and reads, clicks and types into the open screen. Everything runs on the calling thread.
 */
public final class ClientHost {
    private static final int GLFW_RELEASE = 0;
    private static final int GLFW_PRESS = 1;
    private static CommandDispatcher<CommandSourceStack> clientDispatcher = new CommandDispatcher<>();
    /** Where the mouse is over the open screen; off it until a mouse line moves it. */
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ClientHost() {
    }

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    /** The dispatcher of client-side commands; the loader posts RegisterClientCommandsEvent with it. */
    public static CommandDispatcher<CommandSourceStack> clientDispatcher() {
        return clientDispatcher;
    }

    /** Forgets the client and its commands (before a new run in the same process). */
    public static void reset() {
        clientDispatcher = new CommandDispatcher<>();
        Minecraft.standinReset();
    }

    /** The local player, or null when the client is not connected. */
    public static LocalPlayer player() {
        return mc().f_91074_;
    }

    /** True when that server player is the one the client stands for. */
    public static boolean isLocal(ServerPlayer player) {
        LocalPlayer local = mc().f_91074_;
        return local != null && player != null && local.standinServerPlayer() == player;
    }

    /** Connects the client as that player: local player, client level and game mode; posts LoggingIn. */
    public static void connect(ServerPlayer player) {
        Minecraft mc = mc();
        if (mc.f_91074_ != null) {
            disconnect();
        }
        mc.f_91066_.standinApplySavedKeys();
        attach(mc, player);
        mc.standinSetCurrentServer(new ServerData("Minecraft Server", "localhost", false));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_));
    }

    private static void attach(Minecraft mc, ServerPlayer player) {
        ClientPacketListener connection = new ClientPacketListener(player);
        mc.f_91073_ = new ClientLevel(player.m_284548_());
        mc.f_91072_ = new MultiPlayerGameMode(player);
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, connection, player);
        ServerGamePacketListenerImpl.standinClientHook = (to, message) -> {
            if (isLocal(to)) {
                connection.standinReceive(message);
            }
        };
    }

    /** Disconnects: posts LoggingOut, closes the screen and forgets player, level and server. */
    public static void disconnect() {
        Minecraft mc = mc();
        if (mc.f_91074_ == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        mc.m_91152_(null);
        mc.f_91065_.m_93076_().clearMessages(true);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91072_ = null;
        mc.f_91077_ = null;
        mc.standinSetCurrentServer(null);
    }

    /** One client tick: queued tasks, ClientTickEvent START, screen and gui tick, ClientTickEvent END, then a frame of the HUD. */
    public static void tick() {
        Minecraft mc = mc();
        mc.standinRunTasks();
        follow(mc);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_86600_();
        }
        mc.f_91065_.m_193832_(false);
        pick(mc);
        if (mc.f_91080_ == null && mc.f_91074_ != null) {
            handleKeybinds(mc);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The HUD is drawn once per tick here, while the game renders it every frame, apart from
        // ticks.
        renderHud();
    }

    /**
     * pick: the hit result under the crosshair: the first block the look line meets within 4.5
     * blocks (any block with an outline, grass too), or the entity it meets before that block
     * within 3 blocks.
     */
    private static void pick(Minecraft mc) {
        LocalPlayer local = mc.f_91074_;
        if (local == null || mc.f_91073_ == null) {
            mc.f_91077_ = null;
            return;
        }
        ServerPlayer player = local.standinServerPlayer();
        // Reach is fixed at 4.5 blocks for blocks and 3 for entities in every game mode, while the
        // game's own pick reaches farther in creative.
        double reach = 4.5D;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82490_(reach);
        Vec3 end = eye.m_82549_(look);
        HitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, local));
        double limit = hit.m_6662_() == HitResult.Type.MISS ? reach * reach : hit.m_82450_().m_82557_(eye);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eye, end, player.m_20191_().m_82369_(look).m_82400_(1.0D),
                entity -> !entity.m_5833_() && entity.m_6087_(), limit);
        mc.f_91077_ = entityHit != null && entityHit.m_82450_().m_82557_(eye) <= 9.0D ? entityHit : hit;
    }

    /**
     * handleKeybinds (no screen open): the inventory key opens the inventory screen; the attack key attacks,
     * and while it is held at a block (continueAttack) the block is clicked again, as a destroy that did not
     * start starts over each tick.
     */
    private static void handleKeybinds(Minecraft mc) {
        while (mc.f_91066_.f_92092_.m_90859_()) {
            mc.m_91152_(new InventoryScreen(mc.f_91074_));
        }
        while (mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90859_()) {
            startAttack(mc);
        }
        if (mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_() && mc.f_91077_ instanceof BlockHitResult blockHit
                && !mc.f_91073_.m_8055_(blockHit.m_82425_()).m_60795_()) {
            clickBlock(mc);
        }
    }

    /**
     * startAttack: attacks the entity under the crosshair through the game mode; on a block, posts
     * PlayerInteractEvent.LeftClickBlock on the client and, when no listener cancels it, the block
     * is broken (as the server player). The main hand swings.
     */
    private static void startAttack(Minecraft mc) {
        LocalPlayer local = mc.f_91074_;
        if (mc.f_91077_ instanceof EntityHitResult entityHit) {
            mc.f_91072_.m_105223_(local, entityHit.m_82443_());
        } else {
            clickBlock(mc);
        }
        local.m_6674_(InteractionHand.MAIN_HAND);
    }

    /** A left click at the block under the crosshair: LeftClickBlock, and the block breaks unless it was cancelled. */
    private static void clickBlock(Minecraft mc) {
        if (mc.f_91077_ instanceof BlockHitResult blockHit && blockHit.m_6662_() == HitResult.Type.BLOCK
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(mc.f_91074_, blockHit.m_82425_(), blockHit.m_82434_()))) {
            PlayerActions.breakBlock(mc.f_91074_.standinServerPlayer(), blockHit.m_82425_());
        }
    }

    /** Keeps the client on its server player: new level after a dimension change, gone after a leave. */
    private static void follow(Minecraft mc) {
        LocalPlayer local = mc.f_91074_;
        if (local == null) {
            return;
        }
        ServerPlayer player = local.standinServerPlayer();
        ServerPlayer online = player.f_8924_.m_6846_().m_11259_(player.m_20148_());
        if (online == null) {
            disconnect();
            return;
        }
        if (online != player) {
            attach(mc, online);
        } else if (mc.f_91073_ == null || mc.f_91073_.standinServerLevel() != player.m_284548_()) {
            mc.f_91073_ = new ClientLevel(player.m_284548_());
        }
        mc.f_91074_.standinSync();
    }

    /**
     * Presses and releases the key of the named mapping: the open screen gets keyPressed, or (no
     * screen) the mappings on that key are clicked; InputEvent.Key is posted for the press, a client
     * tick runs, then the release is posted. Returns false when no mapping has that name.
     */
    public static boolean pressKey(String name) {
        KeyMapping mapping = KeyMapping.standinByName(name);
        if (mapping == null) {
            return false;
        }
        Minecraft mc = mc();
        InputConstants.Key key = mapping.getKey();
        int code = key.m_84873_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(code, GLFW_PRESS, 0))) {
                return true;
            }
        }
        // A mouse key pressed while a screen is open reaches neither the screen nor the mappings
        // here, while the game passes it to the screen's mouseClicked.
        if (mc.f_91080_ != null && key.m_84868_() == InputConstants.Type.KEYSYM) {
            mc.f_91080_.m_7933_(code, 0, 0);
        } else if (mc.f_91080_ == null) {
            KeyMapping.m_90837_(key, true);
            KeyMapping.m_90835_(key);
        }
        if (key.m_84868_() != InputConstants.Type.MOUSE) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, GLFW_PRESS, 0));
        }
        tick();
        KeyMapping.m_90837_(key, false);
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            // Only the Pre event is posted, for the press and for the release, while Forge also
            // posts InputEvent.MouseButton.Post after handling each.
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(code, GLFW_RELEASE, 0));
        } else {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, GLFW_RELEASE, 0));
        }
        return true;
    }

    /** Moves the mouse to a point of the open screen, where the next render draws it (hover, tooltips). */
    public static String moveMouse(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        return "mouse at " + mouseX + "," + mouseY;
    }

    /** Draws the open screen once (posting ScreenEvent.Render.Post) and returns what it drew. */
    private static GuiGraphics renderScreen(Screen screen) {
        Minecraft mc = mc();
        if (mc.f_91074_ != null) {
            mc.f_91074_.standinSync();
        }
        GuiGraphics graphics = new GuiGraphics(mc);
        screen.m_88315_(graphics, mouseX, mouseY, mc.m_91296_());
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, mc.m_91296_()));
        return graphics;
    }

    /**
     * The open screen: its class and title, each widget (buttons with labels, edit boxes with
     * values), then the strings one render drew. "no screen" when none is open.
     */
    public static List<String> screenDump() {
        Minecraft mc = mc();
        Screen screen = mc.f_91080_;
        List<String> out = new ArrayList<>();
        if (screen == null) {
            out.add("no screen");
            return out;
        }
        out.add("screen " + screen.getClass().getName() + " \"" + screen.m_96636_().getString() + "\"");
        for (GuiEventListener child : screen.m_6702_()) {
            out.add("  " + describe(child, screen));
        }
        List<String> strings = renderScreen(screen).standinStrings();
        out.add("drawn:");
        for (String line : strings) {
            out.add("  " + line);
        }
        return out;
    }

    private static String describe(GuiEventListener child, Screen screen) {
        String focus = screen.m_7222_() == child ? " (focused)" : "";
        if (child instanceof Button button) {
            return "button [" + button.m_6035_().getString() + "]" + (button.f_93623_ ? "" : " (inactive)")
                    + (button.f_93624_ ? "" : " (hidden)") + focus;
        }
        if (child instanceof EditBox box) {
            return "edit box [" + box.m_6035_().getString() + "] = \"" + box.m_94155_() + "\"" + focus;
        }
        return child.getClass().getSimpleName() + focus;
    }

    /**
     * Clicks the visible button or edit box whose label equals the text (else the first button
     * whose label contains it, ignoring case): mouse press and release at its centre, with
     * ScreenEvent's Pre events (a clicked edit box takes the focus). Returns what happened.
     */
    public static String click(String label) {
        Minecraft mc = mc();
        Screen screen = mc.f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        AbstractWidget found = widget(screen, label);
        if (found == null) {
            return clickText(screen, label);
        }
        String text = found.m_6035_().getString();
        if (!found.f_93623_) {
            return "button \"" + text + "\" is inactive";
        }
        double x = found.m_252754_() + found.m_5711_() / 2.0D;
        double y = found.m_252907_() + found.m_93694_() / 2.0D;
        // Only the Pre events are posted, here and in clickAt, drag, scroll and scrollAt, while
        // Forge also posts the matching ScreenEvent Post events after the screen handles the
        // input.
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0))) {
            screen.m_6375_(x, y, 0);
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, 0))) {
            screen.m_6348_(x, y, 0);
        }
        return "clicked \"" + text + "\"";
    }

    /** The visible button or edit box labelled exactly so, else the first button whose label contains it. */
    private static AbstractWidget widget(Screen screen, String label) {
        for (GuiEventListener child : screen.m_6702_()) {
            if ((child instanceof Button || child instanceof EditBox) && child instanceof AbstractWidget widget
                    && widget.f_93624_ && widget.m_6035_().getString().equals(label)) {
                return widget;
            }
        }
        String wanted = label.toLowerCase(Locale.ROOT);
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof Button button && button.f_93624_
                    && button.m_6035_().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Turns the mouse wheel by the notches (positive is up) over the widget with that label, or over
     * the middle of the screen when the label is empty, with ScreenEvent.MouseScrolled.Pre.
     */
    public static String scroll(int notches, String label) {
        Minecraft mc = mc();
        Screen screen = mc.f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        double x = screen.f_96543_ / 2.0D;
        double y = screen.f_96544_ / 2.0D;
        if (!label.isEmpty()) {
            AbstractWidget over = widget(screen, label);
            if (over == null) {
                return "no button \"" + label + "\"";
            }
            x = over.m_252754_() + over.m_5711_() / 2.0D;
            y = over.m_252907_() + over.m_93694_() / 2.0D;
        }
        // One wheel event per notch, as the game sends them.
        for (int i = 0; i < Math.abs(notches) && mc.f_91080_ == screen; i++) {
            double delta = Math.signum(notches);
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, delta))) {
                screen.m_6050_(x, y, delta);
            }
        }
        return "scrolled " + notches + (label.isEmpty() ? "" : " over \"" + label + "\"");
    }

    /** No button has the label: clicks the centre of a string the screen draws with it (a popup's action). */
    private static String clickText(Screen screen, String label) {
        List<Object[]> boxes = renderScreen(screen).standinTextBoxes();
        Object[] found = null;
        for (Object[] entry : boxes) {
            if (entry[0].equals(label)) {
                found = entry;
                break;
            }
        }
        String wanted = label.toLowerCase(Locale.ROOT);
        for (int i = 0; found == null && i < boxes.size(); i++) {
            if (((String) boxes.get(i)[0]).toLowerCase(Locale.ROOT).contains(wanted)) {
                found = boxes.get(i);
            }
        }
        if (found == null) {
            return "no button \"" + label + "\"";
        }
        int[] box = (int[]) found[1];
        clickAt(box[0] + box[2] / 2.0D, box[1] + box[3] / 2.0D, 0);
        return "clicked \"" + found[0] + "\"";
    }

    /**
     * Mouse press and release at a point of the open screen (button 0 left, 1 right), with
     * ScreenEvent's Pre events. Returns what happened.
     */
    public static String clickAt(double x, double y, int button) {
        Screen screen = mc().f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) {
            screen.m_6375_(x, y, button);
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) {
            screen.m_6348_(x, y, button);
        }
        return "clicked at " + x + "," + y;
    }

    /**
     * Presses the mouse button (0 left, 1 right) at the first point (x, y pairs) of the open screen,
     * moves through every point (ScreenEvent.MouseDragged.Pre, then the screen's mouseDragged) and
     * releases at the last one, with ScreenEvent's Pre events. Returns what happened.
     */
    public static String drag(int button, double... points) {
        Screen screen = mc().f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, points[0], points[1], button))) {
            screen.m_6375_(points[0], points[1], button);
        }
        double lastX = points[0];
        double lastY = points[1];
        for (int i = 0; i + 1 < points.length; i += 2) {
            double x = points[i];
            double y = points[i + 1];
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, button, x - lastX, y - lastY))) {
                screen.m_7979_(x, y, button, x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, lastX, lastY, button))) {
            screen.m_6348_(lastX, lastY, button);
        }
        return "dragged over " + points.length / 2 + " points";
    }

    /** Turns the mouse wheel one notch (positive delta is up) at a point of the open screen, with ScreenEvent.MouseScrolled.Pre. */
    public static String scrollAt(double x, double y, double delta) {
        Screen screen = mc().f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, delta))) {
            screen.m_6050_(x, y, delta);
        }
        return "scrolled at " + x + "," + y;
    }

    /** Types the text into the focused edit box (or the first one, which gets the focus). */
    public static String type(String text) {
        Screen screen = mc().f_91080_;
        if (screen == null) {
            return "no screen is open";
        }
        EditBox box = screen.m_7222_() instanceof EditBox focused ? focused : null;
        if (box == null) {
            for (GuiEventListener child : screen.m_6702_()) {
                if (child instanceof EditBox first && first.f_93624_) {
                    box = first;
                    break;
                }
            }
            if (box == null) {
                return "no edit box on the screen";
            }
            screen.m_7522_(box);
        }
        for (char c : text.toCharArray()) {
            // As a keyboard does: the key's press (GLFW codes are the upper-case characters; '_' is shift and
            // '-'), then the character, unless the press closed the screen.
            screen.m_7933_(c == '_' ? '-' : Character.toUpperCase(c), 0, 0);
            if (mc().f_91080_ == screen) {
                screen.m_5534_(c, 0);
            }
        }
        return "typed into [" + box.m_6035_().getString() + "]: \"" + box.m_94155_() + "\"";
    }

    /** Draws the HUD once (posting RenderGuiEvent.Post) and returns the strings drawn. */
    public static List<String> renderHud() {
        Minecraft mc = mc();
        if (mc.f_91074_ != null) {
            mc.f_91074_.standinSync();
        }
        GuiGraphics graphics = new GuiGraphics(mc);
        if (!mc.f_91066_.f_92062_) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), graphics, mc.m_91296_()));
        }
        return new ArrayList<>(graphics.standinStrings());
    }

    /** A player chats: the local player through its connection; any other is broadcast and reaches this client. */
    public static void chat(ServerPlayer sender, String text) {
        if (isLocal(sender)) {
            player().f_108617_.m_246175_(text);
            return;
        }
        Component line = Component.m_237113_("<" + sender.m_36316_().getName() + "> " + text);
        sender.f_8924_.m_6846_().broadcastSystemMessage(line, false);
        receivePlayerChat(sender.m_20148_(), line);
    }

    /** A player's chat message reaching this client: ClientChatReceivedEvent.Player, then the chat box. */
    public static void receivePlayerChat(UUID sender, Component message) {
        Minecraft mc = mc();
        if (mc.f_91074_ == null) {
            return;
        }
        ClientChatReceivedEvent.Player event = new ClientChatReceivedEvent.Player(message, sender);
        if (!MinecraftForge.EVENT_BUS.post(event) && event.getMessage() != null) {
            mc.f_91065_.m_93076_().m_93785_(event.getMessage());
        }
    }

    /** The source of client commands: messages go to the local player's chat. */
    public static CommandSourceStack clientCommandSource() {
        LocalPlayer local = mc().f_91074_;
        ServerPlayer player = local.standinServerPlayer();
        CommandSource output = component -> local.m_5661_(component, false);
        int level = 0;
        for (int i = 4; i > 0; i--) {
            if (player.m_20310_(i)) {
                level = i;
                break;
            }
        }
        return new CommandSourceStack(output, player.m_20182_(), new Vec2(player.m_146909_(), player.m_146908_()),
                player.m_284548_(), level, player.m_36316_().getName(), player.m_5446_(), player.f_8924_, local);
    }
}
