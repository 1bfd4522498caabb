/*
 * Shows a grid of buttons that each send a chat command as the player and then return to
 * AirosTeamDashboardScreen. Fixed buttons send their command unchanged. Dynamic buttons append the
 * trimmed text of the team box, and when that text is empty they post a red chat message and stay
 * open. m_7379_ is overridden to open the dashboard, and runCommand calls it after every send.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AirosTeamScreen extends Screen {
    /**
     * Source of the target team name for every dynamic button.
     */
    private EditBox teamBox;

    public AirosTeamScreen() { super(Component.m_237113_("Airo Team Command Center")); }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Half of f_96544_ minus 120, but never less than 28; a value of 200 gives 28 rather than
        // -20.
        int y = Math.max(28, this.f_96544_ / 2 - 120);
        this.teamBox = new EditBox(this.f_96547_, cx - 100, y + 28, 200, 20, Component.m_237113_("Target team"));
        this.teamBox.m_257771_(Component.m_237113_("target team name"));
        this.m_142416_(this.teamBox);

        // Three columns at cx-154, cx-49 and cx+56, each 98 wide, leave 7-pixel gaps. Rows step 26
        // pixels from y+58 down to y+188.
        addButton(cx - 154, y + 58, 98, 20, "Team Info", "airo team info");
        addButton(cx - 49, y + 58, 98, 20, "Members", "airo team members");
        addButton(cx + 56, y + 58, 98, 20, "Team Home", "airo team home");

        addButton(cx - 154, y + 84, 98, 20, "War Requests", "war list");
        // Each prefix ends in a space so the appended name forms, for example, "war request Foo".
        addDynamicButton(cx - 49, y + 84, 98, 20, "Request War", "war request ");
        addDynamicButton(cx + 56, y + 84, 98, 20, "War Status", "war status ");
        addDynamicButton(cx - 154, y + 110, 98, 20, "Accept War", "war accept ");
        addDynamicButton(cx - 49, y + 110, 98, 20, "Deny War", "war deny ");
        addDynamicButton(cx + 56, y + 110, 98, 20, "Cancel Req", "war cancel ");

        addButton(cx - 154, y + 136, 98, 20, "Power", "airo team power");
        addButton(cx - 49, y + 136, 98, 20, "Relations", "airo team relations");
        addButton(cx + 56, y + 136, 98, 20, "Bank", "airo team bank");

        addButton(cx - 154, y + 162, 98, 20, "Claim Info", "airo team claiminfo");
        addButton(cx - 49, y + 162, 98, 20, "Claim", "airo team claim");
        addButton(cx + 56, y + 162, 98, 20, "Unclaim", "airo team unclaim");

        // The bottom row holds two dynamic buttons, with Back taking the third column.
        addDynamicButton(cx - 154, y + 188, 98, 20, "Peace Req", "war peace ");
        addDynamicButton(cx - 49, y + 188, 98, 20, "Ally Req", "ally request ");
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.f_96541_.m_91152_(new AirosTeamDashboardScreen()))
                .m_252987_(cx + 56, y + 188, 98, 20).m_253136_());
    }

    private void addButton(int x, int y, int w, int h, String label, String command) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
            if (command == null) this.m_7379_();
            else runCommand(command);
        }).m_252987_(x, y, w, h).m_253136_());
    }

    private void addDynamicButton(int x, int y, int w, int h, String label, String prefix) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
            // Trimming means " Foo " sends "Foo" and a box of only spaces counts as empty.
            String target = this.teamBox == null ? "" : this.teamBox.m_94155_().trim();
            if (target.isEmpty()) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("Enter a target team name first.")
                        .m_130940_(ChatFormatting.RED), false);
                return;
            }
            runCommand(prefix + target);
        }).m_252987_(x, y, w, h).m_253136_());
    }

    /**
     * Sends only when both the player and its connection exist, but always leaves the screen.
     */
    private void runCommand(String command) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) mc.f_91074_.f_108617_.m_246623_(command);
        this.m_7379_();
    }

    @Override public void m_7379_() { this.f_96541_.m_91152_(new AirosTeamDashboardScreen()); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(graphics);
        // The title and notes are drawn after super, so they appear above the widgets.
        super.m_88315_(graphics, mouseX, mouseY, delta);
        int cx = this.f_96543_ / 2;
        int y = Math.max(28, this.f_96544_ / 2 - 120);
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, y - 18, 0x55FFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Ranks: Monarch > Maven > Sage > Asim > Initiate"), cx, y + 8, 0xFFD966);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("War requests notify the target team's Monarch and Mavens."), cx, y + 216, 0xFF7777);
    }

    @Override public boolean m_7043_() { return false; }
}
