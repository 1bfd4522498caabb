/*
 * Finds Forge config files that name the luckperms permission handler while the LuckPerms mod is
 * not loaded, and rewrites that value to Forge's default handler. applyStartupFix runs the repair
 * when auto-fix is on. commandFix runs it for admins, and commandStatus only reads. The scan and
 * the repair both walk the list from findCandidateConfigs, and repairConfigs returns its counts in
 * a RepairResult.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class AirosLuckPermsHandlerFix {
    private static final String STALE_HANDLER = "luckperms:permission_handler";
    private static final String SAFE_HANDLER = "forge:default_handler";

    private AirosLuckPermsHandlerFix() {
    }

    /**
     * Returns early when auto-fix is off or LuckPerms is loaded. File errors are dropped, and a
     * line is printed only when at least one file changed.
     */
    public static void applyStartupFix() {
        if (!AirosCommandsConfig.airoPermissionsAutoFixMissingLuckPermsHandler) {
            return;
        }

        if (isLuckPermsLoaded()) {
            return;
        }

        RepairResult result = repairConfigs();
        if (result.changedFiles > 0) {
            System.out.println("[Airo's Commands+] Replaced stale LuckPerms permission handler with Forge default handler in "
                    + result.changedFiles + " config file(s). Restart once for Forge's PermissionAPI warning to disappear.");
        }
    }

    /**
     * Returns 0 only when the source lacks the admin level, and 1 otherwise, even if some files
     * failed. foundLuckPerms is true only when repairConfigs returned before scanning, so the
     * yellow message means no file was touched.
     */
    public static int commandFix(CommandSourceStack source) {
        if (!hasAdmin(source)) {
            source.m_81352_(Component.m_237113_("You do not have permission to repair the permission handler."));
            return 0;
        }

        RepairResult result = repairConfigs();
        if (result.changedFiles > 0) {
            source.m_288197_(() -> Component.m_237113_("Airo repaired " + result.changedFiles + " Forge config file(s): replaced luckperms:permission_handler with forge:default_handler. Restart the server to fully clear the Forge warning.")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else if (result.foundLuckPerms) {
            source.m_288197_(() -> Component.m_237113_("LuckPerms is installed, so Airo left the LuckPerms permission handler alone.")
                    .m_130940_(ChatFormatting.YELLOW), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("No stale LuckPerms permission handler setting was found. Forge should be using its default handler or another installed handler.")
                    .m_130940_(ChatFormatting.AQUA), false);
        }

        // Errors are reported on top of the outcome message, since one run can change some files
        // and fail on others.
        if (!result.errors.isEmpty()) {
            source.m_243053_(Component.m_237113_("Some files could not be checked: " + result.errors.size())
                    .m_130940_(ChatFormatting.RED));
        }

        return 1;
    }

    /**
     * Read-only. Reports the mod state, the case-insensitive scan and the auto-fix setting, and
     * prompts for the fix only when the setting is stale and LuckPerms is absent.
     */
    public static int commandStatus(CommandSourceStack source) {
        boolean luckPermsLoaded = isLuckPermsLoaded();
        boolean staleSettingFound = containsStaleHandler();

        source.m_243053_(Component.m_237113_("Airo permission handler status:").m_130940_(ChatFormatting.AQUA));
        source.m_243053_(Component.m_237113_("- LuckPerms installed: " + luckPermsLoaded)
                .m_130940_(luckPermsLoaded ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        source.m_243053_(Component.m_237113_("- Stale Forge handler setting found: " + staleSettingFound)
                .m_130940_(staleSettingFound ? ChatFormatting.RED : ChatFormatting.GREEN));
        source.m_243053_(Component.m_237113_("- Airo auto-fix enabled: " + AirosCommandsConfig.airoPermissionsAutoFixMissingLuckPermsHandler)
                .m_130940_(AirosCommandsConfig.airoPermissionsAutoFixMissingLuckPermsHandler ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        source.m_243053_(Component.m_237113_("- Airo's own permission system does not require LuckPerms.")
                .m_130940_(ChatFormatting.GRAY));

        if (staleSettingFound && !luckPermsLoaded) {
            source.m_243053_(Component.m_237113_("Run /airo perms fixhandler, then restart the server.")
                    .m_130940_(ChatFormatting.GOLD));
        }

        return 1;
    }

    private static boolean hasAdmin(CommandSourceStack source) {
        return source.m_6761_(AirosCommandsConfig.adminPermissionLevel);
    }

    /**
     * Any failure while querying the mod list counts as not loaded, which lets the repair go
     * ahead.
     */
    private static boolean isLuckPermsLoaded() {
        try {
            return ModList.get().isLoaded("luckperms");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Stops at the first file whose lowercased text contains the handler id. Unreadable files are
     * skipped, not reported.
     */
    private static boolean containsStaleHandler() {
        for (Path file : findCandidateConfigs()) {
            try {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                if (text.toLowerCase(Locale.ROOT).contains(STALE_HANDLER)) {
                    return true;
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    private static RepairResult repairConfigs() {
        RepairResult result = new RepairResult();
        result.foundLuckPerms = isLuckPermsLoaded();
        if (result.foundLuckPerms) {
            return result;
        }

        for (Path file : findCandidateConfigs()) {
            try {
                // addIfExists checks only existence, so directories are filtered out here before
                // reading.
                if (!Files.isRegularFile(file)) {
                    continue;
                }

                String text = Files.readString(file, StandardCharsets.UTF_8);
                // Detection ignores case but String.replace does not. A file holding only a
                // differently cased id, such as LuckPerms:Permission_Handler, passes this check,
                // but replaced then equals text, so the file is neither written nor counted.
                if (!text.toLowerCase(Locale.ROOT).contains(STALE_HANDLER)) {
                    continue;
                }

                String replaced = text.replace(STALE_HANDLER, SAFE_HANDLER);
                if (!replaced.equals(text)) {
                    Files.writeString(file, replaced, StandardCharsets.UTF_8);
                    result.changedFiles++;
                    result.changedPaths.add(file.toString());
                }
            } catch (IOException ex) {
                result.errors.add(file + ": " + ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Fixed locations come first, in the order listed, then a search from the game directory adds
     * any other match not already in the list.
     */
    private static List<Path> findCandidateConfigs() {
        List<Path> files = new ArrayList<>();
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path gameDir = FMLPaths.GAMEDIR.get();

        addIfExists(files, configDir.resolve("forge-server.toml"));
        addIfExists(files, configDir.resolve("forge-common.toml"));
        addIfExists(files, gameDir.resolve("defaultconfigs").resolve("forge-server.toml"));
        addIfExists(files, gameDir.resolve("serverconfig").resolve("forge-server.toml"));
        addIfExists(files, gameDir.resolve("world").resolve("serverconfig").resolve("forge-server.toml"));

        // The search goes at most four levels deep and keeps forge-server.toml files whose path
        // contains serverconfig/forge-server.toml, such as world/serverconfig/forge-server.toml at
        // depth 3. Backslashes become slashes so Windows paths pass the same test.
        try (Stream<Path> stream = Files.find(gameDir, 4, (path, attrs) -> attrs.isRegularFile()
                && path.getFileName().toString().equals("forge-server.toml")
                && path.toString().replace('\\', '/').contains("serverconfig/forge-server.toml"))) {
            stream.forEach(path -> {
                if (!files.contains(path)) {
                    files.add(path);
                }
            });
        } catch (IOException | UncheckedIOException ignored) {
        }

        return files;
    }

    private static void addIfExists(List<Path> files, Path path) {
        if (Files.exists(path) && !files.contains(path)) {
            files.add(path);
        }
    }

    /**
     * foundLuckPerms set means the scan was skipped. changedFiles and changedPaths grow together
     * once per rewritten file, and errors holds one path-and-message entry per failed file.
     */
    private static final class RepairResult {
        private boolean foundLuckPerms;
        private int changedFiles;
        private final List<String> changedPaths = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();
    }
}
