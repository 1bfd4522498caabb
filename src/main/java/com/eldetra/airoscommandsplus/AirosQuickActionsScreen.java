/*
 * Lists quick commands six rows at a time with a wheel-driven offset, rebuilding its buttons
 * whenever the offset or the confirmation state changes. The one risky entry needs two presses
 * while the "confirm_actions" preference is on, which is its default. The first press only
 * relabels the button "Confirm Suicide"; the second sends the command. Scrolling clears a pending
 * confirmation, and commands go to the player's f_108617_ via m_246623_.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable, modern tab for no-parameter quick commands. */
public final class AirosQuickActionsScreen extends Screen {
    private record Action(String label, String command, boolean admin, boolean risky) {}

    private static final Action[] ACTIONS = {
            new Action("AFK: On", "afk on", false, false),
            new Action("AFK: Off", "afk off", false, false),
            new Action("AFK: Status", "afk", false, false),
            new Action("Ender Chest", "enderchest", false, false),
            new Action("Get Empty Maps", "map", false, false),
            new Action("Online Players", "online", false, false),
            new Action("Playtime", "playtime", false, false),
            new Action("Ping", "ping", false, false),
            new Action("Current Dimension", "dimension", false, false),
            new Action("Suicide (Confirm)", "suicide", false, true)
    };

    private static final int VISIBLE_ROWS = 6;
    private int scrollOffset;
    /**
     * True only between the first and second press on the risky action; read when labels are
     * built.
     */
    private boolean confirmingSuicide;

    public AirosQuickActionsScreen() {
        super(Component.m_237113_("Quick Actions"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int top = Math.max(12, this.f_96544_ / 2 - 117);
        // Clamps to 0..ACTIONS.length - VISIBLE_ROWS (0..4 for ten actions), so all six rows stay
        // inside the array.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, ACTIONS.length - VISIBLE_ROWS));
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            Action action = ACTIONS[this.scrollOffset + row];
            // Only the risky row's label changes while a confirmation is pending.
            String name = action.risky && this.confirmingSuicide ? "Confirm Suicide" : action.label;
            Button btn = Button.m_253074_(Component.m_237113_(name), ignored -> this.activate(action))
                    .m_252987_(cx - 143, top + 37 + row * 27, 286, 22).m_253136_();
            btn.f_93623_ = !action.admin || this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
            this.m_142416_(btn);
        }
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Commands+"),
                ignored -> this.f_96541_.m_91152_(new AirosMainMenuScreen()))
                .m_252987_(cx - 110, top + 210, 220, 20).m_253136_());
    }

    private void activate(Action action) {
        if (action.admin && (this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)))
            return;
        // With the preference off, or on the second press, this falls through and sends at once.
        if (action.risky && AirosUtilitiesPreferences.get("confirm_actions", true)
                && !this.confirmingSuicide) {
            this.confirmingSuicide = true; this.m_232761_(); return;
        }
        // Cleared before sending, so a later press starts the confirmation over; the rebuild below
        // restores the normal label.
        this.confirmingSuicide = false;
        // With no player or no f_108617_, nothing is sent, but the confirmation is still cleared.
        if (this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.f_108617_ != null)
            this.f_96541_.f_91074_.f_108617_.m_246623_(action.command);
        this.m_232761_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta != 0.0) {
            int next = Math.max(0, Math.min(ACTIONS.length - VISIBLE_ROWS,
                    this.scrollOffset + (delta > 0.0 ? -1 : 1)));
            if (next != this.scrollOffset) {
                // Changing rows drops any pending confirmation, so a scrolled-away "Confirm" state
                // cannot linger.
                this.scrollOffset = next; this.confirmingSuicide = false; this.m_232761_();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2, top = Math.max(12, this.f_96544_ / 2 - 117);
        g.m_280509_(cx - 159, top - 13, cx + 159, top + 247, 0xE1121C2A);
        g.m_280137_(this.f_96547_, "QUICK ACTIONS", cx, top, 0xB4DFFF);
        g.m_280137_(this.f_96547_, "Mouse wheel: scroll    |    Teleports: Teleportation tab", cx,
                top + 17, 0xBCCCDD);
        int barX = cx + 147, y = top + 37, trackHeight = 157;
        g.m_280509_(barX, y, barX + 5, y + trackHeight, 0xFF334658);
        // 157*6/10 gives a 94-pixel thumb; at offset 4 its top is (157-94)*4/4 = 63 pixels down,
        // ending at the track's bottom.
        int thumbHeight = Math.max(16, trackHeight * VISIBLE_ROWS / ACTIONS.length);
        int thumbY = y + (trackHeight - thumbHeight)
                * this.scrollOffset / (ACTIONS.length - VISIBLE_ROWS);
        g.m_280509_(barX, thumbY, barX + 5, thumbY + thumbHeight, 0xFF9EC5E0);
        g.m_280137_(this.f_96547_, (this.scrollOffset + 1) + "-" + (this.scrollOffset + VISIBLE_ROWS)
                + " / " + ACTIONS.length, cx, top + 202, 0xA8B6C8);
        super.m_88315_(g, mx, my, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
