package unnamed;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;
import com.taptap.lite.MainActivity;

/**
 * Builds the home page's "lite.*" native components; kind is the number MainActivity registers
 * each tag with. Every instance is built on the activity, so its views follow the activity's
 * theme and lifecycle.
 */
public final class LiteComponentFactory implements NshComponent.Factory {
    public final MainActivity activity;
    public final int kind;

    public LiteComponentFactory(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public NshComponent create(NshComponentContext context) {
        switch (kind) {
            case 1: // lite.refreshIndicator
                return new DelegatingHolder(activity);
            case 2: // lite.symbol
                return new ViewComponent(activity);
            case 3: // lite.tapIntent
                return new NshViewComponent(activity, context);
            case 4: // lite.ratingText
                return new LiteRatingTextComponent(activity, context);
            case 5: // lite.glass
                return new ShapeComponent(activity);
            case 6: // lite.activityIndicator
                return new LoadingIndicator(activity);
            case 7: // lite.liquidTabBar
                return new ViewComponent(activity, context, 1);
            case 8: // lite.startupReveal
                return new VideoCaptureComponent(activity, context);
            case 9: // lite.chromeGate
                return new TypedComponent(activity, context);
            case 10: // lite.videoZoomClip
                return new RoundedClipView(activity);
            case 11: // lite.detailFullscreenPicture
                return new TextureMirrorView(activity, context);
            case 12: // lite.feedVideoSurface
                return new VideoOverlayView(activity, context);
            case 13: // lite.videoFocusAnchor: an item of its group
                return new MiniAppVisibilityComponent(activity, context, true);
            case 14: // lite.videoFocusViewport: picks one item of its group
                return new MiniAppVisibilityComponent(activity, context, false);
            case 15: // lite.scrollChrome
                return new CollapsibleHeaderComponent(activity, context);
            case 16: // lite.detailScrollFacts
                return new ScrollOffsetComponent(activity, context);
            case 17: // lite.libraryDrag
                return new ViewComponent(activity, context, 0);
            default:
                // 0 (lite.inputWindow), 18 (lite.recentRowSwipe) and 19 (lite.gameSpaceReveal)
                // have no component class in this tree.
                throw new IllegalArgumentException("lite component kind " + kind);
        }
    }
}
