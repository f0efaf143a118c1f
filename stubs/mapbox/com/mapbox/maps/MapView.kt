// Stand-in for Mapbox Maps (com.mapbox.maps.MapView), which no registry serves: a plain view with
// no tiles. It paints a flat background in its style's colour, the place rings and the marker it
// was given (Web Mercator around its camera centre), and pans when dragged.
package com.mapbox.maps

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class MapView(context: Context) : View(context) {
    private val attribution = AttributionPlugin()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var zoom = 14.0
    private var marker: Pair<Double, Double>? = null
    private var rings: List<List<Pair<Double, Double>>> = emptyList()
    private var lastX = 0f
    private var lastY = 0f

    var styleUri: String = Style.MAPBOX_STREETS
        private set
    var centerLatitude = 0.0
        private set
    var centerLongitude = 0.0
        private set

    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = if (id == "MAPBOX_ATTRIBUTION_PLUGIN_ID") attribution as T else null

    fun loadStyleUri(uri: String) {
        styleUri = uri
        invalidate()
    }

    fun setCamera(latitude: Double, longitude: Double, zoom: Double = this.zoom) {
        centerLatitude = latitude.coerceIn(-85.0, 85.0)
        centerLongitude = longitude
        this.zoom = zoom
        invalidate()
    }

    /** Puts the marker at (latitude, longitude). */
    fun setMarker(latitude: Double, longitude: Double) {
        marker = latitude to longitude
        invalidate()
    }

    /** Closed rings of (latitude, longitude) points, drawn as filled outlines. */
    fun setRings(rings: List<List<Pair<Double, Double>>>) {
        this.rings = rings
        invalidate()
    }

    private fun world() = 256.0 * resources.displayMetrics.density * 2.0.pow(zoom)
    private fun worldX(lon: Double) = (lon + 180.0) / 360.0 * world()
    private fun worldY(lat: Double): Double {
        val s = sin(Math.toRadians(lat))
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * world()
    }
    private fun screenX(lon: Double) = (worldX(lon) - worldX(centerLongitude) + width / 2.0).toFloat()
    private fun screenY(lat: Double) = (worldY(lat) - worldY(centerLatitude) + height / 2.0).toFloat()

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(if (styleUri == Style.SATELLITE_STREETS) 0xFF33422F.toInt() else 0xFFE9E5DC.toInt())
        for (ring in rings) {
            val path = Path()
            ring.forEachIndexed { i, (lat, lon) ->
                if (i == 0) path.moveTo(screenX(lon), screenY(lat)) else path.lineTo(screenX(lon), screenY(lat))
            }
            path.close()
            paint.style = Paint.Style.FILL
            paint.color = 0x403F7FBF
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * resources.displayMetrics.density
            paint.color = 0xFF3F7FBF.toInt()
            canvas.drawPath(path, paint)
        }
        marker?.let { (lat, lon) ->
            val r = 7 * resources.displayMetrics.density
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            canvas.drawCircle(screenX(lon), screenY(lat), r + 2 * resources.displayMetrics.density, paint)
            paint.color = 0xFFD93F3F.toInt()
            canvas.drawCircle(screenX(lon), screenY(lat), r, paint)
        }
    }

    /** A drag moves the camera centre with the finger. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_MOVE -> {
                val x = worldX(centerLongitude) - (event.x - lastX)
                val y = worldY(centerLatitude) - (event.y - lastY)
                setCamera(Math.toDegrees(atan(sinh(PI * (1 - 2 * y / world())))), x / world() * 360.0 - 180.0)
            }
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}
