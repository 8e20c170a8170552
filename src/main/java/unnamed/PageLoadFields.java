package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The keys of the H5 page load report (PageLoadEvent), in the order it writes them.
 */
public final class PageLoadFields {
    public static final Set<String> names = Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(
            "app_id", "session_id", "game_name", "url", "title", "is_error", "error_code", "error_description",
            "http_error_code", "is_main_frame_error", "page_start_time", "cost", "dom_info", "view_snapshot")));

    private PageLoadFields() {
    }
}
