/*
 * Renders a row of check-in levels from a list of BreakthroughInfo, and gives each item an equal
 * share of recyclerViewWidth. When a row is bound it takes one of four looks. Status 0 is a passed
 * level. The last item, unless passed, is the boss level with a gift bubble. Status 1 is the
 * current level with a coin bubble, and any other status is an upcoming level. Binding the current
 * level keeps its bubble view and starts a looping bounce animator, and cancelAnimation hides that
 * bubble and stops the animator.
 */
package com.common.walker.modules.home

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.R
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class BreakthroughAdapter(val data: List<BreakthroughInfo>) : RecyclerView.Adapter<BreakthroughAdapter.ViewHolder>() {

    /**
     * Must be set before items are created, because onCreateViewHolder divides it by the item
     * count; if left at 0, every item gets zero width.
     */
    var recyclerViewWidth = 0

    /**
     * Bubble of the most recently bound current-level item, moved by the animator's update
     * listener.
     */
    private var animBubbleView: View? = null

    private var bubbleAnimator: ValueAnimator? = null

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<TextView>(R.id.icon)
        val bubble = itemView.findViewById<TextView>(R.id.bubble)
        val desc: TextView = itemView.findViewById(R.id.descTextView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = data[position]
        holder.itemView.setOnClickListener {
            // position is the index captured at bind time, not read again when the click happens.
            if (position != RecyclerView.NO_POSITION) listener?.onClick(it, position)
        }
        // Status 0 is checked first, so a passed last item shows as passed rather than as the boss
        // level.
        if (info.status == 0) {
            holder.bubble.visibility = View.INVISIBLE
            holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_unselected)
            holder.icon.text = info.coins.toString()
            holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_999999))
            holder.desc.text = "已过关"
        } else {
            if (position == data.size - 1) {
                holder.bubble.visibility = View.VISIBLE
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_gift)
                holder.icon.text = ""
                holder.desc.text = "BOSS战"
                holder.bubble.visibility = View.VISIBLE
                holder.bubble.text = "神秘礼物"
            } else if (info.status == 1) {
                holder.bubble.visibility = View.VISIBLE
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_double)
                holder.icon.text = ""
                holder.desc.text = "当前关卡"
                holder.bubble.visibility = View.VISIBLE
                holder.bubble.text = "+${info.coins}"
                // Only one bubble is tracked, so a later bind of a status-1 item takes the
                // animation over from this one.
                animBubbleView = holder.bubble
                startAnimation()
            } else {
                holder.bubble.visibility = View.INVISIBLE
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_selected)
                holder.icon.text = info.coins.toString()
                holder.desc.text = "第${info.checkPoint}关"
            }
        }
    }

    private fun startAnimation() {
        // Bounces the bubble between 0 and 2dp, converted to pixels, reversing every 800 ms and
        // repeating until cancelled. A rebind's animator replaces the one already running.
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(0f, HBDisplayUtil.dp2Px(HBApplication.context, 2f))
        bubbleAnimator?.repeatCount = -1
        bubbleAnimator?.repeatMode = ValueAnimator.REVERSE
        bubbleAnimator?.duration = 800
        bubbleAnimator?.addUpdateListener {
            animBubbleView?.translationY = it.animatedValue as Float
        }
        bubbleAnimator?.start()
    }

    /**
     * Hides the tracked bubble before dropping the reference, then stops the animator; the next
     * status-1 bind starts a new one.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_breakthrough, parent, false)
        // Width is integer-divided: a 1080 px list with 7 levels gives 154 px items and leaves 2
        // px unused.
        view.layoutParams =
            LinearLayout.LayoutParams(recyclerViewWidth / data.size, ViewGroup.LayoutParams.MATCH_PARENT)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
