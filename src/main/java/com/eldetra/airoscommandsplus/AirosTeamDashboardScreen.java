/*
 * Team screen with the claim map on the left and, on the right, either the join flow for players
 * without a team or links to the team sections for members. Every layout change goes through
 * rebuild, which recreates all buttons from the current Page and the latest AirosTeamGuiSnapshot;
 * AirosTeamGuiClient calls onSnapshot when a new snapshot arrives, so the buttons follow server
 * state. Team actions are sent as chat commands through execute, while claims go through
 * AirosTeamClaimMapView.claim using the chunk last clicked on the map.
 */
package com.eldetra.airoscommandsplus;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosTeamDashboardScreen extends Screen {
    private enum Page { HOME, CREATE, JOIN, BROWSE }

    private Page page = Page.HOME;
    private EditBox nameBox;
    private String chosenColor = "aqua";
    private int selectedX = Integer.MIN_VALUE;
    private int selectedZ;
    private int left;
    private int top;
    private int mapSize = 132;
    private int browseOffset = 0;
    /**
     * Starts true so the first tick sends a snapshot request; refresh clears it, so the automatic
     * request happens once per layout.
     */
    private boolean requestPending = true;

    public AirosTeamDashboardScreen() {
        super(Component.m_237113_("Airo's Teams"));
    }

    @Override
    protected void m_7856_() {
        // Centers a 330 by 224 layout with at least 2 pixels of margin: a screen 430 wide gives
        // left = 50.
        left = Math.max(2, (f_96543_ - 330) / 2);
        top = Math.max(2, (f_96544_ - 224) / 2);
        requestPending = true;
        rebuild();
    }

    private void refresh() {
        AirosTeamGuiClient.refresh();
        requestPending = false;
    }

    private void rebuild() {
        m_169413_();
        int x = left + 146;
        int y = top + 36;
        AirosTeamGuiSnapshot snapshot = AirosTeamGuiClient.get();
        // A null snapshot or a blank team name both count as not being in a team.
        boolean member = snapshot != null && !snapshot.team().isBlank();
        if (!member) {
            if (page == Page.HOME) {
                btn(x, y, "Create Team", () -> go(Page.CREATE));
                btn(x, y + 25, "Join Team", () -> go(Page.JOIN));
                btn(x, y + 50, "View Current Teams", () -> go(Page.BROWSE));
            } else if (page == Page.CREATE) {
                // A new EditBox is made on every rebuild of this page, which is why callers copy
                // its text out before rebuild and put it back after.
                nameBox = new EditBox(f_96547_, x, y, 174, 20, Component.m_237113_("Team name"));
                nameBox.m_94199_(24);
                nameBox.m_257771_(Component.m_237113_("Enter a team name"));
                m_142416_(nameBox);
                // The label shows the current color, so cycling must rebuild, and the typed name
                // is carried across because rebuild replaces nameBox.
                btn(x, y + 27, "Team Color: " + chosenColor, () -> {
                    String oldName = nameBox == null ? "" : nameBox.m_94155_();
                    cycleColor();
                    rebuild();
                    if (nameBox != null) nameBox.m_94144_(oldName);
                });
                btn(x, y + 55, "Create as Monarch", this::createTeam);
                btn(x, y + 83, "Back", () -> go(Page.HOME));
            } else {
                // JOIN lists pending invites and BROWSE lists all teams, both sent by the server
                // as newline-joined names.
                String raw = page == Page.JOIN ? snapshot == null ? "" : snapshot.invites() : snapshot == null ? "" : snapshot.teams();
                // Splitting an empty string would give one empty entry, so an empty list is
                // checked first.
                String[] options = raw.isEmpty() ? new String[0] : raw.split("\\n");
                // Shows at most four entries starting at browseOffset: with 6 names and offset 4,
                // only two buttons are built.
                for (int i = 0; i < Math.min(4, Math.max(0, options.length - browseOffset)); i++) {
                    String team = options[i + browseOffset];
                    btn(x, y + i * 24, (page == Page.JOIN ? "Accept: " : "Team: ") + team, () -> {
                        if (page == Page.JOIN) execute("airo team accept " + team);
                        else execute("airo team info " + team);
                    });
                }
                button(x, y + 100, "Prev", () -> {
                    browseOffset = Math.max(0, browseOffset - 4);
                    rebuild();
                }, 85);
                button(x + 89, y + 100, "Next", () -> {
                    // Clamps the offset to the last index so a page never starts past the list;
                    // with no names it stays 0.
                    browseOffset = Math.min(Math.max(0, options.length - 1), browseOffset + 4);
                    rebuild();
                }, 85);
                btn(x, y + 125, "Back", () -> go(Page.HOME));
            }
        } else {
            String[] labels = {"Members & Ranks", "Territory Settings", "Diplomacy & Wars", "Team Treasury", "Team Home", "Team Settings"};
            // Parallel to labels: index i pairs each label with its AirosTeamSectionScreen
            // section, so both arrays must change together.
            AirosTeamSectionScreen.Section[] sections = {
                    AirosTeamSectionScreen.Section.MEMBERS, AirosTeamSectionScreen.Section.TERRITORY,
                    AirosTeamSectionScreen.Section.DIPLOMACY, AirosTeamSectionScreen.Section.TREASURY,
                    AirosTeamSectionScreen.Section.HOME, AirosTeamSectionScreen.Section.SETTINGS
            };
            for (int i = 0; i < labels.length; i++) {
                AirosTeamSectionScreen.Section dest = sections[i];
                btn(x, y + i * 24, labels[i], () -> f_96541_.m_91152_(new AirosTeamSectionScreen(dest)));
            }
            button(left + 5, top + 180, "Claim", () -> claim(false), 60);
            button(left + 77, top + 180, "Unclaim", () -> claim(true), 60);
        }
        button(left + 146, top + 207, "Back to Commands+", () -> f_96541_.m_91152_(new AirosMainMenuScreen()), 174);
        button(left + 5, top + 207, "Refresh", this::refresh, 132);
    }

    /** Rebuilds the page from a newly arrived snapshot, keeping a typed name. */
    void onSnapshot() {
        // Called from AirosTeamGuiClient.set whenever a snapshot arrives while this screen is
        // open.
        String typed = nameBox == null ? "" : nameBox.m_94155_();
        rebuild();
        if (nameBox != null) nameBox.m_94144_(typed);
    }

    private String sanitize() {
        // Trims, then keeps only ASCII letters, digits, underscore and hyphen; createTeam compares
        // the result with the trimmed input.
        return nameBox == null ? "" : nameBox.m_94155_().trim().replaceAll("[^A-Za-z0-9_-]", "");
    }

    private void createTeam() {
        String raw = nameBox == null ? "" : nameBox.m_94155_().trim();
        String name = sanitize();
        if (raw.isEmpty() || name.isEmpty()) { showError("Enter a team name using letters, numbers, _ or -."); return; }
        // A name that sanitizing would change is refused rather than altered: "My Team" becomes
        // "MyTeam", so it fails here.
        if (!raw.equals(name)) { showError("Team names may only contain letters, numbers, _ and -."); return; }
        execute("airo team create " + name + " " + chosenColor);
    }

    private void cycleColor() {
        String[] colors = AirosCommandsData.TEAM_COLOR_PRESETS;
        // An unknown chosenColor gives index -1, so the next color is the first preset; after the
        // last preset it wraps to index 0.
        int idx = Arrays.asList(colors).indexOf(chosenColor);
        chosenColor = colors[(idx + 1) % colors.length];
    }

    private void showError(String message) {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237113_(message), false);
    }

    private void execute(String command) {
        // Nothing is sent without a player and its f_108617_, or when the command ends in a space,
        // as one built from an empty argument would.
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_108617_ != null && !command.endsWith(" ")) {
            f_96541_.f_91074_.f_108617_.m_246623_(command);
            // Accepting an invite changes membership, so a new snapshot is requested at once.
            if (command.startsWith("airo team accept ")) refresh();
        }
    }

    private void claim(boolean unclaim) {
        // Integer.MIN_VALUE marks that no chunk has been clicked on the map yet.
        if (selectedX != Integer.MIN_VALUE) AirosTeamClaimMapView.claim(selectedX, selectedZ, unclaim);
        else if (f_96541_.f_91074_ != null)
            f_96541_.f_91074_.m_5661_(Component.m_237113_("Click a chunk on the map first."), false);
    }

    private void go(Page p) {
        // Paging restarts at the first entry on every page switch, and a snapshot is requested so
        // the new page shows current invites or team names.
        page = p; browseOffset = 0; rebuild(); refresh();
    }

    private void btn(int x, int y, String title, Runnable callback) { button(x, y, title, callback, 174); }
    private void button(int x, int y, String title, Runnable callback, int w) {
        m_142416_(Button.m_253074_(Component.m_237113_(title), b -> callback.run())
                .m_252987_(x, y, w, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // refresh clears requestPending, so only one request goes out per layout pass.
        if (requestPending) refresh();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        m_280273_(g);
        g.m_280509_(left - 6, top - 10, left + 328, top + 240, 0xED111923);
        AirosTeamGuiSnapshot snapshot = AirosTeamGuiClient.get();
        String team = snapshot == null ? "" : snapshot.team();
        boolean member = !team.isEmpty();
        g.m_280488_(f_96547_, "AIRO'S TEAMS", left + 6, top - 2, 0xFFB4DFFF);
        // snapshot is non-null here because member requires a non-empty team name from it.
        g.m_280488_(f_96547_, member ? team + "  [" + snapshot.rank() + "]" : "Not in a team",
                left + 146, top + 20, 0xFFBFD1DF);
        if (f_96541_.f_91074_ != null) {
            int ox = left + 5, oy = top + 31;
            // The map is drawn only while a player exists, the same condition the click handler
            // checks.
            AirosTeamClaimMapView.render(g, ox, oy, mapSize, selectedX, selectedZ);
            g.m_280488_(f_96547_, "Green: ours | Red: other", ox, top + 166, 0xFFD3E1E9);
            if (selectedX != Integer.MIN_VALUE)
                g.m_280488_(f_96547_, "Chunk " + selectedX + ", " + selectedZ, ox, top + 155, 0xFFFFDB90);
            else g.m_280488_(f_96547_, "Click a chunk to select", ox, top + 155, 0xFFB3C6D8);
        }
        super.m_88315_(g, mx, my, delta);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = left + 5, y = top + 31;
        // A left click inside the map square is consumed even when chunkAt returns null, as before
        // any snapshot arrives; other clicks go to the widgets through super.
        if (button == 0 && mx >= x && mx < x + mapSize && my >= y && my < y + mapSize && f_96541_.f_91074_ != null) {
            int[] target = AirosTeamClaimMapView.chunkAt(mx, my, x, y, mapSize);
            if (target != null) { selectedX = target[0]; selectedZ = target[1]; }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7043_() { return false; }
}
