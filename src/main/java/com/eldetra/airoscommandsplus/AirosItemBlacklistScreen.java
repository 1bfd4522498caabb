/*
 * Shows one server page of the blacklist as a 6 by 4 grid of 50x40 cells, with previous, next and
 * refresh buttons that request pages and right-click that asks the server to unban the clicked id.
 * The screen keeps only the last snapshot: each request sets pending, and accept, called by the
 * snapshot packet, replaces page, total, ids and feedback and clears pending. requestPage and
 * right-click both refuse while pending, so at most one request is outstanding. Stored page
 * indexes are zero-based; the summary shows them one-based.
 */
package com.eldetra.airoscommandsplus;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A 6x4 container-shaped paginator; right-click emits a server unban request. */
public final class AirosItemBlacklistScreen extends Screen {
    private static final int COLS = 6;
    private static final int CELL_W = 50;
    private static final int CELL_H = 40;
    private static final int GRID_W = CELL_W * COLS;

    private List<String> ids = List.of();
    private int page;
    private int total;
    private boolean enforcementEnabled;
    /**
     * loaded stays false until the first snapshot arrives; pending is true from a send until the
     * matching reply is accepted.
     */
    private boolean loaded;
    private boolean pending;
    private String feedback = "";

    private Button previous;
    private Button next;

    public AirosItemBlacklistScreen() {
        super(Component.m_237113_("Administration / Item Blacklist"));
    }

    @Override
    protected void m_7856_() {
        // A client without a player passing m_20310_(2) is sent to the main menu instead of
        // getting widgets or a request.
        if (f_96541_ == null || f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_20310_(2)) {
            if (f_96541_ != null) {
                f_96541_.m_91152_(new AirosMainMenuScreen());
            }
            return;
        }
        int x = f_96543_ / 2;
        int top = panelTop();
        previous = m_142416_(Button.m_253074_(Component.m_237113_("< Previous"), b -> requestPage(page - 1))
            .m_252987_(x - 151, top + 221, 92, 20).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237113_("Next >"), b -> requestPage(page + 1))
            .m_252987_(x + 59, top + 221, 92, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestPage(page))
            .m_252987_(x - 52, top + 221, 104, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Administration"),
            b -> f_96541_.m_91152_(new AirosAdministrationDashboardScreen()))
            .m_252987_(x - 111, top + 249, 222, 20).m_253136_());
        updateButtons();
        // Requests the stored page, which is 0 on first open and the last shown page when init
        // runs again on the same screen.
        requestPage(page);
    }

    private int panelTop() {
        // Centers a panel about 278 pixels tall but never above y 7: a height of 240 gives max(7,
        // 120 - 139) = 7.
        return Math.max(7, f_96544_ / 2 - 139);
    }

    private void updateButtons() {
        if (previous != null) {
            previous.f_93623_ = loaded && !pending && page > 0;
        }
        if (next != null) {
            // next is enabled only while another page exists: page 0 with total 24 gives 24 < 24,
            // false, while total 25 gives true; the long keeps the product from overflowing.
            next.f_93623_ = loaded && !pending && (page + 1L) * AirosItemBlacklistGuiRequest.PAGE_SIZE < total;
        }
    }

    private void requestPage(int requestedPage) {
        // Nothing is sent while the player's f_108617_ is null or a request is pending; the index
        // is floored at zero here and clamped above by the server.
        if (f_96541_ == null || f_96541_.f_91074_ == null || f_96541_.f_91074_.f_108617_ == null || pending) {
            return;
        }
        pending = true;
        updateButtons();
        AirosNetwork.CHANNEL.sendToServer(new AirosItemBlacklistGuiRequest(Math.max(0, requestedPage), ""));
    }

    public static void accept(AirosItemBlacklistGuiSnapshot snapshot) {
        Minecraft client = Minecraft.m_91087_();
        // Snapshots that arrive after the player closed or switched screens are dropped.
        if (!(client.f_91080_ instanceof AirosItemBlacklistScreen screen)) {
            return;
        }
        screen.page = snapshot.page();
        screen.total = snapshot.total();
        screen.enforcementEnabled = snapshot.enabled();
        screen.ids = snapshot.itemIds();
        screen.feedback = snapshot.feedback();
        screen.loaded = true;
        screen.pending = false;
        screen.updateButtons();
    }

    /**
     * Maps a point to a cell index, or -1 outside the grid or past the last id: at width 400 the
     * grid starts at x 50, so x 160 and y 45 below the grid top give column 2, row 1, index 8.
     */
    private int slotAt(double mouseX, double mouseY) {
        int left = f_96543_ / 2 - GRID_W / 2;
        int top = panelTop() + 52;
        if (mouseX < left || mouseX >= left + GRID_W || mouseY < top || mouseY >= top + 4 * CELL_H) {
            return -1;
        }
        int col = (int) (mouseX - left) / CELL_W;
        int row = (int) (mouseY - top) / CELL_H;
        int index = row * COLS + col;
        return index < ids.size() ? index : -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 1 starts an unban, and only after a snapshot has loaded and with no request
        // pending.
        if (button == 1 && loaded && !pending && f_96541_ != null && f_96541_.f_91074_ != null
                && f_96541_.f_91074_.m_20310_(2)) {
            int index = slotAt(mouseX, mouseY);
            if (index >= 0 && f_96541_.f_91074_.f_108617_ != null) {
                pending = true;
                updateButtons();
                // The current page goes with the unban, so the reply shows the same page unless
                // the server clamps it after the removal.
                AirosNetwork.CHANNEL.sendToServer(new AirosItemBlacklistGuiRequest(page, ids.get(index)));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private static ItemStack stackFor(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // An id that m_135820_ cannot parse gives null and falls back to Items.f_42127_.
        Item item = location == null ? Items.f_42127_ : BuiltInRegistries.f_257033_.m_7745_(location);
        // Unknown ids resolve to the registry default, which renders nothing; use the fallback icon instead.
        return new ItemStack(item == Items.f_41852_ ? Items.f_42127_ : item);
    }

    private static String labelFor(String id, ItemStack stack) {
        // The fallback icon also marks unresolved ids, which are labelled with their raw id
        // instead of a display name.
        if (stack.m_150930_(Items.f_42127_)) {
            return id;
        }
        return stack.m_41786_().getString();
    }

    private static String compactLabel(String value) {
        // Labels longer than 8 characters keep 7 plus an ellipsis, so "Diamond Sword" becomes
        // "Diamond…".
        return value.length() > 8 ? value.substring(0, 7) + "…" : value;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int center = f_96543_ / 2;
        int top = panelTop();
        graphics.m_280509_(center - GRID_W / 2 - 21, top - 10, center + GRID_W / 2 + 21, top + 278, 0xED121C2A);
        graphics.m_280137_(f_96547_, "ADMINISTRATION / ITEM BLACKLIST", center, top + 1, 0xB4DFFF);

        // The page count is total divided by 24, rounded up, with a minimum of 1: total 0 shows
        // Page 1/1, and total 25 shows a count of 2.
        String summary = !loaded ? "Loading server blacklist…"
            : total + " banned item" + (total == 1 ? "" : "s") + "  |  Enforcement "
                + (enforcementEnabled ? "ON" : "OFF") + "  |  Page " + (page + 1) + "/"
                + Math.max(1, (total + AirosItemBlacklistGuiRequest.PAGE_SIZE - 1)
                    / AirosItemBlacklistGuiRequest.PAGE_SIZE);
        graphics.m_280137_(f_96547_, summary, center, top + 19, enforcementEnabled ? 0xDAE5EF : 0xFFCD90);
        graphics.m_280137_(f_96547_, "Right-click an item to unban it", center, top + 34, 0x80DDB4);

        int left = center - GRID_W / 2;
        int gridTop = top + 52;
        // All 24 cells are drawn every frame, filled or not, so the grid keeps its shape on a
        // partial page.
        for (int i = 0; i < AirosItemBlacklistGuiRequest.PAGE_SIZE; i++) {
            int sx = left + (i % COLS) * CELL_W;
            int sy = gridTop + (i / COLS) * CELL_H;
            boolean hover = slotAt(mouseX, mouseY) == i;
            graphics.m_280509_(sx + 2, sy + 1, sx + CELL_W - 2, sy + CELL_H - 2,
                hover ? 0xDD345B77 : 0xA8213040);
            if (i < ids.size()) {
                String id = ids.get(i);
                ItemStack stack = stackFor(id);
                graphics.m_280480_(stack, sx + 17, sy + 3);
                graphics.m_280137_(f_96547_, compactLabel(labelFor(id, stack)), sx + CELL_W / 2, sy + 23,
                    0xE5EDF5);
            }
        }

        if (loaded && ids.isEmpty()) {
            graphics.m_280137_(f_96547_, "No blacklisted items on this page.", center, top + 117, 0xCCD9E4);
        }
        if (!feedback.isBlank()) {
            // Feedback is cut to 47 characters plus an ellipsis, and "Updating…" is drawn at the
            // same y on top of it while a request is pending.
            graphics.m_280137_(f_96547_, feedback.length() > 48 ? feedback.substring(0, 47) + "…" : feedback,
                center, top + 209, 0x7DE1AA);
        }
        if (pending && loaded) {
            graphics.m_280137_(f_96547_, "Updating…", center, top + 209, 0xD9D3A4);
        }

        // Widgets are drawn after the grid but before the tooltip, so the tooltip stays on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int hovered = slotAt(mouseX, mouseY);
        if (hovered >= 0) {
            String id = ids.get(hovered);
            graphics.m_280677_(f_96547_, List.of(
                Component.m_237113_(labelFor(id, stackFor(id))),
                Component.m_237113_(id).m_130940_(ChatFormatting.GRAY),
                Component.m_237113_("Right-click to unban").m_130940_(ChatFormatting.GREEN)),
                Optional.empty(), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
