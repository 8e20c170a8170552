/*
 * Describes a capture request by its parameter store, its target output configuration IDs and its
 * template ID.
 */
package unnamed;

import java.util.List;

public interface CaptureRequestSpec {
    MergeableStore getParameters();

    List getTargetOutputConfigIds();

    int getTemplateId();
}
