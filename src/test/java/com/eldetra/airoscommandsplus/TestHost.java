package com.eldetra.airoscommandsplus;

import java.nio.file.Path;
import java.util.List;

import standin.Console;
import standin.Host;
import standin.Out;

/** Boots the stand-in host with the mod and feeds it console lines, as the console does. */
final class TestHost {
    private TestHost() {
    }

    static void boot(Path runDir) {
        Out.clear();
        Host.boot(runDir);
    }

    /** Runs console lines and returns the lines received while they ran. */
    static List<String> run(String... lines) {
        int from = Out.lines().size();
        for (String line : lines) {
            Console.run(line);
        }
        List<String> all = Out.lines();
        return all.subList(from, all.size());
    }
}
