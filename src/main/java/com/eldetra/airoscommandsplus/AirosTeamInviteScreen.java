/*
 * Lets the player pick a teamless online player from a five-row scrolling list, then confirm,
 * which sends "airo team invite <name>" as the player. Two fields hold the state: offset is the
 * first visible row and pending is the chosen name. Each change clears and rebuilds every widget
 * through refresh. onSocialUpdate rebuilds only when no confirmation is pending, so an incoming
 * update cannot throw away a choice that is waiting to be confirmed.
 */
package com.eldetra.airoscommandsplus;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Team invite flow using the online/team social protocol. */
public final class AirosTeamInviteScreen extends Screen {
    /**
     * Index of the first player row shown. It is clamped so the five-row window never runs past
     * the end of the list.
     */
    private int offset;
    /**
     * Empty means the list view is shown; otherwise it holds the name awaiting confirmation.
     */
    private String pending = "";

    public AirosTeamInviteScreen() { super(Component.m_237113_("Invite Team Member")); }

    @Override protected void m_7856_() { refresh(); }

    public void onSocialUpdate() { if (pending.isEmpty()) refresh(); }

    /**
     * Rebuilds the whole view for the current offset and pending values, so it must be called
     * after any change to either. Each rebuild also calls AirosAtlasSocialClient.request.
     */
    private void refresh() {
        m_169413_();
        int x = f_96543_/2 - 130; int y = Math.max(30, f_96544_/2 - 105);
        AirosAtlasSocialClient.request(0, 0);
        if (!pending.isEmpty()) {
            // Copied to a local so the Confirm button sends the name chosen when it was built.
            String player = pending;
            m_142416_(Button.m_253074_(Component.m_237113_("Confirm Invite"), button -> {
                if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_108617_ != null) {
                    f_96541_.f_91074_.f_108617_.m_246623_("airo team invite " + player);
                }
                // Clearing pending before refresh returns to the list, whether or not the command
                // could be sent.
                pending = ""; refresh();
            }).m_252987_(x, y + 94, 125, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> {
                pending = ""; refresh();
            }).m_252987_(x + 135, y + 94, 125, 20).m_253136_());
        } else {
            List<AirosAtlasSocialPacket.PlayerEntry> players = AirosAtlasSocialClient.players();
            // With 7 players the offset is capped at 2, which shows rows 2 to 6; with 5 or fewer
            // players it is 0.
            offset = Math.min(offset, Math.max(0, players.size() - 5));
            for (int index = offset; index < Math.min(players.size(), offset + 5); index++) {
                AirosAtlasSocialPacket.PlayerEntry entry = players.get(index);
                // A row is enabled only for a player with no team who is not the local player. A
                // disabled row with an empty team can only be the local player, so its label reads
                // "You".
                boolean available = entry.team().isEmpty() && !entry.uuid().equals(f_96541_.f_91074_.m_20148_());
                Button button = Button.m_253074_(
                    Component.m_237113_(entry.name() + " — " + (available ? "No Team" : (entry.team().isEmpty() ? "You" : "In " + entry.team()))), click -> {
                        pending = entry.name(); refresh();
                    }).m_252987_(x, y + 28 + (index - offset)*26, 260, 22).m_253136_();
                button.f_93623_ = available;
                m_142416_(button);
            }
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Members & Ranks"),
            button -> f_96541_.m_91152_(new AirosTeamSectionScreen(AirosTeamSectionScreen.Section.MEMBERS)))
            .m_252987_(x, y + 177, 260, 20).m_253136_());
    }

    @Override public boolean m_6050_(double x, double y, double amount) {
        if (pending.isEmpty()) {
            // Only acts in list mode. A positive amount moves the window up one row and any other
            // amount moves it down one, clamped to 0..size-5; with 8 players the offset stays
            // within 0 to 3.
            offset = Math.max(0, Math.min(Math.max(0, AirosAtlasSocialClient.players().size()-5), offset + (amount > 0 ? -1 : 1)));
            refresh(); return true;
        }
        return super.m_6050_(x, y, amount);
    }

    @Override public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        int x = f_96543_/2 - 130; int y = Math.max(30, f_96544_/2 - 105);
        guiGraphics.m_280509_(x-10, y-27, x+270, y+205, 0xED141E2B);
        guiGraphics.m_280137_(f_96547_, "TEAM INVITATIONS", f_96543_/2, y-17, 0xFFBADCF4);
        if (!pending.isEmpty()) guiGraphics.m_280137_(f_96547_, "Confirm invite to " + pending + "?", f_96543_/2, y + 48, 0xFFFFD88C);
        else {
            guiGraphics.m_280137_(f_96547_, "Online players / team membership", f_96543_/2, y + 4, 0xFFB8CCDC);
            guiGraphics.m_280137_(f_96547_, "Scroll for more players", f_96543_/2, y + 165, 0xFFB8CCDC);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
