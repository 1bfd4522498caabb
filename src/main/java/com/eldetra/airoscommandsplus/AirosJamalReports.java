/*
 * Registers a server command, /report <player> <reason>, that forwards a player report through
 * CommandsPlusReportForwarder. The name is checked against a username pattern and the reason is
 * limited to 850 characters. Each reporter is held to one accepted report per 60 seconds, tracked
 * in a concurrent map keyed by UUID. The forwarder runs asynchronously and its outcome is relayed
 * back to the reporter on the server thread.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosJamalReports {
    /**
     * Time of each reporter's last accepted report, keyed by UUID. It is written only once
     * validation and the cooldown pass, and nothing in this class removes entries.
     */
    private static final Map<UUID, Long> LAST_SUBMISSION = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 60_000L;

    private AirosJamalReports() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("report")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer reporter = ctx.getSource().m_81375_();
                                    String target = StringArgumentType.getString(ctx, "player");
                                    String reason = StringArgumentType.getString(ctx, "reason").trim();
                                    // The reason is a greedy string, so it takes the rest of the
                                    // line and is trimmed first. A name must be 3–16 letters,
                                    // digits or underscores. A rejected report returns 0 and does
                                    // not start the cooldown.
                                    if (!target.matches("[A-Za-z0-9_]{3,16}") || reason.isBlank() || reason.length() > 850) {
                                        reporter.m_213846_(Component.m_237113_("Report not sent: use /report <player> <reason> (max 850 characters).")
                                                .m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }
                                    long now = System.currentTimeMillis();
                                    Long last = LAST_SUBMISSION.get(reporter.m_20148_());
                                    // With the last report at 10,000 ms, a try at 55,000 is
                                    // refused (45,000 < 60,000) and a try at 70,000 goes through.
                                    if (last != null && now - last < COOLDOWN_MS) {
                                        reporter.m_213846_(Component.m_237113_("Please wait before submitting another report.")
                                                .m_130940_(ChatFormatting.YELLOW));
                                        return 0;
                                    }
                                    // The time is stored before submitting, so a report that later
                                    // fails to deliver still uses up the cooldown.
                                    LAST_SUBMISSION.put(reporter.m_20148_(), now);
                                    BlockPos pos = reporter.m_20183_();
                                    // Gives the dimension key and block coordinates, for example
                                    // "minecraft:overworld X=12 Y=64 Z=-30".
                                    String location = "%s X=%d Y=%d Z=%d".formatted(reporter.m_9236_().m_46472_().m_135782_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                                    reporter.m_213846_(Component.m_237113_("Sending your report to Jamal for staff review...")
                                            .m_130940_(ChatFormatting.YELLOW));
                                    CommandsPlusReportForwarder.submit(
                                            reporter.m_36316_().getName(),
                                            reporter.m_20148_().toString(),
                                            target,
                                            "Player report",
                                            reason,
                                            location
                                    ).whenComplete((ok, error) -> reporter.m_20194_().execute(() -> {
                                        // Success needs a TRUE result and no error; a null or
                                        // false result is reported as a failure.
                                        if (Boolean.TRUE.equals(ok) && error == null) {
                                            reporter.m_213846_(Component.m_237113_("Your report was delivered to staff. Thank you.")
                                                    .m_130940_(ChatFormatting.GREEN));
                                        } else {
                                            reporter.m_213846_(Component.m_237113_("Jamal could not deliver the report. Please contact a moderator.")
                                                    .m_130940_(ChatFormatting.RED));
                                        }
                                    }));
                                    // Returns 1 as soon as the report is queued, before delivery
                                    // is known.
                                    return 1;
                                }))));
    }
}
