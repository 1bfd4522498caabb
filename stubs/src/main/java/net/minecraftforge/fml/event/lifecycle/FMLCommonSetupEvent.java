// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Posted on the mod bus; work queued with enqueueWork runs, in order, once the host calls standinRunQueuedWork. */
public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
    private record Work(Runnable task, CompletableFuture<Void> done) {
    }

    private final List<Work> queue = new ArrayList<>();

    public FMLCommonSetupEvent() {
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        synchronized (queue) {
            queue.add(new Work(work, done));
        }
        return done;
    }

    /** Host hook: runs the queued work one after another (a failure completes its future exceptionally and is rethrown after the rest). */
    public void standinRunQueuedWork() {
        RuntimeException first = null;
        while (true) {
            Work work;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    break;
                }
                work = queue.remove(0);
            }
            try {
                work.task().run();
                work.done().complete(null);
            } catch (RuntimeException e) {
                work.done().completeExceptionally(e);
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
