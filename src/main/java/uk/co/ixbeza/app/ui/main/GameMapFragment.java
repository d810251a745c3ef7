/*
 * Runs the game's map screen. When the current game has an external map it shows a Google map with
 * a route overlay, hotspot and team markers, controls for map type, team pins, route choice, map
 * switching and unlocking the next sequenced hotspot, and two bottom sheets for a hotspot card and
 * an interstitial. onCreateView binds views and listeners and starts the async map load;
 * onMapReady defers to onMapLoaded, which draws routes and calls configureMap to install the
 * marker and info-window click handlers. A local broadcast receiver, registered in onStart and
 * removed in onStop, redraws markers, team locations and routes when stream or route events
 * arrive. State is shared with the GameManager singleton, the "WG_PREFS" preferences (saved map
 * type and coachmark flags) and the host activity, which is cast to MainMenuActivity for
 * navigation, coachmarks and the location client.
 */
package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.data.kml.KmlLayer;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.ocpsoft.prettytime.PrettyTime;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.ixbeza.app.BuildConfig;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.MapCycleAdapter;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;
import uk.co.ixbeza.app.zzunused.FontHelper;

/**
 * Implements both map callbacks so getMapAsync hands the map to onMapReady, which then registers
 * this fragment for the loaded event. Until that happens googleMap is null, so configureMap and
 * toggleClick check it before doing anything.
 */
public class GameMapFragment extends BaseMapFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private static final String TAG = GameMapFragment.class.getSimpleName();
    /**
     * In this file it only serves as the on-screen anchor for coachmark steps about hotspots and
     * map gestures; no code here fills or moves it.
     */
    TextView fakeMarker;
    private FragmentManager mFragmentManager;
    /**
     * Created in onCreateView and registered in onStart, so the view must be built before onStart
     * runs; onStop unregisters the same instance.
     */
    BroadcastReceiver receiver;
    /**
     * Stays null when the current game has no external map, because getMapAsync is then never
     * requested and onMapReady never runs.
     */
    private GoogleMap googleMap;

    // Task group hotspot card
    private BottomSheetBehavior sheetBehavior;
    private TextView locationCardTitleTv;
    private TextView locationCardTypeTv;
    private TextView locationCardDescriptionTv;
    private TableLayout locationImagesTl;
    private Button locationActionButton;
    private Button locationSecondaryButton;
    /**
     * These four values are compared case-insensitively against viewingLeftAction and the local
     * right-hand action in configureAndShowTaskGroupCard; an empty string means no action.
     */
    private static final String kViewingActionUnlock = "unlock";
    private static final String kViewingActionShowTasks = "show";
    private static final String kViewingActionUrl = "url";
    private static final String kViewingActionDirections = "directions";
    /**
     * Kept as a field rather than a local because the primary button's click listener reads it
     * when tapped. Each call to configureAndShowTaskGroupCard resets it, so the listener always
     * acts on the card shown most recently.
     */
    private String viewingLeftAction;

    // Interstitials
    private BottomSheetBehavior interstitialSheetBehavior;
    private TextView interstitialTitle;
    private TextView interstitialDescription;
    private ImageView interstitialIv;
    private TextView learnMoreButton;
    private ConstraintLayout learnAction;
    private LinearLayout contentLl;
    /**
     * Set by setupInterstitial and cleared by the close button after the dismissal time has been
     * saved; the learn-more listener also reads it when clicked.
     */
    GameInterstitial viewingInterstitial = null;

    // Default to hybrid
    boolean hybridSelected = true;

    // Sharedpreferences
    private SharedPreferences prefs;
    /**
     * One editor shared by every saveGameState call; other preference writes in this class open a
     * fresh editor with prefs.edit() instead.
     */
    private SharedPreferences.Editor editor;
    RelativeLayout unlockNextView;
    /**
     * Tracks whether the map list is open; only mapCycleToggle flips it, so it and the list's
     * visibility must change together.
     */
    private boolean mapCycleVisible = false;
    TextView mapCount;
    TextView unlockNextTextView;

    RelativeLayout mapCycleView;
    RelativeLayout noCaptainWarning;
    ImageView mapCycleToggle;
    FrameLayout overlay;
    RecyclerView mapCycleRv;
    ImageButton btnGoToMyLocation;
    Button routeSelector;
    TextView captainWarning;

    ImageView otherTasksIndicator;

    private MapCycleAdapter adapter;
    ToggleButton mapTypeToggle;
    ToggleButton teamPinToggle;
    ToggleButton unlockNextToggle;
    ToggleButton routeVisibilityToggle;
    /**
     * Read by renderRoutes and flipped by toggleRouteVisibility. It is not written to the saved
     * instance state, so a recreated fragment starts with route lines shown again.
     */
    boolean showRouteLines = true;
    /**
     * The child that draws the non-external map; initMap replaces it only when the selected map id
     * differs from the one it was built with.
     */
    LicenseeMapFragment licenseeMap;
    /**
     * The KML overlay currently on the map; renderRoutes removes it before building a new one, so
     * at most one route overlay is attached at a time.
     */
    private KmlLayer layer;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Saves the map-type choice under the same key that onCreate reads back, so a recreated
     * fragment keeps hybrid or normal.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hybridSelected", hybridSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore map type toggle setting on page reload
        if (savedInstanceState != null) {
            hybridSelected = savedInstanceState.getBoolean("hybridSelected");
        } else {
            hybridSelected = true;
        }

        // Map type and every coachmark flag used below live in this private file, so they survive
        // restarts and are shared with any other code that opens the same file name.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        // This is the manager the fragment itself belongs to, not the child manager; initMap swaps
        // the licensee map into a container through it.
        mFragmentManager = getFragmentManager();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_game_map, container, false);
        // The map fragment is declared inside this layout, so it is looked up in the child
        // fragment manager right after inflation.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapViewGMFragment);

        // The Google map is shown and loaded only for games with an external map; otherwise it is
        // hidden and googleMap stays null. With no current game neither branch runs and the map
        // fragment keeps its layout default.
        if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().hasExternalMap()) {
            getChildFragmentManager().beginTransaction().show(mapFragment).commit();
            mapFragment.getMapAsync(this);
        } else if (mGameManager.getCurrentGame() != null && !mGameManager.getCurrentGame().hasExternalMap()) {
            getChildFragmentManager().beginTransaction().hide(mapFragment).commit();
        }

        // Stream-processed events refresh team positions, hotspot markers and the unlock-next
        // counter; route-change events redraw the route overlay and reconfigure the map without
        // recentring on the user.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                        updateTeamLocations();
                        updateTaskGroupMarkers();
                        updateUnlockNextViews();
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.DID_CHANGE_ROUTE")) {
                        renderRoutes();
                        configureMap(false);
                    }
                }
            }
        };

        // IDs
        mapTypeToggle = V.findViewById(R.id.mapTypeToggle);
        teamPinToggle = V.findViewById(R.id.teamPinToggle);
        routeVisibilityToggle = V.findViewById(R.id.routeVisibilityToggle);
        routeSelector = V.findViewById(R.id.routeSelector);
        otherTasksIndicator = V.findViewById(R.id.red_indicator_other_tasks);
        unlockNextView = V.findViewById(R.id.unlockNextView);
        unlockNextToggle = V.findViewById(R.id.unlockNextToggle);
        mapCount = V.findViewById(R.id.map_count);
        unlockNextTextView = V.findViewById(R.id.unlockNextTextView);

        mapCycleView = V.findViewById(R.id.mapCycle);
        mapCycleToggle = V.findViewById(R.id.mapCycleToggle);
        mapCycleRv = V.findViewById(R.id.mapCycleRv);
        overlay = V.findViewById(R.id.overlay);

        btnGoToMyLocation = V.findViewById(R.id.btnGoToMyLocation);
        fakeMarker = V.findViewById(R.id.fake_marker);

        // Captain status alert
        noCaptainWarning = V.findViewById(R.id.noCaptainWarning);
        captainWarning = V.findViewById(R.id.captainWarning);
        // The no-captain banner text is set once here; whether the banner shows is decided later
        // by setupCaptainStatus.
        captainWarning.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.no_captain_status, "no_captain_status", (Object[]) null));
        noCaptainWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner offers to open settings through the host activity; cancel
                // just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.info_request_captain_message_title, "info_request_captain_message_title", (Object[]) null));
                dialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.info_request_captain_message, "info_request_captain_message", (Object[]) null));
                dialog.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.info_request_captain_confirm, "info_request_captain_confirm", (Object[]) null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainMenuActivity) getActivity()).loadSettings();
                    }
                });
                dialog.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null);
                dialog.show();
            }
        });

        // Bottom sheet
        NestedScrollView bottomSheet = V.findViewById(R.id.bottom_sheet);
        locationCardTitleTv = V.findViewById(R.id.locationCardTitleTv);
        RelativeLayout infoPillView = V.findViewById(R.id.infoPillView);
        locationCardTypeTv = V.findViewById(R.id.locationCardTypeTv);
        locationCardDescriptionTv = V.findViewById(R.id.locationCardDescriptionTv);
        locationImagesTl = V.findViewById(R.id.locationImagesTl);
        locationActionButton = V.findViewById(R.id.locationActionButton);
        locationSecondaryButton = V.findViewById(R.id.locationSecondaryButton);
        ImageButton closeTaskCardButton = V.findViewById(R.id.closeTaskCardButton);
        // Both sheets start collapsed and are only expanded by tappedRouteableTaskGroup or
        // setupInterstitial; the empty callbacks react to no state change.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {

            }
            @Override
            public void onSlide(View view, float v) {
            }
        });

        // Interstitial sheet
        NestedScrollView interstitialSheet = V.findViewById(R.id.interstitial_sheet);
        interstitialTitle = V.findViewById(R.id.interstitialTitle);
        interstitialDescription = V.findViewById(R.id.interstitialDescription);
        interstitialIv = V.findViewById(R.id.interstitialIv);
        learnMoreButton = V.findViewById(R.id.learnMoreButton);
        ImageButton closeInterstitialButton = V.findViewById(R.id.closeInterstitialButton);
        learnAction = V.findViewById(R.id.learnAction);
        contentLl = V.findViewById(R.id.contentLl);
        interstitialSheetBehavior = BottomSheetBehavior.from(interstitialSheet);
        interstitialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        interstitialSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {

            }
            @Override
            public void onSlide(View view, float v) {
            }
        });

        closeTaskCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null collapses the hotspot card and returns before any card content is
                // built.
                tappedRouteableTaskGroup(null);
            }
        });

        closeInterstitialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current epoch time in milliseconds as the dismissal time and writes
                // the row back through the DAO. A failed update is only printed; the sheet still
                // closes and the reference is cleared either way.
                if (viewingInterstitial != null) {
                    java.util.Date date = Calendar.getInstance().getTime();
                    long dismissedAt = date.getTime();
                    viewingInterstitial.setDismissedAt(dismissedAt);

                    // Save to database
                    uk.co.ixbeza.app.managers.GameManager manager = uk.co.ixbeza.app.managers.GameManager.getInstance(getActivity());
                    DatabaseHelper helper = manager.getDatabaseHelper();

                    try {
                        helper.getGameInterstitialDao().update(viewingInterstitial);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                viewingInterstitial = null;
                interstitialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Fix white on white for bottom sheet
        int layerColour = Color.parseColor(mGameManager.getCurrentTheme().getPrimaryColour());
        // On a dark theme colour the close buttons are tinted with it and the info pill uses it
        // too; on a light colour the pill turns black and the close buttons keep their own colour.
        // Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
        // understands.
        if (CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
            closeTaskCardButton.setColorFilter(layerColour, PorterDuff.Mode.SRC_IN);
            closeInterstitialButton.setColorFilter(layerColour, PorterDuff.Mode.SRC_IN);
        } else {
            layerColour = Color.parseColor("#000000");
        }

        // Pill background: the fill and a 2 px stroke share the chosen colour, with 20 px rounded
        // corners.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(layerColour);
        shape.setCornerRadius(20);
        shape.setStroke(2, layerColour);
        infoPillView.setBackground(shape);

        mapCycleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapCycleToggle();
            }
        });

        mapTypeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.analyticsLogEvent("Map type toggle clicked", mFirebaseAnalytics);
                toggleClick(v);
            }
        });

        routeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainMenuActivity) getActivity()).showRouteSelection();
            }
        });



        routeVisibilityToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRouteVisibility(v);
            }
        });

        unlockNextToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               unlockNextClick();
            }
        });

        btnGoToMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyLocation();
            }
        });

        mapCycleRv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mapCycleRv.setLayoutManager(layoutManager);

        // Picking a map makes it current, asks the host activity to reload the map, navigation
        // drawer and task list, refreshes the list and closes it. The close relies on the list
        // being open when a row can be tapped, since mapCycleToggle only flips state.
        adapter = new MapCycleAdapter(getActivity(), new MapCycleAdapter.MapCycleSelectedListener() {
            @Override
            public void mapSelected(int position, LicenseeMap map) {
                GameManager.getInstance(getActivity()).setCurrentMap(map.getServerId());

                // Refresh
                if (getActivity() instanceof MainMenuActivity) {
                    ((MainMenuActivity) getActivity()).loadMap();
                    ((MainMenuActivity) getActivity()).refreshNavigationDrawer();
                    ((MainMenuActivity) getActivity()).reloadTaskList();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                mapCycleToggle();
            }
        });
        mapCycleRv.setAdapter(adapter);

        // Setup red dot
        toggleTasksIndicator();

        // Show / hide pins
        teamPinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener also fires when code calls setChecked with a new value, as
            // gameMapFragmentInit does, so those changes are logged and stored too. On a
            // NullPointerException the toggle is set to the value it already has, which does not
            // fire the listener again, and the exception is reported to Crashlytics.
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                FirebaseUtils.analyticsLogEvent("Team pin toggle clicked", mFirebaseAnalytics);
                Log.i(TAG, "teamPinToggle checked = " + isChecked);
                try {
                    mGameManager = GameManager.getInstance(getActivity());
                    mGameManager.setTeamPinsAllowed(isChecked);
                } catch (NullPointerException e) {
                    teamPinToggle.setChecked(isChecked);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Also called from configureMap once the map is ready; this first call happens while
        // googleMap may still be null.
        setupPins();

        return V;
    }

    /**
     * Public hook for the host to call when this page becomes visible; it makes the same
     * interstitial check that gameMapFragmentInit makes on first layout.
     */
    public void visibleToUser() {
        if(getActivity() instanceof MainMenuActivity) {
            ((MainMenuActivity) getActivity()).checkInterstitial();
        }
    }

    @Override
    public void onStart() {
        // Registered before super.onStart and removed in onStop, so stream and route events are
        // only handled while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        filter.addAction("uk.co.ixbeza.app.DID_CHANGE_ROUTE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        super.onStart();

        // The "init" action is consumed once: setting it back to null in the arguments stops a
        // later onStart from running initMap again for the same request.
        if (getArguments() != null) {
            String action = getArguments().getString("FRAGMENT_ACTION");
            if (action != null) {
                switch (action) {
                    case "init":
                        initMap();
                        getArguments().putString("FRAGMENT_ACTION", null);
                        break;
                }
            }
        }
    }

    /**
     * Refreshes the map count and red dot, may start coachmarks, shows or hides the world-map
     * controls, and loads the licensee map matching the current map id. The coachmark step depends
     * on the host's isFirstLoadMap flag, which is cleared at the end.
     */
    void initMap() {
        toggleTasksIndicator();
        updateUnlockedMapsList();

        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        // On the very first load the flag is true, so coachmarks are skipped; the flag is then set
        // false at the end of this method, so the next initMap call shows them.
        boolean firstLoadMap = ((MainMenuActivity) getActivity()).isFirstLoadMap;
        if (!firstLoadMap) showMapCoachMarks();

        // Location, map type and team pin controls are only shown on map 0
        if (mGameManager.getCurrentMapServerId() != null && mGameManager.getCurrentMapServerId() == 0) {
            // A null current map id also lands in the else branch and hides these controls, even
            // though showMapCoachMarks treats a null id like map 0.
            getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.mapTypeToggle).setVisibility(View.VISIBLE);

            if (mGameManager.getCurrentGame().isTeamLocations()) {
                getView().findViewById(R.id.teamPinToggle).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.teamPinToggle).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.GONE);
            getView().findViewById(R.id.mapTypeToggle).setVisibility(View.GONE);
            getView().findViewById(R.id.teamPinToggle).setVisibility(View.GONE);
        }

        updateUnlockNextViews();

        // Looks for the current map id among the unlocked ids. For example, current id 7 with
        // unlocked ids 0, 3 and 7 selects 7; if the current map is not unlocked nothing is
        // selected and the licensee map is left unchanged.
        Integer mapId = mGameManager.getCurrentMapServerId();
        Integer selectedMapId = null;
        for (Integer unlockedMapID : mGameManager.getUnlockedMapIDs()) {
            Log.i(TAG, "Unlocked map IDs" + unlockedMapID);
            if ((unlockedMapID == null && mapId == null) || (unlockedMapID != null && unlockedMapID.equals(mapId))) {
                selectedMapId = unlockedMapID;
                break;
            }
        }

        Bundle m = new Bundle();
        if (selectedMapId != null) {
            // A new LicenseeMapFragment is built only when none exists or it was built for a
            // different id, which avoids reloading the same map. commitAllowingStateLoss lets the
            // swap happen even after state has been saved, where a plain commit would throw.
            if (licenseeMap == null || (licenseeMap != null && !selectedMapId.equals(licenseeMap.mapIdToLoad))) {
                licenseeMap = new LicenseeMapFragment();

                m.putInt("mapIdToLoad", selectedMapId);
                licenseeMap.setArguments(m);
                mFragmentManager.beginTransaction()
                        .replace(R.id.licenseeFragmentContainer, licenseeMap, "LICENSEE_MAP")
                        .commitAllowingStateLoss();
            }
        }

        ((MainMenuActivity) getActivity()).isFirstLoadMap = false;
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Brings markers, team positions, the unlock-next counter, the red dot and the map list up
        // to date after returning to this screen, since broadcasts are ignored while stopped.
        super.onResume();
        updateTaskGroupMarkers();
        updateTeamLocations();
        updateUnlockNextViews();
        toggleTasksIndicator();
        updateUnlockedMapsList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting to a view's queue defers the work until after the current layout pass, when the
        // toggles are attached; gameMapFragmentInit checks isAdded itself because the fragment may
        // be gone by then.
        mapTypeToggle.post(new Runnable() {
            public void run() {
                gameMapFragmentInit();
            }
        });
    }

    /**
     * Picks the external or internal coachmark chain by current map id: null or 0 means external,
     * any other id means internal. Nothing runs if coachmarks are disabled for the game, were
     * skipped, or that chain's shown flag is already set.
     */
    public void showMapCoachMarks() {
        if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().isCoachmarkEnabled()) {
            if ((mGameManager.getCurrentMapServerId() == null || mGameManager.getCurrentMapServerId() == 0) && !prefs.getBoolean("EXTERNAL_MAP_COACHMARK_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
                // Run through external map's coachmarks and then spawn initial timer coachmark modal
                runThroughExternalMapCoachMarks();

            } else if (mGameManager.getCurrentMapServerId() != null && mGameManager.getCurrentMapServerId() != 0 && !prefs.getBoolean("INTERNAL_MAP_COACHMARK_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
                // Run through internal map's coachmarks and then spawn initial timer coachmark modal
                runThroughInternalMapCoachMarks();

            }
        }
    }

    /**
     * Builds five steps for the world map: gestures, hotspot, recenter, team pins and map type.
     * The last step's follow-up depends on which flags earlier chains left behind. The chain is
     * shown and then marked as shown straight away, so showMapCoachMarks will not offer it again.
     */
    public void runThroughExternalMapCoachMarks() {
        CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(), (MainMenuActivity) getActivity());
        chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Pinchy", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_pinchy, "coachmarks_external_map_pinchy", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), null));
        chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Circle with pin", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_hotspot, "coachmarks_external_map_hotspot", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), null));
        chain.addView(new CoachmarkChain.ViewProperties(btnGoToMyLocation, null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_recenter, "coachmarks_external_map_recenter", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), null));
        chain.addView(new CoachmarkChain.ViewProperties(teamPinToggle, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_team_pins, "coachmarks_external_map_team_pins", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), null));

        // The last step depends on which other coachmarks were already shown
        if (prefs.getBoolean("INTERNAL_MAP_COACHMARK_SHOWN", false) && prefs.getBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", false)) {
            // Internal chain already shown and the map-switcher chain already started: nothing is
            // left, so this step ends the coachmarks.
            chain.addView(new CoachmarkChain.ViewProperties(mapTypeToggle, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_map_type, "coachmarks_external_map_map_type", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    new NotifAlertViewModel().setCoachmarksAsFinished();
                }
            }));
        } else if (prefs.getBoolean("INTERNAL_MAP_COACHMARK_SHOWN", false) && !prefs.getBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", false)) {
            // Internal chain shown but the map-switcher chain not yet started: continue into
            // showMapCycleCoachmark.
            chain.addView(new CoachmarkChain.ViewProperties(mapTypeToggle, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_map_type, "coachmarks_external_map_map_type", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    showMapCycleCoachmark();
                }
            }));
        } else {
            // Neither condition met. With more than one unlocked map, MAP_CYCLE_COACHMARK_SHOWN is
            // set before calling showMapCycleCoachmark, which therefore takes its second branch
            // and ends with the timer coachmark. For example, with 3 maps the order is map type,
            // map switcher, then timer. With one map the switcher is skipped.
            chain.addView(new CoachmarkChain.ViewProperties(mapTypeToggle, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_external_map_map_type, "coachmarks_external_map_map_type", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {

                    // If multiple maps unlocked, move onto showing map cycle view
                    if (mGameManager.getUnlockedMapCount() > 1) {
                        prefs.edit().putBoolean("MAP_CYCLE_COACHMARK_SHOWN", true).apply();
                        showMapCycleCoachmark();
                    } else {
                        // If only local map view coachmarks showing, skip all the way to timer coachmark
                        ((MainMenuActivity) getActivity()).showTimerCoachmark();
                    }
                }
            }));
        }
        chain.show();

        prefs.edit().putBoolean("EXTERNAL_MAP_COACHMARK_SHOWN", true).apply();
    }

    /**
     * Mirror of the external chain for a licensee map: a hotspot step, then a gesture step whose
     * follow-up uses the same three-way flag test against the external chain's flag.
     */
    public void runThroughInternalMapCoachMarks() {
        CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(), (MainMenuActivity) getActivity());
        chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Circle with pin", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_internal_map_hotspot, "coachmarks_internal_map_hotspot", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), null));

        // The last step depends on which other coachmarks were already shown
        if (prefs.getBoolean("EXTERNAL_MAP_COACHMARK_SHOWN", false) && prefs.getBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", false)) {
            chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Pinchy", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_internal_map_pinchy, "coachmarks_internal_map_pinchy", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    new NotifAlertViewModel().setCoachmarksAsFinished();
                }
            }));
        } else if (prefs.getBoolean("EXTERNAL_MAP_COACHMARK_SHOWN", false) && !prefs.getBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", false)) {
            chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Pinchy", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_internal_map_pinchy, "coachmarks_internal_map_pinchy", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    showMapCycleCoachmark();
                }
            }));
        } else {
            chain.addView(new CoachmarkChain.ViewProperties(fakeMarker, null, "Pinchy", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_internal_map_pinchy, "coachmarks_internal_map_pinchy", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {

                    // If multiple maps unlocked, move onto showing map cycle view
                    if (mGameManager.getUnlockedMapCount() > 1) {
                        prefs.edit().putBoolean("MAP_CYCLE_COACHMARK_SHOWN", true).apply();
                        showMapCycleCoachmark();
                    } else {
                        // If only local map view coachmarks showing, skip all the way to timer coachmark

                        ((MainMenuActivity) getActivity()).showTimerCoachmark();
                    }
                }
            }));
        }
        chain.show();

        prefs.edit().putBoolean("INTERNAL_MAP_COACHMARK_SHOWN", true).apply();
    }

    /**
     * Runs at most once, guarded by MAP_CYCLE_COACHMARK_INITIATED_AT_START, which is written
     * before the chain is shown. Notifications are hidden while it runs and restored by either
     * final step.
     */
    public void showMapCycleCoachmark() {
        if (!prefs.getBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", false)) {
            ((MainMenuActivity) getActivity()).hideNotifications();
            CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(), (MainMenuActivity) getActivity());

            if (!prefs.getBoolean("MAP_CYCLE_COACHMARK_SHOWN", false)) {
                // Reached without the shown flag set (for example from a chain whose other half
                // was already seen): the sequence ends here.
                chain.addView(new CoachmarkChain.ViewProperties(mapCycleToggle, null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_map_switcher, "coachmarks_map_switcher", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_LEFT), new CoachmarkChain.CoachmarksActionListener() {
                    @Override
                    public void actionToNextCoachMark() {
                        ((MainMenuActivity) getActivity()).showNotifications();
                        new NotifAlertViewModel().setCoachmarksAsFinished();
                    }
                }));
            } else {
                // Reached after a map-type step set the shown flag: the sequence goes on to the
                // timer coachmark.
                chain.addView(new CoachmarkChain.ViewProperties(mapCycleToggle, null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.coachmarks_map_switcher, "coachmarks_map_switcher", (Object[]) null), CoachmarkChain.textPosition.TEXT_MIDDLE), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_LEFT), new CoachmarkChain.CoachmarksActionListener() {
                    @Override
                    public void actionToNextCoachMark() {
                        ((MainMenuActivity) getActivity()).showNotifications();
                        ((MainMenuActivity) getActivity()).showTimerCoachmark();
                    }
                }));
            }
            prefs.edit().putBoolean("MAP_CYCLE_COACHMARK_INITIATED_AT_START", true).apply();
            chain.show();
        }
    }

    /**
     * Opening swaps the icon to close, shows the dim overlay and list, and hides the map count and
     * red dot. Closing reverses this and re-evaluates the dot rather than just showing it.
     */
    public void mapCycleToggle() {
        if (!mapCycleVisible) {
            mapCycleToggle.setImageDrawable(getResources().getDrawable(R.drawable.btn_close_maps));
            overlay.setVisibility(View.VISIBLE);
            mapCycleRv.setVisibility(View.VISIBLE);
            mapCount.setVisibility(View.GONE);
            otherTasksIndicator.setVisibility(View.GONE);

            mapCycleVisible = true;
        } else {
            mapCycleToggle.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_chooser));
            overlay.setVisibility(View.GONE);
            mapCycleRv.setVisibility(View.GONE);
            mapCount.setVisibility(View.VISIBLE);
            toggleTasksIndicator();

            mapCycleVisible = false;
        }
    }

    public void toggleTasksIndicator() {
        // Counts are worked out on a new thread, and every view change is posted back to the
        // view's own thread. The switcher is shown only for two or more unlocked maps.
        new Thread(() -> {
            int unlockedMapCount = mGameManager.getUnlockedMapCount();

            mapCount.post(() -> {
                mapCount.setText(String.valueOf(unlockedMapCount));

                if (unlockedMapCount < 2) {
                    mapCycleView.setVisibility(View.GONE);
                } else {
                    mapCycleView.setVisibility(View.VISIBLE);
                }
            });

            // The red dot is for non-admin players and counts task groups on unlocked maps other
            // than the current one. For example, unlocked maps with 4, 2 and 5 groups, current map
            // having the 2, gives 11 − 2 = 9, so the dot shows. Admins and a missing player get no
            // dot.
            if (mGameManager.getCurrentPlayer() != null && !mGameManager.getCurrentPlayer().isAdmin()) {
                int totalTGCount = 0;

                for (LicenseeMap map : mGameManager.getUnlockedMaps(mGameManager.getUnlockedMapIDs())) {
                    List<TaskGroup> tgs = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), map.getServerId());
                    totalTGCount += tgs.size();
                }

                List<TaskGroup> currMapTgs = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), mGameManager.getCurrentMapServerId());
                int otherMapTgCount = totalTGCount - currMapTgs.size();

                otherTasksIndicator.post(() -> {
                    if (otherMapTgCount > 0) {
                        otherTasksIndicator.setVisibility(View.VISIBLE);
                    } else {
                        otherTasksIndicator.setVisibility(View.GONE);
                    }
                });
            } else {
                otherTasksIndicator.post(() -> otherTasksIndicator.setVisibility(View.GONE));
            }
        }).start();
    }

    /**
     * Admins and managers always start with team pins off; other players get their stored choice
     * back. The setChecked calls fire the toggle's listener when the state changes, which stores
     * the value again through setTeamPinsAllowed.
     */
    void gameMapFragmentInit() {
        if (isAdded() && !isDetached()) {
            // Retrieve individual player
            if (mGameManager.getCurrentPlayer() != null) {
                if (mGameManager.getCurrentPlayer().isAdmin() || mGameManager.getCurrentPlayer().isManager()) {
                    teamPinToggle.setChecked(false);
                } else {
                    teamPinToggle.setChecked(mGameManager.isTeamPinsAllowed());
                }
            }

            if(getActivity() instanceof MainMenuActivity) {
                ((MainMenuActivity) getActivity()).checkInterstitial();
            }
        }
    }

    /**
     * By the time onClick runs the toggle has already flipped, so its checked state is the new
     * choice: checked means hybrid, unchecked means normal. With no map yet nothing is applied or
     * saved, though the toggle itself still flips.
     */
    public void toggleClick(View v) {
        if (googleMap != null) {
            ToggleButton toggle = (ToggleButton) v;

            if (toggle.isChecked()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                hybridSelected = true;
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                hybridSelected = false;
            }

            saveGameState();
        }
    }

    /**
     * Flips the flag and redraws so the KML layer is added or removed; false avoids recentring on
     * the user.
     */
    public void toggleRouteVisibility(View v) {
        showRouteLines = !showRouteLines;
        renderRoutes();
        configureMap(false);
    }

    /**
     * Asks for confirmation, then unlocks the next sequenced hotspot and refreshes the counter and
     * markers; cancel does nothing.
     */
    void unlockNextClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_title, "unlock_remaining_sequenced_hotspots_title", (Object[]) null));
        dialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_message, "unlock_remaining_sequenced_hotspots_message", (Object[]) null));
        dialog.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_action, "unlock_remaining_sequenced_hotspots_action", (Object[]) null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGameManager.unlockNextSequencedTaskGroupAndLocation();
                updateUnlockNextViews();
                updateTaskGroupMarkers();
            }
        });
        dialog.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_cancel, "unlock_remaining_sequenced_hotspots_cancel", (Object[]) null), null);
        dialog.show();
    }

    void goToMyLocation() {
        getCurrentLocation();
    }

    /**
     * For request codes 1 and 2 with RESULT_OK, reads the task group server id from the TASK_GROUP
     * extra (0 if absent), unlocks it by its location id, refreshes markers and the unlock-next
     * counter, and broadcasts TASK_GROUP_UPDATE so other screens reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int taskGroupID = data.getIntExtra("TASK_GROUP", 0);
                TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupID);

                // unlockTaskGroup takes the location id as a String, hence the concatenation with
                // an empty string.
                TaskGroupManager.unlockTaskGroup(getActivity(), "" + tg.getLocation().getId());
                updateTaskGroupMarkers();
                updateUnlockNextViews();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only stores the map and waits for the loaded callback, because routes and camera moves
        // are applied once the map has finished loading.
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // The loaded callback can arrive after the fragment has been removed; without this guard
        // getActivity() calls below would fail.
        if (!isAdded() || getActivity() == null)
            return;
        // Routes are drawn first, then the map is configured with true so the camera also moves to
        // the user's position.
        renderRoutes();
        configureMap(true);
    }

    /**
     * Only games with sequenced hotspots where skipping is allowed show the unlock-next button;
     * for other games these views are left as they were. The badge shows how many sequenced groups
     * the current map returns, for example 3 gives "3", and zero hides both views.
     */
    public void updateUnlockNextViews() {
        if (mGameManager.getCurrentGame() == null) {
            return;
        }

        if (mGameManager.getCurrentGame().isSequencedHotspotsEnabled()
                && mGameManager.getCurrentGame().isSequencedHotspotsPermitSkip()) {
            if (getActivity() instanceof MainMenuActivity) {
                ((MainMenuActivity) getActivity()).refreshNavigationDrawer();
            }

            List<TaskGroup> nextSequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(getActivity(), mGameManager.getCurrentMapServerId());
            if (nextSequencedTaskGroups.size() > 0) {
                unlockNextView.setVisibility(View.VISIBLE);
                unlockNextTextView.setVisibility(View.VISIBLE);
                unlockNextTextView.setText(String.valueOf(nextSequencedTaskGroups.size()));
            } else {
                unlockNextView.setVisibility(View.GONE);
                unlockNextTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets map options, applies the saved or default map type, redraws pins and markers, and
     * installs the click handlers. Passing true also moves the camera to the user; the receiver
     * and route toggle pass false so the view stays where it is.
     */
    public void configureMap(boolean showCurrentLocation) {
        // googleMap is instantiated from onMapReady
        // In some cases the map may not be instantiated at the point of calling this function,
        // in which case skip running the rest of this function
        if (googleMap == null) {
            return;
        }

        // Without fine location permission only the my-location layer is left off. Markers,
        // team locations and click listeners are still set up below.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Turned on only when not already enabled; without fine location permission the blue
            // dot layer stays off.
            if (!googleMap.isMyLocationEnabled()) {
                googleMap.setMyLocationEnabled(true);
            }
        }

        googleMap.setIndoorEnabled(false);

        if (showCurrentLocation) {
            getCurrentLocation();
        }

        // The built-in compass, location button, zoom controls and toolbar are hidden; the
        // fragment's own btnGoToMyLocation takes the place of the built-in location button.
        UiSettings mapUiSettings = googleMap.getUiSettings();
        mapUiSettings.setCompassEnabled(false);
        mapUiSettings.setRotateGesturesEnabled(true);
        mapUiSettings.setMyLocationButtonEnabled(false);
        mapUiSettings.setZoomControlsEnabled(false);
        mapUiSettings.setMapToolbarEnabled(false);

        // A saved type wins only if it is hybrid or normal. The default 0 is MAP_TYPE_NONE,
        // meaning nothing saved yet, so it falls through. For example, a saved value of
        // MAP_TYPE_NORMAL sets a normal map and unchecks the toggle.
        if (prefs.getInt("DEFAULT_MAP_TYPE", 0) == GoogleMap.MAP_TYPE_HYBRID || prefs.getInt("DEFAULT_MAP_TYPE", 0) == GoogleMap.MAP_TYPE_NORMAL) {
            googleMap.setMapType(prefs.getInt("DEFAULT_MAP_TYPE", 0));
            mapTypeToggle.setChecked(prefs.getInt("DEFAULT_MAP_TYPE", 0) == GoogleMap.MAP_TYPE_HYBRID ? true : false);
        }
        // User has not already selected a hybrid / standard preference
        else if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().isHybridEnabled() && hybridSelected) {
            // Without a saved choice, hybrid games start in hybrid, and the choice is saved at
            // once so later calls take the first branch.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            mapTypeToggle.setChecked(true);
            saveGameState();
        }

        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());

        setupPins();

        updateTaskGroupMarkers();
        updateUnlockNextViews();
        updateTeamLocations();

        // Posting to the main looper makes sure the listeners are set on the main thread, after
        // the marker refresh above has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Hotspot markers are found by value in the inherited location map, keyed by
                // location id; player markers in the player map, keyed by player server id.
                // Returning true marks the tap as handled, so the map's default camera move and
                // info window do not happen.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Log.d(TAG, "Marker touched");

                        // Hotspot pin
                        if (locationMarkersHash.containsValue(marker)) {
                            // Walks entries to recover the location id for the tapped marker. A
                            // location with a task group follows the task group rules; one without
                            // goes to the sequenced location rules.
                            for (Map.Entry<Integer, Marker> entry : locationMarkersHash.entrySet()) {
                                if (entry.getValue() != null && entry.getValue().equals(marker)) {
                                    Integer locationID = entry.getKey();

                                    TaskGroup tg = TaskGroupManager.getTaskGroupByLocationId(getActivity(), entry.getKey());
                                    // With routes enabled, any hotspot tap opens the card sheet
                                    // instead of these unlock rules. Otherwise only groups that
                                    // contain tasks react: unlocked ones open, locked ones go
                                    // through image recognition, passcode, collectables or tap
                                    // unlock.
                                    if (tg != null) {
                                        // Check if routes turned on, if so show bottom sheet and return
                                        if (mGameManager.getCurrentGame().isRoutesEnabled()) {
                                            tappedRouteableTaskGroup(tg);
                                            return true;
                                        }

                                        // Contains tasks -> show task group
                                        if (tg.getTasks().size() > 0) {
                                            // Already unlocked -> just open tasks
                                            if (!tg.isLocked()) {
                                                // The group to open is stored on the manager and
                                                // TASK_GROUP_OPEN is broadcast; whichever screen
                                                // receives it reads that id.
                                                mGameManager.setTaskGroupToOpen(tg.getId());
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                            }
                                            // Locked -> ask for scan etc
                                            else {
                                                // Connect to the TG for associated permission
                                                if ((tg.getVisibilityCriteriaIR() != null && tg.getVisibilityCriteriaIR()) || (tg.getVisibilityType() != null && tg.getVisibilityType().equals("Image Recognition"))) {
                                                    // Has admin allowed scans to be skipped?
                                                    if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                                                        // Yes
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", (Object[]) null))
                                                                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", (Object[]) null))
                                                                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", (Object[]) null), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Scan chosen: hand the group to the shared
                                                                        // image-recognition launcher.
                                                                        launchIR(tg);
                                                                    }
                                                                }).setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", (Object[]) null), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Skip chosen: unlock by location id, clear the
                                                                        // loading flag, redraw markers and broadcast
                                                                        // TASK_GROUP_UPDATE.
                                                                        TaskGroupManager.unlockTaskGroup(getActivity(), "" + String.valueOf(locationID));
                                                                        mGameManager.isScreenLoading = false;

                                                                        updateTaskGroupMarkers();
                                                                        Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 2");
                                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                                                    }
                                                                }).setCancelable(false).create().show();
                                                    }
                                                    // No - check if game paused and allow tap through if appropriate
                                                    else {
                                                        // Without skip permission the scanner only opens
                                                        // while the game is started and not paused;
                                                        // otherwise a paused-game toast is shown.
                                                        if (mGameManager.isGameStarted() && !mGameManager.isGamePaused()) {
                                                            launchIR(tg);
                                                        } else {
                                                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", (Object[]) null), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                // Unlock via passcode
                                                } else if(tg.getVisibilityType() != null && tg.getVisibilityType().equals("Passcode")) {
                                                    // Passcode groups open the passcode screen when tap
                                                    // unlock is enabled or the game is running; in any
                                                    // other case the paused toast shows.
                                                    if (mGameManager.getCurrentGame().isUnlockViaTapEnabled() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())) {
                                                        launchPasscode(tg);
                                                    } else {
                                                        Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", (Object[]) null), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                // Unlock via collectables
                                                else if(tg.getVisibilityType() != null && tg.getVisibilityType().equals("Collectables")) {
                                                    // Collectables follow the same gate and are handed
                                                    // to the host activity's collectables screen.
                                                    if (mGameManager.getCurrentGame().isUnlockViaTapEnabled() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())) {
                                                        if (getActivity() instanceof MainMenuActivity) {
                                                            ((MainMenuActivity) getActivity()).launchCollectablesUnlockScreen(tg);
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", (Object[]) null), Toast.LENGTH_LONG).show();
                                                    }
                                                // Has admin allowed taps unlock?
                                                } else if (mGameManager.getCurrentGame().isUnlockViaTapEnabled()) {
                                                    // Any other visibility type unlocks straight away,
                                                    // but only when tap unlock is enabled; otherwise the
                                                    // tap does nothing.
                                                    TaskGroupManager.unlockTaskGroup(getActivity(), "" + locationID);
                                                    updateTaskGroupMarkers();
                                                    Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 3");
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                                }
                                            }
                                        }
                                    } else {
                                        // Locations without a task group may be sequenced
                                        // locations; when neither exists the tap is consumed and
                                        // nothing happens.
                                        SequencedLocation sl = GameManager.getSequenceLocationByLocationId(getActivity(), entry.getKey());
                                        if (sl != null) {
                                            // Already unlocked -> just open tasks
                                            if (!sl.getLocked() && sl.getTaskGroup() != null && !sl.getTaskGroup().isLocked()) {
                                                // Opens only when the location is unlocked and its
                                                // group exists and is unlocked; all other cases go
                                                // to the locked rules below.
                                                mGameManager.setTaskGroupToOpen(sl.getTaskGroup().getId());
                                                Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 4");
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                            }
                                            // Locked -> ask for scan etc
                                            else {
                                                // Connect to the TG for associated permission
                                                if ((sl.getVisibilityCriteriaIR() != null && sl.getVisibilityCriteriaIR()) || (sl.getVisibilityType() != null && sl.getVisibilityType().equals("Image Recognition"))) {
                                                    // Has admin allowed scans to be skipped?
                                                    if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                                                        // Yes
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", (Object[]) null))
                                                                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", (Object[]) null))
                                                                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", (Object[]) null), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // The scan uses the sequenced location's own task
                                                                        // group.
                                                                        launchIR(sl.getTaskGroup());
                                                                    }
                                                                }).setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", (Object[]) null), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Sequenced locations unlock through
                                                                        // unlockNextSequencedTaskGroup rather than
                                                                        // unlockTaskGroup, and the unlock-next counter is
                                                                        // refreshed too because the number of remaining
                                                                        // sequenced groups changes.
                                                                        TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), locationID);
                                                                        mGameManager.isScreenLoading = false;

                                                                        updateTaskGroupMarkers();
                                                                        updateUnlockNextViews();
                                                                        Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 5");
                                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                                                    }
                                                                }).setCancelable(false).create().show();
                                                    }
                                                    // No - check if game paused and allow tap through if appropriate
                                                    else {
                                                        // Same running-game gate as the non-sequenced scan
                                                        // path.
                                                        if (mGameManager.isGameStarted() && !mGameManager.isGamePaused()) {
                                                            launchIR(sl.getTaskGroup());
                                                        } else {
                                                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", (Object[]) null), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                    // Has admin allowed taps unlock?
                                                } else if (mGameManager.getCurrentGame().isUnlockViaTapEnabled()) {
                                                    // Sequenced locations handle only image recognition
                                                    // and tap unlock; a passcode or collectables type
                                                    // falls here and unlocks only when tap unlock is on.
                                                    TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), locationID);
                                                    updateTaskGroupMarkers();
                                                    updateUnlockNextViews();
                                                    Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 6");
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                                }
                                            }
                                        }
                                    }
                                    // Only the first matching entry is handled
                                    return true;
                                }
                            }
                        }
                        // Player pin
                        else {
                            // Player pins get a title and last-seen snippet filled in on tap, and
                            // only when scores are shown with non-anonymous team locations, or the
                            // viewer is a manager.
                            for (Map.Entry<Integer, Marker> entry : playerMarkersHash.entrySet()) {
                                if (entry.getValue() != null && entry.getValue().equals(marker)) {
                                    if ((mGameManager.isShowGameUserScores() && !mGameManager.getCurrentGame().getAnonymousTeamLocations()) || mGameManager.getCurrentPlayer().isManager()) {
                                        Integer playerId = entry.getKey();
                                        Player player = PlayerManager.getPlayerByServerId(getActivity(), playerId);

                                        // Don't show managers
                                        if (!player.isManager()) {
                                            // The title reads as the name followed by localized
                                            // points; the snippet gives the last-located time as
                                            // relative text such as "5 minutes ago", formatted for
                                            // the device locale after the stored string is parsed
                                            // to a date.
                                            PrettyTime timeSince = new PrettyTime(Locale.getDefault());
                                            marker.setTitle(player.getName() + " (" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.x_points, "x_points", player.getPoints()) + ")");
                                            marker.setSnippet(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.team_bubble_last_seen, "team_bubble_last_seen", timeSince.format(CommonUtils.stringToDate(player.getLastLocatedAt()))));
                                        }
                                    }
                                }
                            }
                        }

                        // Return default
                        return true;
                    }
                });

                // Tapping an info window for an unlocked hotspot, plain or sequenced, broadcasts
                // TAB_CHANGED_TASKS to switch to the tasks tab; locked hotspots ignore the tap.
                // Only the first matching entry is used.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (locationMarkersHash.containsValue(marker)) {
                            for (Map.Entry<Integer, Marker> entry : locationMarkersHash.entrySet()) {
                                if (entry.getValue().equals(marker)) {
                                    Integer id = entry.getKey();
                                    uk.co.ixbeza.app.data.db.models.TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), id);
                                    SequencedLocation sequencedLocation = GameManager.getSequenceLocationByLocationId(getActivity(), id);
                                    if (taskGroup != null && taskGroup.isLocked() == false) {
                                        // Task group unlocked -> open task group
                                        Intent intent = new Intent("uk.co.ixbeza.app.TAB_CHANGED_TASKS");
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                    } else if (sequencedLocation != null && sequencedLocation.getTaskGroup() != null && sequencedLocation.getTaskGroup().isLocked() == false) {
                                        // Sequenced Task group unlocked -> open task group
                                        Intent intent = new Intent("uk.co.ixbeza.app.TAB_CHANGED_TASKS");
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs fine location permission and the host's fused location client; without either nothing
     * happens. A fresh high-accuracy fix is requested with no cancellation token. A null result or
     * a failure falls back to the most accurate last-known fix, and the camera jumps to zoom 18
     * over a 1 ms animation.
     */
    public void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient mFusedLocationClient = null;
        if(getActivity() instanceof MainMenuActivity) {
         mFusedLocationClient = ((MainMenuActivity) getActivity()).fusedLocationClient;
        }

        if(mFusedLocationClient!=null) {
            mFusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 18), 1, null);
                    } else {
                        Location lastLocation = getLastKnownLocation();
                        if(lastLocation != null) {
                            LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 18), 1, null);
                        }

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Location lastLocation = getLastKnownLocation();
                    if(lastLocation != null) {
                        LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 18), 1, null);
                    }
                }
            });
        }
    }

    /**
     * Does nothing until a player is loaded; otherwise the base class draws hotspot markers on
     * googleMap, with the manager flag passed through.
     */
    public void updateTaskGroupMarkers() {
        Player currentPlayer = GameManager.getInstance(getActivity()).getCurrentPlayer();
        if(currentPlayer == null) {
            return;
        }

        boolean isManager = currentPlayer.isManager();
        super.updateTaskGroupMarkers(googleMap, isManager);
    }

    /**
     * Skipped when detached, and when the game has team locations off and no external map; a null
     * game does not skip.
     */
    public void updateTeamLocations() {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (mGameManager.getCurrentGame() != null && !mGameManager.getCurrentGame().isTeamLocations() && !mGameManager.getCurrentGame().hasExternalMap()) {
            return;
        }

        super.updateTeamLocations(googleMap);
    }

    /**
     * Always removes the previous overlay first. With no current route both route controls are
     * hidden. Otherwise the KML is loaded from the local path "game/" plus the asset key while
     * route lines are on. Parse, I/O and null-pointer errors are printed and leave no overlay
     * drawn.
     */
    public void renderRoutes() {
        if (layer != null) {
            layer.removeLayerFromMap();
            layer = null;
        }

        MapRoute route = mGameManager.getCurrentRoute();
        if (route == null) {
            routeSelector.setVisibility(View.GONE);
            routeVisibilityToggle.setVisibility(View.GONE);
        } else {
            if (showRouteLines && route.getKmlAsset() != null && route.getKmlAsset().getS3Key() != null) {
                try {
                    layer = new KmlLayer(googleMap, FileUtils.isSDFile(getActivity(), "game/" + route.getKmlAsset().getS3Key()), getActivity());
                    layer.addLayerToMap();
                } catch (XmlPullParserException | IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Controls show only when routes are enabled and the game has at least one route; the
            // toggle's selected state mirrors showRouteLines.
            routeSelector.setText(route.name);

            if (mGameManager.getCurrentGame().isRoutesEnabled() && mGameManager.getCurrentGame().getRoutes().size() >= 1) {
                routeVisibilityToggle.setVisibility(View.VISIBLE);
                routeSelector.setVisibility(View.VISIBLE);
            } else {
                routeVisibilityToggle.setVisibility(View.GONE);
                routeSelector.setVisibility(View.GONE);
            }

            routeVisibilityToggle.setSelected(showRouteLines);
        }
    }

    /**
     * Only locations with no licensee map id are on the Google map, so others are ignored.
     * Latitude and longitude are stored as strings and parsed; Double.parseDouble throws
     * NumberFormatException on text that is not a number.
     */
    public void panToLocation(uk.co.ixbeza.app.data.db.models.Location location) {
        if (location.getLicenseeMapId() == null) {
            LatLng loc = new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc, 18);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Stores the map's current type so configureMap's first branch restores it next time; commit
     * writes synchronously. googleMap must be non-null, and both callers only reach this after a
     * map exists.
     */
    public void saveGameState() {
        editor.putInt("DEFAULT_MAP_TYPE", googleMap.getMapType());
        editor.commit();
    }

    /**
     * Asks every enabled provider for its last fix and keeps the one with the smallest accuracy
     * radius. For example, GPS at 12 m beats network at 40 m. Returns null without permission or
     * when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Collapses first so switching from one hotspot to another resets the sheet; null only closes
     * it, any group fills the card and expands it.
     */
    private void tappedRouteableTaskGroup(TaskGroup taskGroup) {
        // Slide bottom sheet back
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (taskGroup == null) {
            return;
        }

        configureAndShowTaskGroupCard(taskGroup);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Chooses the primary action: a locked group that can be unlocked gets "unlock", otherwise its
     * URL if any; an unlocked group gets its URL, otherwise "show tasks" if it has tasks. For
     * example, an unlocked group with no URL and two tasks gets "show". With no match the action
     * stays empty and the primary button stays hidden.
     */
    private void configureAndShowTaskGroupCard(final TaskGroup viewingTaskGroup) {
        String viewingRightAction = "";
        viewingLeftAction = "";

        // Determine what actions to be taken
        if (viewingTaskGroup.isLocked()) {
            if (canUnlockTaskGroup(viewingTaskGroup)) {
                viewingLeftAction = kViewingActionUnlock;
            } else if (viewingTaskGroup.getInformationalActionUrl() != null && viewingTaskGroup.getInformationalActionUrl().length() > 0) {
                viewingLeftAction = kViewingActionUrl;
            }
        } else {
            if (viewingTaskGroup.getInformationalActionUrl() != null && viewingTaskGroup.getInformationalActionUrl().length() > 0) {
                viewingLeftAction = kViewingActionUrl;
            } else if (viewingTaskGroup.getTasks().size() > 0) {
                viewingLeftAction = kViewingActionShowTasks;
            }
        }

        // Show directions if navigation is enabled
        if (mGameManager.getCurrentGame().isNavigationEnabled() && !viewingTaskGroup.getName().contains("RISE & RALLY.")) {
            // Directions are offered when navigation is enabled, except for groups whose name
            // contains the literal text tested here.
            viewingRightAction = kViewingActionDirections;
        }

        // Setup button for view options
        locationActionButton.setVisibility(View.GONE);
        // Both buttons are hidden first so only the chosen actions become visible again.
        locationSecondaryButton.setVisibility(View.GONE);

        // Show unlock button
        if (viewingLeftAction.equalsIgnoreCase(kViewingActionUnlock)) {
            locationActionButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_unlock, "button_unlock", (Object[]) null));
            locationActionButton.setVisibility(View.VISIBLE);
        } else if (viewingLeftAction.equalsIgnoreCase(kViewingActionShowTasks)) {
            locationActionButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_open_tasks, "button_open_tasks", (Object[]) null));
            locationActionButton.setVisibility(View.VISIBLE);
        } else if (viewingLeftAction.equalsIgnoreCase(kViewingActionUrl)) {
            if (viewingTaskGroup.getInformationalActionUrl() != null && viewingTaskGroup.getInformationalActionUrl().length() > 0) {
                locationActionButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_learn_more, "button_learn_more", (Object[]) null));
                locationActionButton.setVisibility(View.VISIBLE);
            }
        }

        if (viewingRightAction.equalsIgnoreCase(kViewingActionDirections)) {
            locationSecondaryButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_get_directions, "button_get_directions", (Object[]) null));
            locationSecondaryButton.setVisibility(View.VISIBLE);
        }

        // Capitalise buttons, fix white on black just in case and change typeface
        locationActionButton.setText(locationActionButton.getText().toString().toUpperCase());
        // Clearing the background before setting black removes any theme drawable, keeping white
        // text readable.
        locationActionButton.setBackground(null);
        locationActionButton.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        locationSecondaryButton.setText(locationSecondaryButton.getText().toString().toUpperCase());
        locationSecondaryButton.setBackground(null);
        locationSecondaryButton.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        locationActionButton.setTypeface(FontHelper.getMiniRegularTypeFace(getActivity()));
        locationSecondaryButton.setTypeface(FontHelper.getMiniRegularTypeFace(getActivity()));


        // Secondary button only stays visible for the last task group of the current map
        List<TaskGroup> tgs = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), mGameManager.getCurrentMapServerId());
        // This overrides the directions choice made above: the secondary button shows only when
        // this group's server id matches the last group returned for the current map, and never
        // when that list is empty.
        if (tgs.size() > 0) {
            if (viewingTaskGroup.getServerId() == tgs.get(tgs.size() - 1).getServerId()) {
                locationSecondaryButton.setVisibility(View.VISIBLE);
            } else {
                locationSecondaryButton.setVisibility(View.GONE);
            }
        } else {
            locationSecondaryButton.setVisibility(View.GONE);
        }

        // Title, description & type
        locationCardTitleTv.setText(viewingTaskGroup.getName());
        locationCardDescriptionTv.setText(viewingTaskGroup.getInformationalDescriptionText());
        // Groups with tasks are labelled as hotspots, those without as points of interest.
        if (viewingTaskGroup.getTasks().size() > 0) {
            locationCardTypeTv.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.location_type_hotspot, "location_type_hotspot", (Object[]) null));
        } else {
            locationCardTypeTv.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.location_type_poi, "location_type_poi", (Object[]) null));
        }

        // Images
        if (viewingTaskGroup.getInformationalImages().size() == 0) {
            // Old rows are removed before rebuilding, so reopening the card does not stack images.
            // Rows are ceil(count / 3); for example 7 images give 3 rows holding 3, 3 and 1.
            locationImagesTl.setVisibility(View.GONE);
        } else {
            locationImagesTl.removeAllViews();

            // Figure out number of rows (3 items per row)
            int rowCount = (int) Math.ceil((double) viewingTaskGroup.getInformationalImages().size() / 3);

            int currentImageIndex = 0;
            for (int r = 0; r < rowCount; r++) {
                TableRow row = new TableRow(getActivity());
                row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Loop through images per row (max of 3)
                for (int c = 0; c < 3 && currentImageIndex < viewingTaskGroup.getInformationalImages().size(); c++) {
                    ImageView iv = new ImageView(getActivity());

                    // Add margins to each image and scale it
                    TableRow.LayoutParams llp = new TableRow.LayoutParams(getScaledDimension(100), getScaledDimension(100));
                    llp.setMargins(10, 10, 10, 10);
                    iv.setLayoutParams(llp);

                    row.addView(iv, llp);

                    String url = BuildConfig.CDN_URL + ((Asset) viewingTaskGroup.getInformationalImages().get(currentImageIndex)).s3Key;
                    Picasso.get().load(url).transform(new RoundedCornersTransformation(8, 0)).fit().centerCrop().into(iv);

                    currentImageIndex = currentImageIndex + 1;
                }

                locationImagesTl.addView(row);
            }

            locationImagesTl.setVisibility(View.VISIBLE);
        }

        // Primary button click
        locationActionButton.setOnClickListener(new View.OnClickListener() {
            // Acts on the action chosen for the card on screen. Unlock launches the scanner or
            // passcode screen, or unlocks directly for other types; show tasks stores the group
            // and broadcasts TASK_GROUP_OPEN; URL opens a browser. The card closes afterwards in
            // every case.
            @Override
            public void onClick(View v) {
                if (viewingLeftAction.equalsIgnoreCase(kViewingActionUnlock)) {
                    if ((viewingTaskGroup.getVisibilityCriteriaIR() != null && viewingTaskGroup.getVisibilityCriteriaIR()) || (viewingTaskGroup.getVisibilityType() != null && viewingTaskGroup.getVisibilityType().equals("Image Recognition"))) {
                        launchIR(viewingTaskGroup);
                    } else if(viewingTaskGroup.getVisibilityType() != null && viewingTaskGroup.getVisibilityType().equals("Passcode")) {
                        launchPasscode(viewingTaskGroup);
                    } else {
                        TaskGroupManager.unlockTaskGroup(getActivity(), "" + viewingTaskGroup.getLocation().getId());
                        updateTaskGroupMarkers();
                        Log.i(TAG, "Broadcast sent TASK_GROUP_UPDATE from within configureMap() 3");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                    }
                } else if (viewingLeftAction.equalsIgnoreCase(kViewingActionShowTasks)) {
                    mGameManager.setTaskGroupToOpen(viewingTaskGroup.getId());
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                } else if (viewingLeftAction.equalsIgnoreCase(kViewingActionUrl)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewingTaskGroup.getInformationalActionUrl()));
                    getActivity().startActivity(browserIntent);
                }
                tappedRouteableTaskGroup(null);
            }
        });

        // Secondary button click
        locationSecondaryButton.setOnClickListener(new View.OnClickListener() {
            // Asks the host for directions from the map's my-location fix, which is null when no
            // fix is available, to the hotspot's location, then closes the card.
            @Override
            public void onClick(View v) {
                uk.co.ixbeza.app.data.db.models.Location hotspotLocation = viewingTaskGroup.getLocation();
                Location myLocation = googleMap.getMyLocation();
                ((MainMenuActivity) getActivity()).showDirectionsToLocation(viewingTaskGroup.getName(), myLocation, hotspotLocation, false);

                tappedRouteableTaskGroup(null);
            }
        });
    }

    /**
     * Order matters: tap unlock returns true before any other check, even for managers or a paused
     * game. Otherwise managers, a paused game and groups without tasks cannot unlock, and only
     * image-recognition or passcode groups can. For example, a collectables group returns false
     * unless tap unlock is on.
     */
    private boolean canUnlockTaskGroup(TaskGroup taskGroup) {
        if (mGameManager.getCurrentGame().isUnlockViaTapEnabled()) {
            return true;
        }

        if (mGameManager.getCurrentPlayer().isManager()) {
            return false;
        } else if (mGameManager.isGamePaused()) {
            return false;
        } else if (taskGroup.getTasks().size() == 0) {
            return false;
        } else if ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
            return true;
        } else if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode")) {
            return true;
        }

        return false;
    }

    /**
     * The adapter's map list is refreshed on a new thread; notifyDataSetChanged is posted to a
     * view so the list is redrawn on that view's thread.
     */
    public void updateUnlockedMapsList() {
        new Thread(() -> {
            adapter.updateUnlockedMaps();
            mapTypeToggle.post(() -> adapter.notifyDataSetChanged());
        }).start();
    }

    /**
     * The banner shows only when captains and captain requests are both enabled, the player has a
     * team, and that team has no captain; every other case, including a missing manager or game,
     * hides it.
     */
    public void setupCaptainStatus() {
        if (mGameManager == null || mGameManager.getCurrentGame() == null) {
            // Something has gone wrong, hide warning
            noCaptainWarning.setVisibility(View.GONE);
            return;
        }

        // Captains disabled, request captain disabled or player has no team, display no warning
        if (!mGameManager.getCurrentGame().isRequestCaptainEnabled() || mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().getTribe() == null || !mGameManager.getCurrentGame().isCaptainsEnabled()) {
            noCaptainWarning.setVisibility(View.GONE);
        } else {
            if (PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId()) == null) {
                noCaptainWarning.setVisibility(View.VISIBLE);
            } else {
                noCaptainWarning.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null interstitial only collapses the sheet and leaves viewingInterstitial as it was.
     * Otherwise the layout weights are reset to 7.5 for text and 3.0 for the image column. Text,
     * image and link are filled only when the item has text content. Then the sheet collapses and
     * expands again 2000 ms later.
     */
    public void setupInterstitial(GameInterstitial interstitial) {
        if (interstitial == null) {
            interstitialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        interstitialIv.setImageDrawable(null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                7.5f);
        param.setMarginStart(20);
        contentLl.setLayoutParams(param);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                3.0f);
        learnAction.setLayoutParams(param1);


        // Stored so the close button can record the dismissal and the learn-more listener can read
        // the link when tapped.
        viewingInterstitial = interstitial;

        if (interstitial.hasTextContent()) {
            // With no image asset the image column gets weight 0 and the text 11, so the text
            // takes the full width.
            if (interstitial.getAsset() == null || interstitial.getAsset().s3Key == null) {
                interstitialIv.setImageDrawable(null);
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        0,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        11.0f);
                contentLl.setLayoutParams(param2);
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                        0,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        0.0f);
                learnAction.setLayoutParams(param3);
            } else {
                String url = BuildConfig.CDN_URL + interstitial.getAsset().s3Key;
                Picasso.get().load(url).fit().centerInside().into(interstitialIv);
            }

            interstitialTitle.setText(interstitial.getTitle());
            // An empty title or body hides that view rather than leaving a blank gap.
            if (interstitial.getTitle().length() == 0) {
                interstitialTitle.setVisibility(View.GONE);
            } else {
                interstitialTitle.setVisibility(View.VISIBLE);
            }

            interstitialDescription.setText(interstitial.getContent());
            if (interstitial.getContent().length() == 0) {
                interstitialDescription.setVisibility(View.GONE);
            } else {
                interstitialDescription.setVisibility(View.VISIBLE);
            }

            // The learn-more link shows only for a non-empty action URL; otherwise its click
            // listener is removed so a stale link cannot open.
            if (viewingInterstitial != null && viewingInterstitial.getActionUrl().length() > 0 && !viewingInterstitial.getActionUrl().equals("")) {
                learnMoreButton.setVisibility(View.VISIBLE);
                learnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewingInterstitial.getActionUrl()));
                        getActivity().startActivity(browserIntent);
                    }
                });
            } else {
                learnAction.setOnClickListener(null);
                learnMoreButton.setVisibility(View.GONE);
            }
        }

        interstitialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The 2000 ms delay expands the sheet after the collapse above has taken effect; the check
        // guards against the behaviour being gone by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialSheetBehavior != null) {
                    interstitialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }, 2000);
    }
}
