/*
 * Draws a row of check-in days in a RecyclerView, with each cell taking an equal share of
 * recyclerViewWidth. A day not yet checked shows its coin amount, except the last day, which shows
 * a gift. A checked day shows either a greyed "claimed" state or, for the current day, a doubling
 * offer with a bobbing coin bubble. Taps go to the registered listener along with the cell
 * position. Only one bubble animates at a time, and callers stop it with cancelAnimation.
 */
package com.common.walker.modules.earn

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.Constants
import com.common.walker.R
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class CheckInAdapter(val data: List<CheckInfo>) : RecyclerView.Adapter<CheckInAdapter.ViewHolder>() {

    private var listener: OnItemClickListener? = null
    /**
     * Must be set before the first cell is created, because onCreateViewHolder divides it among
     * the cells; if it is left at 0, every cell has zero width.
     */
    var recyclerViewWidth: Int = 0
    /**
     * Compared with CheckInfo.day to decide which checked day may show the doubling offer.
     */
    var currentCheckDay: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val desc = itemView.findViewById<TextView>(R.id.descTextView)
        val icon = itemView.findViewById<TextView>(R.id.icon)
        val bubble = itemView.findViewById<TextView>(R.id.bubble)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_in, parent, false)
        // Integer division drops the remainder, so 1000px over 7 days gives 142px cells and leaves
        // 6px unused. Empty data never reaches this division, because getItemCount returns 0.
        view.layoutParams = LinearLayout.LayoutParams(recyclerViewWidth / data.size, LinearLayout.LayoutParams.MATCH_PARENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val checkInfo = data[position]

        // The lambda captures the position as it was at bind time.
        holder.itemView.setOnClickListener { view ->
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(view, position)
            }
        }

        // Holders are reused, so each bind first restores the hidden bubble and dark text; the
        // branches below set only what differs from that.
        holder.bubble.visibility = View.INVISIBLE
        holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_333333))

        if (checkInfo.isCheck == CheckStatus.NOT_CHECKED) {
            holder.desc.text = "${checkInfo.day}天"
            // The last index shows the gift whatever its coin value.
            if (position == data.size - 1) {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_gift)
                holder.icon.text = ""
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_selected)
                holder.icon.text = "${checkInfo.coins}"
            }
        } else {
            // All three conditions must hold; a checked day that fails any of them falls through
            // to the greyed "claimed" look.
            if (checkInfo.doubleCoinsEnable && currentCheckDay == checkInfo.day &&
                    HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)
            ) {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_double)
                holder.icon.text = ""
                holder.desc.text = "可翻倍"

                holder.bubble.visibility = View.VISIBLE
                holder.bubble.text = "+${checkInfo.coins}"

                // Only one bubble is tracked, so binding another doubling cell moves the animation
                // onto that cell's bubble.
                animBubbleView = holder.bubble
                startAnimation()
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_unselected)
                holder.icon.text = ""
                holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_999999))
                holder.desc.text = "已领"
            }
        }
    }

    /**
     * Shared by startAnimation and cancelAnimation; both are null while nothing is animating.
     */
    private var animBubbleView: View? = null
    private var bubbleAnimator: ValueAnimator? = null

    private fun startAnimation() {

        // Bobs the bubble 0–2dp vertically, reversing every 800ms, until cancelAnimation runs. A
        // rebind's animator replaces the one already running.
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(0F, HBDisplayUtil.dp2Px(HBApplication.context, 2F))
        bubbleAnimator?.repeatCount = ValueAnimator.INFINITE
        bubbleAnimator?.repeatMode = ValueAnimator.REVERSE
        bubbleAnimator?.duration = 800
        bubbleAnimator?.addUpdateListener { animation ->
            animBubbleView?.translationY = animation.animatedValue as Float
        }
        bubbleAnimator?.start()
    }

    /**
     * Hides the bubble and drops both references, so the next doubling bind starts from scratch;
     * when nothing is running, every call here is a null-safe no-op.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }

    override fun getItemCount() = data.size
}
