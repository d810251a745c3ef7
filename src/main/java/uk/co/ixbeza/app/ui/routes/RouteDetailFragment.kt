/*
 * Displays the name and description of a MapRoute received under the "mapRoute" argument, which is
 * the bundle RouteAdapter's info button builds.
 */
package uk.co.ixbeza.app.ui.routes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.managers.GameManager

class RouteDetailFragment : Fragment() {

    lateinit var mGameManager: GameManager
    private lateinit var mapRoute: MapRoute

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_route_detail, container, false)

        // If the argument is missing, the cast of null to the non-null MapRoute throws. A value of
        // another type throws ClassCastException.
        mapRoute = arguments?.getSerializable("mapRoute") as MapRoute
        val headerTv = rootView.findViewById<TextView>(R.id.headerTv)
        headerTv.text = mapRoute.name

        val subTitleTv = rootView.findViewById<TextView>(R.id.subtitleTv)
        subTitleTv.text = mapRoute.descriptionText

        return rootView
    }
}
