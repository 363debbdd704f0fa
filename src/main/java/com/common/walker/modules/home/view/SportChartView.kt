package com.common.walker.modules.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.common.walker.walk.WalkManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The steps of the last seven days (today on the right) as bars, each with its count above and
 * its date below.
 */
class SportChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val days = mutableListOf<Pair<String, Int>>()
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF2FB36B") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF666666")
        textAlign = Paint.Align.CENTER
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    /** Reads the stored daily steps again and redraws. */
    fun updateSportChart() {
        val allStep = WalkManager.getAllStep()
        val keyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val labelFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -6) }
        days.clear()
        repeat(7) {
            days.add(labelFormat.format(calendar.time) to (allStep[keyFormat.format(calendar.time)] ?: 0))
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (days.isEmpty()) return
        val line = textPaint.textSize * 1.5f
        val chartHeight = height - 2 * line
        val columnWidth = width.toFloat() / days.size
        val max = days.maxOf { it.second }.coerceAtLeast(1)
        days.forEachIndexed { i, (label, steps) ->
            val centerX = columnWidth * (i + 0.5f)
            val top = line + chartHeight * (1 - steps.toFloat() / max)
            canvas.drawRect(centerX - columnWidth / 4, top, centerX + columnWidth / 4, line + chartHeight, barPaint)
            canvas.drawText(steps.toString(), centerX, top - textPaint.textSize / 3, textPaint)
            canvas.drawText(label, centerX, height - textPaint.textSize / 3, textPaint)
        }
    }
}
