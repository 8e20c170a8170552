/*
 * Positions a layout guideline as one node in a dependency-solving pass. setup attaches the
 * guideline's start node to the parent's begin or end edge with a fixed margin, or marks it
 * delegated to a percentage of the parent's end. update then resolves that delegated position.
 * Orientation 1 uses the horizontal runs and writes x, and any other orientation uses the vertical
 * runs and writes y.
 */
package unnamed;

public final class GuidelineRun extends WidgetRunBase {
    @Override
    public final void update(NodeDependency dependency) {
        LayoutNode start = this.start;
        // The position is computed only when all targets are ready and it has not been resolved
        // already.
        if (!start.readyToSolve || start.resolved) {
            return;
        }
        LayoutNode target = (LayoutNode) start.targets.get(0);
        GuidelineWidget guideline = (GuidelineWidget) this.widget;
        // The first target's value is scaled by the percentage and rounded to nearest. For
        // example, 400 × 0.25 + 0.5 = 100.5, which truncates to 100.
        start.resolve((int) (target.value * guideline.relativePercent + 0.5F));
    }

    @Override
    public final void setup() {
        LayoutWidget widget = this.widget;
        GuidelineWidget guideline = (GuidelineWidget) widget;
        int relativeBegin = guideline.relativeBegin;
        int relativeEnd = guideline.relativeEnd;
        int orientation = guideline.orientation;
        LayoutNode start = this.start;
        if (orientation == 1) {
            // A begin offset takes priority over an end offset, and -1 marks an offset as unset.
            if (relativeBegin != -1) {
                start.targets.add(widget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependents.add(start);
                start.margin = relativeBegin;
            } else if (relativeEnd != -1) {
                start.targets.add(widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(start);
                // Offsets measured from the end are stored as negative margins.
                start.margin = -relativeEnd;
            } else {
                // With neither offset set, the node is delegated and resolved in update from the
                // parent's end edge.
                start.delegated = true;
                start.targets.add(widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(start);
            }
            // The guideline's own run start and end are made to depend on its single start node,
            // so both follow its position.
            addDependency(this.widget.horizontalRun.start);
            addDependency(this.widget.horizontalRun.end);
            return;
        }
        if (relativeBegin != -1) {
            start.targets.add(widget.parent.verticalRun.start);
            this.widget.parent.verticalRun.start.dependents.add(start);
            start.margin = relativeBegin;
        } else if (relativeEnd != -1) {
            start.targets.add(widget.parent.verticalRun.end);
            this.widget.parent.verticalRun.end.dependents.add(start);
            start.margin = -relativeEnd;
        } else {
            start.delegated = true;
            start.targets.add(widget.parent.verticalRun.end);
            this.widget.parent.verticalRun.end.dependents.add(start);
        }
        addDependency(this.widget.verticalRun.start);
        addDependency(this.widget.verticalRun.end);
    }

    @Override
    public final void applyToWidget() {
        LayoutWidget widget = this.widget;
        int orientation = ((GuidelineWidget) widget).orientation;
        LayoutNode start = this.start;
        if (orientation == 1) {
            widget.x = start.value;
            return;
        }
        widget.y = start.value;
    }

    @Override
    public final void clear() {
        // Only the start node is reset.
        this.start.clear();
    }

    @Override
    public final boolean supportsWrap() {
        return false;
    }

    /**
     * Links the node in both directions: the node is added to start's dependents, and start is
     * added to the node's targets.
     */
    public final void addDependency(LayoutNode node) {
        LayoutNode start = this.start;
        start.dependents.add(node);
        node.targets.add(start);
    }

    public GuidelineRun(LayoutWidget widget) {
        super(widget);
    }
}
