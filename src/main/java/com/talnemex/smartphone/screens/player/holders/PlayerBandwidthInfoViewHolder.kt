/*
 * Shows a debug panel over the player with a one-line info text and a chart view that plots
 * network and stream figures over time. Player state comes in through updateState: for playback it
 * passes the resolution, track list and QOS on to the nested BandwidthChartsView, and for idle it
 * clears everything. The chart keeps a fixed window of 32 samples. Each sample's values are turned
 * into pixel heights when it is added, so the bandwidth scale must be set by setPlayerInfo before
 * setQOS adds samples. onDraw then stacks the bandwidth chart, the times chart (only on TV
 * devices) and a buffer bar, all sharing one Paint that every helper reconfigures before drawing.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.libdeviceutils.DeviceType
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.libmediaplayercommon.base.player.PlayerQOS
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import java.util.ArrayDeque
import java.util.Collections

class PlayerBandwidthInfoViewHolder(private val rootView: View) {

    /**
     * One legend entry of a chart; entries whose id is PlayerQOS.ID.EMPTY are titles only and get
     * no value or sample line.
     */
    private data class DescriptionText(
        val text: String, val id: PlayerQOS.ID, val color: Int
    ) {
        override fun toString(): String = "DescriptionText(mText=$text, mId=$id, mColor=$color)"
    }

    /**
     * One level of a chart's vertical scale, a value plus an optional label drawn at the left edge
     * of its grid line.
     */
    private data class BandwidthInfo(val value: Int = 0, val description: String = "") {
        override fun toString(): String = "BandwidthInfo(mValue=$value, mDescription=$description)"
    }

    /**
     * Draws the charts in onDraw from the sample window, which setQOS fills and which reset and
     * highlightLastSample change; chartHeight is known from construction, but chartWidth stays 0
     * until the first draw gives a canvas.
     */
    class BandwidthChartsView(context: Context, attrs: AttributeSet) : View(context, attrs) {
        companion object {
            /**
             * All sizes in units are later multiplied by the truncated screen density, so
             * CHART_HEIGHT_UNIT 100 at density 2 gives a chart 200 px tall.
             */
            private const val SAMPLE_COUNT = 32
            private const val MAX_KBPS = 16384
            private const val MAX_TIME_MS = 10000
            private const val LOW_BUFFER_PERCENT = 30
            private const val MID_BUFFER_PERCENT = 50
            private const val GRID_STEPS = 4
            private const val COLOR_NET = Color.GREEN
            private const val COLOR_STREAM = Color.MAGENTA
            private const val COLOR_START = Color.MAGENTA
            private const val COLOR_TOTAL = Color.GREEN
            private const val COLOR_LOOKUP = Color.BLUE
            private const val COLOR_CONNECT = Color.WHITE
            private const val CHART_HEIGHT_UNIT = 100
            private const val GAP_UNITS = 20
            private const val STROKE_UNIT = 1
            private const val POINT_RADIUS = 4
        }

        private val bandwidthPath = Path()
        private val timesPath = Path()
        private val streamPath = Path()
        private val bufferPath = Path()
        private var textSize: Float = 0.toFloat()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Oldest sample first; setQOS drops from the head and adds at the tail, so the deque holds
         * 32 entries after init or reset.
         */
        private val samples = ArrayDeque<BandwidthSample>(SAMPLE_COUNT)
        /**
         * Fixed time scale in ms; as interpolatePosition gives each entry an equal share of the
         * height, the spacing is not linear, e.g. 0 to 10 ms takes as much height as 4000 to 10000
         * ms.
         */
        private val timeScale = ArrayList<BandwidthInfo>()
        private val bandwidthSeries = ArrayList<DescriptionText>()
        private val timeSeries = ArrayList<DescriptionText>()
        private var cornerEffect: CornerPathEffect? = null
        private var dashEffect: DashPathEffect? = null
        /**
         * Set on the first draw to the canvas width minus an eighth, leaving a right margin for
         * the scale labels, e.g. 800 px gives 700 px.
         */
        private var chartWidth: Float = 0.toFloat()
        private var chartHeight: Float = 0.toFloat()
        private var density: Float = 0.toFloat()
        /**
         * Null until setPlayerInfo receives tracks; while null every bandwidth scales to 0 and the
         * grid shows only its frame.
         */
        private var bandwidths: ArrayList<BandwidthInfo>? = null
        private var qos: PlayerQOS? = null
        /**
         * Raw stream bandwidth of the latest QOS, compared against scale values to pick the label
         * colour.
         */
        private var currentBandwidth: Int = 0
        /**
         * The times chart is only drawn on TV devices.
         */
        private var showTimesChart: Boolean = false

        init {
            init(context)
        }

        private fun init(context: Context) {
            textSize = resources.getDimensionPixelSize(DimenRes.chartTextSize).toFloat()
            paint.style = Paint.Style.STROKE
            // This initial width is overwritten by every draw helper, each of which sets its own
            // width.
            paint.strokeWidth = (STROKE_UNIT * 4).toFloat()
            paint.textSize = textSize

            cornerEffect = CornerPathEffect(5f)
            // Dash pattern of 20 px on, 20 off, 5 on and 20.5 off, used for the grid lines.
            dashEffect = DashPathEffect(floatArrayOf(20f, 20f, 5f, 20.5f), 0f)
            paint.pathEffect = cornerEffect

            // nCopies repeats one BandwidthSample instance 32 times, so the prefilled slots are a
            // single shared all-zero object.
            samples.addAll(ArrayList(Collections.nCopies(SAMPLE_COUNT, BandwidthSample())))

            showTimesChart = DeviceType.getInstance(context).isTv

            // Legend order sets the left-to-right order of the entries, each entry taking an equal
            // share of the chart width.
            bandwidthSeries.add(DescriptionText("Band(kbs)", PlayerQOS.ID.EMPTY, Color.WHITE))
            bandwidthSeries.add(
                DescriptionText(
                    "stream", PlayerQOS.ID.STREAM_BANDWIDTH, COLOR_STREAM
                )
            )
            bandwidthSeries.add(DescriptionText("net", PlayerQOS.ID.NET_BANDWIDTH, COLOR_NET))

            timeSeries.add(DescriptionText("Times(ms)", PlayerQOS.ID.EMPTY, Color.WHITE))
            timeSeries.add(
                DescriptionText(
                    "connect", PlayerQOS.ID.NET_CONNECT_TIME, COLOR_CONNECT
                )
            )
            timeSeries.add(
                DescriptionText(
                    "lookup", PlayerQOS.ID.NET_NAME_LOOKUP_TIME, COLOR_LOOKUP
                )
            )
            timeSeries.add(
                DescriptionText(
                    "start", PlayerQOS.ID.NET_START_TRANSFER_TIME, COLOR_START
                )
            )
            timeSeries.add(
                DescriptionText(
                    "total", PlayerQOS.ID.NET_TOTAL_TIME, COLOR_TOTAL
                )
            )

            timeScale.add(BandwidthInfo(0))
            timeScale.add(BandwidthInfo(10))
            timeScale.add(BandwidthInfo(50))
            timeScale.add(BandwidthInfo(100))
            timeScale.add(BandwidthInfo(400))
            timeScale.add(BandwidthInfo(1000))
            timeScale.add(BandwidthInfo(4000))
            timeScale.add(BandwidthInfo(MAX_TIME_MS))

            // Called without a canvas, so only density and chartHeight are set here, which setQOS
            // needs to scale values before the first draw.
            updateSizes(null)
        }

        /**
         * Recomputes only while height or width is still 0, so the sizes are fixed once the first
         * canvas has set chartWidth and later canvas size changes are not picked up.
         */
        private fun updateSizes(canvas: Canvas?) {
            if (chartHeight == 0f || chartWidth == 0f) {
                // The density is cut to a whole number, so 2.75 becomes 2.0 and the chart is 200
                // px tall.
                density = resources.displayMetrics.density.toInt().toFloat()
                chartHeight = (density * CHART_HEIGHT_UNIT)
                if (canvas != null) {
                    chartWidth = (canvas.width - canvas.width / 8).toFloat()
                }
            }
        }

        private fun scaleTime(timeMilliseconds: Int): Float {
            return interpolatePosition(timeScale, timeMilliseconds)
        }

        private fun formatNumber(value: Int): String {
            return value.toString()
        }

        private fun scaleBandwidth(bandwidthKBs: Int): Float {
            return interpolatePosition(bandwidths, bandwidthKBs)
        }

        private fun formatValue(value: Int): String {
            // Negative QOS values are shown as "Timeout!" instead of a number.
            return if (value >= 0) value.toString() else "Timeout!"
        }

        /**
         * Draws a solid frame, then collects one horizontal line per bandwidth scale entry into a
         * path and draws them all dashed in one call; the labels are drawn as it goes.
         */
        private fun drawBandwidthGrid(canvas: Canvas, bottom: Float) {
            bandwidthPath.addRect(0f, bottom - chartHeight, chartWidth, bottom, Path.Direction.CW)
            paint.style = Paint.Style.STROKE
            paint.color = Color.LTGRAY
            paint.strokeWidth = STROKE_UNIT.toFloat()
            canvas.drawPath(bandwidthPath, paint)
            bandwidthPath.rewind()
            // Without a bandwidth scale only the frame is drawn.
            val local = bandwidths ?: return
            paint.style = Paint.Style.FILL
            val count = local.size
            // Entry i sits at i * step above the bottom, the same spacing interpolatePosition
            // uses, so a sample equal to an entry's value lands on that entry's line.
            val step = chartHeight / count
            if (count > 0) {
                for (index in 0 until count) {
                    val level = bottom - index * step
                    bandwidthPath.moveTo(0f, level)
                    bandwidthPath.lineTo(chartWidth, level)

                    val bandwidth = local[index]
                    val value = formatNumber(bandwidth.value)
                    // The currently played bitrate is highlighted
                    val color = if (bandwidth.value == currentBandwidth) Color.GREEN else Color.LTGRAY
                    if (!TextUtils.isEmpty(bandwidth.description)) {
                        drawText(canvas, 0f, level, bandwidth.description, color, textSize)
                    }
                    // The number is drawn at x = chartWidth, inside the right margin updateSizes
                    // leaves, and moved down half a text height to sit around the line.
                    drawText(
                        canvas,
                        chartWidth,
                        level + paint.textSize / 2,
                        value,
                        color,
                        textSize
                    )
                }
            }
            paint.color = Color.LTGRAY
            paint.strokeWidth = STROKE_UNIT.toFloat()
            paint.pathEffect = dashEffect
            canvas.drawPath(bandwidthPath, paint)
            bandwidthPath.rewind()
        }

        /**
         * Takes the top of the chart, draws the grid, the legend along the top edge and one line
         * per series, and returns the chart's bottom edge for the next chart to stack below.
         */
        private fun drawBandwidthSeries(
            canvas: Canvas, top: Float, sampleArray: Array<BandwidthSample>
        ): Float {
            var top = top
            top += chartHeight
            var y: Float
            var x = 0.0f
            drawBandwidthGrid(canvas, top)
            for (description in bandwidthSeries) {
                // Each legend entry takes an equal share of the width, e.g. 700 px over 3 entries
                // gives about 233 px each.
                y = chartWidth / bandwidthSeries.size

                var text = description.text
                if (description.id !== PlayerQOS.ID.EMPTY) {
                    val qos = qos
                    if (qos != null) {
                        // The legend shows the raw current QOS value, while the line beneath is
                        // drawn from scaled sample heights.
                        text += " " + formatValue(qos.valueFor(description.id))
                    }
                }
                drawText(canvas, x, top - chartHeight, text, description.color, textSize)
                x += y
                if (description.id !== PlayerQOS.ID.EMPTY) {
                    drawSampleLine(canvas, top, sampleArray, description.id, description.color, STROKE_UNIT * 2)
                }
            }
            return top
        }

        /**
         * Same layout as the bandwidth grid but against the fixed timeScale, with all labels white
         * and no per-line description.
         */
        private fun drawTimesGrid(canvas: Canvas, bottom: Float) {
            timesPath.addRect(0f, bottom - chartHeight, chartWidth, bottom, Path.Direction.CW)

            paint.style = Paint.Style.STROKE
            paint.color = Color.LTGRAY
            paint.strokeWidth = STROKE_UNIT.toFloat()
            canvas.drawPath(timesPath, paint)
            timesPath.rewind()
            paint.style = Paint.Style.FILL

            val count = timeScale.size
            val step = chartHeight / count
            if (count > 0) {
                for (index in 0 until count) {
                    val level = bottom - index * step
                    timesPath.moveTo(0f, level)
                    timesPath.lineTo(chartWidth, level)

                    val bandwidth = timeScale[index]
                    val value = formatNumber(bandwidth.value)
                    val color = Color.WHITE
                    paint.color = Color.LTGRAY
                    drawText(
                        canvas,
                        chartWidth,
                        level + paint.textSize / 2,
                        value,
                        color,
                        textSize
                    )
                }
            }
            paint.color = Color.LTGRAY
            paint.strokeWidth = STROKE_UNIT.toFloat()
            paint.pathEffect = dashEffect
            canvas.drawPath(timesPath, paint)
            timesPath.rewind()
        }

        /**
         * Like drawBandwidthSeries, but moves down by a gap and a chart height first, so it sits
         * one gap below the chart whose bottom it is given.
         */
        private fun drawTimesSeries(
            canvas: Canvas, top: Float, sampleArray: Array<BandwidthSample>
        ): Float {
            var top = top
            // With density 2 and a bandwidth chart ending at 240, this chart spans 280 to 480 and
            // 480 is returned.
            top += density * GAP_UNITS + chartHeight
            var y: Float
            var x = 0.0f
            drawTimesGrid(canvas, top)
            for (description in timeSeries) {
                y = chartWidth / timeSeries.size

                var text = description.text
                if (description.id !== PlayerQOS.ID.EMPTY) {
                    val qos = qos
                    if (qos != null) {
                        text += " " + formatValue(qos.valueFor(description.id))
                    }
                }
                drawText(canvas, x, top - chartHeight, text, description.color, textSize)
                x += y
                if (description.id !== PlayerQOS.ID.EMPTY) {
                    drawSampleLine(canvas, top, sampleArray, description.id, description.color, STROKE_UNIT * 2)
                }
            }
            return top
        }

        /**
         * Draws a thick horizontal bar whose length shows the buffer fill, plus a text with the
         * percent and seconds; nothing is drawn before the first setQOS.
         */
        private fun drawBufferChart(canvas: Canvas, top: Float, sampleArray: Array<BandwidthSample>?) {
            val qos = qos?:return

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = (STROKE_UNIT * 8).toFloat()
            paint.pathEffect = cornerEffect
            val perc = qos.valueFor(PlayerQOS.ID.BUFFER_PERCENTS).toFloat()
            // Integer division happens before the conversion, so 2500 ms shows as 2.0 seconds.
            val millisec = (qos.valueFor(PlayerQOS.ID.BUFFER_MILI_SECONDS) / 1000).toFloat()
            // The bar can use at most 60% of the chart width, and the text starts where that zone
            // ends; at 50% of 700 px the bar is 210 px long.
            val charWidth = 6 * chartWidth / 10
            bufferPath.moveTo(0f, top)
            bufferPath.lineTo(perc * charWidth / 100, top)
            // Under 30% red, 30 up to under 50% yellow, 50% and above green.
            if (perc < LOW_BUFFER_PERCENT) {
                paint.color = Color.RED
            } else if (perc >= LOW_BUFFER_PERCENT && perc < MID_BUFFER_PERCENT) {
                paint.color = Color.YELLOW
            } else {
                paint.color = Color.GREEN
            }
            canvas.drawPath(bufferPath, paint)
            bufferPath.rewind()
            drawText(canvas, charWidth, top, "Buf: $perc(%) ~ $millisec(sec)", Color.WHITE, textSize)
        }

        /**
         * Builds one polyline through the samples in window order, with sample heights measured up
         * from the bottom, and draws it in the given colour and width.
         */
        private fun drawSampleLine(
            canvas: Canvas,
            bottom: Float,
            sampleArray: Array<BandwidthSample>?,
            id: PlayerQOS.ID,
            color: Int,
            width: Int
        ) {
            if (sampleArray == null || streamPath == null) return
            streamPath.rewind()
            val count = sampleArray.size
            // The path starts at the first sample's height; the loop then runs lineTo from sample
            // 0 onward.
            streamPath.moveTo(0f, bottom - sampleArray[0].valueFor(id))
            var i = 0
            while (count > i && i < SAMPLE_COUNT) {
                // Samples are spread over 32 slots, so with chartWidth 640 they are 20 px apart
                // and the newest is drawn at x = 620.
                val x = i * chartWidth / SAMPLE_COUNT
                val y = bottom - sampleArray[i].valueFor(id)
                streamPath.lineTo(x, y)
                // Marks the samples taken when the video resolution changed
                if (sampleArray[i].highlighted && id == PlayerQOS.ID.STREAM_BANDWIDTH) {
                    streamPath.addCircle(x, y, POINT_RADIUS.toFloat(), Path.Direction.CW)
                }
                i++
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = width.toFloat()
            paint.pathEffect = cornerEffect
            paint.color = color
            canvas.drawPath(streamPath, paint)
        }

        // Maps a value onto the chart height, each scale entry taking an equal share of it
        private fun interpolatePosition(percentArray: ArrayList<BandwidthInfo>?, target: Int): Float {
            // A null scale or a target of 0 gives 0, the bottom of the chart.
            if (percentArray == null || target == 0) return 0f
            val count = percentArray.size
            if (count == 0) return 0f
            // Values at or above the last entry are set to the full chart height, the top edge of
            // the frame.
            if (target >= percentArray[count - 1].value) return chartHeight
            // Example with the time scale and chartHeight 200: 8 entries give step 25; target 75
            // ms falls between 50 at i = 2 and 100, so x = 2 + 25/50 = 2.5 and the result is 62.5
            // px.
            val step = chartHeight / count
            var x = 0f
            if (count > 0) {
                var i = 0
                while (true) {
                    val v1 = percentArray[i].value
                    val v2 = if (i + 1 < count) percentArray[i + 1].value else 0
                    // Only a target strictly between two neighbours or equal to an entry matches;
                    // a negative target matches nothing and returns 0.
                    if (target > v1 && target < v2) {
                        x = i.toFloat() + when {
                            (v2 - v1) > 0 -> (target - v1).toFloat() / (v2 - v1).toFloat()
                            else -> 1f
                        }
                        break
                    } else if (target == v1) {
                        x = i.toFloat()
                        break
                    }
                    if (++i >= count) break
                }
            }
            return x * step
        }

        /**
         * Every text draw resets the shared Paint to fill style and the given colour and size.
         */
        private fun drawText(
            canvas: Canvas, x: Float, y: Float, text: String, color: Int, size: Float
        ) {
            paint.textSize = size
            paint.style = Paint.Style.FILL
            paint.color = color
            paint.strokeWidth = (STROKE_UNIT * 2).toFloat()
            canvas.drawText(text, x, y, paint)
        }

        /**
         * Refills the window with 32 zero samples and overwrites the held QOS object with the
         * values of a new PlayerQOS; the bandwidth scale is kept.
         */
        fun reset() {
            samples.clear()
            qos?.copyFrom(PlayerQOS())
            samples.addAll(ArrayList(Collections.nCopies(SAMPLE_COUNT, BandwidthSample())))
        }

        /**
         * Marks the newest sample so drawSampleLine circles it on the stream line; all-zero
         * samples, such as the prefilled ones, are never marked.
         */
        fun highlightLastSample() {
            if (samples.isEmpty()) return
            val lastSample = samples.last
            if (lastSample != null && lastSample.netBandwidth != 0f && lastSample.streamBandwidth != 0f) {
                lastSample.highlighted = true
            }
        }

        /**
         * Stacks the charts top down, starting one gap below the view's top: bandwidth, then times
         * if enabled, then the buffer bar one more gap lower.
         */
        override fun onDraw(canvas: Canvas) {
            updateSizes(canvas)
            // Copying the deque gives the draw helpers a fixed array to index even if setQOS
            // changes the deque meanwhile.
            val sampleArray = samples.toTypedArray()
            if (sampleArray.size == 0) return
            var y = drawBandwidthSeries(canvas, density * GAP_UNITS, sampleArray)
            if (showTimesChart) {
                y = drawTimesSeries(canvas, y, sampleArray)
            }
            drawBufferChart(canvas, y + density * GAP_UNITS, sampleArray)
        }

        /**
         * Rebuilds the bandwidth scale from the tracks; a null or empty track list keeps the
         * previous scale.
         */
        fun setPlayerInfo(tracksInfo: TracksInfo?) {
            if (tracksInfo == null) return
            if (tracksInfo.tracks.size > 0) {
                var value = 0
                bandwidths = ArrayList()
                bandwidths!!.add(BandwidthInfo(0))
                val tracks = tracksInfo.tracks
                // Tracks are read from last to first and hidden tracks are skipped; each bitrate
                // is divided by 1024, so 1024000 gives 1000.
                for (i in tracks.indices.reversed()) {
                    val bandwidth = tracks[i]
                    if (!bandwidth.isHidden)
                        bandwidths!!.add(
                            BandwidthInfo(
                                bandwidth.bitrate / 1024,
                                bandwidth.title
                            )
                        )
                }
                // value grows by step each time. With step 4096 the appended entries are 4096, 8192,
                // 12288 and 16384.
                val step = (MAX_KBPS - value) / GRID_STEPS
                // After the track entries come four fixed levels, so tracks of 1000 and 2000 give
                // the scale 0, 1000, 2000, 4096, 8192, 12288, 16384.
                for (i in 1..GRID_STEPS) {
                    value += step
                    bandwidths!!.add(BandwidthInfo(value, ""))
                }
            }
        }

        /**
         * Converts a QOS update into one sample of pixel heights against the current scales, adds
         * it to the window and requests a redraw.
         */
        fun setQOS(qos: PlayerQOS) {
            this.qos = qos
            val sample = BandwidthSample()
            // Scaled values stay as they were computed, so later scale or size changes do not move
            // samples already stored.
            sample.netBandwidth = scaleBandwidth(qos.netBandwidth).toFloat()
            sample.streamBandwidth = scaleBandwidth(qos.streamBandwidth).toFloat()
            sample.totalTime = scaleTime(qos.totalTime).toFloat()
            sample.connectTime = scaleTime(qos.connectTime).toFloat()
            sample.nameLookupTime = scaleTime(qos.nameLookupTime).toFloat()
            sample.startTransferTime = scaleTime(qos.startTransferTime).toFloat()
            // Buffer fields are stored unscaled; the buffer bar reads its values from the held
            // QOS, not from samples.
            sample.bufferPercents = qos.bufferPercents.toFloat()
            sample.bufferMillis = qos.bufferMillis.toFloat()
            currentBandwidth = qos.streamBandwidth
            // Dropping the oldest sample keeps the window at 32 entries, so the chart scrolls left
            // by one slot per update.
            if (samples.size >= SAMPLE_COUNT) samples.poll()
            samples.add(sample)
            // postInvalidate only requests the redraw and may be called from a thread other than
            // the UI thread.
            postInvalidate()
        }
    }

    /**
     * Per-update values as drawn by the charts; the bandwidth and time fields hold pixel heights,
     * the buffer fields raw values.
     */
    private class BandwidthSample {
        var streamBandwidth: Float = 0.toFloat()
        var netBandwidth: Float = 0.toFloat()
        var totalTime: Float = 0.toFloat()
        var startTransferTime: Float = 0.toFloat()
        var nameLookupTime: Float = 0.toFloat()
        var connectTime: Float = 0.toFloat()
        var bufferMillis: Float = 0.toFloat()
        var bufferPercents: Float = 0.toFloat()

        var highlighted: Boolean = false

        /**
         * Ids without a field, including EMPTY, give 0.
         */
        fun valueFor(id: PlayerQOS.ID): Float = when (id) {
            PlayerQOS.ID.NET_BANDWIDTH -> netBandwidth
            PlayerQOS.ID.STREAM_BANDWIDTH -> streamBandwidth
            PlayerQOS.ID.NET_TOTAL_TIME -> totalTime
            PlayerQOS.ID.NET_START_TRANSFER_TIME -> startTransferTime
            PlayerQOS.ID.NET_NAME_LOOKUP_TIME -> nameLookupTime
            PlayerQOS.ID.NET_CONNECT_TIME -> connectTime
            PlayerQOS.ID.BUFFER_MILI_SECONDS -> bufferMillis
            PlayerQOS.ID.BUFFER_PERCENTS -> bufferPercents
            else -> 0f
        }
    }

    /**
     * All three views are looked up in rootView, and the charts view must be a BandwidthChartsView
     * or the cast throws.
     */
    private val toggleButton = rootView.findViewById<Button>(ResourceIds.btn_toggle_bitrate_info)
    private val infoText = rootView.findViewById<TextView>(ResourceIds.txt_bitrate_info)
    private val chartsView = rootView.findViewById<View>(ResourceIds.charts_bitrate) as BandwidthChartsView
    /**
     * Copy of the last QOS used to skip updates that have not changed.
     */
    private val lastQos = PlayerQOS()
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Running total in KB, summed over changed QOS updates and cleared when the player goes idle.
     */
    private var trafficKb: Long = 0
    private var tracksInfo: TracksInfo? = null

    init {
        // The panel starts expanded at a third of the screen width.
        toggleButton.setOnClickListener { toggleVisibility() }
        updateWidth()
    }

    /**
     * Switches between expanded, where text and charts are shown at a third of the screen width,
     * and collapsed, where only the toggle button's width is kept.
     */
    private fun toggleVisibility() {
        val hide = infoText.visibility == View.VISIBLE
        if (hide) {
            infoText.visibility = View.GONE
            rootView.layoutParams = rootView.layoutParams.apply {
                width = toggleButton.width
                if (width == 0) {
                    // Before the button is laid out its width is 0, so a fallback of 40 dp is
                    // used, e.g. 80 px at density 2.
                    width = (baseWidth2 * rootView.resources.displayMetrics.density).toInt()
                }
                chartsView.visibility = View.INVISIBLE
            }
            // The parent is asked to lay out again so the new width takes effect.
            rootView.parent?.requestLayout()
        } else {
            infoText.visibility = View.VISIBLE
            chartsView.visibility = View.VISIBLE
            updateWidth()
        }
        // The scale mode passed depends only on whether the panel was collapsed or expanded.
        SurfaceUtils.setScaleMode(if (hide) 1 else 2)
    }

    /**
     * Compared with !=, so an equal TracksInfo does not rebuild the scale.
     */
    private fun updateTracksInfo(tracksInfo: TracksInfo?) {
        if (this.tracksInfo != tracksInfo) {
            this.tracksInfo = tracksInfo
            chartsView.setPlayerInfo(tracksInfo)
        }
    }

    /**
     * Changes are found by comparing string forms, so an update whose string matches the last one
     * changes nothing, not even the traffic total.
     */
    private fun updateQos(newQos: PlayerQOS) {
        if (lastQos.toString() != newQos.toString()) {
            lastQos.copyFrom(newQos)
            val surfaceString = SurfaceUtils.getSurfaceInfo()
            // Traffic is summed in KB and shown in MB by integer division, so 3000 KB shows as 2
            // mb.
            trafficKb += (newQos.bytes / 1024).toLong()

            infoText.text =
                "Res: ${videoWidth}x$videoHeight, d: $surfaceString(${newQos.quality}), traffic: ${trafficKb / 1024} mb"

            chartsView.setQOS(newQos)
        }
    }
    /**
     * A change of video size marks the newest chart sample, which at that point is still the one
     * from the previous QOS update.
     */
    private fun updateResolution(videoWidth: Int, videoHeight: Int) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
            chartsView.highlightLastSample()
        }
    }

    /**
     * Sets the panel width to a third of the screen width, e.g. 360 px on a 1080 px wide screen.
     */
    private fun updateWidth() {
        rootView.layoutParams = rootView.layoutParams.apply {
            width = DeviceUtils.getScreenSize(TvApplication.AppContextWrapper.context).x / 3
        }
        rootView.parent.requestLayout()
    }

    /**
     * INVISIBLE instead of GONE keeps the panel's space in the layout; where SurfaceUtils is not
     * supported the panel stays hidden.
     */
    fun setVisible(visible: Boolean) {
        if (visible && SurfaceUtils.isSupported()) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.INVISIBLE
        }
    }

    /**
     * Does nothing where SurfaceUtils is not supported; states other than Playback and Idle are
     * ignored.
     */
    fun updateState(state: PlayerControllerState) {
        if (!SurfaceUtils.isSupported()) return
        when (state) {
            is PlayerControllerState.Playback -> state.playback.apply {
                // Track info is passed on before the QOS so the new sample is scaled against the
                // new bandwidth scale.
                updateResolution(videoSize.width, videoSize.height)
                updateTracksInfo(tracksInfo)
                updateQos(qos)
            }
            is PlayerControllerState.Idle -> {
                chartsView.reset()
                // Clearing tracksInfo makes the next Playback state send its tracks to the chart
                // again even if they are equal to the old ones.
                tracksInfo = null
                videoWidth = 0
                videoHeight = 0
                trafficKb = 0
                infoText.text = ""
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Collapsed panel width in dp, used when the toggle button has no width yet.
         */
        private const val baseWidth2 = 40
    }
}
