/*
 * Holds one view's constraint state in four groups (layout, motion, property, transform) plus a
 * version number and a custom-attribute map. The constructor gives every listed group field a
 * fixed starting value. applyToLayoutParams pushes layout values onto a ConstraintLayoutParams and
 * then has it resolve. clone builds a fresh instance and copies group fields one by one, so the
 * copy owns its own group objects, and fields left out of that copy keep their constructor values.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class ConstraintSetState {
    /**
     * Copied by clone; applyToLayoutParams ignores it.
     */
    public int version;
    /**
     * Each construction creates a new empty map. clone does not copy entries, so a cloned state
     * starts with no custom attributes.
     */
    public HashMap customAttributes;
    public final AttributeReader motionSet;
    public final LayoutSet layoutSet;
    public final ViewAttributeParser transformSet;
    public final StyleAttributes propertySet;

    public ConstraintSetState() {
        // Property group starts with mode and count 0, weight 1 and ratio NaN.
        StyleAttributes p = new StyleAttributes();
        p.mode = 0;
        p.count = 0;
        p.weight = 1.0f;
        // NaN never equals itself, so code testing this value, or the NaN defaults in the motion
        // and transform groups, must use Float.isNaN rather than ==.
        p.ratio = Float.NaN;
        propertySet = p;

        AttributeReader m = new AttributeReader();
        m.type = -1;
        m.count = -1;
        m.offset = Float.NaN;
        m.scale = Float.NaN;
        motionSet = m;

        // Most link, margin, chain and barrier fields start at -1, and both biases start at 0.5.
        // width, height, tag, referencedIds and flags are not assigned here and keep whatever
        // LayoutSet itself gives them.
        LayoutSet l = new LayoutSet();
        l.guidelineEnabled = false;
        l.leftToLeft = -1;
        l.leftToRight = -1;
        l.rightToLeft = -1.0f;
        l.rightToRight = -1;
        l.topToTop = -1;
        l.topToBottom = -1;
        l.bottomToTop = -1;
        l.bottomToBottom = -1;
        l.baselineToBaseline = -1;
        l.startToStart = -1;
        l.startToEnd = -1;
        l.endToStart = -1;
        l.endToEnd = -1;
        l.circleTarget = -1;
        l.circleAngle = -1;
        l.circleRadius = -1;
        l.horizontalBias = 0.5f;
        l.verticalBias = 0.5f;
        l.dimensionRatio = null;
        l.goneLeftMargin = -1;
        l.goneTopMargin = 0;
        l.goneRightMargin = 0.0f;
        l.goneBottomMargin = -1;
        l.goneEndMargin = -1;
        l.baselineMargin = -1;
        l.leftMargin = -1;
        l.rightMargin = -1;
        l.topMargin = -1;
        l.bottomMargin = -1;
        l.marginEnd = -1;
        l.marginStart = -1;
        l.verticalWeight = -1;
        l.horizontalChainStyle = -1;
        l.verticalChainStyle = -1;
        l.barrierDirection = -1;
        l.barrierMargin = -1;
        l.barrierTarget = -1;
        l.guideBegin = -1.0f;
        l.guideEnd = -1.0f;
        l.guidePercent = 0;
        l.widthDefault = 0;
        l.heightDefault = 0;
        l.widthMin = 0;
        l.heightMin = -1;
        l.widthMax = -1;
        l.heightMax = -1;
        l.widthPercent = -1;
        l.heightPercent = 1.0f;
        l.verticalWeightFloat = 1.0f;
        l.constrainedWidth = -1;
        l.constrainedHeight = 0;
        l.wrapBehavior = -1;
        l.isDimensionFixedWidth = false;
        l.isDimensionFixedHeight = false;
        l.visible = true;
        layoutSet = l;

        // Transform group: pivots start at 0 with hasPivot false, and translationX and
        // translationY start as NaN.
        ViewAttributeParser t = new ViewAttributeParser();
        t.alpha = 0.0f;
        t.rotation = 0.0f;
        t.rotationX = 0.0f;
        t.rotationY = 1.0f;
        t.scale = 1.0f;
        t.translationX = Float.NaN;
        t.translationY = Float.NaN;
        t.translationZ = 0.0f;
        t.elevation = 0.0f;
        t.pivotX = 0.0f;
        t.hasPivot = false;
        t.pivotY = 0.0f;
        transformSet = t;

        this.customAttributes = new HashMap();
    }

    /**
     * Copies the layout group onto the params. guidelineEnabled, verticalWeight,
     * verticalChainStyle, constrainedWidth, constrainedHeight, wrapBehavior, visible,
     * referencedIds and flags are not written, so the params keep their own values for those.
     * Motion, property and transform groups are not applied at all.
     */
    public final void applyToLayoutParams(ConstraintLayoutParams layoutParams) {
        LayoutSet source = this.layoutSet;
        layoutParams.rightToRight = source.rightToRight;
        layoutParams.topToTop = source.topToTop;
        layoutParams.topToBottom = source.topToBottom;
        layoutParams.bottomToTop = source.bottomToTop;
        layoutParams.bottomToBottom = source.bottomToBottom;
        layoutParams.baselineToBaseline = source.baselineToBaseline;
        layoutParams.startToStart = source.startToStart;
        layoutParams.startToEnd = source.startToEnd;
        layoutParams.endToStart = source.endToStart;
        layoutParams.endToEnd = source.endToEnd;
        layoutParams.circleTarget = source.circleTarget;
        layoutParams.circleAngle = source.circleAngle;
        layoutParams.circleRadius = source.circleRadius;

        layoutParams.leftMargin = source.leftMargin;
        layoutParams.rightMargin = source.rightMargin;
        layoutParams.topMargin = source.topMargin;
        layoutParams.bottomMargin = source.bottomMargin;
        layoutParams.barrierTarget = source.barrierTarget;
        layoutParams.barrierMargin = source.barrierMargin;
        layoutParams.horizontalChainStyle = source.horizontalChainStyle;
        layoutParams.barrierDirection = source.barrierDirection;


        layoutParams.horizontalBias = source.horizontalBias;
        layoutParams.verticalBias = source.verticalBias;
        layoutParams.goneLeftMargin = source.goneLeftMargin;
        layoutParams.goneTopMargin = source.goneTopMargin;
        layoutParams.goneRightMargin = source.goneRightMargin;
        layoutParams.dimensionRatio = source.dimensionRatio;
        layoutParams.goneBottomMargin = source.goneBottomMargin;
        layoutParams.goneEndMargin = source.goneEndMargin;

        layoutParams.guideBegin = source.guideBegin;
        layoutParams.guideEnd = source.guideEnd;
        layoutParams.widthDefault = source.widthDefault;
        layoutParams.guidePercent = source.guidePercent;
        layoutParams.isDimensionFixedWidth = source.isDimensionFixedWidth;
        layoutParams.isDimensionFixedHeight = source.isDimensionFixedHeight;
        layoutParams.heightDefault = source.heightDefault;


        layoutParams.widthMin = source.widthMin;
        layoutParams.heightMin = source.heightMin;
        layoutParams.widthMax = source.widthMax;
        layoutParams.heightMax = source.heightMax;
        layoutParams.widthPercent = source.widthPercent;
        layoutParams.heightPercent = source.heightPercent;
        layoutParams.verticalWeightFloat = source.verticalWeightFloat;
        layoutParams.baselineMargin = source.baselineMargin;
        layoutParams.rightToLeft = source.rightToLeft;
        layoutParams.leftToLeft = source.leftToLeft;
        layoutParams.leftToRight = source.leftToRight;


        layoutParams.width = source.width;
        layoutParams.height = source.height;
        // A null tag leaves the params' existing tag in place instead of clearing it.
        String str = source.tag;
        if (str != null) {
            layoutParams.tag = str;
        }

        // Start and end margins go through setters rather than fields. resolveLayout runs after
        // them, so it sees every value copied above.
        layoutParams.setMarginStart(source.marginStart);
        layoutParams.setMarginEnd(source.marginEnd);
        layoutParams.resolveLayout();
    }

    @Override
    public final Object clone() {
        // A freshly constructed instance is the starting point, so any field the copy below omits
        // keeps its constructor default instead of the source's value.
        ConstraintSetState copy = new ConstraintSetState();
        LayoutSet lhs = copy.layoutSet;
        // getClass() here only dereferences the group; the groups are final and set in the
        // constructor, so this never fails.
        lhs.getClass();
        LayoutSet rhs = this.layoutSet;

        lhs.guidelineEnabled = rhs.guidelineEnabled;
        lhs.width = rhs.width;
        lhs.height = rhs.height;
        lhs.leftToLeft = rhs.leftToLeft;
        lhs.leftToRight = rhs.leftToRight;
        lhs.rightToLeft = rhs.rightToLeft;
        lhs.rightToRight = rhs.rightToRight;
        lhs.topToTop = rhs.topToTop;
        lhs.topToBottom = rhs.topToBottom;
        lhs.bottomToTop = rhs.bottomToTop;
        lhs.bottomToBottom = rhs.bottomToBottom;
        lhs.baselineToBaseline = rhs.baselineToBaseline;
        lhs.startToStart = rhs.startToStart;
        lhs.startToEnd = rhs.startToEnd;
        lhs.endToStart = rhs.endToStart;
        lhs.endToEnd = rhs.endToEnd;
        lhs.circleTarget = rhs.circleTarget;
        lhs.circleAngle = rhs.circleAngle;
        lhs.circleRadius = rhs.circleRadius;
        lhs.horizontalBias = rhs.horizontalBias;
        lhs.verticalBias = rhs.verticalBias;
        lhs.dimensionRatio = rhs.dimensionRatio;
        lhs.goneLeftMargin = rhs.goneLeftMargin;
        lhs.goneTopMargin = rhs.goneTopMargin;
        lhs.goneRightMargin = rhs.goneRightMargin;
        lhs.goneBottomMargin = rhs.goneBottomMargin;
        lhs.goneEndMargin = rhs.goneEndMargin;
        lhs.baselineMargin = rhs.baselineMargin;
        lhs.leftMargin = rhs.leftMargin;
        lhs.rightMargin = rhs.rightMargin;
        lhs.topMargin = rhs.topMargin;
        lhs.bottomMargin = rhs.bottomMargin;
        lhs.marginEnd = rhs.marginEnd;
        lhs.marginStart = rhs.marginStart;
        lhs.verticalWeight = rhs.verticalWeight;
        lhs.horizontalChainStyle = rhs.horizontalChainStyle;
        lhs.verticalChainStyle = rhs.verticalChainStyle;
        lhs.barrierDirection = rhs.barrierDirection;
        lhs.barrierMargin = rhs.barrierMargin;
        lhs.barrierTarget = rhs.barrierTarget;
        lhs.guideBegin = rhs.guideBegin;
        lhs.guideEnd = rhs.guideEnd;
        lhs.guidePercent = rhs.guidePercent;
        lhs.widthDefault = rhs.widthDefault;
        lhs.heightDefault = rhs.heightDefault;
        lhs.widthMin = rhs.widthMin;
        lhs.heightMin = rhs.heightMin;
        lhs.widthMax = rhs.widthMax;
        lhs.heightMax = rhs.heightMax;
        lhs.widthPercent = rhs.widthPercent;
        lhs.heightPercent = rhs.heightPercent;
        lhs.verticalWeightFloat = rhs.verticalWeightFloat;
        lhs.constrainedWidth = rhs.constrainedWidth;
        lhs.constrainedHeight = rhs.constrainedHeight;
        lhs.wrapBehavior = rhs.wrapBehavior;
        lhs.tag = rhs.tag;
        // referencedIds gets its own array through Arrays.copyOf, so editing ids on the copy
        // leaves the source untouched, and null stays null. Reference fields such as tag and
        // dimensionRatio are assigned, so both states share the same objects.
        int[] arr = rhs.referencedIds;
        if (arr != null) {
            lhs.referencedIds = Arrays.copyOf(arr, arr.length);
        } else {
            lhs.referencedIds = null;
        }

        lhs.flags = rhs.flags;
        lhs.isDimensionFixedWidth = rhs.isDimensionFixedWidth;
        lhs.isDimensionFixedHeight = rhs.isDimensionFixedHeight;
        lhs.visible = rhs.visible;


        AttributeReader copyMotionSet = copy.motionSet;
        copyMotionSet.getClass();
        AttributeReader currentMotionSet = this.motionSet;
        currentMotionSet.getClass();
        // Motion, property and transform groups are copied field by field. A field added to any
        // group must also be added here, or clones silently fall back to the constructor default.
        copyMotionSet.type = currentMotionSet.type;
        copyMotionSet.count = currentMotionSet.count;
        copyMotionSet.scale = currentMotionSet.scale;
        copyMotionSet.offset = currentMotionSet.offset;
        StyleAttributes copyPropertySet = copy.propertySet;
        StyleAttributes currentPropertySet = this.propertySet;
        copyPropertySet.mode = currentPropertySet.mode;
        copyPropertySet.weight = currentPropertySet.weight;
        copyPropertySet.ratio = currentPropertySet.ratio;
        copyPropertySet.count = currentPropertySet.count;
        ViewAttributeParser copyTransformSet = copy.transformSet;
        copyTransformSet.getClass();
        ViewAttributeParser currentTransformSet = this.transformSet;
        currentTransformSet.getClass();

        copyTransformSet.alpha = currentTransformSet.alpha;
        copyTransformSet.rotation = currentTransformSet.rotation;
        copyTransformSet.rotationX = currentTransformSet.rotationX;
        copyTransformSet.rotationY = currentTransformSet.rotationY;
        copyTransformSet.scale = currentTransformSet.scale;
        copyTransformSet.translationX = currentTransformSet.translationX;
        copyTransformSet.translationY = currentTransformSet.translationY;
        copyTransformSet.translationZ = currentTransformSet.translationZ;
        copyTransformSet.elevation = currentTransformSet.elevation;
        copyTransformSet.pivotX = currentTransformSet.pivotX;
        copyTransformSet.hasPivot = currentTransformSet.hasPivot;
        copyTransformSet.pivotY = currentTransformSet.pivotY;

        // The copy reports the same version as its source.
        copy.version = this.version;
        return copy;
    }
}
