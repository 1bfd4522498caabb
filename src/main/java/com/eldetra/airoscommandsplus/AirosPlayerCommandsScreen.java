/*
 * Shows a fixed list of player utility commands five rows at a time, with the mouse wheel moving a
 * clamped offset through the list. Whenever the offset changes, the widgets are rebuilt from it
 * and the typed username is carried over. Rendering draws the panel, a scrollbar thumb sized to
 * the visible share and a "first-last / total" counter. Pressing a row passes its command text,
 * with a checked username appended for target entries, to the player's f_108617_ via m_246623_.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosPlayerCommandsScreen extends Screen {
    /**
     * Admin entries need the player to pass m_20310_(2); target entries need a username appended
     * to the command.
     */
    private record Entry(String title, String command, boolean admin, boolean target) {}
    private static final Entry[] COMMANDS = {
            new Entry("Ender Chest", "enderchest", false, false),
            new Entry("Get Empty Maps", "map", false, false),
            new Entry("AFK On", "afk on", false, false),
            new Entry("AFK Off", "afk off", false, false),
            new Entry("AFK Status", "afk", false, false),
            new Entry("Playtime", "playtime", false, false),
            new Entry("Ping", "ping", false, false),
            new Entry("Online Players", "online", false, false),
            new Entry("Current Dimension", "dimension", false, false)
    };
    private static final int ROWS = 5;

    private int offset;
    private EditBox username;

    public AirosPlayerCommandsScreen() {
        super(Component.m_237113_("Player Utility Commands"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int top = Math.max(14, this.f_96544_ / 2 - 124);
        // Clamps the offset to 0..COMMANDS.length - ROWS (0..4 for nine entries), so rows offset
        // through offset+4 always index inside the array.
        this.offset = Math.max(0, Math.min(this.offset, COMMANDS.length - ROWS));
        this.username = new EditBox(this.f_96547_, cx - 145, top + 43, 290, 20, Component.m_237113_("Player username"));
        this.username.m_94199_(16);
        this.username.m_257771_(Component.m_237113_("Player username (for targeted admin actions)"));
        this.m_142416_(this.username);
        for (int row = 0; row < ROWS; row++) {
            Entry entry = COMMANDS[this.offset + row];
            Button button = Button.m_253074_(Component.m_237113_(entry.title), ignored -> this.run(entry))
                    .m_252987_(cx - 145, top + 72 + row * 27, 290, 22).m_253136_();
            // Non-admin buttons are always active; admin ones only when a player exists and passes
            // m_20310_(2).
            button.f_93623_ = !entry.admin || this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
            this.m_142416_(button);
        }
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Player Utilities"),
                ignored -> this.f_96541_.m_91152_(new AirosUtilitiesDashboardScreen()))
                .m_252987_(cx - 110, top + 232, 220, 20).m_253136_());
    }

    private void run(Entry entry) {
        if (this.f_96541_.f_91074_ == null || this.f_96541_.f_91074_.f_108617_ == null) return;
        // The admin check is repeated because the button state was fixed when the widgets were
        // built.
        if (entry.admin && !this.f_96541_.f_91074_.m_20310_(2)) return;
        String command = entry.command;
        if (entry.target) {
            String value = this.username.m_94155_().trim();
            // Names must be 3 to 16 letters, digits or underscores: "Steve_1" is appended after a
            // space, while "ab" or "a-b" stops with a chat warning and nothing is sent.
            if (!value.matches("[A-Za-z0-9_]{3,16}")) {
                this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a valid player name before using this action."), false);
                return;
            }
            command += " " + value;
        }
        this.f_96541_.f_91074_.f_108617_.m_246623_(command);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (delta != 0.0) {
            // Positive delta moves one row back and negative one row forward, clamped; the event
            // is consumed even at either end.
            int next = Math.max(0, Math.min(COMMANDS.length - ROWS, this.offset + (delta > 0.0 ? -1 : 1)));
            if (next != this.offset) {
                // The typed name is saved before m_232761_ and written back into this.username
                // afterwards, so scrolling does not lose it.
                String entered = this.username == null ? "" : this.username.m_94155_();
                this.offset = next;
                this.m_232761_();
                this.username.m_94144_(entered);
            }
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = Math.max(14, this.f_96544_ / 2 - 124);
        g.m_280509_(cx - 160, top - 13, cx + 160, top + 269, 0xE1121C2A);
        g.m_280137_(this.f_96547_, "PLAYER UTILITY COMMANDS", cx, top, 0xB4DFFF);
        g.m_280137_(this.f_96547_, "Scroll wheel for more player utilities", cx, top + 20, 0xBCCCDD);
        int bx = cx + 149;
        int trackY = top + 72;
        int trackH = 130;
        g.m_280509_(bx, trackY, bx + 5, trackY + trackH, 0xFF334658);
        // The thumb is the visible share of the 130-pixel track, at least 16: 130*5/9 gives 72. At
        // offset 2 its top sits (130-72)*2/4 = 29 pixels down, and offset 4 reaches the bottom.
        int thumbH = Math.max(16, trackH * ROWS / COMMANDS.length);
        g.m_280509_(bx, trackY + (trackH - thumbH) * this.offset / (COMMANDS.length - ROWS),
                bx + 5, trackY + (trackH - thumbH) * this.offset / (COMMANDS.length - ROWS) + thumbH, 0xFF9EC5E0);
        // At offset 0 this reads "1-5 / 9".
        g.m_280137_(this.f_96547_, (this.offset + 1) + "-" + (this.offset + ROWS) + " / " + COMMANDS.length, cx, top + 216, 0xA8B6C8);
        super.m_88315_(g, mx, my, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
