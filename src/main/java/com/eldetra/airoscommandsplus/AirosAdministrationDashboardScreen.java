/*
 * Client screen that shows the administration sections as a two-column grid of buttons, each
 * opening AirosAdministrationSectionScreen for one Section, plus buttons for the item blacklist
 * screen and the main menu. Init and render compute the same cx and top, so the panel drawn in
 * render stays behind the buttons placed in init; a change to one layout formula must be copied to
 * the other.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosAdministrationDashboardScreen extends Screen {
    public AirosAdministrationDashboardScreen() { super(Component.m_237113_("Commands+ Administration")); }
    @Override protected void m_7856_() {
        // Checked on every init, resizes included: with no f_91074_, or a failed m_20310_(2), the
        // main menu replaces this screen before any button is added.
        if (this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) { this.f_96541_.m_91152_(new AirosMainMenuScreen()); return; }
        // Centers the block about 107 pixels above the middle but never higher than 18; a height
        // of 240 gives max(18, 13) = 18.
        int cx = this.f_96543_ / 2, top = Math.max(18, this.f_96544_ / 2 - 107);
        tile(cx - 156, top + 42, "Player Management", AirosAdministrationSectionScreen.Section.PLAYERS);
        tile(cx + 4, top + 42, "World Controls", AirosAdministrationSectionScreen.Section.WORLD);
        tile(cx - 156, top + 69, "Server Management", AirosAdministrationSectionScreen.Section.SERVER);
        tile(cx + 4, top + 69, "Command Tools", AirosAdministrationSectionScreen.Section.TOOLS);
        tile(cx - 156, top + 96, "Server Configuration", AirosAdministrationSectionScreen.Section.CONFIG);
        tile(cx + 4, top + 96, "Audit Logs", AirosAdministrationSectionScreen.Section.AUDIT);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Item Blacklist"), b -> this.f_96541_.m_91152_(new AirosItemBlacklistScreen())).m_252987_(cx - 156, top + 123, 312, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Commands+"), b -> this.f_96541_.m_91152_(new AirosMainMenuScreen())).m_252987_(cx - 100, top + 157, 200, 20).m_253136_());
    }
    /**
     * Tiles are 152 wide at cx - 156 and cx + 4, leaving an 8-pixel gap; the blacklist button
     * spans both columns at 312.
     */
    private void tile(int x, int y, String label, AirosAdministrationSectionScreen.Section section) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> this.f_96541_.m_91152_(new AirosAdministrationSectionScreen(section))).m_252987_(x, y, 152, 20).m_253136_());
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g); int cx = this.f_96543_ / 2, top = Math.max(18, this.f_96544_ / 2 - 107);
        g.m_280509_(cx - 166, top - 12, cx + 166, top + 194, 0xD9121C2A);
        g.m_280137_(this.f_96547_, "ADMINISTRATION", cx, top, 0xB4DFFF);
        g.m_280137_(this.f_96547_, "Operators only | Server validates every action", cx, top + 18, 0xC0CFDE);
        super.m_88315_(g, mx, my, pt);
    }
    @Override public boolean m_7043_() { return false; }
}
