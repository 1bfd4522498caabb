package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Fixed-page selection logic shared by the administrator blacklist screen. */
public final class AirosItemBlacklistGuiPages {
    public static final int PAGE_SIZE = 24;

    private AirosItemBlacklistGuiPages() {}

    /** Returns a deterministic (sorted) page from an unordered set. */
    public static Page page(Set<String> blacklist, int requestedPage) {
        List<String> sorted = new ArrayList<>(blacklist);
        // Sorting gives a stable order across requests; removing an id shifts every later id back
        // one slot.
        sorted.sort(String::compareTo);
        int total = sorted.size();
        // For example, 25 ids give lastPage (25 - 1) / 24 = 1; 0 ids give page 0 with an empty
        // list.
        int lastPage = total == 0 ? 0 : (total - 1) / PAGE_SIZE;
        int page = Math.min(Math.max(0, requestedPage), lastPage);
        int start = page * PAGE_SIZE;
        return new Page(page, total, List.copyOf(sorted.subList(start, Math.min(start + PAGE_SIZE, total))));
    }

    /** One immutable server page and its total item count. */
    public record Page(int index, int total, List<String> ids) {}
}
