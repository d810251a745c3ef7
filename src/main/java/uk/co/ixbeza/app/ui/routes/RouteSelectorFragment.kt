/*
 * Lets the user pick one of the current game's routes from a list and makes it the game manager's
 * current route. onCreate sorts the routes and builds the adapter once. Each onCreateView attaches
 * that adapter, fills in a header with the game's day number and sets the click handler. Picking a
 * route closes the modal and has MainMenuActivity reload its task list and navigation drawer, so
 * the host must be that activity.
 */
package uk.co.ixbeza.app.ui.routes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import kotlin.math.max

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator

class RouteSelectorFragment : Fragment() {
    lateinit var routes: ArrayList<MapRoute>
    lateinit var routeAdapter: RouteAdapter
    lateinit var mGameManager: GameManager
    lateinit var recyclerView: RecyclerView
    lateinit var dismissButton: Button
    /**
     * Clears each view holder as the RecyclerView recycles it; the cast assumes every holder comes
     * from RouteAdapter.
     */
    private val recycleListener: RecyclerView.RecyclerListener = RecyclerView.RecyclerListener {
        (it as RouteAdapter.ViewHolder).clearView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mGameManager = GameManager.getInstance(activity)

        // Load routes of the current game
        routes = mGameManager.currentGame.routes
        if (routes.size > 1) {
            // Sorts the list in place by descriptiveName, so the list shows the routes in name
            // order.
            routes.sortBy { f ->
                f.descriptiveName()
            }
        }
        // Built once per fragment instance, so a recreated view reuses this adapter and only
        // reassigns its click handler.
        routeAdapter = RouteAdapter(requireActivity(), routes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_route_selector, container, false)

        // Find out the day of the game we are on
        val gameStartTime = CommonUtils.stringToDate(mGameManager.currentGame.start).time
        val today = Calendar.getInstance()
        // Counts whole days since the start, with the start day as day 1 and never below 1. For
        // example, a start 36 hours ago gives 129,600,000 / 86,400,000 = 1, plus 1, which is day
        // 2; a start in the future still shows day 1.
        val daysSinceStart = max(1, (((today.timeInMillis - gameStartTime) / (1000 * 60 * 60 * 24)).toInt()) + 1)

        // Set the text for the dialog
        layout.findViewById<TextView>(R.id.headerTv).text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.route_prompt_title, "route_prompt_title", daysSinceStart)
        layout.findViewById<TextView>(R.id.subtitleTv).text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.route_prompt_text, "route_prompt_text", null)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = routeAdapter
        recyclerView.setRecyclerListener(recycleListener)
        this.recyclerView = recyclerView

        // The chosen route is stored before the activity reloads, so the task list and drawer are
        // rebuilt from the new route.
        routeAdapter.onItemClick = {
            mGameManager.currentRoute = it

            // Dismiss the modal and refresh the data
            (activity as MainMenuActivity).dismissRouteModal()
            (activity as MainMenuActivity).reloadTaskList()
            (activity as MainMenuActivity).refreshNavigationDrawer()
        }

        val dismiss = layout.findViewById<Button>(R.id.dismissButton)
        this.dismissButton = dismiss
        // When the game requires a route to be chosen, the dismiss button is hidden, so picking a
        // route is the only way out.
        if (mGameManager.requiresRouteSelection()) {
            dismiss.visibility = View.GONE
        } else {
            dismiss.visibility = View.VISIBLE
        }

        return layout
    }
}
