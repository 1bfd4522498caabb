// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.client.event;

/** Raw keyboard and mouse input (GLFW key, button, action and modifier codes). */
public class InputEvent extends net.minecraftforge.eventbus.api.Event {
    public InputEvent() {
    }

    /** Posted after a key was pressed, repeated or released (key mappings already updated). */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    public static class MouseButton extends InputEvent {
        private final int button;
        private final int action;
        private final int modifiers;

        public MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }

        /** Posted before the game handles the click; cancelled → the game ignores it. */
        @net.minecraftforge.eventbus.api.Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }
}
