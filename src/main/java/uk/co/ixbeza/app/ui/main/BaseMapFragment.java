/*
 * Subclasses supply the GoogleMap and call updateTaskGroupMarkers and updateTeamLocations to
 * redraw it from GameManager's data. Hotspot markers are all removed and re-added on every call.
 * Team markers are kept between calls and moved, re-created only when a player is flagged for
 * redraw and removed when the player is no longer mapped. Pin bitmaps are built lazily from the
 * current theme on the first hotspot update. launchIR and launchPasscode start the unlock screens
 * for a result.
 */
package uk.co.ixbeza.app.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.utils.CommonUtils;

/**
 * The Google map side of the game map and the map preview: hotspot pins for the outdoor locations
 * and team pins, kept by location id and player server id. The pins follow the same rules as
 * CustomMap on the licensee image map. Unlock screens answer with request code 1 (image
 * recognition) or 2 (passcode), carrying the task group server id under "TASK_GROUP".
 */
public abstract class BaseMapFragment extends Fragment {

    /**
     * Tell the two unlock screens apart when their results come back.
     */
    private static final int IR_REQUEST_CODE = 1;
    private static final int PASSCODE_REQUEST_CODE = 2;

    GameManager mGameManager;
    /**
     * Keyed by location id; emptied and rebuilt by every updateTaskGroupMarkers call.
     */
    Map<Integer, Marker> locationMarkersHash = new HashMap<>();
    /**
     * Keyed by player server id and kept between calls, so an existing team marker is moved rather
     * than redrawn.
     */
    Map<Integer, Marker> playerMarkersHash = new HashMap<>();

    /**
     * Null until setupPins has run with a theme; updateTaskGroupMarkers treats a null
     * unlockedPinIcon as the signal to build them.
     */
    Bitmap unlockedPinIcon;
    Bitmap lockedPinIcon;
    Bitmap scanPinIcon;
    Bitmap startPinIcon;
    Bitmap finishPinIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(requireActivity());
    }

    /**
     * Builds the hotspot pins: the theme's own pin images, else the default pin tinted with the
     * theme's primary colour (grey for start and finish).
     */
    public void setupPins() {
        Theme theme = mGameManager.currentTheme;
        if (getActivity() == null || theme == null) {
            return;
        }
        // Color.parseColor throws on a string it cannot parse, so the theme's primary colour must
        // be in a form it accepts, such as "#RRGGBB".
        int primary = Color.parseColor(theme.getPrimaryColour());
        // A light primary gets a black glyph so the glyph stays visible; otherwise the glyph is
        // drawn unfiltered. Start and finish always keep the unfiltered glyph on grey.
        boolean blackGlyph = !CommonUtils.isColorDark(primary);
        int grey = Color.parseColor("#5D5D5D");
        lockedPinIcon = makePin(theme.getLockedPin(), primary, R.drawable.icon_pin_locked2x, blackGlyph);
        unlockedPinIcon = makePin(theme.getUnlockedPin(), primary, R.drawable.icon_pin_locatex, blackGlyph);
        scanPinIcon = makePin(theme.getScanPin(), primary, R.drawable.icon_pin_scanner, blackGlyph);
        startPinIcon = makePin(theme.getStartPin(), grey, R.drawable.icon_pin_start, false);
        finishPinIcon = makePin(theme.getFinishPin(), grey, R.drawable.icon_pin_startfinish2x, false);
    }

    /**
     * The theme's own pin wins. Otherwise the pin is composed on a 50 by 58 dp canvas (100 by 116
     * px at density 2): the tinted base, the border over it, then the glyph offset 10 dp right and
     * 8 dp down.
     */
    private Bitmap makePin(Asset themePin, int colour, int glyphRes, boolean blackGlyph) {
        if (themePin != null) {
            return ImageManager.getThemePin(getActivity(), themePin.getS3Key());
        }
        Bitmap pin = Bitmap.createBitmap(getScaledDimension(50), getScaledDimension(58), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint tint = new Paint();
        // With a multiply of zero every pixel's RGB becomes the given colour while its alpha is
        // kept, so the base's shape is filled flat with that colour.
        tint.setColorFilter(new LightingColorFilter(0x000000, colour));
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_colourme2x), 0f, 0f, tint);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_border2x), 0f, 0f, new Paint());
        Paint glyph = new Paint();
        if (blackGlyph) {
            // The same filter with black turns every visible glyph pixel black.
            glyph.setColorFilter(new LightingColorFilter(0x000000, Color.BLACK));
        }
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), glyphRes), getScaledDimension(10), getScaledDimension(8), glyph);
        return pin;
    }

    /**
     * Redraws the hotspot pins of the outdoor locations. Players see active hotspots only; a
     * manager sees all. Completed hotspots without a permanent task (other than the finish), a
     * non-elected start and deleted sequenced locations get no pin.
     */
    public void updateTaskGroupMarkers(GoogleMap googleMap, boolean isManager) {
        if (googleMap == null || getActivity() == null) {
            return;
        }
        // Builds the pins on first use, since the theme may not have been loaded when the fragment
        // was created.
        if (unlockedPinIcon == null) {
            setupPins();
        }
        // Markers must be removed from the map itself; clearing the hash alone would leave them
        // drawn.
        for (Marker marker : locationMarkersHash.values()) {
            marker.remove();
        }
        locationMarkersHash.clear();
        List<Location> locations = mGameManager.getAllOutdoorLocations();
        // With no locations the map is left with no hotspot pins, since the old ones were removed
        // above.
        if (locations == null) {
            return;
        }
        for (Location location : locations) {
            // A location with its own task group is drawn from that group; otherwise it must
            // belong to a sequenced location or it gets no pin.
            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), location.getId());
            Bitmap icon = unlockedPinIcon;
            Asset customPin;
            String title;
            if (taskGroup != null) {
                // A start hotspot is hidden only when the game uses a starting hotspot and this
                // one was not elected.
                boolean skipThisHotspot = taskGroup.getEventType().equals("Start") && !taskGroup.isElected() && mGameManager.isStartingHotspotInGame();
                if ((!isManager && !taskGroup.getActive()) || skipThisHotspot || isDone(taskGroup)) {
                    continue;
                }
                // Icon precedence: scan over locked over unlocked, then an elected start or finish
                // replaces both the icon and any custom pin.
                if (taskGroup.isLocked() && isIR(taskGroup.getVisibilityCriteriaIR(), taskGroup.getVisibilityType())) {
                    icon = scanPinIcon;
                } else if (taskGroup.isLocked()) {
                    icon = lockedPinIcon;
                }
                customPin = taskGroup.getCustomPin();
                if (mGameManager.isElectedStartHotspot(taskGroup)) {
                    icon = startPinIcon;
                    customPin = null;
                } else if (mGameManager.isElectedFinishHotspot(taskGroup)) {
                    icon = finishPinIcon;
                    customPin = null;
                }
                title = taskGroup.getName();
            } else {
                // Sequenced locations choose scan, locked or unlocked the same way but get no
                // start or finish override; the title comes from their task group, or null without
                // one.
                SequencedLocation sequencedLocation = GameManager.getSequenceLocationByLocationId(getActivity(), location.getId());
                if (sequencedLocation == null || (!isManager && !sequencedLocation.getActive())
                        || sequencedLocation.getDeleted() || isDone(sequencedLocation.getTaskGroup())) {
                    continue;
                }
                if (sequencedLocation.getLocked() && isIR(sequencedLocation.getVisibilityCriteriaIR(), sequencedLocation.getVisibilityType())) {
                    icon = scanPinIcon;
                } else if (sequencedLocation.getLocked()) {
                    icon = lockedPinIcon;
                }
                customPin = sequencedLocation.getCustomPin();
                title = sequencedLocation.getTaskGroup() != null ? sequencedLocation.getTaskGroup().getName() : null;
            }
            // The coordinates are strings; Double.parseDouble throws on a null or non-numeric
            // value, so each location needs parseable latitude and longitude.
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())))
                    .title(title);
            if (customPin != null) {
                // Custom pins are centred on the location; standard pins stand on it.
                options.icon(BitmapDescriptorFactory.fromBitmap(ImageManager.getCustomPin(getActivity(), customPin.getS3Key()))).anchor(0.5f, 0.5f);
            } else {
                options.icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1f);
            }
            // Kept so the next call can remove this marker.
            locationMarkersHash.put(location.getId(), googleMap.addMarker(options));
        }
    }

    private boolean isIR(Boolean visibilityCriteriaIR, String visibilityType) {
        // Either signal is enough: a true criteria flag, or the visibility type "Image
        // Recognition"; a null flag counts as false.
        return (visibilityCriteriaIR != null && visibilityCriteriaIR) || "Image Recognition".equals(visibilityType);
    }

    /**
     * True only for a completed group that is not the finish and has no permanent task; for
     * example a completed group with tasks [non-permanent, permanent] stays on the map, and a
     * completed group with no tasks at all is done.
     */
    private boolean isDone(TaskGroup taskGroup) {
        if (taskGroup == null || taskGroup.getComplete() == null || !taskGroup.getComplete() || taskGroup.getEventType().equals("Finish")) {
            return false;
        }
        for (Task task : taskGroup.getTasks()) {
            if (task.isPermanent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places a pin for every other active team with a known location, showing its team image once
     * downloaded. Pins are removed when team pins are turned off or a team is no longer mapped.
     */
    public void updateTeamLocations(GoogleMap googleMap) {
        if (googleMap == null || getActivity() == null) {
            return;
        }
        // When team pins are not allowed the list is empty, so the loop below adds nothing and the
        // cleanup loop removes every existing team pin.
        List<Player> players = mGameManager.isTeamPinsAllowed() ? mGameManager.getAllMappedPlayers() : new ArrayList<Player>();
        Set<Integer> mapped = new HashSet<>();
        for (Player player : players) {
            // Players without a server id or coordinates are left out of mapped, so any pin they
            // already have is removed below.
            if (player.getServerId() == null || player.getLatitude() == null || player.getLongitude() == null) {
                continue;
            }
            mapped.add(player.getServerId());
            LatLng position = new LatLng(Double.parseDouble(player.getLatitude()), Double.parseDouble(player.getLongitude()));
            Marker marker = playerMarkersHash.get(player.getServerId());
            // An existing marker is just moved unless the player is flagged for redraw, in which
            // case it is replaced to pick up a new name or image.
            if (marker != null && !player.isRequiresRedraw()) {
                marker.setPosition(position);
                continue;
            }
            if (marker != null) {
                marker.remove();
            }
            MarkerOptions options = new MarkerOptions().position(position).title(player.getName());
            // The team image is read from the game folder of the external cache; decodeFile
            // returns null when the file is missing or unreadable, and the marker then keeps the
            // default Google pin.
            Bitmap teamImage = player.getS3Key() == null ? null : BitmapFactory.decodeFile(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/" + player.getS3Key());
            if (teamImage != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(teamImage, getScaledDimension(40), getScaledDimension(40), true)));
            }
            playerMarkersHash.put(player.getServerId(), googleMap.addMarker(options));
            // Clearing the flag makes the next update move this marker instead of rebuilding it.
            mGameManager.clearPlayerPinRedrawFlag(player);
        }
        // Iterates over a copy of the keys because removing from the map while iterating its own
        // key set would throw ConcurrentModificationException; the removed marker is then taken
        // off the map.
        for (Integer serverId : new ArrayList<>(playerMarkersHash.keySet())) {
            if (!mapped.contains(serverId)) {
                playerMarkersHash.remove(serverId).remove();
            }
        }
    }

    // Launch failures here and in launchPasscode are recorded to Crashlytics and swallowed, as on
    // the licensee map.
    void launchIR(TaskGroup taskGroup) {
        try {
            Intent unlockIRIntent = new Intent(getActivity(), UnlockIRActivity.class);
            unlockIRIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            startActivityForResult(unlockIRIntent, IR_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    void launchPasscode(TaskGroup taskGroup) {
        try {
            Intent unlockPassCodeIntent = new Intent(getActivity(), PasscodeActivity.class);
            unlockPassCodeIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            startActivityForResult(unlockPassCodeIntent, PASSCODE_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    int getScaledDimension(int input) {
        return CommonUtils.dpToPx(getActivity(), input);
    }
}
