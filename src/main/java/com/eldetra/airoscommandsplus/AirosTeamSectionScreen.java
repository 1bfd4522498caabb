/*
 * Shows one of six team sections chosen at construction. Each section adds its own buttons under a
 * shared text box, and every section also gets a Back button to AirosTeamDashboardScreen. Buttons
 * send chat commands as the player through send and, unlike AirosTeamScreen, leave this screen
 * open. The box is the target team for dynamic requests and, in SETTINGS, the new name for a
 * rename. settingsColor cycles through AirosCommandsData.TEAM_COLOR_PRESETS and is sent only when
 * Apply Team Color is pressed.
 */
package com.eldetra.airoscommandsplus;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosTeamSectionScreen extends Screen {
    /**
     * The constant's name is used as both the screen title and the heading, for example "TEAM /
     * DIPLOMACY".
     */
    public enum Section { MEMBERS, TERRITORY, DIPLOMACY, TREASURY, HOME, SETTINGS }
    private final Section section;
    private EditBox target;

    public AirosTeamSectionScreen(Section section) {
        super(Component.m_237113_(section.name()));
        this.section = section;
    }

    @Override protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int y = Math.max(18, this.f_96544_ / 2 - 95);
        this.target = new EditBox(this.f_96547_, cx - 130, y+35, 260, 20, Component.m_237113_("Team name"));
        this.target.m_257771_(Component.m_237113_("Target team name (for requests)"));
        this.m_142416_(this.target);

        // Two columns at cx-132 and cx+4, each 128 wide, with rows 27 pixels apart from y+64. Back
        // sits at y+153, below the lowest row at y+118.
        switch (section) {
            case MEMBERS -> {
                command(cx - 132, y+64, "Team info", "airo team info");
                command(cx + 4, y+64, "Member list", "airo team members");
                // Invite Player replaces this screen with AirosTeamInviteScreen, whose back button
                // returns to the MEMBERS section.
                this.m_142416_(Button.m_253074_(Component.m_237113_("Invite Player"),
                    b -> this.f_96541_.m_91152_(new AirosTeamInviteScreen())).m_252987_(cx - 132,y+91,264,20).m_253136_());
            }
            case TERRITORY -> {
                command(cx - 132, y+64, "Claim info", "airo team claiminfo");
                command(cx + 4, y+64, "Power", "airo team power");
                command(cx - 132, y+91, "Claim", "airo team claim");
                command(cx + 4, y+91, "Unclaim", "airo team unclaim");
            }
            case DIPLOMACY -> {
                command(cx - 132, y+64, "Relations", "airo team relations");
                command(cx + 4, y+64, "War requests", "war list");
                dynamic(cx - 132, y+91, "Request war", "war request ");
                dynamic(cx + 4, y+91, "War status", "war status ");
                dynamic(cx - 132, y+118, "Accept war", "war accept ");
                dynamic(cx + 4, y+118, "Deny war", "war deny ");
            }
            // Treasury and home each get a single command button.
            case TREASURY -> command(cx - 132, y+64, "View bank", "airo team bank");
            case HOME -> command(cx - 132, y+64, "Teleport team home", "airo team home");
            case SETTINGS -> {
                // The same box is reused here; only its placeholder changes to mark it as the new
                // name.
                target.m_257771_(Component.m_237113_("New team name (Monarch only)"));
                command(cx - 132, y+64, "Team information", "airo team info");
                this.m_142416_(Button.m_253074_(Component.m_237113_("Rename Team"), b -> {
                    String newName = target.m_94155_().trim();
                    // "Red_Team-2" passes. An empty name, one of 25 characters, or one containing
                    // a space fails and sends nothing.
                    if (!newName.matches("[A-Za-z0-9_-]{1,24}")) {
                        if (f_96541_.f_91074_!=null) f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter 1-24 letters, digits, _ or -."), false);
                        return;
                    }
                    send("airo team rename " + newName);
                }).m_252987_(cx + 4,y+64,128,20).m_253136_());
                command(cx - 132, y+91, "Current color", "airo team info");
                this.m_142416_(Button.m_253074_(Component.m_237113_("Color: " + settingsColor),b -> {
                    // indexOf gives -1 when settingsColor is not a preset, and -1+1 selects index
                    // 0. From the last preset the modulo wraps back to the first.
                    String[] values = AirosCommandsData.TEAM_COLOR_PRESETS; int i = Arrays.asList(values).indexOf(settingsColor);
                    // The label is updated on the button itself, since cycling does not rebuild
                    // the layout.
                    settingsColor = values[(i+1)%values.length]; b.m_93666_(Component.m_237113_("Color: " + settingsColor));
                }).m_252987_(cx + 4,y+91,128,20).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237113_("Apply Team Color"), b -> send("airo team color " + settingsColor))
                    .m_252987_(cx - 132,y+118,264,20).m_253136_());
            }
        }
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Teams"), b -> this.f_96541_.m_91152_(new AirosTeamDashboardScreen()))
            .m_252987_(cx - 105, y + 153, 210, 20).m_253136_());
    }

    private void command(int x, int y, String label, String command) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> send(command)).m_252987_(x,y,128,20).m_253136_());
    }
    private void dynamic(int x, int y, String label, String prefix) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
            String name = this.target.m_94155_().trim();
            // An empty trimmed name sends nothing and posts a plain chat hint.
            if (name.isEmpty()) { if (f_96541_.f_91074_!=null) f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a team name first."), false); return; }
            send(prefix + name);
        }).m_252987_(x,y,128,20).m_253136_());
    }
    /**
     * Does nothing when the player or its connection is missing.
     */
    private void send(String command) { if (f_96541_.f_91074_!=null && f_96541_.f_91074_.f_108617_!=null) f_96541_.f_91074_.f_108617_.m_246623_(command); }
    /**
     * Each new instance starts at "aqua", so a choice that was never applied is lost when the
     * screen is reopened.
     */
    private String settingsColor = "aqua";

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        this.m_280273_(graphics); int cx=this.f_96543_/2; int y=Math.max(18,this.f_96544_/2-95);
        // The panel spans cx±145 and y-12 to y+182, enclosing the Back button, which ends at
        // y+173.
        graphics.m_280509_(cx-145, y-12, cx+145, y+182, 0xD9121C2A);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("TEAM / " + section.name()), cx, y, 0xB4DFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Available actions use server-validated commands"), cx, y+17, 0xA8B6C8);
        super.m_88315_(graphics,mouseX,mouseY,partial);
    }
    @Override public boolean m_7043_(){return false;}
}
