package qosi.fr.qosiui.Test.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import melnenix.TestModule.Model.QSActionType

/**
 * Step timeline of a running scenario: one circle per step on a line, the steps done filled, the
 * current one ringed by its progress (0 to 100), each with its action type's name underneath and
 * the last label given while it was current (the action's name at its start, its result at its end).
 * Steps count from 1; step 0 means none started. Setters may be called from any thread.
 */
class QSScenarioTimelineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val lock = Any()
    private var stepCount = 0
    private var step = 0
    private var stepProgress = 0f
    private var actionTypes: List<QSActionType> = emptyList()
    private val labels = HashMap<Int, String>()

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 3 * density }
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ACCENT; strokeWidth = 3 * density }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    private val linePaintRing = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = 3 * density }
    private val doneFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ACCENT }
    private val emptyFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val arcBounds = RectF()

    fun setStepCount(count: Int) {
        synchronized(lock) { stepCount = maxOf(0, count); step = minOf(step, stepCount) }
        postInvalidate()
    }

    /** Makes this step current; its progress starts again at 0 when the step changes. */
    fun setStep(newStep: Int) {
        synchronized(lock) {
            val s = newStep.coerceIn(0, stepCount)
            if (s != step) stepProgress = 0f
            step = s
        }
        postInvalidate()
    }

    fun setActionTypes(types: List<QSActionType>?) {
        synchronized(lock) { actionTypes = types?.toList() ?: emptyList() }
        postInvalidate()
    }

    /** The label of the current step (replaces its previous one); ignored while no step is current. */
    fun addLabel(label: String?) {
        synchronized(lock) { if (step > 0 && label != null) labels[step] = label }
        postInvalidate()
    }

    /** Progress of the current step, 0 to 100. */
    fun setStepProgress(progress: Float) {
        synchronized(lock) { stepProgress = progress.coerceIn(0f, 100f) }
        postInvalidate()
    }

    /** No step started, no progress, no labels (the step count and types stay). */
    fun reset() {
        synchronized(lock) { step = 0; stepProgress = 0f; labels.clear() }
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (2 * RADIUS_DP * density + 3 * textPaint.fontSpacing + paddingTop + paddingBottom + 8 * density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count: Int; val current: Int; val progress: Float; val types: List<QSActionType>; val texts: Map<Int, String>
        synchronized(lock) { count = stepCount; current = step; progress = stepProgress; types = actionTypes; texts = HashMap(labels) }
        if (count == 0) return
        val radius = RADIUS_DP * density
        val slot = (width - paddingLeft - paddingRight).toFloat() / count
        val cy = paddingTop + radius + ringPaint.strokeWidth
        fun cx(i: Int) = paddingLeft + slot * (i - 0.5f)

        canvas.drawLine(cx(1), cy, cx(count), cy, linePaint)
        if (current > 1) canvas.drawLine(cx(1), cy, cx(current), cy, donePaint)
        for (i in 1..count) {
            val done = i < current || (i == current && progress >= 100f)
            canvas.drawCircle(cx(i), cy, radius, if (done) doneFillPaint else emptyFillPaint)
            ringPaint.color = if (i <= current) ACCENT else Color.LTGRAY
            if (i == current && !done) {
                canvas.drawCircle(cx(i), cy, radius, linePaintRing)
                arcBounds.set(cx(i) - radius, cy - radius, cx(i) + radius, cy + radius)
                canvas.drawArc(arcBounds, -90f, 3.6f * progress, false, ringPaint)
            } else {
                canvas.drawCircle(cx(i), cy, radius, ringPaint)
            }
            val title = types.getOrNull(i - 1)?.let { type ->
                try { type.getLocalizedShortName(context) } catch (e: RuntimeException) { type.name }
            } ?: ""
            var y = cy + radius + ringPaint.strokeWidth + textPaint.fontSpacing
            canvas.drawText(title, cx(i), y, textPaint)
            val label = texts[i]
            if (label != null && label != title) {
                y += textPaint.fontSpacing
                canvas.drawText(label, cx(i), y, textPaint)
            }
        }
    }

    private companion object {
        const val RADIUS_DP = 10f
        val ACCENT = Color.rgb(0, 122, 204)
    }
}
