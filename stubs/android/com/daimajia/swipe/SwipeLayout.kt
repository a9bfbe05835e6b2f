// Stand-in for com.daimajia.swipe's SwipeLayout: a swipe-to-reveal row. The last child is the
// surface, the earlier children are bottom views; a bottom view tied to an edge with addDrag (else
// the first child, at the right edge) is revealed by dragging the surface away from that edge, or
// by open(). ShowMode.PullOut slides the bottom view in with the surface, LayDown leaves it lying
// under the surface. No custom XML attributes.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The attrs argument only reaches FrameLayout. The library's own SwipeLayout XML attributes, such
 * as drag edge and show mode, are not read here, so layouts get the defaults set in code.
 */
class SwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class ShowMode { LayDown, PullOut }

    enum class DragEdge { Left, Top, Right, Bottom }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout?)
        fun onOpen(layout: SwipeLayout?)
        fun onStartClose(layout: SwipeLayout?)
        fun onClose(layout: SwipeLayout?)
        fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int)
        fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float)
    }

    private var showMode = ShowMode.PullOut
    private val dragViews = LinkedHashMap<DragEdge, View>()
    private var dragEdge = DragEdge.Right
    private val listeners = ArrayList<SwipeListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** How far the bottom view is revealed: 0 closed, 1 open. */
    private var fraction = 0f
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var downFraction = 0f
    private var velocityTracker: VelocityTracker? = null

    val surfaceView: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null

    val isOpen: Boolean get() = fraction == 1f

    fun setShowMode(mode: ShowMode) {
        showMode = mode
        requestLayout()
    }

    fun addDrag(dragEdge: DragEdge, child: View) {
        if (dragViews.isEmpty()) this.dragEdge = dragEdge
        dragViews[dragEdge] = child
        requestLayout()
    }

    fun addSwipeListener(listener: SwipeListener) {
        listeners.add(listener)
    }

    /**
     * Jumps straight to fully open and fires every listener callback synchronously, whereas the
     * library's open() animates the surface by default.
     */
    fun open() = moveTo(1f)

    fun close() = moveTo(0f)

    private fun bottomView(): View? =
        dragViews[dragEdge] ?: if (childCount > 1) getChildAt(0) else null

    private val horizontal get() = dragEdge == DragEdge.Left || dragEdge == DragEdge.Right

    /** +1 when the surface moves right/down to reveal, -1 when it moves left/up. */
    private val sign get() = if (dragEdge == DragEdge.Left || dragEdge == DragEdge.Top) 1f else -1f

    private fun revealSize(): Int {
        val bottom = bottomView() ?: return 0
        return if (horizontal) bottom.measuredWidth else bottom.measuredHeight
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each bottom view lies against its edge.
        val w = right - left
        val h = bottom - top
        val edges = if (dragViews.isNotEmpty()) dragViews else bottomView()?.let { mapOf(DragEdge.Right to it) }.orEmpty()
        for ((edge, child) in edges) {
            val cw = child.measuredWidth
            val ch = child.measuredHeight
            when (edge) {
                DragEdge.Right -> child.layout(w - paddingRight - cw, paddingTop, w - paddingRight, paddingTop + ch)
                DragEdge.Left -> child.layout(paddingLeft, paddingTop, paddingLeft + cw, paddingTop + ch)
                DragEdge.Top -> child.layout(paddingLeft, paddingTop, paddingLeft + cw, paddingTop + ch)
                DragEdge.Bottom -> child.layout(paddingLeft, h - paddingBottom - ch, paddingLeft + cw, h - paddingBottom)
            }
        }
        applyOffset()
    }

    private fun applyOffset() {
        val surface = surfaceView ?: return
        val bottom = bottomView()
        val size = revealSize()
        val shift = fraction * size * sign
        if (horizontal) surface.translationX = shift else surface.translationY = shift
        for (i in 0 until childCount - 1) {
            val child = getChildAt(i)
            child.visibility = if (child === bottom && fraction > 0f) View.VISIBLE else View.INVISIBLE
        }
        if (bottom != null && bottom !== surface) {
            // PullOut: the bottom view starts just beyond its edge and comes in with the surface.
            val pull = if (showMode == ShowMode.PullOut) -sign * (1f - fraction) * size else 0f
            if (horizontal) bottom.translationX = pull else bottom.translationY = pull
        }
    }

    private fun moveTo(target: Float) {
        val old = fraction
        if (target == old) return
        val current = ArrayList(listeners)
        if (old == 0f) current.forEach { it.onStartOpen(this) }
        if (old == 1f) current.forEach { it.onStartClose(this) }
        fraction = target
        applyOffset()
        val surface = surfaceView
        val dx = surface?.let { it.left + it.translationX.toInt() } ?: 0
        val dy = surface?.let { it.top + it.translationY.toInt() } ?: 0
        current.forEach { it.onUpdate(this, dx, dy) }
        if (target == 1f) current.forEach { it.onOpen(this) }
        if (target == 0f) current.forEach { it.onClose(this) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging) checkDragStart(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (bottomView() == null) return super.onTouchEvent(ev)
        velocityTracker?.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(ev)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) checkDragStart(ev)
                val size = revealSize()
                if (dragging && size > 0) {
                    val delta = if (horizontal) ev.x - downX else ev.y - downY
                    moveTo((downFraction + delta * sign / size).coerceIn(0f, 1f))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    val tracker = velocityTracker
                    tracker?.computeCurrentVelocity(1000)
                    val xvel = tracker?.xVelocity ?: 0f
                    val yvel = tracker?.yVelocity ?: 0f
                    ArrayList(listeners).forEach { it.onHandRelease(this, xvel, yvel) }
                    // Settles on whichever side of half the reveal size the drag ended, using the
                    // velocity only to pass it to onHandRelease, whereas the library also lets a
                    // fast fling decide.
                    moveTo(if (fraction > 0.5f) 1f else 0f)
                }
                dragging = false
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    private fun startTouch(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        downFraction = fraction
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain().also { it.addMovement(ev) }
    }

    private fun checkDragStart(ev: MotionEvent) {
        if (bottomView() == null) return
        val along = if (horizontal) ev.x - downX else ev.y - downY
        val across = if (horizontal) ev.y - downY else ev.x - downX
        if (abs(along) > touchSlop && abs(along) > abs(across)) {
            dragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }
}
