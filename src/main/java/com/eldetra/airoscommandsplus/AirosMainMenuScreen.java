package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Main menu of the mod: category buttons open the other dashboard screens, and three buttons
 * toggle AirosCompassHud settings and relabel themselves. Players for whom m_20310_(2) holds on
 * screens at least 680 wide also get a side panel with a target-name box and five admin commands
 * at a time. Scrolling inside that panel moves adminOffset and calls m_232761_, which runs m_7856_
 * again; the typed target name is copied into the new box. The width check decides the layout in
 * m_7856_, in the scroll handler and in rendering. Rendering draws panels, a scrollbar and a
 * scoreboard objective, and sets a flag that m_7861_ clears.
 */
public final class AirosMainMenuScreen extends Screen {
    /**
     * label is the button text and command is sent without a slash. When needsTarget is set, the
     * typed username is appended.
     */
    private record AdminAction(String label, String command, boolean needsTarget) {}

    /**
     * Nineteen actions, shown in this order; the panel shows five of them, so the largest offset
     * is 14.
     */
    private static final AdminAction[] ADMIN_ACTIONS = new AdminAction[]{
            new AdminAction("Feed", "feed", false), new AdminAction("Heal", "heal", false),
            new AdminAction("Fly", "fly", false), new AdminAction("God Mode", "god", false),
            new AdminAction("Vanish", "vanish", false),
            new AdminAction("Pickup: Vanilla", "itempickup vanilla", false),
            new AdminAction("Pickup: Click", "itempickup custom", false),
            new AdminAction("Ender Chest (Target)", "enderchest", true),
            new AdminAction("Heal Player", "heal", true),
            new AdminAction("Drop Anvil", "anvil", true),
            new AdminAction("Smite Player", "smite", true),
            new AdminAction("Intimidate", "intimidate", true),
            new AdminAction("Send Bees", "bee", true),
            new AdminAction("Freeze Player", "freeze", true),
            new AdminAction("Unfreeze Player", "unfreeze", true),
            new AdminAction("Inspect Inventory", "invsee", true),
            new AdminAction("Clear Weather", "weather clear", false),
            new AdminAction("Set Day", "time set day", false),
            new AdminAction("Set Night", "time set night", false)
    };
    /**
     * Must stay below the action count, because rendering divides by the difference and m_7856_
     * indexes up to adminOffset + ADMIN_ROWS - 1.
     */
    private static final int ADMIN_ROWS = 5;
    /**
     * Index of the first visible admin action, kept between 0 and 14.
     */
    private int adminOffset;
    private EditBox targetBox;

    public AirosMainMenuScreen() { super(Component.m_237113_("Airo's Commands+")); }

    private boolean admin() { return f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_20310_(2); }
    /**
     * The admin panel sits 338 pixels left of centre but never closer than 4 pixels to the left
     * edge.
     */
    private int sideX(int cx) { return Math.max(4, cx - 338); }
    private boolean compact() { return f_96543_ < 680; }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        // Centres the block vertically. At height 240 in wide mode this gives 120 - 92 = 28; it
        // never goes below 12.
        int top = Math.max(12, f_96544_ / 2 - (compact() ? 120 : 92));
        boolean isAdmin = admin();
        // Compact mode puts the compass buttons under the categories. Admins in wide mode get them
        // in the side column under the admin list, and others get them left of the main panel: at
        // width 854 that is 427 - 282 = 145.
        int compassX = compact() ? Math.max(4, cx - 156) : isAdmin ? sideX(cx) : Math.max(4, cx - 166 - 116);
        // In compact mode y is kept between top+133 and top+172, and at most 70 pixels above the
        // bottom edge.
        int compassY = compact() ? Math.max(top + 133, Math.min(top + 172, f_96544_ - 70)) : isAdmin ? top + 227 : top + 40;
        // Narrows the buttons so they end at least 4 pixels before the right edge, but never below
        // 45 pixels.
        int actionWidth = Math.min(compact() ? 152 : isAdmin ? 156 : 108, Math.max(45, f_96543_ - compassX - 4));
        m_142416_(Button.m_253074_(Component.m_237113_("Compass: " + (AirosCompassHud.isVisible() ? "ON" : "OFF")), btn -> {
            AirosCompassHud.toggle();
            // The label is rebuilt after each toggle so it shows the new state.
            btn.m_93666_(Component.m_237113_("Compass: " + (AirosCompassHud.isVisible() ? "ON" : "OFF")));
        }).m_252987_(compassX, compassY, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Biome Updates: " + (AirosCompassHud.isBiomeUpdatesVisible() ? "ON" : "OFF")), btn -> {
            AirosCompassHud.toggleBiomeUpdates();
            btn.m_93666_(Component.m_237113_("Biome Updates: " + (AirosCompassHud.isBiomeUpdatesVisible() ? "ON" : "OFF")));
        }).m_252987_(compassX, compassY + 23, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Time of Day: " + (AirosCompassHud.isTimeUpdatesVisible() ? "ON" : "OFF")), btn -> {
            AirosCompassHud.toggleTimeUpdates();
            btn.m_93666_(Component.m_237113_("Time of Day: " + (AirosCompassHud.isTimeUpdatesVisible() ? "ON" : "OFF")));
        }).m_252987_(compassX, compassY + 46, actionWidth, 20).m_253136_());
        button(cx - 156, top + 40, "Teams", () -> f_96541_.m_91152_(new AirosTeamDashboardScreen()));
        button(cx + 4, top + 40, "Teleportation", () -> f_96541_.m_91152_(new AirosTravelDashboardScreen()));
        button(cx - 156, top + 66, "Player Utilities", () -> f_96541_.m_91152_(new AirosUtilitiesDashboardScreen()));
        button(cx + 4, top + 66, "Server Information", () -> f_96541_.m_91152_(new AirosInformationDashboardScreen()));
        if (isAdmin) button(cx - 156, top + 92, "Administration", () -> f_96541_.m_91152_(new AirosAdministrationDashboardScreen()));
        button(cx + 4, top + 92, "Quick Actions", () -> f_96541_.m_91152_(new AirosQuickActionsScreen()));
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), btn -> m_7379_()).m_252987_(cx - 75, top + 128, 150, 20).m_253136_());
        if (isAdmin && !compact()) {
            int adminX = sideX(cx);
            // m_7856_ runs again on resize and after scrolling, so the offset is clamped to 0..14
            // first.
            adminOffset = Math.max(0, Math.min(adminOffset, ADMIN_ACTIONS.length - ADMIN_ROWS));
            // The text is read before the box is replaced, because a rebuild throws away the old
            // widgets.
            String previousTarget = targetBox == null ? "" : targetBox.m_94155_();
            targetBox = new EditBox(f_96547_, adminX + 4, top + 30, 148, 18, Component.m_237113_("Target player"));
            targetBox.m_94199_(16); targetBox.m_257771_(Component.m_237113_("Target username")); targetBox.m_94144_(previousTarget);
            m_142416_(targetBox);
            for (int index = 0; index < ADMIN_ROWS; index++) {
                AdminAction action = ADMIN_ACTIONS[adminOffset + index];
                // Each button captures its own action record, so after a scroll the rebuild makes
                // buttons for the newly visible actions.
                m_142416_(Button.m_253074_(Component.m_237113_(action.label), btn -> runAdmin(action)).m_252987_(adminX + 4, top + 54 + index * 24, 148, 20).m_253136_());
            }
        }
    }
    private void runAdmin(AdminAction action) {
        // Permission is checked again when clicked, and nothing is sent without a connection.
        if (!admin() || f_96541_.f_91074_.f_108617_ == null) return;
        String command = action.command;
        if (action.needsTarget) {
            // For example, target "Steve" with the smite action sends "smite Steve". An invalid
            // name gets a chat message instead and nothing is sent.
            String target = targetBox.m_94155_().trim();
            if (!target.matches("[A-Za-z0-9_]{3,16}")) {
                f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a valid target username in the admin panel."), false);
                return;
            }
            command += " " + target;
        }
        f_96541_.f_91074_.f_108617_.m_246623_(command);
    }
    /**
     * Category buttons all share a fixed width of 152.
     */
    private void button(int x, int y, String name, Runnable action) {
        m_142416_(Button.m_253074_(Component.m_237113_(name), b -> { if (action != null) action.run(); })
                .m_252987_(x, y, 152, 20).m_253136_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Scrolling only applies in the admin layout. A positive scrollY moves the list up by one
        // row, toward offset 0.
        if (admin() && !compact() && scrollY != 0.0D) {
            int cx = f_96543_ / 2;
            int top = Math.max(12, f_96544_ / 2 - (compact() ? 120 : 92));
            int adminX = sideX(cx);
            // The hit area covers the panel's width from the first row at top+54 down past the row
            // counter at top+182.
            if (mouseX >= adminX && mouseX <= adminX + 160 && mouseY >= top + 50 && mouseY <= top + 192) {
                int next = Math.max(0, Math.min(ADMIN_ACTIONS.length - ADMIN_ROWS, adminOffset + (scrollY > 0.0D ? -1 : 1)));
                // Widgets are rebuilt only when the offset changes, but the event is consumed even
                // at either end so the scroll never reaches the parent.
                if (next != adminOffset) { adminOffset = next; m_232761_(); }
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        m_280273_(graphics);
        int cx = f_96543_ / 2;
        int top = Math.max(12, f_96544_ / 2 - (compact() ? 120 : 92));
        // Main panel background, clamped to the screen and taller in compact mode.
        graphics.m_280509_(Math.max(0, cx - 166), top - 14, Math.min(f_96543_, cx + 166), Math.min(f_96544_, top + (compact() ? 248 : 160)), 0xD9121C2A);
        graphics.m_280653_(f_96547_, Component.m_237113_("AIRO'S COMMANDS+"), cx, top, 0xB4DFFF);
        String playerName = f_96541_.f_91074_ == null ? "Adventurer" : f_96541_.f_91074_.m_36316_().getName();
        graphics.m_280653_(f_96547_, Component.m_237113_("Welcome, " + playerName), cx, top + 17, 0xEAF2F9);
        if (admin() && !compact()) {
            int adminX = sideX(cx);
            // The panel runs down to top+297 so it also backs the compass buttons placed at
            // top+227 through top+293.
            graphics.m_280509_(adminX, top - 14, adminX + 160, top + 297, 0xE1121C2A);
            graphics.m_280137_(f_96547_, "ADMIN ACTIONS", adminX + 80, top - 5, 0xE1B978);
            graphics.m_280137_(f_96547_, "Targeted commands:", adminX + 80, top + 16, 0xBACDDD);
            int trackX = adminX + 154;
            int trackY = top + 54;
            int trackHeight = 116;
            graphics.m_280509_(trackX, trackY, trackX + 3, trackY + trackHeight, 0xFF34495C);
            // 116 * 5 / 19 = 30 in integer maths; the thumb is at least 12 pixels high.
            int thumbHeight = Math.max(12, trackHeight * ADMIN_ROWS / ADMIN_ACTIONS.length);
            // Thumb position scales with the offset: at offset 7 it is (116 - 30) * 7 / 14 = 43
            // pixels down the track.
            int thumbY = trackY + (trackHeight - thumbHeight) * adminOffset / (ADMIN_ACTIONS.length - ADMIN_ROWS);
            graphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFACCCE6);
            // For example, "8-12 / 19" at offset 7.
            graphics.m_280137_(f_96547_, (adminOffset + 1) + "-" + (adminOffset + ADMIN_ROWS) + " / " + ADMIN_ACTIONS.length, adminX + 80, top + 182, 0xACBDCD);
            graphics.m_280137_(f_96547_, "Scroll inside panel", adminX + 80, top + 197, 0xACBDCD);
        }
        // Widgets are drawn after the backgrounds so they appear on top of them.
        super.m_88315_(graphics, mouseX, mouseY, delta);
        if (!compact()) graphics.m_280653_(f_96547_, Component.m_237113_("Select a category. Quick Actions has its own scrollable list."), cx, top + 116, 0xA8B6C8);
        if (f_96541_.f_91073_ != null && f_96541_.f_91074_ != null) {
            Scoreboard scoreboard = f_96541_.f_91073_.m_6188_();
            // The objective in display slot 0 is drawn with the object from f_91065_.m_93088_(),
            // after setting its m_94556_ flag to true on each frame.
            Objective objective = scoreboard.m_83416_(0);
            f_96541_.f_91065_.m_93088_().m_94556_(true);
            f_96541_.f_91065_.m_93088_().m_280406_(graphics, f_96543_, scoreboard, objective);
        }
    }
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A key matching MAIN_MENU closes this screen and consumes the press, unless it is typed
        // into the focused target box.
        if (AirosClientKeyMappings.MAIN_MENU.m_90832_(keyCode, scanCode) && !(targetBox != null && targetBox.m_93696_())) { m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    @Override
    public void m_7861_() {
        // Clears the flag set during rendering, so it does not stay on after the menu closes.
        if (f_96541_ != null) f_96541_.f_91065_.m_93088_().m_94556_(false);
        super.m_7861_();
    }
    /**
     * The game keeps running while this menu is open.
     */
    @Override public boolean m_7043_() { return false; }
}
