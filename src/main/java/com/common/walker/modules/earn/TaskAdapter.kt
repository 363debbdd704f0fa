/*
 * Binds a list of Task rows into a RecyclerView, filling each row's title, description, coin
 * reward, icon, progress and a status button. Buttons in the claimable state join canGetButtons,
 * and one shared looping animator pulses all of them together. A timed wait runs a CountDownTimer
 * for its button, stores it in the button's tag, and posts RefreshTaskEvent when it ends. Rows are
 * recycled, so each bind first removes any pulse or timer the button had from its previous row.
 * cancelAnimation stops the pulse and the stored timers together.
 */
package com.common.walker.modules.earn

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.R
import com.common.walker.common.OnItemClickListener
import com.common.walker.common.RefreshTaskEvent
import com.prinotec.cnframework.HBApplication

import org.greenrobot.eventbus.EventBus

/**
 * data is used directly, not copied, and is read at bind time through position.
 */
class TaskAdapter(val data: MutableList<Task>) : RecyclerView.Adapter<TaskAdapter.BaseViewHolder>() {
    /**
     * Buttons currently shown as claimable; the shared animator scales every one of them on each
     * frame.
     */
    private val canGetButtons = mutableSetOf<TextView>()
    /**
     * Buttons whose tag holds a CountDownTimer, kept so cancelAnimation can reach and cancel them.
     */
    private val countDownButtons = mutableSetOf<TextView>()
    /**
     * The single animator for all pulsing buttons; null means none is running, so the next
     * claimable bind starts a fresh one.
     */
    private var taskButtonAnimator: ValueAnimator? = null
    private var listener: OnItemClickListener? = null

    private fun startTaskButtonAnimation() {
        // Returns early while an animator exists, so binding many claimable rows still gives one
        // pulse shared by all of them.
        if (taskButtonAnimator != null) {
            return
        }
        // Scale goes from 1 to 1.1 and back, 800 ms each way, and repeats until cancelAnimation
        // cancels it.
        taskButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            this.duration = 800
            addUpdateListener {
                // Each frame applies the same value to every button in the set, so all claimable
                // buttons pulse in step.
                canGetButtons.forEach { button ->
                    button.scaleX = it.animatedValue as Float
                    button.scaleY = it.animatedValue as Float
                }
            }

            start()
        }
    }

    /**
     * Stops the pulse, sets the pulsing buttons back to their size and cancels every countdown
     * timer stored in a button tag, so no timer keeps ticking after this call.
     */
    fun cancelAnimation() {
        taskButtonAnimator?.cancel()
        taskButtonAnimator = null
        canGetButtons.forEach {
            it.scaleX = 1f
            it.scaleY = 1f
        }
        // After clearing, a later animator scales only buttons added by new binds.
        canGetButtons.clear()
        countDownButtons.forEach {
            (it.tag as? CountDownTimer)?.cancel()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is NormalViewHolder) {
            holder.taskTitle.text = data[position].title
            holder.taskDesc.text = data[position].desc
            holder.taskCoins.text = "+${data[position].coins}"
            // The click reports the position passed to this bind, and NO_POSITION is skipped.
            holder.itemView.setOnClickListener { v ->
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(v, position)
                }
            }
            // Holders are reused, so this button leaves the pulse set, loses any scale the
            // animator left on it, and has any timer from its previous row cancelled before the
            // new state is applied.
            canGetButtons.remove(holder.button)
            holder.button.scaleX = 1f
            holder.button.scaleY = 1f
            countDownButtons.remove(holder.button)
            (holder.button.tag as? CountDownTimer)?.cancel()

            //根据taskState获取Button的状态
            val task = data[position]
            when (task.status) {
                // Claimable: red text, the button joins the pulse set, and the shared animator
                // starts if it is not already running.
                TaskStatus.CAN_GET -> {
                    holder.button.setBackgroundResource(R.drawable.shape_task_can_get)
                    holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_red))
                    holder.button.text = "立即领取"
                    canGetButtons.add(holder.button)
                    startTaskButtonAnimation()
                }
                TaskStatus.DONE, TaskStatus.WAITING_TODO -> {
                    // A zero wait shows the plain done or waiting label. Any positive wait shows a
                    // countdown instead, for both statuses.
                    if (task.seconds == 0) {
                        if (task.status == TaskStatus.DONE) {
                            holder.button.setBackgroundResource(R.drawable.shape_task_done)
                            holder.button.setTextColor(Color.parseColor("#888888"))
                            holder.button.text = "已完成"
                        } else if (task.status == TaskStatus.WAITING_TODO) {
                            holder.button.setBackgroundResource(R.drawable.shape_task_todo)
                            holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.white))
                            holder.button.text = "待完成"
                        }
                    } else {
                        holder.button.setBackgroundResource(R.drawable.shape_task_todo)
                        holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.white))
                        countDownButtons.add(holder.button)
                        // Counts down task.seconds from now and ticks once a second.
                        val countDown = object: CountDownTimer((task.seconds * 1000).toLong(), 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // Example: with 125 s left, 125 / 60 gives 2 minutes and 125 % 60
                                // gives 5 seconds, padded to "2:05".
                                val seconds = millisUntilFinished / 1000 % 60
                                holder.button.text = "${millisUntilFinished / 1000 / 60}:${if (seconds < 10) 0 else ""}$seconds"
                                // A rebind goes on from the seconds left, not the full wait.
                                task.seconds = (millisUntilFinished / 1000).toInt()
                            }

                            override fun onFinish() {
                                // Posts a refresh event on the default EventBus. Subscribers
                                // decide how the list is reloaded.
                                EventBus.getDefault().post(RefreshTaskEvent())
                            }
                        }
                        countDown.start()
                        // The timer is kept in the tag so that the next bind of this holder, or
                        // cancelAnimation, can cancel it.
                        holder.button.tag = countDown
                    }
                }
                TaskStatus.TODO -> {
                    holder.button.setBackgroundResource(R.drawable.shape_task_todo)
                    holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.white))
                    holder.button.text = "去完成"
                }
                else ->{}
            }
            // The icon comes from the task's TaskId. Ids without their own artwork use the
            // launcher icon.
            holder.taskIcon.setImageResource(data[position].id.drawableId)
            // The last row hides its divider. INVISIBLE keeps the row's height unchanged, where
            // GONE would not.
            if (position == data.size - 1) {
                holder.bottomLine.visibility = View.INVISIBLE
            } else {
                holder.bottomLine.visibility = View.VISIBLE
            }
            // A total of zero means the task tracks no progress, so the bar and its text are
            // removed from the layout.
            if (data[position].progressTotal == 0) {
                holder.progressBar.visibility = View.GONE
                holder.progressDesc.visibility = View.GONE
            } else {
                holder.progressBar.visibility = View.VISIBLE
                holder.progressDesc.visibility = View.VISIBLE
                holder.progressBar.max = data[position].progressTotal
                holder.progressBar.progress = data[position].progressDone
                // The text never goes past the total: done 7 of total 5 shows "5/5".
                if (data[position].progressDone < data[position].progressTotal) {
                    holder.progressDesc.text = "${data[position].progressDone}/${data[position].progressTotal}"
                } else {
                    holder.progressDesc.text = "${data[position].progressTotal}/${data[position].progressTotal}"
                }
            }
        }
       
    }

    /**
     * Every row inflates item_task as a NormalViewHolder whatever the viewType, so the type check
     * in onBindViewHolder passes for these holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return NormalViewHolder(view)
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Looks up the row's views once when the row is inflated, so every bind reuses them.
     */
    class NormalViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val taskTitle: TextView
        val taskDesc: TextView
        val taskIcon: ImageView
        val taskCoins: TextView
        val button: TextView
        val bottomLine: View
        val progressBar: ProgressBar
        val progressDesc: TextView

        init {
            taskTitle = itemView.findViewById(R.id.taskTitle)
            taskDesc = itemView.findViewById(R.id.taskDesc)
            taskIcon = itemView.findViewById(R.id.taskIcon)
            taskCoins = itemView.findViewById(R.id.taskCoins)
            button = itemView.findViewById(R.id.button)
            bottomLine = itemView.findViewById(R.id.bottomLine)
            progressBar = itemView.findViewById(R.id.progressBar)
            progressDesc = itemView.findViewById(R.id.progressDesc)
        }
    }

}
