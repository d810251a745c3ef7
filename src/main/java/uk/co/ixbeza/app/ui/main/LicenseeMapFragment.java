/*
 * Shows a zoomable indoor map image for one licensee map, an optional mini-map with a rectangle
 * for the visible area, and turns taps on map pins into unlock or open actions for task groups and
 * sequenced locations. onStart looks up the map on a worker thread and hands it to
 * loadExternalMapOrHideFragment, which loads the cached image, refreshes pins and installs the tap
 * handler. The custom map's listeners record image size, window size and zoom in shared fields,
 * which the mini-map code and the tap hit test both read. Unlock activities report back through
 * onActivityResult, and local broadcasts keep the map redrawn.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.custom.CustomMap;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.models.TaskGroupCustomPin;

public class LicenseeMapFragment  extends Fragment {

    /**
     * Set in onCreateView; each later step checks it for null, because a map can arrive before the
     * view exists or after it is gone.
     */
    CustomMap customMap;
    /**
     * The map now displayed; its server id is compared in loadExternalMapOrHideFragment so the
     * same map is not loaded twice.
     */
    LicenseeMap currentMap;
    /**
     * The two request codes tell onActivityResult which unlock screen returned; both are handled
     * the same way.
     */
    private final int IR_REQUEST_CODE = 1;
    protected final int PASSCODE_REQUEST_CODE = 2;
    private static String TAG =  "LicenseeMapFragment";

    /**
     * The image size, window size and zoom are written only by updateImageVariables, from the
     * map's callbacks. They are read by the mini-map sizing, setNewPosition and the pin hit test,
     * so those give stale results until the first dimensions callback.
     */
    int imageHeight;
    int imageWidth;
    int windowHeight;
    int windowWidth;
    float currentZoom;

    /**
     * Server id read from the fragment arguments; Bundle.getInt gives 0 when the key is absent.
     */
    int mapIdToLoad;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    BroadcastReceiver unlockReceiver;
    GameManager mGameManager;

    RelativeLayout miniMapView;
    ImageView miniMapImage;
    ImageView miniMapWindowIndicator;
    /**
     * Top-left corner of the visible area in source-image coordinates, stored on each centre
     * change.
     */
    PointF topLeftSourcePoint;
    /**
     * Mini-map pixels per source-image pixel, fixed by setMiniMapIndicator and used by
     * setNewPosition to move the indicator.
     */
    float miniMapScale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before any view callback runs, because every listener below asks the game manager
        // whether the preview is enabled.
        mGameManager = GameManager.getInstance(getActivity());

        // Only redraws the map; the task group data itself is refreshed elsewhere before these
        // actions are sent.
        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(customMap != null){
                    customMap.invalidate();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED");
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        // Uses the activity as context, so the fragment must be attached when onCreate runs;
        // onDestroy unregisters with the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unlockReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_licensee_map, container, false);
        customMap = (CustomMap)view.findViewById(R.id.custom_map);
        miniMapView = view.findViewById(R.id.miniMapView);
        miniMapImage = view.findViewById(R.id.miniMap);
        miniMapWindowIndicator = view.findViewById(R.id.miniMapWindowIndicator);
        // Centre changes move the indicator rectangle, and scale changes resize it. Both are
        // skipped unless the current game has the indoor map preview turned on.
        customMap.setOnStateChangedListener(new SubsamplingScaleImageView.DefaultOnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                super.onCenterChanged(newCenter, origin);
                if(mGameManager.getCurrentGame().isIndoorMapPreviewEnabled()) {
                    setNewPosition(newCenter);
                }
            }

            @Override
            public void onScaleChanged(float newScale, int origin) {
                super.onScaleChanged(newScale, origin);
                // Only the zoom changes here; image and window sizes are passed back unchanged
                // from the fields.
                updateImageVariables(imageHeight, imageWidth, windowHeight, windowWidth, newScale);
                if(mGameManager.getCurrentGame().isIndoorMapPreviewEnabled()) {
                    setMiniMapIndicator();
                }
            }
        });
        // Fired once the map knows its image and view sizes. This is the first point where the
        // mini-map can be sized, so it is also where the mini-map becomes visible.
        customMap.setImageDimensionsListener(new CustomMap.ImageDimensionsListener() {
            @Override
            public void onHeightsWidthsAndZoomSet(int imgHeight, int imgWidth, int winHeight, int winWidth, float zoomLevel) {
                updateImageVariables(imgHeight, imgWidth, winHeight, winWidth, zoomLevel);
                if(mGameManager.getCurrentGame().isIndoorMapPreviewEnabled() ) {
                    setMiniMapIndicator();
                    miniMapView.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    private void updateImageVariables(int imgHeight, int imgWidth, int winHeight, int winWidth, float zoomLevel){
        imageHeight = imgHeight;
        imageWidth = imgWidth;
        windowHeight = winHeight;
        windowWidth = winWidth;
        currentZoom = zoomLevel;
    }

    /**
     * Sizes the mini-map image to a fixed width and scales its height to the image's aspect ratio.
     * The indicator then gets the visible fraction of the image on each axis. Example with density
     * 2 on a phone: 75 dp is 150 px. A 3000×2000 image gives a scale of 0.05 and a mini-map of
     * 150×100. At zoom 0.5 the image shows at 1500×1000, so a 1080×1920 window gives fractions
     * 0.72 and 1.92. The second is capped to 1, so the indicator is 108×100.
     */
    private void setMiniMapIndicator(){
        // Checked because dpToPx needs a context and this can run from a view callback after the
        // fragment is detached.
        if (getActivity() == null)
            return;
        int fixedMiniMapDimension;
        if (CommonUtils.isPhone(getActivity())) {
            fixedMiniMapDimension = CommonUtils.dpToPx(getActivity(), 75);
        } else {
            fixedMiniMapDimension = CommonUtils.dpToPx(getActivity(), 100);
        }

        // Float division. A zero imageWidth yields an infinite scale rather than an exception.
        miniMapScale = fixedMiniMapDimension / (float)imageWidth;
        int posImgHeight = Math.round((float)imageHeight * miniMapScale);
        int posImgWidth = fixedMiniMapDimension;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, not dp, so their visual size changes with screen density.
        int pad = 24;
        layoutParams.setMargins(pad, 0, 0, pad + 16);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutParams.width = posImgWidth;
        layoutParams.height = posImgHeight;
        miniMapImage.setLayoutParams(layoutParams);

        float imgCurrentHeight = imageHeight * currentZoom;
        float imgCurrentWidth = imageWidth * currentZoom;
        float percentageH = windowHeight/imgCurrentHeight;
        float percentageW = windowWidth/imgCurrentWidth;

        // A fraction above 1 means the whole image fits in the window on that axis, so the
        // indicator spans the full mini-map on that axis.
        if(percentageH > 1){
            percentageH = 1;
        }

        if(percentageW > 1){
            percentageW = 1;
        }

        float indicatorH = percentageH*posImgHeight;
        Float indicatorW = percentageW*posImgWidth;

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the indicator to the mini-map's top-left. setNewPosition then moves it with setX
        // and setY on top of that layout.
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, miniMapImage.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, miniMapImage.getId());

        layoutParams2.width = Math.round(indicatorW);
        layoutParams2.height = Math.round(indicatorH);

        miniMapWindowIndicator.setLayoutParams(layoutParams2);
    }

    /**
     * Converts the view centre, given in source-image coordinates, into the top-left of the
     * visible area. It then maps that point onto the mini-map. Example: with centre (1500, 1000),
     * window width 1080 and zoom 0.5, the visible width is 2160 source pixels. That makes the left
     * edge 1500 − 1080 = 420, which at scale 0.05 is 21 px right of the mini-map's left edge.
     */
    private void setNewPosition(PointF position){
        PointF topLeftPosition = new PointF();
        // Window size divided by zoom gives the visible span in source pixels. Half of it is taken
        // off the centre to reach the edge.
        float topLeftX = position.x - (windowWidth/currentZoom)/2;
        float topLeftY = position.y - (windowHeight/currentZoom)/2;
        topLeftPosition.x = topLeftX;
        topLeftPosition.y = topLeftY;
        topLeftSourcePoint = topLeftPosition;
        PointF newPositionOnImageView = new PointF();
        // Offsets are added to the mini-map image's own position because the indicator shares its
        // parent layout.
        newPositionOnImageView.x = miniMapImage.getX() + (topLeftX * miniMapScale);
        newPositionOnImageView.y = miniMapImage.getY() + (topLeftY * miniMapScale);
        miniMapWindowIndicator.setX(newPositionOnImageView.x);
        miniMapWindowIndicator.setY(newPositionOnImageView.y);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Without arguments nothing is loaded and the fragment keeps whatever visibility it had.
        if(getArguments() != null){
            mapIdToLoad = getArguments().getInt("mapIdToLoad");
            // The map lookup runs off the main thread. A null result does nothing here, so the
            // fragment is neither shown nor hidden for an id with no map.
            new Thread(() -> {
                final LicenseeMap licenseeMapToLoad = mGameManager.getLicenseeMapForServerId(mapIdToLoad);
                if(licenseeMapToLoad != null){
                    if(customMap != null){
                        // Posting to the map view moves the view work back to the main thread.
                        customMap.post(() -> loadExternalMapOrHideFragment(licenseeMapToLoad));
                    }else{
                        loadExternalMapOrHideFragment(licenseeMapToLoad);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unlockReceiver);
    }

    /**
     * Rebuilds the pins and the tap handler on the current map without reloading the image; does
     * nothing before the view exists.
     */
    void refreshMap(){
        if(customMap != null){
            customMap.updateTaskGroups();
            setupCustomMapListeners();
        }
    }

    /**
     * Shows the fragment and loads a map with a non-zero server id. Any other input hides the
     * fragment and resets the game manager's current map to 0.
     */
    void loadExternalMapOrHideFragment(LicenseeMap licenseeMap){
        // getServerId is compared with equals below, so it is a boxed value. The != 0 test unboxes
        // it.
        if(licenseeMap != null && licenseeMap.getServerId() != 0){
            if(getView() != null){
                getView().setVisibility(View.VISIBLE);
            }

            if(customMap != null){
                // The duplicate check only applies when the view exists. Without a view,
                // currentMap is still replaced so a later call can compare against it.
                if(currentMap != null && currentMap.getServerId().equals(licenseeMap.getServerId())){
                    //do not need to reload
                    return;
                }
            }

            currentMap = licenseeMap;

            if(customMap != null){
                // Redraws the old content first, then hands the new map to the view before its
                // image and pins are set.
                customMap.invalidate();
                customMap.setCurrentMap(currentMap);
                // The map image is read from the local cache under a game/ prefix plus the map's
                // key. If no file is returned, the pins are still refreshed over the previous
                // image.
                File file = FileUtils.sdCacheFile(getActivity(), "game/" + licenseeMap.getMap().getS3Key());
                if (file != null) {
                    String mapFilePath = file.getPath();
                    customMap.setImage(ImageSource.uri(mapFilePath));
                    // The full file is decoded again into a bitmap for the small mini-map,
                    // separately from the tiled large view.
                    Bitmap mapBitmap = BitmapFactory.decodeFile(mapFilePath);
                    miniMapImage.setImageBitmap(mapBitmap);
                }
                // Pins are refreshed after setCurrentMap so they belong to the new map. The tap
                // handler is rebuilt so it reads the new locations.
                customMap.updateTaskGroups();
                setupCustomMapListeners();
            }
        }else{
            //no licensee map for current id
            currentMap = null;
            if(getView() != null){
                getView().setVisibility(View.GONE);
            }
            mGameManager.setCurrentMap(0);
        }

    }

    /**
     * Sends the task group's server id to the scan screen under TASK_GROUP. The screen must return
     * the same key in its result for onActivityResult to find the group. Failures to start the
     * activity are only recorded to Crashlytics.
     */
    private void launchIR(TaskGroup taskGroup){
        try {
            Intent unlockIRIntent = new Intent(getActivity(), UnlockIRActivity.class);
            unlockIRIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            startActivityForResult(unlockIRIntent, IR_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same contract as launchIR, but for the passcode screen and its own request code.
     */
    private void launchPasscode(TaskGroup taskGroup){
        try {
            Intent unlockPassCodeIntent = new Intent(getActivity(), PasscodeActivity.class);
            unlockPassCodeIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            startActivityForResult(unlockPassCodeIntent, PASSCODE_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both unlock screens succeed in the same way. The returned server id is resolved to a
        // task group, and that group's location is unlocked.
        if((requestCode == IR_REQUEST_CODE || requestCode == PASSCODE_REQUEST_CODE) && resultCode == Activity.RESULT_OK){
            int taskGroupServerId = data.getIntExtra("TASK_GROUP", 0);
            TaskGroup taskGroupToUnlock = TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupServerId);
            TaskGroupManager.unlockTaskGroup(getActivity(), "" + taskGroupToUnlock.getLocation().getId());
            // This action is in the receiver's filter, so this fragment's own map is redrawn as
            // well.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call makes a new gesture detector and replaces the map's touch listener, so calling it
     * again does not stack handlers.
     */
    private void setupCustomMapListeners(){
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // Taps before the image is ready, or after detaching, are swallowed without
                // action.
                if(customMap.isReady() && getActivity() != null){
                    // The tap is converted from view pixels to source-image pixels, the space the
                    // locations are stored in.
                    final PointF positionToDetect = customMap.viewToSourceCoord(e.getX(), e.getY());
                    if(positionToDetect == null)
                        return true;
                    if(mGameManager.getAllLocationsForMap() != null){
                        // Locations are checked in list order, and the first one that is hit and
                        // handled ends the tap. A hit that matches no action lets the loop go on
                        // to the next location.
                        for (Location location : mGameManager.getAllLocationsForMap()) {
                            final TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), location.getId());

                            // A task group counts as a normal pin when it has tasks, or when it
                            // has none but its visibility type is Collectables. Such a pin is
                            // skipped once complete. Any other location, including one with no
                            // task group, is handled below as a possible sequenced location.
                            if(taskGroup != null && (taskGroup.getTasks().size() > 0 || (taskGroup.getTasks().size() == 0 && "Collectables".equals(taskGroup.getVisibilityType())))){
                                if(taskGroup.getComplete()){
                                    continue;
                                }
                            }else{
                                //checking if sequence locations
                                SequencedLocation sequencedLocationForLocation = GameManager.getSequenceLocationByLocationId(getActivity(), location.getId());

                                if(sequencedLocationForLocation != null){
                                    Bitmap scanBitmap;

                                    // Chooses the scan icon either from the IR flag or from the
                                    // Image Recognition visibility type; the icon choice does not
                                    // depend on whether the location is active.
                                    final boolean irState = (sequencedLocationForLocation.getVisibilityCriteriaIR() != null && sequencedLocationForLocation.getVisibilityCriteriaIR())
                                            || (sequencedLocationForLocation.getVisibilityType() != null && sequencedLocationForLocation.getVisibilityType().equals("Image Recognition"));

                                    if(sequencedLocationForLocation.getLocked() && irState){
                                        scanBitmap = customMap.scanPinIcon;
                                    }else if(sequencedLocationForLocation.getLocked()){
                                        scanBitmap = customMap.lockedPinIcon;
                                    }else{
                                        scanBitmap = customMap.unlockedPinIcon;
                                    }

                                    boolean customPin = false;
                                    // A matching custom pin replaces the default icon. The match
                                    // is by the location's task group server id, so it needs a
                                    // non-null task group.
                                    if(sequencedLocationForLocation.getCustomPin() != null) {
                                        for (TaskGroupCustomPin taskGroupCustomPin : customMap.getCustomPins()) {
                                            if(taskGroupCustomPin.getTaskGroupId() != null && taskGroup != null && taskGroupCustomPin.getTaskGroupId().equals(taskGroup.getServerId())){
                                                scanBitmap = taskGroupCustomPin.getBitmap();
                                                customPin = true;
                                                break;
                                            }
                                        }
                                    }

                                    // Falls back to the locked icon so the size calculation below
                                    // always has a bitmap.
                                    if(scanBitmap == null){
                                        scanBitmap = customMap.lockedPinIcon;
                                    }

                                    // This local zoom is the live scale read from the view and
                                    // drives the pin size. The hit test below gets the zoom field
                                    // that the listeners last recorded.
                                    final float currentZoom = customMap.getScale();
                                    float currentDensity = getResources().getDisplayMetrics().density;
                                    int currentPinHeightWidth;
                                    if (scanBitmap.getHeight() >= scanBitmap.getWidth()) {
                                        currentPinHeightWidth = scanBitmap.getHeight();
                                    } else {
                                        currentPinHeightWidth = scanBitmap.getWidth();
                                    }
                                    // The longer side of the icon is scaled by zoom and divided by
                                    // screen density. Example: a 96×128 icon at zoom 0.5 and
                                    // density 2 gives 128 × 0.5 / 2 = 32.
                                    currentPinHeightWidth = (int) ((currentPinHeightWidth * currentZoom) / currentDensity);

                                    // The scaled bitmap is made only to read its width and height
                                    // for the hit box.
                                    Bitmap scanBitmapScaled = customMap.getScaledDownBitmap(scanBitmap, currentPinHeightWidth , true);

                                    final int currentPinWidth = scanBitmapScaled.getWidth();
                                    final int currentPinHeight = scanBitmapScaled.getHeight();

                                    final int imageHeight = LicenseeMapFragment.this.imageHeight;
                                    final int imageWidth = LicenseeMapFragment.this.imageWidth;
                                    final int windowHeight = LicenseeMapFragment.this.windowHeight;
                                    final int windowWidth = LicenseeMapFragment.this.windowWidth;
                                    final boolean pinIsCustom = customPin;

                                    // The hit test gets the pin size, the shared image and window
                                    // sizes, and whether the pin is custom.
                                    if(location.doesIntesectWith(positionToDetect, currentPinWidth, currentPinHeight, imageHeight, imageWidth, windowHeight, windowWidth, LicenseeMapFragment.this.currentZoom, pinIsCustom)){

                                        // A locked location needs a scan if its IR flag is set, or
                                        // if it is active with an Image Recognition visibility
                                        // type.
                                        if(sequencedLocationForLocation.getLocked() && (
                                                (sequencedLocationForLocation.getVisibilityCriteriaIR() != null && sequencedLocationForLocation.getVisibilityCriteriaIR())
                                                        || (sequencedLocationForLocation.getActive() && sequencedLocationForLocation.getVisibilityType() != null && sequencedLocationForLocation.getVisibilityType().equals("Image Recognition") )
                                        )){
                                            // With skip scanning on, the dialog comes before the
                                            // paused check, so it appears even when the game is
                                            // not running.
                                            if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {


                                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                                alertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", null))
                                                        .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", null))
                                                        .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", null), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                launchIR(sequencedLocationForLocation.getTaskGroup());
                                                            }
                                                        }).setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", null), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The demo-mode choice unlocks the next sequenced
                                                        // task group for this location without scanning. It
                                                        // then redraws the map and asks the main menu to
                                                        // refresh its unlock view.
                                                        TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), location.getId());
                                                        mGameManager.isScreenLoading = false;
                                                        customMap.updateTaskGroups();
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

                                                        if (getActivity() instanceof MainMenuActivity) {
                                                            ((MainMenuActivity) getActivity()).refreshUnlockView();
                                                        }
                                                    }
                                                });
                                                // Not cancelable, so the user has to pick scan or
                                                // demo unlock to dismiss it.
                                                alertDialog.setCancelable(false);
                                                AlertDialog dialog = alertDialog.create();
                                                dialog.show();
                                            } else if (!mGameManager.isGameStarted() || mGameManager.isGamePaused()) {
                                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();

                                            } else {
                                                // Scanning runs directly only when the game has
                                                // started and is not paused.
                                                launchIR(sequencedLocationForLocation.getTaskGroup());                                            }
                                            return true;
                                        }else if(sequencedLocationForLocation.getLocked() && sequencedLocationForLocation.getActive()){
                                            //only unlock instantly if no ir
                                            TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), location.getId());
                                            // This action is not in this fragment's filter, so the
                                            // map is redrawn directly on the next line.
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                            customMap.updateTaskGroups();
                                            if (getActivity() instanceof MainMenuActivity) {
                                                ((MainMenuActivity) getActivity()).refreshUnlockView();
                                            }
                                            return true;
                                        }else if(!sequencedLocationForLocation.getLocked() && sequencedLocationForLocation.getTaskGroup() != null && sequencedLocationForLocation.getTaskGroup().isLocked()){
                                            // The task group id is stored before the broadcast so
                                            // that whatever handles the open action can read it.
                                            mGameManager.setTaskGroupToOpen(sequencedLocationForLocation.getTaskGroup().getId());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                            return true;
                                        }
                                    }
                                }
                                // Always moves to the next location here, so the normal task group
                                // code below only runs with a non-null group that has tasks or is
                                // Collectables.
                                continue;
                            }

                            // Same icon rules as the sequenced branch. Here a start or finish
                            // hotspot takes priority over a custom pin.
                            final boolean irState = (taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR())
                                    || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"));
                            Bitmap scanBitmap;
                            if(taskGroup.isLocked() && irState){
                                scanBitmap = customMap.scanPinIcon;
                            }else if(taskGroup.isLocked()){
                                scanBitmap = customMap.lockedPinIcon;
                            }else{
                                scanBitmap = customMap.unlockedPinIcon;
                            }

                            boolean customPin = false;
                            if(mGameManager.isElectedStartHotspot(taskGroup)){
                                scanBitmap =  customMap.startPinIcon;
                            }else if(mGameManager.isElectedFinishHotspot(taskGroup)){
                                scanBitmap = customMap.finishPinIcon;
                            }else if(taskGroup.getCustomPin() != null) {
                                for (TaskGroupCustomPin taskGroupCustomPin : customMap.getCustomPins()) {
                                    if(taskGroupCustomPin.getTaskGroupId() != null && taskGroupCustomPin.getTaskGroupId().equals(taskGroup.getServerId())){
                                        scanBitmap = taskGroupCustomPin.getBitmap();
                                        customPin = true;
                                        break;
                                    }
                                }
                            }

                            // As above, the live view scale sizes the icon, while the recorded
                            // zoom field goes to the hit test.
                            final float currentZoom = customMap.getScale();
                            float currentDensity = getResources().getDisplayMetrics().density;
                            if(scanBitmap == null){
                                scanBitmap = customMap.lockedPinIcon;
                            }
                            int currentPinHeightWidth;
                            if (scanBitmap.getHeight() >= scanBitmap.getWidth()) {
                                currentPinHeightWidth = scanBitmap.getHeight();
                            } else {
                                currentPinHeightWidth = scanBitmap.getWidth();
                            }
                            currentPinHeightWidth = (int) ((currentPinHeightWidth * currentZoom) / currentDensity);

                            Bitmap scanBitmapScaled = customMap.getScaledDownBitmap(scanBitmap, currentPinHeightWidth , true);

                            final int currentPinWidth = scanBitmapScaled.getWidth();
                            final int currentPinHeight = scanBitmapScaled.getHeight();

                            final int imageHeight = LicenseeMapFragment.this.imageHeight;
                            final int imageWidth = LicenseeMapFragment.this.imageWidth;
                            final int windowHeight = LicenseeMapFragment.this.windowHeight;
                            final int windowWidth = LicenseeMapFragment.this.windowWidth;
                            final boolean pinIsCustom = customPin;
                            if(location.doesIntesectWith(positionToDetect, currentPinWidth, currentPinHeight, imageHeight, imageWidth, windowHeight, windowWidth, LicenseeMapFragment.this.currentZoom, pinIsCustom)){
                                // The IR rule matches the sequenced branch: the IR flag alone is
                                // enough, while an Image Recognition type needs the group to be
                                // active.
                                if(taskGroup.isLocked() && (
                                        (taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR())
                                        ||  (taskGroup.getActive() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))
                                )){
                                    if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {

                                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", null))
                                                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", null))
                                                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", null), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        launchIR(taskGroup);
                                                    }
                                                }).setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", null), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Demo unlock uses the location id as a string. The
                                                // broadcast then redraws this map through its own
                                                // receiver as well.
                                                TaskGroupManager.unlockTaskGroup(getActivity(), "" + location.getId());
                                                mGameManager.isScreenLoading = false;
                                                customMap.updateTaskGroups();
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                                            }
                                        });
                                        alertDialog.setCancelable(false);
                                        AlertDialog dialog = alertDialog.create();
                                        dialog.show();
                                    } else if (!mGameManager.isGameStarted() || mGameManager.isGamePaused()) {
                                        Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();

                                    } else {
                                        launchIR(taskGroup);
                                    }
                                    return true;
                                }else if(taskGroup.isLocked() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode") && taskGroup.getActive()){

                                    if(mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())){
                                        launchPasscode(taskGroup);
                                    }else{
                                        Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                    }
                                    return true;

                                }else if(taskGroup.isLocked() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables") && taskGroup.getActive()){

                                    if(mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())){

                                        // Collectables are unlocked through the main menu
                                        // activity; under any other host activity the tap is
                                        // consumed without action.
                                        if(getActivity() instanceof MainMenuActivity){
                                            ((MainMenuActivity)getActivity()).launchCollectablesUnlockScreen(taskGroup);
                                        }

                                    }else{
                                        Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                    }
                                    return true;

                                }else if(taskGroup.isLocked() && taskGroup.getActive()){
                                    //only unlock instantly if no ir
                                    TaskGroupManager.unlockTaskGroup(getActivity(), "" + location.getId());
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                    customMap.updateTaskGroups();
                                    return true;
                                }else if(!taskGroup.getComplete() && taskGroup.getActive()){
                                    mGameManager.setTaskGroupToOpen(taskGroup.getId());
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                    return true;
                                }
                            }
                        }
                    }
                }
                // The tap is always reported as handled, whether or not a pin was hit.
                return true;
            }
        });

        customMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets it decide whether the event is consumed
                // before the map's own touch handling.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
}
