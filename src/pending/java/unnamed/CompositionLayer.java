/*
 * Implements two layer kinds in one class, chosen by constructor and kept in mode. Mode 0 builds
 * child layers from a list of layer models and links mattes and parents. It then forwards drawing,
 * bounds, progress, key-path resolution and outline flags to those children. Mode 1 draws a single
 * bitmap, found through the drawable's image asset manager, decoded from a base64 data URL or an
 * asset file, and cached on the asset. Several fields hold different types per mode, so every
 * override switches on mode before casting them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CompositionLayer extends BaseLayer {
    /**
     * 0 when built by the list constructor (composition), 1 when built by the two-argument
     * constructor (image).
     */
    public final int mode;
    /**
     * Mode 0 uses this as a scratch RectF for the clip area. Mode 1 uses it for an optional
     * color-filter evaluator set through addValueCallback.
     */
    public Object bounds;
    /**
     * An ArrayList of child layers in mode 0, or the source Rect for bitmap drawing in mode 1.
     */
    public final Object childLayers;
    /**
     * A scratch RectF for child bounds in mode 0, or the destination Rect for the bitmap in mode
     * 1.
     */
    public final Parcelable clipBounds;
    /**
     * The Paint used for the offscreen opacity layer in mode 0, or an optional bitmap-override
     * evaluator in mode 1.
     */
    public Object paint;
    /**
     * The time-remap animation in mode 0 (null when the model has none), or the AlphaPaint used to
     * draw the bitmap in mode 1.
     */
    public Object progress;

    public CompositionLayer(LottieDrawable lottieDrawable, LayerModel layerModel, List list, AnimationComposition animationComposition) {
        super(lottieDrawable, layerModel);
        this.mode = 0;
        this.childLayers = new ArrayList();
        this.clipBounds = new RectF();
        this.bounds = new RectF();
        this.paint = new Paint();
        ListBackedSupplier listBackedSupplier = layerModel.timeRemapping;
        // With time remapping, the animation is registered with the layer and this layer listens
        // to its updates, so remapped time reaches setProgress.
        if (listBackedSupplier != null) {
            BaseKeyframeAnimation2 createAnimation = listBackedSupplier.createAnimation();
            this.progress = createAnimation;
            addAnimation(createAnimation);
            ((BaseKeyframeAnimation2) this.progress).addUpdateListener(this);
        } else {
            this.progress = null;
        }
        // Keyed by layerId so parents can be looked up once every layer exists; sized by the
        // composition's layer count.
        LongSparseArray2 longSparseArray2 = new LongSparseArray2(animationComposition.layers.size());
        BaseLayer baseLayer = null;
        // The list is walked from the end and each kept layer is inserted at index 0, so
        // childLayers ends up in the list's original order. A layer flagged for a matte therefore
        // takes as its matte the layer just before it in the list.
        for (int size = list.size() - 1; size >= 0; size--) {
            LayerModel layerModel2 = (LayerModel) list.get(size);
            BaseLayer solidLayer = null;
            // The checkedDecrement result picks the class. 0 is a nested composition over the
            // layer list stored under refId in charMap; 1 is solid; 2 is this class in image mode;
            // 3 is ZeroBoundsDrawable; 4 is ContainerLayer; 5 is text.
            switch (MiscUtils.checkedDecrement(layerModel2.type)) {
                case 0:
                    String str = layerModel2.refId;
                    solidLayer = new CompositionLayer(lottieDrawable, layerModel2, (List) animationComposition.charMap.get(str), animationComposition);
                    break;
                case 1:
                    solidLayer = new SolidLayer(lottieDrawable, layerModel2);
                    break;
                case 2:
                    solidLayer = new CompositionLayer(lottieDrawable, layerModel2);
                    break;
                case 3:
                    solidLayer = new ZeroBoundsDrawable(lottieDrawable, layerModel2);
                    break;
                case 4:
                    solidLayer = new ContainerLayer(lottieDrawable, layerModel2, this);
                    break;
                case 5:
                    solidLayer = new TextLayer(lottieDrawable, layerModel2);
                    break;
                // Any other result creates no layer and only logs a name for the raw type. Types 1
                // to 7 get the names below and anything else logs "null".
                default:
                    switch (layerModel2.type) {
                        case 1:
                            str = "PRE_COMP";
                            break;
                        case 2:
                            str = "SOLID";
                            break;
                        case 3:
                            str = "IMAGE";
                            break;
                        case 4:
                            str = "NULL";
                            break;
                        case 5:
                            str = "SHAPE";
                            break;
                        case 6:
                            str = "TEXT";
                            break;
                        case 7:
                            str = "UNKNOWN";
                            break;
                        default:
                            str = "null";
                            break;
                    }
                    Logger.warning("Unknown layer type " + str);
                    break;
            }
            // Only layers that were built are indexed and linked.
            if (solidLayer != null) {
                longSparseArray2.put(solidLayer.layerModel.layerId, solidLayer);
                // A matte consumed here is attached to the waiting layer instead of being added as
                // a child. Clearing the pending slot means one matte serves exactly one layer.
                if (baseLayer != null) {
                    baseLayer.matteLayer = solidLayer;
                    baseLayer = null;
                } else {
                    ((ArrayList) this.childLayers).add(0, solidLayer);
                    // the next layer in the list becomes this layer's matte
                    switch (MiscUtils.checkedDecrement(layerModel2.matteType)) {
                        // Results 1 and 2 leave this layer waiting for a matte; every other value
                        // leaves it without one.
                        case 1:
                        case 2:
                            baseLayer = solidLayer;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Parents are linked in a second pass, so a parent may appear anywhere in the list. A
        // parentId with no matching layer leaves parentLayer unset.
        for (int ordinal = 0; ordinal < longSparseArray2.size(); ordinal++) {
            BaseLayer baseLayer2 = (BaseLayer) longSparseArray2.get(longSparseArray2.keyAt(ordinal));
            if (baseLayer2 != null && (baseLayer = (BaseLayer) longSparseArray2.get(baseLayer2.layerModel.parentId)) != null) {
                baseLayer2.parentLayer = baseLayer;
            }
        }
    }

    public CompositionLayer(LottieDrawable lottieDrawable, LayerModel layerModel) {
        super(lottieDrawable, layerModel);
        this.mode = 1;
        // Image mode needs only a paint and the two rectangles reused on every draw.
        this.progress = new AlphaPaint(3, 0);
        this.childLayers = new Rect();
        this.clipBounds = new Rect();
    }

    public Bitmap getImage() {
        // A bitmap supplied through addValueCallback takes priority over any asset lookup; a null
        // value from it falls through to the assets.
        ConstantEvaluator constantEvaluator = (ConstantEvaluator) this.paint;
        if (constantEvaluator != null) {
            Bitmap bitmap = (Bitmap) constantEvaluator.getValue();
            if (bitmap != null) {
                return bitmap;
            }
        }
        String str = this.layerModel.refId;
        LottieDrawable lottieDrawable = this.lottieDrawable;
        AdSession2 imageAssetManager;
        // Without a drawable callback no asset manager is used, and the lookup falls back to the
        // composition's image map further down.
        if (lottieDrawable.getCallback() == null) {
            imageAssetManager = null;
        } else {
            AdSession2 currentManager = lottieDrawable.imageAssetManager;
            if (currentManager != null) {
                Drawable.Callback callback = lottieDrawable.getCallback();
                Context context;
                if (callback == null || !(callback instanceof View)) {
                    context = null;
                } else {
                    context = ((View) callback).getContext();
                }
                // drop the cached manager once the drawable is attached to another context
                Context managerContext = (Context) currentManager.context;
                // When the callback's view context differs from the context the manager was built
                // with, the manager is dropped and rebuilt just below.
                if ((context != null || managerContext != null) && !managerContext.equals(context)) {
                    lottieDrawable.imageAssetManager = null;
                }
            }
            if (lottieDrawable.imageAssetManager == null) {
                lottieDrawable.imageAssetManager = new AdSession2(lottieDrawable.getCallback(), lottieDrawable.imageAssetsFolder, lottieDrawable.composition.imageMap);
            }
            imageAssetManager = lottieDrawable.imageAssetManager;
        }
        if (imageAssetManager != null) {
            String str2 = imageAssetManager.imagesFolder;
            ImageAsset imageAsset = (ImageAsset) ((Map) imageAssetManager.imageAssets).get(str);
            if (imageAsset != null) {
                // A bitmap already cached on the asset is returned without decoding again.
                Bitmap bitmap2 = imageAsset.bitmap;
                if (bitmap2 != null) {
                    return bitmap2;
                }
                String str3 = imageAsset.fileName;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = 160;
                // A data URL carrying "base64," is decoded from the text after its first comma
                // (character 44). Malformed base64 logs an error and returns null.
                if (str3.startsWith("data:") && str3.indexOf("base64,") > 0) {
                    byte[] decode;
                    try {
                        decode = Base64.decode(str3.substring(str3.indexOf(44) + 1), 0);
                    } catch (IllegalArgumentException e) {
                        Logger.error("data URL did not have correct base64 format.", e);
                        return null;
                    }
                    bitmap2 = BitmapFactory.decodeByteArray(decode, 0, decode.length, options);
                    // Storing the bitmap on the asset under the shared lock means later calls
                    // return it from the cache check above.
                    synchronized (AdSession2.bitmapLock) {
                        ((ImageAsset) ((Map) imageAssetManager.imageAssets).get(str)).bitmap = bitmap2;
                    }
                    return bitmap2;
                }
                InputStream open;
                try {
                    // The IllegalStateException for a missing folder is not caught by the
                    // IOException handler, so it propagates to the caller.
                    if (TextUtils.isEmpty(str2)) {
                        throw new IllegalStateException("You must set an images folder before loading an image. Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
                    }
                    // The path is the folder and file name joined directly; for example, "images/"
                    // plus "img_0.png" opens "images/img_0.png".
                    open = ((Context) imageAssetManager.context).getAssets().open(str2 + str3);
                } catch (IOException e) {
                    Logger.error("Unable to open asset.", e);
                    return null;
                }
                Bitmap bitmap3;
                try {
                    bitmap3 = BitmapFactory.decodeStream(open, null, options);
                } catch (IllegalArgumentException e) {
                    Logger.error("Unable to decode image.", e);
                    return null;
                } finally {
                    // The stream is closed on every outcome, and errors while closing are ignored.
                    try {
                        open.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bitmap3 == null) {
                    Logger.warning("Unable to decode image.");
                    return null;
                }
                int i = imageAsset.width;
                int i2 = imageAsset.height;
                Object measureCache = PathUtils.measureCache;
                // A decoded size that differs from the asset's declared size is rescaled to match.
                // For example, a 200×100 image declared as 100×50 is scaled down, and the larger
                // original is recycled.
                if (bitmap3.getWidth() != i || bitmap3.getHeight() != i2) {
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap3, i, i2, true);
                    bitmap3.recycle();
                    bitmap3 = createScaledBitmap;
                }
                synchronized (AdSession2.bitmapLock) {
                    ((ImageAsset) ((Map) imageAssetManager.imageAssets).get(str)).bitmap = bitmap3;
                }
                return bitmap3;
            }
        } else {
            AnimationComposition animationComposition = lottieDrawable.composition;
            // Without a manager, only a bitmap already present in the composition's image map can
            // be returned; this may be null.
            ImageAsset imageAsset2 = animationComposition == null ? null : (ImageAsset) animationComposition.imageMap.get(str);
            if (imageAsset2 != null) {
                return imageAsset2.bitmap;
            }
        }
        return null;
    }

    @Override
    public final void addValueCallback(EditTextHelperInternal editTextHelperInternal, Object obj) {
        // Mode 0 treats the thirteen key as a time-remap override: it replaces progress with a
        // constant evaluator and registers that evaluator like the original. Mode 1 accepts
        // color-filter and bitmap overrides, which drawLayer and getImage read.
        switch (this.mode) {
            case 0:
                super.addValueCallback(editTextHelperInternal, obj);
                if (obj == RenderConstants.thirteen) {
                    BaseKeyframeAnimation2 constantEvaluator = new ConstantEvaluator(editTextHelperInternal, null);
                    this.progress = constantEvaluator;
                    constantEvaluator.addUpdateListener(this);
                    addAnimation((BaseKeyframeAnimation2) this.progress);
                    return;
                }
                return;
            default:
                super.addValueCallback(editTextHelperInternal, obj);
                if (obj == RenderConstants.emptyColorFilter) {
                    this.bounds = new ConstantEvaluator(editTextHelperInternal, null);
                    return;
                } else if (obj == RenderConstants.placeholderBitmap) {
                    this.paint = new ConstantEvaluator(editTextHelperInternal, null);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void drawLayer(Canvas canvas, Matrix matrix, int i) {
        int i2;
        switch (this.mode) {
            case 0:
                Paint paint = (Paint) this.paint;
                ArrayList arrayList = (ArrayList) this.childLayers;
                RectF rectF = (RectF) this.bounds;
                // The clip area is the layer's declared width and height, mapped into canvas space
                // by the current matrix.
                rectF.set(0.0f, 0.0f, (float) this.layerModel.width, (float) this.layerModel.height);
                matrix.mapRect(rectF);
                // An offscreen layer is used only when opacity-to-layers is enabled, there is more
                // than one child and alpha is below 255. Children are then drawn at 255 so the
                // alpha is not applied twice. Example: alpha 128 with three children puts 128 on
                // the offscreen layer and 255 on each child. With a single child, 128 goes
                // straight to that child.
                if (this.lottieDrawable.isApplyingOpacityToLayersEnabled && arrayList.size() > 1 && i != 255) {
                    i2 = 1;
                } else {
                    i2 = 0;
                }
                if (i2 != 0) {
                    paint.setAlpha(i);
                    PathUtils.saveLayerSafe(canvas, rectF, paint);
                } else {
                    canvas.save();
                }
                if (i2 != 0) {
                    i = 255;
                }
                // Children are drawn from the last list entry to the first. An empty clip area
                // skips clipping, and a child is skipped when clipRect reports nothing visible.
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    if (!rectF.isEmpty() ? canvas.clipRect(rectF) : true) {
                        ((BaseLayer) arrayList.get(size)).draw(canvas, matrix, i);
                    }
                }
                canvas.restore();
                ErrorFactory.endTrace();
                return;
            default:
                Rect rect = (Rect) this.clipBounds;
                Rect rect2 = (Rect) this.childLayers;
                AlphaPaint alphaPaint = (AlphaPaint) this.progress;
                Bitmap image = getImage();
                // A missing or recycled bitmap draws nothing.
                if (image != null && !image.isRecycled()) {
                    float density = PathUtils.getDensity();
                    alphaPaint.setAlpha(i);
                    ConstantEvaluator constantEvaluator = (ConstantEvaluator) this.bounds;
                    if (constantEvaluator != null) {
                        alphaPaint.setColorFilter((ColorFilter) constantEvaluator.getValue());
                    }
                    canvas.save();
                    canvas.concat(matrix);
                    // The source is the bitmap's pixel size and the destination is scaled by
                    // screen density. A 100×50 bitmap at density 2.0 fills 200×100.
                    rect2.set(0, 0, image.getWidth(), image.getHeight());
                    rect.set(0, 0, (int) (((float) image.getWidth()) * density), (int) (((float) image.getHeight()) * density));
                    canvas.drawBitmap(image, rect2, rect, alphaPaint);
                    canvas.restore();
                    return;
                }
                return;
        }
    }

    @Override
    public final void getBounds(RectF rectF, Matrix matrix, boolean z) {
        switch (this.mode) {
            case 0:
                RectF rectF2 = (RectF) this.clipBounds;
                super.getBounds(rectF, matrix, z);
                ArrayList arrayList = (ArrayList) this.childLayers;
                // Each child's bounds start from an empty scratch rectangle, are measured with
                // boundsMatrix and are unioned into the result on top of this layer's own bounds.
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    rectF2.set(0.0f, 0.0f, 0.0f, 0.0f);
                    ((BaseLayer) arrayList.get(size)).getBounds(rectF2, this.boundsMatrix, true);
                    rectF.union(rectF2);
                }
                return;
            default:
                super.getBounds(rectF, matrix, z);
                Bitmap image = getImage();
                // The bitmap's density-scaled size, mapped by boundsMatrix, replaces the base
                // bounds. Without a bitmap, the base bounds stay.
                if (image != null) {
                    float width = (float) image.getWidth();
                    float width2 = PathUtils.getDensity() * width;
                    float height = (float) image.getHeight();
                    rectF.set(0.0f, 0.0f, width2, PathUtils.getDensity() * height);
                    this.boundsMatrix.mapRect(rectF);
                    return;
                }
                return;
        }
    }

    @Override
    public void resolveChildKeyPath(KeyPath keyPath, int i, ArrayList arrayList, KeyPath keyPath2) {
        switch (this.mode) {
            case 0:
                ArrayList arrayList2 = (ArrayList) this.childLayers;
                // Forwards to every child in list order. Image mode has no children, so it
                // resolves nothing further.
                for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                    ((BaseLayer) arrayList2.get(i2)).resolveKeyPath(keyPath, i, arrayList, keyPath2);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void setProgress(float f) {
        switch (this.mode) {
            case 0:
                ArrayList arrayList = (ArrayList) this.childLayers;
                super.setProgress(f);
                BaseKeyframeAnimation2 timeRemapping = (BaseKeyframeAnimation2) this.progress;
                LayerModel layerModel = this.layerModel;
                // With time remapping, progress becomes remapped seconds times frame rate, minus
                // the start frame, over the drawable's frame span plus 0.01. Example: 2.0 s at 30
                // fps, start 0, frames 0–100 gives 60 / 100.01 ≈ 0.6.
                if (timeRemapping != null) {
                    AnimationComposition animationComposition = this.lottieDrawable.composition;
                    float frameSpan = animationComposition.endFrame - animationComposition.startFrame + 0.01f;
                    float startFrame = layerModel.composition.startFrame;
                    f = (((Float) timeRemapping.getValue()).floatValue() * layerModel.composition.frameRate - startFrame) / frameSpan;
                }
                // Without remapping, the layer's time offset is subtracted as a fraction of its
                // composition's length. For example, offset 10 on frames 0–100 lowers progress by
                // 0.1.
                if (((BaseKeyframeAnimation2) this.progress) == null) {
                    float f3 = layerModel.timeOffset;
                    AnimationComposition animationComposition2 = layerModel.composition;
                    f -= f3 / (animationComposition2.endFrame - animationComposition2.startFrame);
                }
                // A non-zero stretch divides progress, so stretch 2 halves it. A stretch of zero,
                // or the layer named "__container", is left unscaled.
                if (!(layerModel.timeStretch == 0.0f || "__container".equals(layerModel.name))) {
                    f /= layerModel.timeStretch;
                }
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    ((BaseLayer) arrayList.get(size)).setProgress(f);
                }
                return;
            default:
                super.setProgress(f);
                return;
        }
    }

    @Override
    public void setOutlineMasksAndMattes(boolean z) {
        switch (this.mode) {
            case 0:
                super.setOutlineMasksAndMattes(z);
                // The flag is pushed down to every child.
                for (Object next : (ArrayList) this.childLayers) {
                    ((BaseLayer) next).setOutlineMasksAndMattes(z);
                }
                return;
            default:
                super.setOutlineMasksAndMattes(z);
                return;
        }
    }
}
