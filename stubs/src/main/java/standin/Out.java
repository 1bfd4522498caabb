// Stand-in host helper: the record of everything players and the console receive.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();
    /** True when the console runs: each line is printed as it comes. */
    public static volatile boolean echo;

    private Out() {
    }

    /** Records one line as the console shows it: {@code [who] text} or {@code [who kind] text}. */
    public static synchronized void say(String who, String kind, String text) {
        String line = "[" + who + (kind == null || kind.isEmpty() ? "" : " " + kind) + "] " + text;
        LINES.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
