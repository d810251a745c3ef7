/*
 * Shows a zoomable map image and paints task-group pins over it at their source pixel positions.
 * setCurrentMap reads the cached map image size, fixes the minimum zoom and reports it to an
 * optional listener. updateTaskGroups loads the active task groups and their custom pin images on
 * a worker thread and hands them to the UI thread, and onDraw then draws a pin for each group that
 * passes its visibility checks. Default pin images come from the theme or are composed at
 * construction from tinted drawable layers. The custom pin list is read by position, so its order
 * must match the order in which onDraw walks the groups.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.models.TaskGroupCustomPin;

/**
 * Builds on the subsampling image view, whose onReady and onDraw hooks are overridden here to set
 * the start position and to paint pins over the image.
 */
public class CustomMap extends SubsamplingScaleImageView {
    private static final String TAG = "CustomMap";

    /**
     * Its server id drives location lookups and its image key locates the cached file; it is null
     * until setCurrentMap, and updateTaskGroups does nothing while it is null.
     */
    LicenseeMap currentMap;
    /**
     * Pin images for groups that have a custom pin, stored in the order updateTaskGroups met those
     * groups; onDraw reads it with a running counter rather than by task group id.
     */
    public ArrayList<TaskGroupCustomPin> customPins;

    /**
     * Active task groups from the last updateTaskGroups run, location-based groups first and then
     * sequenced ones; it is null until that run finishes, and onDraw draws no pins while it is
     * null.
     */
    private ArrayList<TaskGroup> taskGroups;
    private GameManager mGameManager;
    /**
     * Scale and source centre applied once in onReady; setMapZoom sets the zoom, and
     * setInitialZoomAndCoords can override all three.
     */
    private float initialZoom = 0.0f;
    private float initialX = 0.0f;
    private float initialY = 0.0f;
    /**
     * Pixels per dp, used both to build default pins at device size and to shrink pins again when
     * drawing.
     */
    private float deviceDensity;
    /**
     * When true, the inactive checks in onDraw no longer hide a pin.
     */
    private boolean showAll = false;
    /**
     * Reused for every pin's source coordinates in onDraw so that no point is allocated per pin.
     */
    PointF pointF = new PointF(0.0f,0.0f);
    /**
     * Final pin images drawn by onDraw, each either a theme image or one composed in initialise.
     */
    public Bitmap unlockedPinIcon;
    public Bitmap lockedPinIcon;
    public Bitmap scanPinIcon;
    public Bitmap finishPinIcon;
    public Bitmap startPinIcon;
    Bitmap passcodePinIcon;
    /**
     * Layers used to compose default pins; the background, outline and the locked, unlocked and
     * scan glyphs are recycled at the end of initialise.
     */
    Bitmap defaultHotspotPinBackground;
    Bitmap defaultHotspotPinOutline;
    Bitmap defaultLocked;
    Bitmap defaultUnlocked;
    Bitmap defaultScan;
    Bitmap finishIcon;
    Bitmap startIcon;
    Bitmap passcodeIcon;


    /**
     * Both constructors build the pin images at once, so GameManager's current theme must already
     * be loaded when this view is created.
     */
    public CustomMap(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    public CustomMap(Context context) {
        super(context);
        initialise();
    }

    private ImageDimensionsListener listener = null;

    /**
     * The listener is only called from inside setMapZoom, so it must be set before setCurrentMap
     * to receive the sizes.
     */
    public void setImageDimensionsListener(ImageDimensionsListener listener) {
        this.listener = listener;
    }

    /**
     * updateTaskGroups reads currentMap, so pins for this map are only loaded if it runs after
     * this call.
     */
    public void setCurrentMap(LicenseeMap map) {
        currentMap = map;
        setMapZoom();
    }

    /**
     * Returns at once without a map or game manager, which leaves the previous lists in place.
     */
    public void updateTaskGroups() {
        if (currentMap == null || mGameManager == null) {
            return;
        }

        // Only the worker thread writes these local lists; the view's fields are replaced later on
        // the UI thread.
        final List<TaskGroup> copy = new ArrayList<TaskGroup>();
        final List<TaskGroupCustomPin> customPinCopy = new ArrayList<TaskGroupCustomPin>();

        new Thread(() -> {
            // Database lookups and pin image loading all run here, off the UI thread.
            List<Location> locations = mGameManager.getAllLocationsForMap(currentMap.getServerId());

            if (locations != null && !locations.isEmpty()) {

                for (Location location : locations) {
                    TaskGroup taskGroup = TaskGroupManager
                            .getTaskGroupByLocationId(getContext(), location.getId());

                    // Inactive groups are dropped here, so taskGroups holds only groups that were
                    // active at load time.
                    if (taskGroup != null && taskGroup.getActive()) {
                        copy.add(taskGroup);
                        // One pin entry is added per group that has a custom pin, in iteration
                        // order; onDraw's counter depends on exactly this order.
                        if (taskGroup.getCustomPin() != null) {
                            TaskGroupCustomPin taskGroupCustomPin = new TaskGroupCustomPin();
                            taskGroupCustomPin.setBitmap(ImageManager.getCustomPin(
                                    getContext(), taskGroup.getCustomPin().getS3Key()));
                            // The server id is kept with the image, although onDraw matches pins
                            // by position.
                            taskGroupCustomPin.setTaskGroupId(taskGroup.getServerId());
                            customPinCopy.add(taskGroupCustomPin);
                        }
                    }
                }
            }

            // Sequenced groups are appended after every location group in both lists, so their
            // custom pins follow the location ones.
            List<SequencedLocation> sequencedLocations =
                    GameManager.getSequencedLocationsForMap(getContext(), currentMap.getServerId());

            if (sequencedLocations != null) {
                for (SequencedLocation sequencedLocation : sequencedLocations) {
                    TaskGroup sequencedTaskGroup = TaskGroupManager
                            .getTaskGroupBySequencedLocationId(getContext(),
                                    sequencedLocation.getId());

                    if (sequencedTaskGroup != null && sequencedTaskGroup.getActive()) {
                        copy.add(sequencedTaskGroup);
                        if (sequencedTaskGroup.getCustomPin() != null) {
                            TaskGroupCustomPin sequencedTaskGroupCustomPin =
                                    new TaskGroupCustomPin();
                            sequencedTaskGroupCustomPin.setBitmap(ImageManager.getCustomPin(
                                    getContext(), sequencedTaskGroup.getCustomPin().getS3Key()));
                            sequencedTaskGroupCustomPin.setTaskGroupId(sequencedTaskGroup.getServerId());
                            customPinCopy.add(sequencedTaskGroupCustomPin);
                        }
                    }
                }
            }

            // Fresh lists are filled from the local copies and then assigned, so onDraw on the UI
            // thread never iterates a list that is still being appended to.
            // invalidate is posted so the redraw happens on the UI thread after the new lists are
            // assigned.
            post(() -> {
                taskGroups = new ArrayList<>(copy);
                customPins = new ArrayList<>(customPinCopy);
                invalidate();
            });
        }).start();
    }


    /**
     * Each default pin is a 50 by 58 dp canvas holding a tinted background, an untinted outline
     * and a glyph drawn at 10, 8 dp; a theme image, when present, replaces it.
     */
    private void initialise() {

        mGameManager = GameManager.getInstance(getContext());
        customPins = new ArrayList<>();

        deviceDensity = getResources().getDisplayMetrics().density;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inMutable = true;

        defaultHotspotPinBackground = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin_colourme2x, options);

        defaultHotspotPinOutline = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin_border2x, options);

        defaultLocked = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_locked2x, options);

        defaultUnlocked = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_locatex, options);

        defaultScan = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_scanner, options);

        finishIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_startfinish2x, options);

        startIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_start, options);

        passcodeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pin_passcode, options);

        Paint paintIcon = new Paint();
        // With a zero multiplier every colour channel becomes the added theme colour while alpha
        // is kept, so the background shape is filled flat. Example: a theme colour of #FF0000
        // turns every opaque pixel red and leaves transparent edges transparent.
        LightingColorFilter filterIcon = new LightingColorFilter(0x000000,
                Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        // A theme pin image is used as is, and then no default pin is composed.
        if (lockedPinIcon == null || lockedPinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getLockedPin() != null) {
                lockedPinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getLockedPin().getS3Key());
            } else {
                // Example: at density 2.75, 50 by 58 dp gives a 138 by 160 pixel canvas, and the
                // 10, 8 dp glyph offset lands at 28, 22 pixels.
                lockedPinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas lockedCanvas = new Canvas(lockedPinIcon);
                paintIcon = new Paint();
                paintIcon.setColorFilter(filterIcon);
                lockedCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, paintIcon);

                paintIcon = new Paint();
                lockedCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, paintIcon);

                // On a light primary colour the glyph is forced to black so that it stays visible;
                // on a dark one it is drawn with an unfiltered paint in its own colours.
                if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                    LightingColorFilter filterIcon2 = new LightingColorFilter(0x000000,
                            getResources().getColor(R.color.black));
                    paintIcon = new Paint();
                    paintIcon.setColorFilter(filterIcon2);

                    lockedCanvas.drawBitmap(defaultLocked, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                } else {
                    lockedCanvas.drawBitmap(defaultLocked, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                }
            }
        }

        if (unlockedPinIcon == null || unlockedPinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getUnlockedPin() != null) {
                unlockedPinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getUnlockedPin().getS3Key());
            } else {
                unlockedPinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas unlockedCanvas = new Canvas(unlockedPinIcon);
                // Reuses whichever paint is current, which here may carry no filter or the black
                // one, and sets the theme tint on it before drawing the background.
                paintIcon.setColorFilter(filterIcon);
                unlockedCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, paintIcon);

                paintIcon = new Paint();
                unlockedCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, paintIcon);

                if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                    LightingColorFilter filterIcon2 = new LightingColorFilter(0x000000,
                            getResources().getColor(R.color.black));
                    paintIcon = new Paint();
                    paintIcon.setColorFilter(filterIcon2);

                    unlockedCanvas.drawBitmap(defaultUnlocked, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                } else {
                    unlockedCanvas.drawBitmap(defaultUnlocked, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                }
            }

        }

        if (scanPinIcon == null || scanPinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getScanPin() != null) {
                scanPinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getScanPin().getS3Key());
            } else {
                scanPinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas scanCanvas = new Canvas(scanPinIcon);
                paintIcon.setColorFilter(filterIcon);
                scanCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, paintIcon);

                paintIcon = new Paint();
                scanCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, paintIcon);

                if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                    LightingColorFilter filterIcon2 = new LightingColorFilter(0x000000,
                            getResources().getColor(R.color.black));
                    paintIcon = new Paint();
                    paintIcon.setColorFilter(filterIcon2);

                    scanCanvas.drawBitmap(defaultScan, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                } else {
                    scanCanvas.drawBitmap(defaultScan, getScaledDimension(10),
                            getScaledDimension(8), paintIcon);
                }
            }

        }

        if (passcodePinIcon == null || passcodePinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getPasscodePin() != null) {
                passcodePinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getPasscodePin().getS3Key());
            } else {
                passcodePinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas lockedCanvas = new Canvas(passcodePinIcon);
                paintIcon.setColorFilter(filterIcon);
                lockedCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, paintIcon);

                // The outline paint stays unfiltered, so the dark-colour branch below can also
                // draw the glyph with it in its own colours.
                Paint pinOutlinePaint = new Paint();
                lockedCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, pinOutlinePaint);

                if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                    LightingColorFilter filterIcon2 = new LightingColorFilter(0x000000,
                            getResources().getColor(R.color.black));
                    paintIcon = new Paint();
                    paintIcon.setColorFilter(filterIcon2);

                    lockedCanvas.drawBitmap(passcodeIcon, getScaledDimension(10),
                            getScaledDimension(8),
                            paintIcon);
                } else {
                    lockedCanvas.drawBitmap(passcodeIcon, getScaledDimension(10),
                            getScaledDimension(8),
                            pinOutlinePaint);
                }
            }
        }

        if (startPinIcon == null || startPinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getStartPin() != null) {
                startPinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getStartPin().getS3Key());
            } else {
                startPinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas startCanvas = new Canvas(startPinIcon);
                // Start and finish pins ignore the theme colour: they use a fixed grey background
                // and an untinted glyph.
                Paint imagePaint = new Paint();

                imagePaint.setColorFilter(new LightingColorFilter(0x000000,
                        Color.parseColor("#5D5D5D")));
                startCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, imagePaint);

                Paint outline = new Paint();
                startCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, outline);
                startCanvas.drawBitmap(startIcon, getScaledDimension(10), getScaledDimension(8),
                        outline);
            }
        }

        if (finishPinIcon == null || finishPinIcon.isRecycled()) {
            if (mGameManager.currentTheme.getFinishPin() != null) {
                finishPinIcon = ImageManager.getThemePin(getContext(),
                        mGameManager.currentTheme.getFinishPin().getS3Key());
            } else {
                finishPinIcon = Bitmap.createBitmap(getScaledDimension(50),
                        getScaledDimension(58), Bitmap.Config.ARGB_8888);
                Canvas finishCanvas = new Canvas(finishPinIcon);
                Paint imagePaint = new Paint();

                imagePaint.setColorFilter(new LightingColorFilter(0x000000,
                        Color.parseColor("#5D5D5D")));
                finishCanvas.drawBitmap(defaultHotspotPinBackground, 0f, 0f, imagePaint);

                Paint outline = new Paint();
                finishCanvas.drawBitmap(defaultHotspotPinOutline, 0f, 0f, outline);
                finishCanvas.drawBitmap(finishIcon, getScaledDimension(10), getScaledDimension(8),
                        outline);
            }
        }


        // Each composed pin holds its own pixels, so these layers can be recycled now; drawing
        // from any of these five afterwards would throw.
        defaultLocked.recycle();
        defaultUnlocked.recycle();
        defaultScan.recycle();
        defaultHotspotPinBackground.recycle();
        defaultHotspotPinOutline.recycle();
    }

    /**
     * Finds the zoom at which the map image covers the whole area between the status and action
     * bars and the navigation bar, and makes that the minimum scale.
     */
    private void setMapZoom() {
        Uri imageUri = Uri.parse(FileUtils.sdCacheFile(getContext(),
                "game/" + currentMap.getMap().getS3Key()).getPath());

        int imageWidth = 0;
        int imageHeight = 0;

        // If the file cannot be read, ei stays null and the size comes from the bounds-only decode
        // below.
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(
                    FileUtils.sdCacheFile(getContext(),
                            "game/" + currentMap.getMap().getS3Key()).getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (ei != null) {
            // Size comes from the EXIF tags of the cached file and defaults to 0 when a tag is
            // absent. A 0 size is replaced below by the decoded image bounds.
            imageWidth = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            Log.i(TAG,"imageWidth from exif: " + String.valueOf(imageWidth));

            imageHeight = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            Log.i(TAG,"imageHeight from exif: " + String.valueOf(imageHeight));
        } else {
            Log.i(TAG,"exif is null");
        }

        // A bounds-only decode reads just the header and allocates no pixels; if it yields no size
        // either, both values stay 0.
        if (imageWidth <= 0 || imageHeight <= 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(FileUtils.sdCacheFile(getContext(),
                    "game/" + currentMap.getMap().getS3Key()).getPath(), bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                imageWidth = bounds.outWidth;
                imageHeight = bounds.outHeight;
            }
        }

        // getContext must be an AppCompatActivity, because any other context makes these casts
        // throw.
        Display display = ((WindowManager)((AppCompatActivity)getContext())
                .getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final Point size = new Point();
        // The real size includes the system bars, which are subtracted below.
        display.getRealSize(size);

        // Calculate the size of the action bar
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // Subtract the height of the status bar, action bar and navigation bar from the available
        // screen area
        Window window = ((AppCompatActivity)getContext()).getWindow();
        Rect rif = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rif);
        // The visible frame starts below the status bar and ends above the navigation bar, so its
        // top and the gap under its bottom give their heights.
        int statusBarHeight = rif.top;
        int navigationBarHeight = size.y - rif.bottom;

        int availableHeight = size.y - (actionBarSize + statusBarHeight + navigationBarHeight);
        int availableWidth = size.x;

        // Example: a 1080 by 2400 screen with 72 status, 168 action and 0 navigation pixels leaves
        // 1080 by 2160. For a 2000 by 1000 image the factors are 2160/1000 = 2.16 and 1080/2000 =
        // 0.54, and the larger one, 2.16, fills the height and overflows the width. An image size
        // of 0 makes the division give infinity.
        double verticalZoomFactor = availableHeight / (double)imageHeight;
        double horizontalZoomFactor = availableWidth / (double)imageWidth;
        float initialZoom = (float) Math.max(horizontalZoomFactor, verticalZoomFactor);

        this.initialZoom = initialZoom;
        Log.i(TAG,"initialZoom = " + String.valueOf(initialZoom));

        // With a custom minimum scale type the view takes its minimum from setMinScale instead of
        // fitting the image by itself.
        setMinimumScaleType(SCALE_TYPE_CUSTOM);
        setMaxScale(20f);
        setMinScale(initialZoom);

        if (listener != null) {
            listener.onHeightsWidthsAndZoomSet(imageHeight, imageWidth, availableHeight, availableWidth, initialZoom);
        }
    }

    /**
     * Overrides the zoom from setMapZoom and sets the source point to centre on; it only takes
     * effect if it runs before the runnable posted by onReady, which reads these values once.
     */
    public void setInitialZoomAndCoords(float zoom, int xCoord, int yCoord) {
        initialZoom = zoom;
        initialX = xCoord;
        initialY = yCoord;
    }

    /**
     * The library calls this once the image is ready, and posting defers the move to the next UI
     * loop pass. A 1 ms animation jumps almost at once to the stored zoom and centre; if no
     * coordinates were set, the centre is source point 0, 0.
     */
    @Override
    protected void onReady() {
        post(new Runnable() {
            @Override
            public void run() {

                AnimationBuilder animationBuilder = animateScaleAndCenter(initialZoom,
                        new PointF(initialX,initialY));
                // A null builder means the library could not animate yet, and in that case nothing
                // moves.
                if (animationBuilder != null) {
                    animationBuilder.withDuration(1L);
                    animationBuilder.start();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // Let SubsamplingScaleImageView perform it's onDraw() magic

        // Index into customPins. It advances once per group with a custom pin, as the loops walk
        // the groups in the order updateTaskGroups filled the list; most skip paths below advance
        // it too, so later indices stay aligned.
        int customPinSequence = 0;

        if (isReady() && taskGroups != null){

            // One anti-aliased paint is shared by every pin in this pass.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            GameManager gm = GameManager.getInstance(getContext());

            // Current image scale, passed on so that pins grow and shrink with the zoom.
            float factor = getScale();

            for (TaskGroup taskGroup : taskGroups) {

                // Groups without a location are skipped without advancing the counter.
                if (taskGroup.getLocation() == null) {
                    continue;
                }

                // Source pixel coordinates, truncated to whole pixels.
                pointF.x = taskGroup.getLocation().getPixelX().intValue();
                pointF.y = taskGroup.getLocation().getPixelY().intValue();

                // Hide non-elected starting hotspot
                boolean skipThisHotspot = taskGroup.getEventType().equals("Start") && !taskGroup.isElected() &&
                        gm.isStartingHotspotInGame();

                // Hidden pins still use up their slot in the custom pin list
                if ((!showAll && !taskGroup.getActive()) || skipThisHotspot) {
                    if (taskGroup.getCustomPin() == null) {
                        continue;
                    }

                    customPinSequence++;
                    continue;
                }

                // Count how many permanent tasks are in the task group
                int permanentTaskCount = 0;
                for (Task task : taskGroup.getTasks()) {
                    if (task.isPermanent()) {
                        permanentTaskCount++;
                    }
                }

                // Get the correct icon
                Bitmap overlayIcon = unlockedPinIcon;

                // Completed groups with no permanent tasks are hidden from the map, except Finish
                // groups, which stay drawn.
                if (taskGroup.getComplete() != null
                            && taskGroup.getComplete() && permanentTaskCount == 0
                            && !taskGroup.getEventType().equals("Finish")) {
                    if (taskGroup.getCustomPin() == null) {
                        continue;
                    }

                    // Update the counter
                    customPinSequence++;

                    // Skip the remaining logic and proceed to next task group
                    continue;
                }

                // Converts the map pixel to the view coordinate under the current pan and zoom.
                PointF sCoord = sourceToViewCoord(pointF);
                boolean isCustomPin = false;

                // A locked group gets the scan pin when image recognition governs its visibility,
                // through the flag or the type name, and the locked pin otherwise; unlocked groups
                // keep the unlocked pin.
                if (taskGroup.isLocked() && ((taskGroup.getVisibilityCriteriaIR() != null
                        && taskGroup.getVisibilityCriteriaIR()) ||
                        (taskGroup.getVisibilityType() != null
                                && taskGroup.getVisibilityType().equals("Image Recognition")))) {
                    overlayIcon = scanPinIcon;
                } else if (taskGroup.isLocked()) {
                    overlayIcon = lockedPinIcon;
                }

                // Elected start and finish pins take precedence over a custom pin, whose slot is
                // still used up.
                if (gm.isElectedStartHotspot(taskGroup)) {
                    overlayIcon = startPinIcon;
                } else if (gm.isElectedFinishHotspot(taskGroup)) {
                    overlayIcon = finishPinIcon;
                } else if (taskGroup.getCustomPin() != null) {
                    // The counter indexes the list directly, so customPins must already hold an
                    // entry at this position.
                    overlayIcon = customPins.get(customPinSequence).getBitmap();
                    isCustomPin = true;
                }
                // Update the sequence
                if (taskGroup.getCustomPin() != null) {
                    customPinSequence++;
                }

                // A null icon is skipped and nothing is drawn for this group.
                if (overlayIcon != null) {
                    drawTaskGroupPin(canvas, paint, overlayIcon, sCoord,
                            isCustomPin, factor);
                }
            }

            if (currentMap != null) {
                // Sequenced locations are fetched again on each draw and painted after the
                // task-group loop, continuing the same counter.
                List<SequencedLocation> sequencedLocations =
                        GameManager.getSequencedLocationsForMap(getContext(), currentMap.getServerId());

                if (sequencedLocations != null) {
                    for (SequencedLocation sequencedLocation : sequencedLocations) {

                        // Each sequenced location must carry a location with pixel coordinates.
                        pointF.x = sequencedLocation.getLocation().getPixelX().intValue();
                        pointF.y = sequencedLocation.getLocation().getPixelY().intValue();

                        // Hidden pins still use up their slot in the custom pin list
                        if (!showAll && !sequencedLocation.getActive()) {
                            if (sequencedLocation.getCustomPin() == null) {
                                continue;
                            }

                            customPinSequence++;
                            continue;
                        }

                        // The completion check applies only when the location has a task group
                        // with a task list.
                        if (sequencedLocation.getTaskGroup() != null && sequencedLocation.getTaskGroup().getTasks() != null) {

                            // Count how many permanent tasks are in the task group
                            int permanentTaskCount = 0;
                            for (Task task : sequencedLocation.getTaskGroup().getTasks()) {
                                if (task.isPermanent()) {
                                    permanentTaskCount++;
                                }
                            }

                            if (sequencedLocation.getTaskGroup().getComplete() != null
                                    && sequencedLocation.getTaskGroup().getComplete()
                                        && permanentTaskCount == 0
                                        && !sequencedLocation.getTaskGroup().getEventType().equals("Finish")) {
                                if (sequencedLocation.getCustomPin() == null) {
                                    continue;
                                }

                                customPinSequence++;
                                continue;
                            }
                        }

                        // Get the correct icon
                        Bitmap overlayIcon = unlockedPinIcon;

                        // Deleted sequenced locations are hidden but still use up their custom pin
                        // slot.
                        if (sequencedLocation.getDeleted()) {
                            if (sequencedLocation.getCustomPin() == null) {
                                continue;
                            }

                            customPinSequence++;
                            continue;
                        }

                        PointF sCoord = sourceToViewCoord(pointF);
                        boolean isCustomPin = false;

                        if (sequencedLocation.getLocked() && ((sequencedLocation.getVisibilityCriteriaIR() != null
                                && sequencedLocation.getVisibilityCriteriaIR()) ||
                                (sequencedLocation.getVisibilityType() != null
                                        && sequencedLocation.getVisibilityType().equals("Image Recognition")))) {
                            overlayIcon = scanPinIcon;
                        } else if (sequencedLocation.getLocked()) {
                            overlayIcon = lockedPinIcon;
                        }

                        // No start or finish pin is considered here, so a custom pin directly
                        // replaces the locked or scan icon.
                        if (sequencedLocation.getCustomPin() != null) {
                            overlayIcon = customPins.get(customPinSequence).getBitmap();
                            customPinSequence++;
                            isCustomPin = true;
                        }

                        if (overlayIcon != null) {
                            drawTaskGroupPin(canvas, paint, overlayIcon, sCoord,
                                    isCustomPin, factor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shrinks bmp so that its longest side equals that side divided by density and multiplied by
     * the view scale, then draws it at pin. Example: a 138 by 160 pin at density 2.75 and scale 1
     * gets a size of 160/2.75 = 58 and is drawn at 50 by 58.
     */
    public void drawTaskGroupPin(Canvas canvas, Paint paint, Bitmap bmp, PointF pin,
                                 boolean isCustom, float factor) {

        int biggestSide = bmp.getHeight() >= bmp.getWidth() ? bmp.getHeight() : bmp.getWidth();
        int size = (int) (biggestSide * factor / deviceDensity);
        // Passing true keeps bmp from being recycled, since it is a shared field or a customPins
        // entry that later draws reuse.
        Bitmap scaledBmp = getScaledDownBitmap(bmp, size, true);

        // Default pins are anchored at their bottom centre so that the tip sits on the point;
        // custom pins are centred on it.
        if (!isCustom) {
            canvas.drawBitmap(scaledBmp, (float)pin.x - scaledBmp.getWidth() / 2,
                    (float)pin.y - scaledBmp.getHeight(), paint);
        } else {
            canvas.drawBitmap(scaledBmp, (float)pin.x - scaledBmp.getWidth() / 2,
                    (float)pin.y - scaledBmp.getHeight() / 2, paint);
        }
    }

    /**
     * Converts dp to pixels, rounding half up. Example: 8 dp at density 2.75 gives 22 + 0.5 =
     * 22.5, which truncates to 22.
     */
    private int getScaledDimension(int input) {
        return (int) (input * deviceDensity + 0.5f);
    }

    /* Getters and setters*/

    public ArrayList<TaskGroupCustomPin> getCustomPins() {
        return customPins;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Takes effect on the next redraw; this setter does not invalidate the view.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Reduce the size of the bitmap
     *
     * @param realImage The image to reduce
     * @param maxImageSize The maximum size of the longest side
     * @param filter If false, the original image is recycled after resizing
     * @return The newly sized bitmap
     */
    public static Bitmap getScaledDownBitmap(Bitmap realImage, int maxImageSize, boolean filter) {

        // Keeps the aspect ratio, only ever shrinks, and returns the same instance when the
        // longest side already fits. Example: 300 by 200 with a maximum of 150 gives a height of
        // 200 * 150 / 300 = 100, so the result is 150 by 100.
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        int newX = width;
        int newY = height;

        // Landscape case: the width is capped at maxImageSize and the height is scaled by the same
        // ratio, then truncated.
        if (width > height && width > maxImageSize) {
            float ratio = (float) height * maxImageSize / width;
            newY = (int)ratio;
            newX = maxImageSize;
        }
        if (width > height && width <= maxImageSize) {
            return realImage;
        }

        // Portrait case: the same as above with width and height swapped.
        if (width < height && height > maxImageSize) {
            float ratio = (float) width * maxImageSize / height;
            newX = (int)ratio;
            newY = maxImageSize;
        }
        if (width < height && height <= maxImageSize) {
            return realImage;
        }

        // Square images go straight to maxImageSize on both sides.
        if (width == height && width > maxImageSize) {
            newX = maxImageSize;
            newY = maxImageSize;
        }
        if (width == height && width <= maxImageSize) {
            return realImage;
        }

        // Reached only when the longest side exceeds maxImageSize.
        return getResizedBitmap(realImage, newX, newY, filter);
    }

    /**
     * Reduce the size of the bitmap
     *
     * @param bm Bitmap to resize
     * @param newWidth The new image width
     * @param newHeight The new image height
     * @param filter If false, the original bitmap is recycled
     * @return The resized bitmap
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, boolean filter) {
        // Width and height get separate factors, so the aspect ratio follows the target size.
        // Example: shrinking 160 to 58 gives a factor of 0.3625.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        // If we don't need the old image, let it be garbage collected
        if (!filter) {
            bm.recycle();
        }

        return resizedBitmap;
    }

    /* Interfaces */
    public interface ImageDimensionsListener {
        /**
         * Receives the image size, the available screen area and the minimum zoom computed in
         * setMapZoom; it is called on each setCurrentMap while a listener is set.
         */
        void onHeightsWidthsAndZoomSet(int imageHeight, int imageWidth, int availableHeight,
                                       int availableWidth, float initialZoom);
    }
}
