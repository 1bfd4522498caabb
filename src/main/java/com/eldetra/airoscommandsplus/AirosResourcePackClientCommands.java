/*
 * Registers the client-side resource command and installs the pack bundled in the mod JAR. The
 * pack is copied into the directory from m_245161_ only when the file already there fails a size
 * and SHA-256 check. The pack id is then moved to the end of the repository's id list, and a
 * reload through m_91391_ runs only if the file was copied or the list changed. The status,
 * apply/install and disable subcommands report back in chat. forceInstallAndEnableFullPreset
 * shares one future through ongoingInstall. File work runs on a background thread, while
 * repository and option changes are posted back through minecraft.execute.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosResourcePackClientCommands
{
    /**
     * Future of the install in progress; it is handed back to callers while not done, so
     * overlapping apply calls share one copy and reload. It is only written inside the
     * synchronized forceInstallAndEnableFullPreset.
     */
    private static CompletableFuture<Void> ongoingInstall;
    private AirosResourcePackClientCommands() {}

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event)
    {
        // The bare resource command and its status subcommand both report status; install is an
        // alias of apply.
        event.getDispatcher().register(Commands.m_82127_("resource")
            .executes(ctx -> status(ctx.getSource()))
            .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
            .then(Commands.m_82127_("apply").executes(ctx -> apply(ctx.getSource())))
            .then(Commands.m_82127_("install").executes(ctx -> apply(ctx.getSource())))
            .then(Commands.m_82127_("disable").executes(ctx -> disable(ctx.getSource())))
        );
    }

    private static int status(CommandSourceStack source)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // enabled is true only when PACK_ID appears in the id collection returned by m_10523_.
        boolean enabled = minecraft.m_91099_()
            .m_10523_()
            .contains(AirosBundledResourcePack.PACK_ID);
        source.m_288197_(() -> Component.m_237113_("Airo's Server Resource: "
            + (enabled ? "ENABLED" : "not selected")
            + "; bundled: " + (AirosBundledResourcePack.isAvailable() ? "yes" : "MISSING")
            + "; server enforcement is controlled by its own config.")
            .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        // The result is 1 when the pack id is present and 0 otherwise, so the command result
        // itself reflects the state.
        return enabled ? 1 : 0;
    }

    private static int apply(CommandSourceStack source)
    {
        source.m_288197_(() -> Component.m_237113_("Applying the bundled Airo's Server Resource pack...")
            .m_130940_(ChatFormatting.GOLD), false);
        // The install finishes later, so the reply is posted through Minecraft.execute once the
        // future settles; this method returns before the outcome is known.
        forceInstallAndEnableFullPreset().whenComplete((ignored, error) -> Minecraft.m_91087_().execute(() -> {
            if (error == null)
            {
                source.m_288197_(() -> Component.m_237113_("Airo's Server Resource applied.")
                    .m_130940_(ChatFormatting.GREEN), false);
            }
            else
            {
                source.m_81352_(Component.m_237113_("Airo resource-pack failed: " + shortError(error)));
            }
        }));
        // 1 means the install was started, not that it succeeded.
        return 1;
    }

    private static int disable(CommandSourceStack source)
    {
        // Disabling is refused while isRequiredByServer reports true; the 0 result marks the
        // refusal.
        if (AirosRequiredResourceClientHandler.isRequiredByServer())
        {
            source.m_81352_(Component.m_237113_(
                "This server currently requires Airo's Server Resource. Ask an admin to disable /requireairoresource first."));
            return 0;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        PackRepository repository = minecraft.m_91099_();
        // The ids are copied into a new list so the removal does not touch the repository's own
        // collection; remove returns false when the id was not there, which ends the command
        // early.
        List<String> selected = new ArrayList<>(repository.m_10523_());
        if (!selected.remove(AirosBundledResourcePack.PACK_ID))
        {
            source.m_288197_(() -> Component.m_237113_("Airo resource pack is already disabled."), false);
            return 1;
        }
        repository.m_10509_(selected);
        // The options field gets its own copy of the list rather than sharing the one handed to
        // the repository.
        minecraft.f_91066_.f_92117_ = new ArrayList<>(selected);
        minecraft.f_91066_.m_92169_();
        // The chat reply waits for the m_91391_ future and is sent on the client thread.
        minecraft.m_91391_().whenComplete((ignored, error) -> minecraft.execute(() -> {
            if (error == null)
            {
                source.m_288197_(() -> Component.m_237113_(
                    "Airo resource pack disabled locally. Server rules may require reapplying it.")
                    .m_130940_(ChatFormatting.YELLOW), false);
            }
            else
            {
                source.m_81352_(Component.m_237113_("Reload failed: " + shortError(error)));
            }
        }));
        return 1;
    }

    public static CompletableFuture<Boolean> autoInstallAndEnableFullPresetIfNeeded()
    {
        // Always an already completed future holding false; nothing is checked or installed.
        return CompletableFuture.completedFuture(false);
    }

    public static synchronized CompletableFuture<Void> forceInstallAndEnableFullPreset()
    {
        // A running install is returned as is, so every caller observes the same result.
        if (ongoingInstall != null && !ongoingInstall.isDone())
        {
            return ongoingInstall;
        }
        if (!AirosBundledResourcePack.isAvailable())
        {
            // This check happens before ongoingInstall is set, so a missing pack never leaves a
            // stored future behind.
            return CompletableFuture.failedFuture(new IllegalStateException("Bundled Airo resource pack missing from Commands+ JAR"));
        }

        final Minecraft minecraft = Minecraft.m_91087_();
        final CompletableFuture<Void> result = new CompletableFuture<>();
        // Stored before the background work starts, so a call arriving meanwhile finds it not done
        // and joins it.
        ongoingInstall = result;

        CompletableFuture.supplyAsync(() -> {
            try
            {
                Path directory = minecraft.m_245161_();
                Files.createDirectories(directory);
                Path destination = directory.resolve(AirosBundledResourcePack.FILE_NAME);
                // copied is true when the destination is missing, has the wrong size or has the
                // wrong hash; only then is the pack extracted again.
                boolean copied = !verified(destination);
                if (copied)
                {
                    // The pack is written to a temp file in the same directory first, so the
                    // destination is only ever replaced by a copy that already passed
                    // verification.
                    Path temporary = Files.createTempFile(directory, "airo-resource-", ".tmp");
                    try
                    {
                        try (InputStream input = AirosBundledResourcePack.open())
                        {
                            Files.copy(input, temporary, StandardCopyOption.REPLACE_EXISTING);
                        }
                        if (!verified(temporary))
                        {
                            throw new IllegalStateException("Bundled resource pack failed SHA-256 verification");
                        }
                        try
                        {
                            // The destination is replaced atomically where supported; otherwise a
                            // plain replacing move is used.
                            Files.move(temporary, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                        }
                        catch (AtomicMoveNotSupportedException unsupported)
                        {
                            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    finally
                    {
                        // After a successful move the temp file is gone and this does nothing;
                        // after a failure it removes the partial copy.
                        Files.deleteIfExists(temporary);
                    }
                }
                return copied;
            }
            catch (Exception error)
            {
                // The checked exception is wrapped so it reaches whenComplete as the failure of
                // this stage.
                throw new CompletionException(error);
            }
        }).whenComplete((copied, error) -> minecraft.execute(() -> {
            if (error != null)
            {
                result.completeExceptionally(error);
                return;
            }
            try
            {
                PackRepository repository = minecraft.m_91099_();
                // Snapshot taken before m_10506_, so the final list can be compared against what
                // was selected before.
                Collection<String> beforeReload = new ArrayList<>(repository.m_10523_());
                repository.m_10506_();
                // If m_10515_ does not report the id after m_10506_, the shared future fails and
                // nothing is selected.
                if (!repository.m_10515_(AirosBundledResourcePack.PACK_ID))
                {
                    result.completeExceptionally(new IllegalStateException("Minecraft could not discover the bundled resource-pack ZIP"));
                    return;
                }

                List<String> selected = new ArrayList<>(repository.m_10523_());
                // Removing and then adding moves the id to the end without duplicating it; for
                // example [a, airo, b] becomes [a, b, airo].
                selected.remove(AirosBundledResourcePack.PACK_ID);
                selected.add(AirosBundledResourcePack.PACK_ID);
                // The comparison is order-sensitive, so a pure reorder also counts as a change and
                // triggers the reload.
                boolean orderChanged = !selected.equals(new ArrayList<>(beforeReload));
                repository.m_10509_(selected);
                minecraft.f_91066_.f_92117_ = new ArrayList<>(selected);
                minecraft.f_91066_.m_92169_();

                // The reload is skipped when the file was already valid and the list came out
                // identical.
                if (!copied && !orderChanged)
                {
                    result.complete(null);
                    return;
                }
                minecraft.m_91391_().whenComplete((reloadIgnored, reloadError) -> minecraft.execute(() -> {
                    if (reloadError == null)
                    {
                        result.complete(null);
                    }
                    else
                    {
                        result.completeExceptionally(reloadError);
                    }
                }));
            }
            catch (Exception exception)
            {
                // Any exception on the client thread fails the shared future, so callers waiting
                // on it always get an outcome.
                result.completeExceptionally(exception);
            }
        }));

        return result;
    }

    private static boolean verified(Path file) throws Exception
    {
        // Cheap checks come first: a path that is not a regular file, or whose size differs from
        // SIZE_BYTES, fails without hashing.
        if (!Files.isRegularFile(file) || Files.size(file) != AirosBundledResourcePack.SIZE_BYTES)
        {
            return false;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = Files.newInputStream(file))
        {
            // The file is hashed in 64 KiB chunks, so the whole pack is never held in memory.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1)
            {
                digest.update(buffer, 0, read);
            }
        }
        // HexFormat.of() produces lowercase hex, so SHA256 only matches when it is stored in
        // lowercase.
        return HexFormat.of().formatHex(digest.digest())
            .equals(AirosBundledResourcePack.SHA256);
    }

    private static String shortError(Throwable error)
    {
        Throwable cause = error;
        // Walks to the innermost cause, past CompletionException wrappers, so the user sees the
        // root message.
        while (cause.getCause() != null)
        {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        if (message == null) message = cause.getClass().getSimpleName();
        // At most 180 characters are kept; the simple class name is used when the root cause has
        // no message.
        return message.substring(0, Math.min(180, message.length()));
    }
}
