/*
 * Mutable holder of widget references, a list, counters and flags. Only the context widget, limit
 * and flagged are fixed at construction. The others start at zero, false or null, and items stays
 * null until assigned.
 */
package unnamed;

import java.util.ArrayList;

public final class ProfileState {
    public ConstraintWidget first;
    public ArrayList items;
    public ConstraintWidget second;
    public boolean selected;
    public final ConstraintWidget context;
    public final int limit;
    public final boolean flagged;
    public float scale = 0.0f;
    public int count = 0;
    public int index = 0;
    public ConstraintWidget third = null;
    public ConstraintWidget fourth = null;
    public boolean pressed = false;
    public boolean active = false;
    public boolean visible = false;
    public ConstraintWidget fifth = null;
    public ConstraintWidget sixth = null;

    public ProfileState(ConstraintWidget context, int limit, boolean flagged) {
        this.context = context;
        this.limit = limit;
        this.flagged = flagged;
    }
}
