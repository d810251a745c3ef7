/*
 * Lists map routes in a RecyclerView, each row showing a name, an optional info button and a small
 * map of the route. The map of each ViewHolder arrives asynchronously, so binding can happen
 * before or after it is ready. For that reason, both bindView and onMapReady call setMapLocation,
 * which does nothing until the map exists. Tapping a row or its map passes the route at the
 * holder's current position to onItemClick. The info button opens RouteDetailFragment and relies
 * on the context being a MainMenuActivity.
 */
package uk.co.ixbeza.app.ui.routes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.data.db.models.MapRouteLocation
import uk.co.ixbeza.app.ui.main.MainMenuActivity

class RouteAdapter(private val context: Context, private val routes: ArrayList<MapRoute>) :
    RecyclerView.Adapter<RouteAdapter.ViewHolder>() {

    /**
     * Has no bounds check, so a position outside 0 until routes.size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): MapRoute {
        return routes[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val v = inflater.inflate(R.layout.route_list_item, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    /**
     * Set by the owner of the adapter. While it is null, row and map taps are ignored.
     */
    var onItemClick: ((MapRoute) -> Unit)? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), OnMapReadyCallback {

        private lateinit var map: GoogleMap
        private val layout: View = view
        private val mapView: MapView = view.findViewById(R.id.routeMap)
        private val routeName: TextView = view.findViewById(R.id.routeName)
        private val infoButton: ImageButton = view.findViewById(R.id.infoButton)
        private var onRouteLocations = ArrayList<MapRouteLocation>()

        init {
            // The MapView is created once for each holder, with no saved state, and is reused
            // across binds.
            mapView.onCreate(null)
            mapView.getMapAsync(this)
            view.setOnClickListener {
                // The check skips taps on a holder that is no longer attached to an adapter
                // position, for example during removal.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(routes[adapterPosition])
            }
        }

        private fun setMapLocation() {
            // Returns early if the map is not ready yet. onMapReady calls this method again once
            // the map arrives.
            if (!::map.isInitialized) return
            val markers = ArrayList<Any?>()
            val polyLineArray = ArrayList<LatLng>()
            val builder: LatLngBounds.Builder = LatLngBounds.builder()
            for (routeLocation in onRouteLocations) {
                // Only locations marked onRoute are drawn. For example, in a list of four where
                // two are onRoute, the polyline has two points.
                if (routeLocation.onRoute) {
                    markers.add(routeLocation.location)
                    polyLineArray.add(
                        LatLng(
                            routeLocation.location.latitude.toDouble(),
                            routeLocation.location.longitude.toDouble()
                        )
                    )
                }
            }
            val polyline: Polyline = map.addPolyline(PolylineOptions().width(10f).color(Color.RED))
            polyline.points = (polyLineArray)

            // LatLngBounds.Builder.build() throws if no point was included, hence the check for an
            // empty list. Routes with no on-route locations keep the camera where it is.
            if (polyLineArray.isNotEmpty()) {
                for (post in polyLineArray) {
                    builder.include(post)
                }
                val bounds: LatLngBounds = builder.build()
                // CENTER & ZOOM CAMERA TO FIT ALL ROUTE POINTS:
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
            }
            map.uiSettings.isMapToolbarEnabled = false
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            map.setOnMapClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(routes[adapterPosition])
            }
        }

        fun bindView(position: Int) {
            val route = routes[position]

            mapView.tag = this
            // Replace the contents of a view (invoked by the layout manager)

            routeName.text = route.name
            onRouteLocations = route.mapRouteLocations
            val description = route.descriptionText
            // An empty description hides the info button. Any other text, even a blank space,
            // shows it.
            if (description.isEmpty()) {
                infoButton.visibility = View.GONE
            } else {
                infoButton.visibility = View.VISIBLE
            }
            infoButton.setOnClickListener {
                val modalFragment = RouteDetailFragment()
                val bundle = Bundle()
                // This is the key RouteDetailFragment reads the route from, so the two must match.
                // MapRoute must be Serializable.
                bundle.putSerializable("mapRoute", route)
                // The cast throws ClassCastException if the adapter was built with a context that
                // is not a MainMenuActivity. replace() swaps out whatever fragment currently sits
                // in the secondary modal container.
                modalFragment.arguments = bundle
                (context as MainMenuActivity).supportFragmentManager.beginTransaction()
                    .replace(R.id.secondary_modal_container, modalFragment, "TAG_ROUTE_DETAIL")
                    .commit()
            }
            setMapLocation()
        }

        /**
         * Throws if called before onMapReady, because map is lateinit. MAP_TYPE_NONE stops base
         * tiles from being drawn.
         */
        fun clearView() {
            map.clear()
            map.mapType = GoogleMap.MAP_TYPE_NONE
        }

        override fun onMapReady(googleMap: GoogleMap) {
            // The Maps SDK is initialized before the map is stored and drawn on.
            MapsInitializer.initialize(context)
            map = googleMap
            setMapLocation()
        }
    }
}
