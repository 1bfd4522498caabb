// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The chat input: Enter sends the text as a chat message, or as a command when it starts with '/'. */
public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        input = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237113_("Chat"));
        input.m_94199_(256);
        input.m_94144_(initial);
        m_7787_(input);
        m_7522_(input);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Unlike Minecraft, the sent line is not added to chat history, and there is no Up or Down
        // history browsing and no command suggestions.
        if (keyCode == 257 || keyCode == 335) {
            String text = input.m_94155_().trim();
            if (!text.isEmpty() && f_96541_.f_91074_ != null) {
                if (text.startsWith("/")) {
                    f_96541_.f_91074_.f_108617_.m_246623_(text.substring(1));
                } else {
                    f_96541_.f_91074_.f_108617_.m_246175_(text);
                }
            }
            f_96541_.m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
