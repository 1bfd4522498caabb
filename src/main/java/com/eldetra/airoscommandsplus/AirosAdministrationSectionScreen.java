/*
 * Client screen for one administration Section whose buttons send fixed command strings through
 * f_108617_.m_246623_; nothing here changes game state directly. PLAYERS adds a username box, and
 * its text is appended to target commands after a format check. Confirm buttons need two clicks:
 * the first stores the command in confirmation and rebuilds the screen with m_232761_, relabelling
 * that button, and the second sends it. savedTarget carries the typed name across those rebuilds,
 * because target() creates a fresh box on every init.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosAdministrationSectionScreen extends Screen {
    public enum Section { PLAYERS, WORLD, SERVER, TOOLS, CONFIG, AUDIT }
    private final Section section;
    private EditBox playerName;
    /**
     * Command of the button waiting for its second click, or null; only one can be armed at a
     * time.
     */
    private String confirmation;
    /**
     * Username captured before each rebuild, so the new EditBox can be refilled with it.
     */
    private String savedTarget = "";
    public AirosAdministrationSectionScreen(Section section) { super(Component.m_237113_("Administration / " + section.name())); this.section = section; }
    @Override protected void m_7856_() {
        if (this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) { this.f_96541_.m_91152_(new AirosMainMenuScreen()); return; }
        // Same formula as in render; a height of 240 gives top = max(12, 5) = 12.
        int cx = this.f_96543_ / 2, top = Math.max(12, this.f_96544_ / 2 - 115);
        // Only PLAYERS creates playerName, and every other section passes withTarget false, so the
        // username check is never reached there.
        if (section == Section.PLAYERS) {
            target(cx, top + 39);
            action(cx - 151, top + 73, "Online players", "list"); action(cx + 4, top + 73, "Inspect inventory", "invsee", true);
            action(cx - 151, top + 99, "Teleport to player", "tp", true); action(cx + 4, top + 99, "Heal player", "heal", true);
            confirm(cx - 151, top + 125, "Kick player", "kick", true); confirm(cx + 4, top + 125, "Ban player", "ban", true);
            confirm(cx - 151, top + 151, "Grant OP", "op", true); confirm(cx + 4, top + 151, "Revoke OP", "deop", true);
            action(cx - 151, top + 177, "Vanish ON", "vanish on"); action(cx + 4, top + 177, "Vanish OFF", "vanish off"); action(cx - 151, top + 203, "Vanish status", "vanish status");
        } else if (section == Section.WORLD) {
            action(cx - 151, top + 49, "Set day", "time set day"); action(cx + 4, top + 49, "Set night", "time set night");
            action(cx - 151, top + 78, "Clear weather", "weather clear"); action(cx + 4, top + 78, "Rain", "weather rain");
            action(cx - 151, top + 107, "Difficulty: peaceful", "difficulty peaceful"); action(cx + 4, top + 107, "Difficulty: normal", "difficulty normal");
            confirm(cx - 151, top + 136, "Set world spawn", "setworldspawn", false); action(cx + 4, top + 136, "World seed", "seed");
        } else if (section == Section.SERVER) {
            action(cx - 151, top + 49, "Whitelist list", "whitelist list"); action(cx + 4, top + 49, "Whitelist ON", "whitelist on"); action(cx - 151, top + 77, "Whitelist OFF", "whitelist off"); action(cx + 4, top + 77, "Server performance", "serverinfo refresh");
            confirm(cx - 151, top + 105, "Set server mob farm", "servermobfarm set", false); action(cx + 4, top + 105, "Vanished staff", "vanish list"); action(cx - 151, top + 133, "Current players", "list");
        } else if (section == Section.TOOLS) {
            action(cx - 151, top + 49, "Vanish toggle", "vanish"); action(cx + 4, top + 49, "Vanish status", "vanish status");
            action(cx - 151, top + 78, "Heal self", "heal"); action(cx + 4, top + 78, "Ender Chest", "enderchest");
            action(cx - 151, top + 107, "Fly toggle", "fly"); action(cx + 4, top + 107, "God toggle", "god");
            action(cx - 151, top + 136, "Vanish ON", "vanish on"); action(cx + 4, top + 136, "Vanish OFF", "vanish off");
        } else if (section == Section.CONFIG) {
            action(cx - 151, top + 49, "Enable /rtp", "commandfeatures enable rtp true"); action(cx + 4, top + 49, "Disable /rtp", "commandfeatures enable rtp false");
            action(cx - 151, top + 78, "Reload server config", "commandfeatures reload"); action(cx + 4, top + 78, "View feature status", "airo features");
            action(cx - 151, top + 107, "Random spawn info", "spawninfo"); action(cx + 4, top + 107, "Vanish status", "vanish status");
            action(cx - 151, top + 136, "Command help", "airo commandlist"); action(cx + 4, top + 136, "Server info refresh", "serverinfo refresh");
        } else if (section == Section.AUDIT) {
            action(cx - 151, top + 49, "Read last 10 audit entries", "airosaudit recent");
        }
        // A new dashboard replaces this screen, so any armed confirmation and saved username are
        // discarded.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Administration"), b -> this.f_96541_.m_91152_(new AirosAdministrationDashboardScreen())).m_252987_(cx - 110, top + 234, 220, 20).m_253136_());
    }
    private void target(int cx, int y) {
        playerName = new EditBox(this.f_96547_, cx - 151, y, 306, 20, Component.m_237113_("Player username"));
        // The 16-character limit matches the upper bound of the username pattern checked in
        // execute.
        playerName.m_257771_(Component.m_237113_("Enter username for player actions")); playerName.m_94199_(16); playerName.m_94144_(savedTarget); this.m_142416_(playerName);
    }
    /**
     * Buttons built this way send their command on the first click.
     */
    private void action(int x, int y, String name, String cmd) { action(x, y, name, cmd, false); }
    private void action(int x, int y, String name, String cmd, boolean withTarget) { this.m_142416_(Button.m_253074_(Component.m_237113_(name), b -> execute(cmd, withTarget)).m_252987_(x, y, 151, 20).m_253136_()); }
    private void confirm(int x, int y, String label, String cmd, boolean withTarget) {
        // The label is fixed when the button is built, which is why arming a command needs a
        // rebuild before "CONFIRM" appears.
        this.m_142416_(Button.m_253074_(Component.m_237113_(confirmation != null && confirmation.equals(cmd) ? "CONFIRM " + label : label), b -> {
            // A first click, or a click on a different confirm button, arms this command and
            // rebuilds; because confirmation holds one value, this also disarms any other button.
            if (!cmd.equals(confirmation)) { savedTarget = playerName == null ? "" : playerName.m_94155_(); confirmation = cmd; this.m_232761_(); return; }
            // Clearing confirmation before sending makes the next click start a fresh two-click
            // cycle.
            confirmation = null; execute(cmd, withTarget); savedTarget = playerName == null ? "" : playerName.m_94155_(); this.m_232761_();
        }).m_252987_(x, y, 151, 20).m_253136_());
    }
    private void execute(String command, boolean withTarget) {
        // Permission is checked again at click time, not only at init; without f_108617_ the click
        // is silently dropped.
        if (this.f_96541_.f_91074_ == null || this.f_96541_.f_91074_.f_108617_ == null || !this.f_96541_.f_91074_.m_20310_(2)) return;
        // Usernames must be 3 to 16 letters, digits or underscores. With "ab_12" the kick button
        // sends "kick ab_12"; a name containing a space gets a chat message and nothing is sent.
        if (withTarget) { if (playerName == null || !playerName.m_94155_().matches("[A-Za-z0-9_]{3,16}")) { this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a valid player username."), false); return; } command += " " + playerName.m_94155_(); }
        this.f_96541_.f_91074_.f_108617_.m_246623_(command);
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Must match the layout computed in init, or the panel no longer sits behind the buttons.
        this.m_280273_(g); int cx = this.f_96543_ / 2, top = Math.max(12, this.f_96544_ / 2 - 115);
        g.m_280509_(cx - 166, top - 13, cx + 166, top + 271, 0xD9121C2A);
        g.m_280137_(this.f_96547_, "ADMINISTRATION / " + section.name(), cx, top, 0xB4DFFF);
        // Hint text sits at offsets that fall clear of each section's buttons; AUDIT's lines at
        // top + 90 and top + 114 are below its single button at top + 49.
        if (section == Section.AUDIT) { g.m_280137_(this.f_96547_, "Recent audit entries appear in chat (OP level 3+).", cx, top + 90, 0xE5BE83); g.m_280137_(this.f_96547_, "Original records remain in the server logs folder.", cx, top + 114, 0xC0CFDE); }
        else if (section == Section.CONFIG) g.m_280137_(this.f_96547_, "Changes are persisted server-side; permissions apply.", cx, top + 179, 0xE5BE83);
        else if (section == Section.SERVER) g.m_280137_(this.f_96547_, "Backups and restarts remain under Morgan's controller.", cx, top + 171, 0xC0CFDE);
        super.m_88315_(g, mx, my, pt);
    }
    @Override public boolean m_7043_() { return false; }
}
