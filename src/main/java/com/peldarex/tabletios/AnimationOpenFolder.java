/*
 * Plays the folder open or close transition frame by frame on one view, running forwards when
 * opening and backwards when closing. open() snapshots the dock and takes the wallpaper crop and
 * folder background. It then precomputes start and end positions for the page items, the inner
 * folder items and the top indicator, records the start time and makes the view visible. Each
 * onDraw() turns elapsed time into an eased fraction, zooms the page toward the folder, pushes
 * neighbours aside and grows the inner items into place, then invalidates itself until the
 * duration passes and posts the callback. close() hides the view and nulls most of its state, so
 * open() must run again before another draw.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.effects.DrawState;
import com.peldarex.tabletios.effects.OverlayRenderer;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageLayout;
import com.peldarex.tabletios.paging.PageSlots;

import static graphics.pool.ObjectPool.canvasPool;
import static graphics.pool.ObjectPool.pointPool;

import java.util.List;
import java.util.Vector;

public class AnimationOpenFolder extends View {

    /**
     * Wallpaper snapshot. It is set only when Application.useIconCache is on; when it is null, no
     * background is drawn and sourceRect and bitmapRect stay unset.
     */
    Bitmap backgroundBitmap;
    /**
     * Part of the wallpaper that fills the screen once the folder is open. It is either passed to
     * open() or derived from the folder's grid column and row.
     */
    Rect sourceRect;

    /**
     * When set, the folder label, count badges, inner labels and badges, and the bottom indicator
     * are all left undrawn.
     */
    boolean skipFade;

    private HomeScreenController model;
    private int animationDuration;
    /**
     * Flips the fraction in onDraw so the run goes from open to closed, and switches the direction
     * of the label and indicator fades.
     */
    private boolean closing;
    private FolderSpec folderSpec;
    /**
     * Slot of the folder on the page. That slot is drawn in place as the fading frame instead of
     * moving like the other items.
     */
    private int folderIndex;
    private FolderItem folder;
    /**
     * Told about the end of the run through FolderOpenRunnable; when it is null, nothing is run.
     */
    FolderListener callback;
    private ObjectPool objectPool;
    /**
     * Shifts the wallpaper up so it lines up with the content area below the status bar.
     */
    private int statusBarHeight;
    private Interpolator interpolator;
    private IconLoader iconLoader;
    private PageIndicator topIndicator;
    private PageIndicator bottomIndicator;
    private Paint paint;
    private boolean showBadges;
    private DrawState jiggle;
    private OverlayRenderer overlay;
    private Bitmap folderFrame;

    /**
     * Folder icon faded out at beginning of open animation.
     */
    private Bitmap folderIcon;

    /**
     * Start and end positions of the other items on the page, stored as x/y pairs.
     */
    private int[] startPositions;
    private int[] endPositions;

    /**
     * Start and end positions of the items inside the folder, stored as x/y pairs.
     */
    private int[] innerStartPositions;
    private int[] innerEndPositions;

    /**
     * Y positions between which the top PageIndicator moves.
     */
    private int indicatorStartY;
    private int indicatorEndY;

    /**
     * Y offset of the bottom PageIndicator inside the opened folder.
     */
    private int titleY;

    private List pageItems;
    private List innerItems;

    private Point scratchPoint;
    private Rect folderRect;

    /**
     * Destination rect of the background bitmap once the folder is fully open.
     */
    private Rect bitmapRect;

    private Bitmap folderBackground;

    // Scale from the closed folder rect to the opened folder
    private float scaleX;
    private float scaleY;
    // Start scale of the items inside the folder
    private float innerScaleX;
    private float innerScaleY;
    /**
     * Together with scaleX and scaleY, these map folderRect's corner onto the layout's open-folder
     * position; open() shows the derivation.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Icon origin of the folder slot (contentTop included). folderRect is centred on an icon drawn
     * at this point.
     */
    private Point folderCenter;

    /**
     * Time when the animation started, in {@link AnimationUtils#currentAnimationTimeMillis()} time.
     */
    private long startTime;
    /**
     * Length in ms of the folder label fade, and the delay before the bottom indicator starts to
     * show.
     */
    private long titleFadeOffset;

    /**
     * Snapshot of the dock.
     */
    private Bitmap dockBitmap;

    private DeviceProfile layoutCalculator;

    public AnimationOpenFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimationOpenFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationOpenFolder(Context context) {
        super(context);
    }

    /**
     * Sets up all per-run state and must be called before the view draws, since onDraw reads every
     * field it sets. A null folderSpec is replaced by one built from the device profile,
     * folderPageIndex is clamped into the folder's page range, and a null source makes the
     * wallpaper crop come from the folder's grid cell.
     */
    public void open(boolean closing,
            PageSlots pageContainer,
            int folderIndex,
            int folderPageIndex,
            PageIndicator topIndicator,
            PageIndicator bottomIndicator,
            LauncherActivity activity,
            HomeScreenController model,
            Rect source,
            OverlayRenderer overlay,
            FolderSpec folderSpec,
            boolean skipFade,
            FolderListener callback) {
        this.layoutCalculator = model.getLayoutConfig();
        if (folderSpec == null) {
            folderSpec = new FolderSpec(layoutCalculator);
        }

        this.model = model;
        animationDuration = getResources().getInteger(R.integer.folder_open_animation_duration);
        this.closing = closing;
        this.folderSpec = folderSpec;
        this.folderIndex = folderIndex;
        // The slot at folderIndex has to hold a FolderItem, or this cast throws
        // ClassCastException.
        folder = (FolderItem) pageContainer.getItem(folderIndex);
        this.callback = callback;
        objectPool = model.getObjectPool();
        statusBarHeight = activity.getStatusBarOffset();
        interpolator = new AccelerateDecelerateInterpolator();
        iconLoader = model.getIconLoader();

        this.topIndicator = topIndicator;
        this.bottomIndicator = bottomIndicator;
        showBadges = model.isEditing();
        jiggle = model.getJiggle();

        this.overlay = overlay;
        this.folderIcon = folder.createIcon(objectPool);
        this.skipFade = skipFade;
        paint = new Paint();

        backgroundBitmap = (Application.useIconCache ? model.getWallpaperBitmap() : null);
        this.folderFrame = objectPool.getFolderFrame();

        PageLayout pageLayout = pageContainer.getPageLayout();
        int numCols = pageLayout.getColumnCount();
        int numRows = pageLayout.getRowCount();
        // For example, index 9 on a 4-column page gives column 1, row 2; these only steer the
        // default wallpaper crop.
        int folderColumn = folderIndex % numCols;
        int folderRow = folderIndex / numCols;

        DockBar dock = activity.getDockBar();
        // The dock is rendered once into a bitmap, so each frame can draw it shifted and zoomed
        // with the page without redrawing the live view.
        dockBitmap = BitmapUtils.createBitmap(dock.getWidth(), dock.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = canvasPool.obtainWithBitmap(dockBitmap);
        dock.draw(canvas);
        canvasPool.release(canvas);

        // Center the folder rect on the touched folder icon
        folderCenter = new Point();
        pageLayout.getItemPosition(folderIndex, pageContainer.getCount(), folderCenter);
        folderCenter.y += layoutCalculator.contentTop;

        folderRect = new Rect();
        // Centres folderRect on the folder icon: with a spec width of 120 and an icon width of 60,
        // left is folderCenter.x - 30 and right is left + 120.
        folderRect.left = folderCenter.x - (folderSpec.width - layoutCalculator.iconWidth) / 2;
        folderRect.top = folderCenter.y - (folderSpec.height - layoutCalculator.iconHeight) / 2;
        folderRect.right = folderRect.left + folderSpec.width;
        folderRect.bottom = folderRect.top + folderSpec.height;

        // Compute other folder metrics for bookkeeping
        scaleX = (float) layoutCalculator.folderWidth / folderSpec.width;
        scaleY = (float) layoutCalculator.folderHeight / folderSpec.height;
        innerScaleX = (float) layoutCalculator.previewIconSize / layoutCalculator.iconWidth;
        innerScaleY = (float) layoutCalculator.previewIconSize / layoutCalculator.iconHeight;

        // Chosen so that folderRect.left * scaleX + offsetX equals folderLeft, and likewise
        // vertically with contentTop, so at full zoom the folder rect lands exactly on the open
        // folder.
        offsetX = layoutCalculator.folderLeft - (int) (folderRect.left * scaleX);
        offsetY = layoutCalculator.contentTop + layoutCalculator.folderTop - (int) (folderRect.top * scaleY);

        // onDraw indexes this list by slot, matching folderIndex and the position arrays, and
        // skips null entries.
        pageItems = new Vector(pageContainer.getCount());
        pageContainer.collectItems(pageItems, true);

        // Clamps into [0, pageCount - 1]: -1 becomes 0, and 5 with 3 pages becomes 2.
        folderPageIndex = folderPageIndex < 0
            ? 0
            : folderPageIndex >= folder.getPageCount()
            ? folder.getPageCount() - 1
            : folderPageIndex;

        WorkspacePage activePage = folder.getPage(folderPageIndex);
        innerItems = new Vector(activePage.getCount());
        activePage.collectItems(innerItems, true);

        // Borrowed from the shared pool and reused every frame as a scratch position; close()
        // returns it.
        this.scratchPoint = (Point) pointPool.acquire();

        // Two ints per slot: x at index 2k and y at 2k + 1.
        startPositions = new int[pageContainer.getCount() * 2];
        endPositions = new int[startPositions.length];

        // divideTop is a 30dp gap. divideBottom and toTheLeft add the open folder's top or left
        // margin and divide by the zoom, so they give the wanted gap once the page is scaled up.
        int divideTop = layoutCalculator.dpToPx(30);
        int divideBottom = (int) ((layoutCalculator.folderTop + divideTop) / scaleY);
        int toTheLeft = (int) ((divideTop + layoutCalculator.folderLeft) / scaleX);

        // Items below the folder are measured from the lower of the folder cell's bottom and
        // folderRect.bottom.
        int folderBottom = folderCenter.y + layoutCalculator.cellHeight;
        if (folderBottom < folderRect.bottom) {
            folderBottom = folderRect.bottom;
        }

        // Start is each slot's grid position. End pushes the item out until its gap to folderRect
        // is at least toTheLeft sideways or divideBottom vertically. For example, a left neighbour
        // 10px away with toTheLeft 40 moves 30px further left; items already far enough keep their
        // place.
        for (int k = 0; k < pageContainer.getCount(); k++) {
            pageLayout.getItemPosition(k, pageContainer.getCount(), scratchPoint);
            scratchPoint.y += layoutCalculator.contentTop;
            startPositions[k * 2] = scratchPoint.x;
            startPositions[k * 2 + 1] = scratchPoint.y;

            int disToLeft;
            int right = scratchPoint.x + layoutCalculator.iconWidth;
            if (scratchPoint.x < folderRect.left) {
                disToLeft = folderRect.left - right;
                if (disToLeft < toTheLeft) {
                    scratchPoint.x -= (toTheLeft - disToLeft);
                }
            } else if (scratchPoint.x > folderRect.right) {
                // On the right side the gap is measured from the item's left edge to
                // folderRect.right.
                disToLeft = scratchPoint.x - folderRect.right;
                if (disToLeft < toTheLeft) {
                    scratchPoint.x += toTheLeft - disToLeft;
                }
            }

            if (scratchPoint.y < folderRect.top) {
                // Above the folder the gap is measured from the bottom of the item's cell.
                disToLeft = folderRect.top - (scratchPoint.y + layoutCalculator.cellHeight);
                if (disToLeft < divideBottom) {
                    scratchPoint.y -= (divideBottom - disToLeft);
                }
            } else if (scratchPoint.y > folderRect.bottom) {
                disToLeft = scratchPoint.y - folderBottom;
                if (disToLeft < divideBottom) {
                    scratchPoint.y += divideBottom - disToLeft;
                }
            }

            endPositions[k * 2] = scratchPoint.x;
            endPositions[k * 2 + 1] = scratchPoint.y;
        }

        PageLayout innerPageLayout = model.getFolderLayout();
        // With singleItem set, only that item moves; otherwise every item of the chosen folder
        // page gets its own path.
        if (folderSpec.singleItem == null) {
            innerStartPositions = new int[innerItems.size() * 2];
            innerEndPositions = new int[innerStartPositions.length];

            // The preview grid sits inside folderRect, which is centred on the icon, so these
            // offsets add that centring to the preview's own margins.
            int xOffset = (folderRect.width() - layoutCalculator.iconWidth) / 2 + layoutCalculator.previewLeft;
            int yOffset = (folderRect.height() - layoutCalculator.iconHeight) / 2 + layoutCalculator.previewTop;

            for (int k = 0; k < innerItems.size(); k++) {
                FolderItem.getPreviewPosition(layoutCalculator, k, scratchPoint);
                scratchPoint.x += xOffset;
                scratchPoint.y += yOffset;
                // Start positions are stored multiplied by the full zoom and relative to the
                // folder's corner; onDraw multiplies by xRatio, which is 1/scaleX at the start, so
                // the item first appears at its unzoomed preview spot.
                innerStartPositions[k * 2] = (int) (scratchPoint.x * scaleX);
                innerStartPositions[k * 2 + 1] = (int) (scratchPoint.y * scaleY);

                // End positions come from the folder's own page layout and are relative to the
                // open folder's corner.
                innerPageLayout.getItemPosition(k, innerItems.size(), scratchPoint);
                innerEndPositions[k * 2] = scratchPoint.x;
                innerEndPositions[k * 2 + 1] = scratchPoint.y;
            }
        } else {
            // Only an end position is needed here; the single item starts from folderCenter in
            // onDraw.
            innerPageLayout.getItemPosition(0, 1, scratchPoint);
            innerEndPositions = new int[2];
            innerEndPositions[0] = scratchPoint.x;
            innerEndPositions[1] = scratchPoint.y;
        }

        // The top indicator starts just above the dock. If that leaves less than divideBottom
        // below folderRect, its end is pushed down to folderRect.bottom + divideBottom.
        indicatorStartY = (layoutCalculator.screenHeight - dockBitmap.getHeight() - topIndicator.getHeight());
        indicatorEndY = (indicatorStartY - folderRect.bottom < divideBottom)
            ? folderRect.bottom + divideBottom
            : indicatorStartY;

        titleY = layoutCalculator.folderHeight - layoutCalculator.dpToPx(8.5f);

        if (backgroundBitmap != null) {
            float percentShrink = 0.19999999f;
            // The crop is smaller than the bitmap by roughly this fraction and slides with the
            // folder's cell. For a 1000x1600 bitmap on a 5x6 grid with the folder at column 2, row
            // 3, left is about 100 and top about 192, giving a crop about 800x1280.
            float shrinkFactor = percentShrink * backgroundBitmap.getWidth();
            float shrinkFactorY = percentShrink * backgroundBitmap.getHeight();

            if (source == null) {
                sourceRect = new Rect();
                sourceRect.left = (int) (folderColumn * shrinkFactor / (numCols - 1));
                sourceRect.top = (int) (folderRow * shrinkFactorY / (numRows - 1));
                int sourceWidth = (int) (backgroundBitmap.getWidth() - shrinkFactor);
                int sourceHeight = (int) (backgroundBitmap.getHeight() - shrinkFactorY);
                sourceRect.right = sourceRect.left + sourceWidth;
                sourceRect.bottom = sourceRect.top + sourceHeight;
            } else {
                sourceRect = source;
            }

            int sourceWidth = sourceRect.width();
            int sourceHeight = sourceRect.height();
            // These locals shadow the fields and hold the wallpaper zoom, not the folder zoom.
            float scaleX = (float) backgroundBitmap.getWidth() / sourceWidth;
            float scaleY = (float) backgroundBitmap.getHeight() / sourceHeight;

            // Where the whole bitmap must be drawn so that sourceRect fills the screen. With left
            // 100, right 900 and width 1000, the zoom is 1.25, so left is -125 and right is 1000 +
            // 1.25 * 100 = 1125.
            bitmapRect = new Rect();
            bitmapRect.left = -(int) (sourceRect.left * scaleX);
            bitmapRect.top = -(int) (sourceRect.top * scaleY);
            bitmapRect.right = backgroundBitmap.getWidth() + (int) (scaleX * (backgroundBitmap.getWidth() - sourceRect.right));
            bitmapRect.bottom = backgroundBitmap.getHeight() + (int) (scaleY * (backgroundBitmap.getHeight() - sourceRect.bottom));
        }

        folderBackground = model.captureFolderBackground(sourceRect);
        titleFadeOffset = getResources().getInteger(R.integer.folder_open_title_fade_in_start_offset);
        setVisibility(View.VISIBLE);
        invalidate();
        // The start time is taken last, so the setup work above is not counted in the first
        // frame's elapsed time.
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Hides the view, returns the pooled scratch point and nulls the model, bitmaps, items and
     * position arrays. onDraw reads these fields, so it must not run again until open() is called.
     */
    public void close() {
        setVisibility(View.INVISIBLE);

        pointPool.release(this.scratchPoint);
        scratchPoint = null;
        model = null;
        interpolator = null;
        folderRect = null;
        layoutCalculator = null;
        objectPool = null;
        iconLoader = null;
        callback = null;
        folder = null;
        bitmapRect = null;
        endPositions = null;
        startPositions = null;
        innerEndPositions = null;
        innerStartPositions = null;
        innerItems = null;
        pageItems = null;
        topIndicator = null;
        bottomIndicator = null;
        backgroundBitmap = null;
        folderFrame = null;
        dockBitmap = null;
        folderBackground = null;
        folderIcon = null;
        jiggle = null;
        folderSpec = null;
        paint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long mNow = AnimationUtils.currentAnimationTimeMillis();
        long elapsedTime = mNow - startTime;

        ItemRenderer primaryRenderer = this.model.getPrimaryRenderer();
        ItemRenderer secondaryRenderer = this.model.getSecondaryRenderer();

        // Clamped at 1, so a late frame still draws the exact end state.
        float progress = Math.min((float) elapsedTime / animationDuration, 1);
        // A fraction of 0 draws the home-screen layout and 1 draws the fully open folder. With
        // closing set, the run goes from 1 down to 0; otherwise it goes from 0 up to 1. Every
        // position, scale and alpha below interpolates on this value.
        float percentageCompleted = closing ? 1 - progress : progress;
        // The accelerate-decelerate curve eases both ends. Its output drives every position, scale
        // and alpha below.
        float interpolatedProgressCompleted = interpolator.getInterpolation(percentageCompleted);

        // Fade the overlay from 1->0 as the animation starts, so we can gradually reveal the wallpaper
        int mAlpha = (int) (255 * interpolatedProgressCompleted);
        int mOverlayAlpha = 255 - mAlpha;

        // Draw background
        Rect dstRect = objectPool.tempRect;
        if (backgroundBitmap != null) {
            // The wallpaper goes from full screen (shifted by the status bar and content top) at 0
            // to bitmapRect at 1, which zooms in on sourceRect.
            dstRect.left = (int) (bitmapRect.left * interpolatedProgressCompleted);
            dstRect.top = -statusBarHeight + layoutCalculator.contentTop + (int) (bitmapRect.top * interpolatedProgressCompleted);
            dstRect.right = backgroundBitmap.getWidth() + (int) ((bitmapRect.right - backgroundBitmap.getWidth()) * interpolatedProgressCompleted);
            dstRect.bottom = -statusBarHeight + layoutCalculator.contentTop + backgroundBitmap.getHeight() + (int) ((bitmapRect.bottom - backgroundBitmap.getHeight()) * interpolatedProgressCompleted);
            canvas.drawBitmap(backgroundBitmap, null, dstRect, objectPool.bitmapPaint);
        }

        // Draw the other items on home screen (these all grow as the folder opens)
        float translateX = offsetX * interpolatedProgressCompleted;
        float translateY = offsetY * interpolatedProgressCompleted;
        // Zoom runs from 1 to the full folder zoom: with this.scaleX at 2 and a fraction of 0.5 it
        // is 1.5. These locals shadow the fields.
        float scaleX = 1 + (this.scaleX - 1) * interpolatedProgressCompleted;
        float scaleY = 1 + (this.scaleY - 1) * interpolatedProgressCompleted;
        // This save is restored only after the dock is drawn, so page items, the top indicator and
        // the dock all share the zoom transform.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(translateX, translateY);
        canvas.scale(scaleX, scaleY, 0, 0);

        for (int i = 0; i < pageItems.size(); i++) {
            AppItem appItem = (AppItem) pageItems.get(i);
            if (appItem == null) continue;

            if (i == folderIndex) {
                int restoreIndex = -1;
                if (overlay != null) {
                    // The jiggle transform gets its own save around the folder slot, so it doesn't
                    // carry over to the other items.
                    restoreIndex = canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    overlay.applyTransform(jiggle, canvas,
                            folderCenter.x,
                            folderCenter.y,
                            1.0f, 1.0f);
                }

                if (!skipFade) {
                    // Fade the label of the folder icon
                    int alpha;
                    if (closing) {
                        // While closing, the label stays hidden until the last titleFadeOffset ms
                        // and then fades in. With a duration of 400 and an offset of 100, alpha at
                        // 350 ms is 50 * 255 / 100 = 127.
                        long titleFadeInTime = animationDuration - titleFadeOffset;
                        if (elapsedTime <= titleFadeInTime) {
                            alpha = 0;
                        } else {
                            alpha = (int) ((elapsedTime - titleFadeInTime) * 255 / titleFadeOffset);
                        }
                    } else {
                        // When opening, the label fades out during the first titleFadeOffset ms.
                        if (elapsedTime >= titleFadeOffset) {
                            alpha = 0;
                        } else {
                            // At 25 ms of a 100 ms offset, this gives 255 * 75 / 100 = 191.
                            alpha = (int) (255 * (titleFadeOffset - elapsedTime) / titleFadeOffset);
                        }
                    }

                    if (alpha > 0) {
                        paint.reset();
                        // When closing, elapsedTime can pass the duration on a late frame and push
                        // alpha above 255, so it is capped here.
                        paint.setAlpha(Math.min(alpha, 255));
                        primaryRenderer.drawLabel(folder, canvas, folderCenter.x, folderCenter.y, paint);
                    }
                }

                // The folder frame fades out as the background fades in, and is skipped once fully
                // transparent.
                if (mOverlayAlpha != 0) {
                    // Draw the folder frame, stretched to the folder rect if its size
                    // differs from the icon size.
                    paint.reset();
                    paint.setAlpha(mOverlayAlpha);

                    // An icon-sized folder rect lets the frame be drawn unscaled at the icon
                    // origin.
                    if (folderSpec.width == layoutCalculator.iconWidth
                            && folderSpec.height == layoutCalculator.iconHeight) {
                        canvas.drawBitmap(folderFrame, folderCenter.x, folderCenter.y, paint);
                    } else {
                        canvas.drawBitmap(folderFrame, null, folderRect, paint);
                    }

                    if (!skipFade && folderIcon != null) {
                        paint.setAlpha(mOverlayAlpha);
                        primaryRenderer.drawCountBadge(folder, canvas, folderCenter.x, folderCenter.y, paint);
                    }
                }

                if (restoreIndex >= 0) {
                    canvas.restoreToCount(restoreIndex);
                }
            } else {
                // Neighbours move along their precomputed path inside the zoomed canvas, so the
                // push-out and the zoom combine.
                int fromX = startPositions[i * 2];
                int fromY = startPositions[i * 2 + 1];
                int toX = endPositions[i * 2];
                int toY = endPositions[i * 2 + 1];

                int currentX = fromX + (int) ((toX - fromX) * interpolatedProgressCompleted);
                int currentY = fromY + (int) ((toY - fromY) * interpolatedProgressCompleted);
                scratchPoint.x = currentX;
                scratchPoint.y = currentY;
                appItem.loadIcon(iconLoader);
                primaryRenderer.drawItemAt(appItem, canvas, scratchPoint, null, !appItem.isEnabled());
                // Badges follow the editing state captured in open(), not the live state.
                if (showBadges && appItem.isRemovable()) {
                    OverlayRenderer.drawBadge(jiggle, canvas, currentX, currentY, 1.0f, null);
                }
            }
        }

        // Draw the top PageIndicator (this moves with the page)
        int indicatorY = indicatorStartY + (int) ((indicatorEndY - indicatorStartY) * interpolatedProgressCompleted);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(0, indicatorY);
        topIndicator.draw(canvas);
        canvas.restore();

        // Screen position of the folder rect's corner under the current zoom. The folder
        // background, inner items and bottom indicator are anchored to it after the page transform
        // is restored.
        final int folderLeft = (int) (folderRect.left * scaleX + translateX);
        final int folderTop = (int) (folderRect.top * scaleY + translateY);

        // Draw the dock
        int top = indicatorY + topIndicator.getHeight();
        canvas.drawBitmap(dockBitmap, 0.0F, top, null);
        // Pops the page zoom save made before the item loop.
        canvas.restore();

        int overlayDrawState = -1;
        if (overlay != null) {
            // Saved so the restoreToCount at the end of the frame undoes this transform after the
            // folder contents are drawn.
            overlayDrawState = canvas.save(Canvas.MATRIX_SAVE_FLAG);
            overlay.applyTransform(jiggle, canvas, folderLeft, folderTop, scaleX, scaleY);
            overlay.endFrame();
        }

        // Draw the opened folder background
        if (mAlpha != 0) {
            dstRect.left = folderLeft;
            dstRect.top = folderTop;
            dstRect.right = dstRect.left + (int) (folderRect.width() * scaleX);
            dstRect.bottom = dstRect.top + (int) (folderRect.height() * scaleY);
            paint.reset();
            paint.setAlpha(mAlpha);
            canvas.drawBitmap(folderBackground, null, dstRect, paint);
        }

        // xRatio runs from 1/this.scaleX at the start to 1 at the end; for example, a full zoom of
        // 2 gives 0.5 at the start. It converts the stored positions to the current zoom.
        float xRatio = scaleX / this.scaleX;
        float yRatio = scaleY / this.scaleY;

        paint.reset();
        paint.setAlpha(mAlpha);

        // Draw the items inside of the folder (these grow as the folder opens)
        if (folderSpec.singleItem == null) {
            // Inner icons grow from preview size to full size: a previewIconSize of 20 with an
            // iconWidth of 60 starts at 0.33 and ends at 1.
            float iconFinalScaleX = innerScaleX + (1 - innerScaleX) * interpolatedProgressCompleted;
            float iconFinalScaleY = innerScaleY + (1 - innerScaleY) * interpolatedProgressCompleted;
            for (int i = 0; i < innerItems.size(); i++) {
                AppItem appItem = (AppItem) innerItems.get(i);
                if (appItem == null) continue;

                appItem.loadIcon(iconLoader);
                int fromX = innerStartPositions[i * 2];
                int fromY = innerStartPositions[i * 2 + 1];
                int toX = innerEndPositions[i * 2];
                int toY = innerEndPositions[i * 2 + 1];
                int currentX = folderLeft + (int) ((fromX + (toX - fromX) * interpolatedProgressCompleted) * xRatio);
                int currentY = folderTop + (int) ((fromY + (toY - fromY) * interpolatedProgressCompleted) * yRatio);

                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // Scaling around the icon's own origin keeps it anchored at its interpolated
                // position.
                canvas.scale(iconFinalScaleX, iconFinalScaleY, currentX, currentY);
                appItem.drawIcon(secondaryRenderer, canvas, currentX, currentY, null);

                if (!skipFade) {
                    secondaryRenderer.drawCountBadge(appItem, canvas, currentX, currentY, paint);
                    // Draw the badge
                    if (showBadges && appItem.isRemovable() && mAlpha > 0) {
                        OverlayRenderer.drawBadge(jiggle, canvas, currentX, currentY, 1f, paint);
                    }
                    secondaryRenderer.drawLabel(appItem, canvas, currentX, currentY, paint);
                }
                canvas.restore();
            }
        } else {
            // The single item moves unscaled in a straight line from the folder icon origin to the
            // folder's corner plus its layout slot.
            AppItem item = folderSpec.singleItem;
            item.loadIcon(iconLoader);

            int centerX = folderCenter.x;
            int centerY = folderCenter.y;

            int toOpenX = folderLeft + innerEndPositions[0];
            int toOpenY = folderTop + innerEndPositions[1];

            int currentX = (int) ((toOpenX - centerX) * interpolatedProgressCompleted + centerX);
            int currentY = (int) (centerY + (toOpenY - centerY) * interpolatedProgressCompleted);

            secondaryRenderer.drawItem(item, canvas, currentX, currentY, null);
            if (!skipFade) {
                secondaryRenderer.drawLabel(item, canvas, currentX, currentY, paint);
                if (showBadges && item.isRemovable()) {
                    OverlayRenderer.drawBadge(jiggle, canvas, currentX, currentY, 1f, paint);
                }
            }
        }

        // The bottom indicator appears only after titleFadeOffset ms have passed.
        if (!skipFade && bottomIndicator != null && elapsedTime >= titleFadeOffset) {
            // Draw the bottom PageIndicator (which scales as the folder opens)
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Scaled by the same ratio as the folder contents and placed titleY below the folder's
            // corner, minus its own height.
            canvas.scale(xRatio, yRatio, folderLeft, folderTop);
            canvas.translate(folderLeft, titleY + folderTop - bottomIndicator.getHeight());

            // Opening with a duration of 400 and an offset of 100 gives a fadeDuration of 300, so
            // at 250 ms fade is 255 * 150 / 300 = 127. Closing counts down and reaches 0 at 300
            // ms.
            long fadeDuration = animationDuration - titleFadeOffset;
            int fade = closing
                ? (elapsedTime >= fadeDuration ? 0 : (int) (255 * (fadeDuration - elapsedTime) / fadeDuration))
                : (elapsedTime <= titleFadeOffset ? 0 : (int) (255 * (elapsedTime - titleFadeOffset) / fadeDuration));

            bottomIndicator.setAlpha(Math.min(fade, 255));
            bottomIndicator.draw(canvas);
            canvas.restore();
        }

        if (overlayDrawState >= 0) {
            canvas.restoreToCount(overlayDrawState);
        }

        // On the frame that reaches the duration the callback is posted; every earlier frame
        // requests another one.
        if (elapsedTime >= animationDuration) {
            notifyCallback(false);
        } else {
            invalidate();
        }
    }

    /**
     * Resets the bottom indicator's alpha, then runs FolderOpenRunnable at once or posts it to the
     * view's queue, where it runs after the current draw returns.
     */
    private void notifyCallback(boolean immediate) {
        if (bottomIndicator != null) {
            // Reset the alpha of the bottom PageIndicator in case it is drawn again later.
            bottomIndicator.setAlpha(255);
        }

        if (callback != null) {
            Runnable callbackRunnable = new FolderOpenRunnable(this);
            if (immediate) {
                callbackRunnable.run();
            } else {
                post(callbackRunnable);
            }
        }
    }

    /**
     * Lets a caller finish the run on its own. With immediate set, the callback runs
     * synchronously.
     */
    public void end(boolean immediate) {
        notifyCallback(immediate);
    }

    public Bitmap getFolderBackground() {
        return folderBackground;
    }
}
