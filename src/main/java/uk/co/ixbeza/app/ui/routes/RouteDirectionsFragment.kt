/*
 * Shows a prompt to start or resume directions to a target location and, on the button tap, hands
 * Google Maps a multi-stop URL. onCreate reads the target, start point, resume flag and name from
 * the arguments, and onCreateView turns them into the header text and wires the button to
 * navigateOffline. That method checks for a current route and for the Maps app. It then asks
 * navigationWaypointsForRoute for the remaining on-route pins plus the target and joins them into
 * the URL. The missing-route path and the successful path both close the route modal through
 * MainMenuActivity, so the host must be that activity.
 */
package uk.co.ixbeza.app.ui.routes

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.data.db.models.MapRouteLocation
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.StringTranslator

/**
 * A simple [Fragment] subclass.
 */
class RouteDirectionsFragment : Fragment() {

    lateinit var mGameManager: GameManager
    lateinit var targetLocation: uk.co.ixbeza.app.data.db.models.Location
    lateinit var startingLocation: android.location.Location
    /**
     * True when the user is resuming rather than starting directions; it only chooses which header
     * string is shown.
     */
    var continuingDirections: Boolean = false
    /**
     * Destination name shown in the header; an empty string falls back to the default navigation
     * prompt.
     */
    lateinit var tgName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
        // The bundle must carry targetLocation, startingLocation and name; a missing one makes its
        // non-null cast throw, whereas a missing continuingDirections reads as false.
        targetLocation = arguments?.getSerializable("targetLocation") as uk.co.ixbeza.app.data.db.models.Location
        startingLocation = requireArguments().getParcelable("startingLocation") as android.location.Location
        continuingDirections = arguments?.getBoolean("continuingDirections", false) as Boolean
        tgName = arguments?.getString("name") as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_route_directions, container, false)

        val navigateButton = view.findViewById<Button>(R.id.navigateButton)
        navigateButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.navigation_prompt_cta, "navigation_prompt_cta", null)

        // For example, tgName "North Lake" replaces the default prompt text, while tgName "" keeps
        // it; x is then the format argument of the header string.
        var x = StringTranslator.getInstance(activity).localizedStringForKey(R.string.navigation_prompt_default, "navigation_prompt_default", null)
        if (tgName.isNotEmpty()) {
            x = tgName
        }

        // Only the header wording differs between resuming and starting; both versions fill in x.
        if (continuingDirections) {
            view.findViewById<TextView>(R.id.headerTv).text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.resume_navigation_prompt, "resume_navigation_prompt", x)
        } else {
            view.findViewById<TextView>(R.id.headerTv).text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.start_navigation_prompt, "start_navigation_prompt", x)
        }

        // Tapping the button always goes through navigateOffline, which does its own route and
        // Maps checks before anything is launched.
        view.findViewById<Button>(R.id.navigateButton).setOnClickListener {
            navigateOffline()
        }

        return view
    }

    private fun navigate() {
        val mapRoute = mGameManager.currentRoute ?: run {
            (activity as MainMenuActivity).dismissRouteModal()
            return
        }

        // Make the new intent
        val googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=${targetLocation.latitude},${targetLocation.longitude}" +
                if (mGameManager.currentGame.isDrivingNavigationEnabled) {
                    "&travelmode=driving&dir_action=navigate"
                } else {
                    "&travelmode=walking&dir_action=navigate"
                }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(googleMapsUrl))

        startActivity(intent)
    }

    private fun navigateOffline() {
        // With no current route there are no pins to route through, so the modal is closed and no
        // intent is sent.
        val mapRoute = mGameManager.currentRoute ?: run {
            (activity as MainMenuActivity).dismissRouteModal()
            return
        }

        val activity = activity as MainMenuActivity

        val googleMapsPackageName = "com.google.android.apps.maps"

        // Check whether google maps is present
        var googleMapsInstalled = true
        // getApplicationInfo throws NameNotFoundException when no package of that name is
        // installed, which is how the absence of Maps is detected.
        try {
            (activity as MainMenuActivity).packageManager.getApplicationInfo(googleMapsPackageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            googleMapsInstalled = false
        }

        if (!googleMapsInstalled) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.install_google_maps, "install_google_maps", null))
            // The dialog has only an install button and cannot be cancelled, so leaving it always
            // finishes the activity, whether or not the store opened.
            builder.setCancelable(false)

            builder.setPositiveButton(
                activity.getString(R.string.install_button)
            ) { dialog: DialogInterface?, which: Int ->
                try {
                    activity.startActivity(Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=$googleMapsPackageName"))
                    )
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                (activity).finish()
            }

            val alert = builder.create()
            alert.show()
            return
        }

        val googleMapsUrl =
            "http://maps.google.com/maps?saddr=(" + startingLocation.latitude + "," + startingLocation.longitude + ")"

        val navigationPoints = navigationWaypointsForRoute(mapRoute, startingLocation, targetLocation)

        var destinationUrl = googleMapsUrl + "&daddr="
        for (point in navigationPoints) {
            val location = point
            // Each point is added followed by the encoded " to:" separator. For example, start
            // (51.5,-0.1), one pin (51.6,-0.2) and target (51.7,-0.3) give
            // saddr=(51.5,-0.1)&daddr=51.6,-0.2%20to%3A51.7,-0.3%20to%3A.
            destinationUrl += "${location.latitude.toDouble()},${location.longitude.toDouble()}%20to%3A"
        }

        val mapIntentUrl = "$destinationUrl&dirflg=d"

        // Start the navigation
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mapIntentUrl))
        startActivity(intent)


        (activity as MainMenuActivity).dismissRouteModal()
    }

    /**
     * Returns the on-route pins that come after the pin nearest the user, followed by the target,
     * as the stops for the directions URL.
     */
    private fun navigationWaypointsForRoute(mapRoute: MapRoute, startingLocation: android.location.Location, targetLocation: uk.co.ixbeza.app.data.db.models.Location): ArrayList<uk.co.ixbeza.app.data.db.models.Location> {
        val routeLocations = arrayListOf<uk.co.ixbeza.app.data.db.models.Location>()
        val onRoutePins = ArrayList<MapRouteLocation>()
        for (rl in mapRoute.mapRouteLocations) {
            if (rl.onRoute) {
                routeLocations.add(rl.location)
                onRoutePins.add(rl)
            }
        }

        // With no pin on route, only the target is returned. Otherwise the first
        // distance always beats Float.MAX_VALUE, so this starting pick is always replaced.
        var closestPin = onRoutePins.lastOrNull() ?: return arrayListOf(targetLocation)
        var distance = Float.MAX_VALUE
        // Picks the nearest pin by straight-line distance in metres; the strict comparison keeps
        // the earlier pin when two are equally near.
        for (pin in onRoutePins) {
            val location2 = android.location.Location("gps")
            location2.latitude = pin.location.latitude.toDouble()
            location2.longitude = pin.location.longitude.toDouble()
            val newDistance = location2.distanceTo(startingLocation)
            if (newDistance < distance) {
                closestPin = pin
                distance = newDistance
            }
        }

        val nextPins = ArrayList<MapRouteLocation>()
        for (rl in onRoutePins) {
            // "After" means a higher serverId, not a later list position, and the result keeps the
            // order of mapRouteLocations. For example, with pin ids 3, 5 and 8 and the user
            // nearest 5, only 8 is kept; if the user is nearest 8, none are kept and just the
            // target remains.
            if (rl.serverId > closestPin.serverId) {
                nextPins.add(rl)
            }
        }

        val nextPinLocations = arrayListOf<uk.co.ixbeza.app.data.db.models.Location>()
        for (rl in nextPins) {
            nextPinLocations.add(rl.location)
        }

        val pinsPlusDestination = arrayListOf<uk.co.ixbeza.app.data.db.models.Location>()
        pinsPlusDestination.addAll(nextPinLocations)

        // The route's remaining pins, then the task group itself. The result is never empty.
        pinsPlusDestination.add(targetLocation)

        return pinsPlusDestination
    }
}
