package com.common.walker.modules.home

import android.view.View
import com.common.walker.common.OnItemClickListener
import com.common.walker.modules.earn.Task
import com.common.walker.modules.earn.TaskStatus
import com.prinotec.cnframework.analytics.HBAnalytics

class TaskItemClick(private val fragment: HomeFragment) : OnItemClickListener {
    override fun onClick(view: View, position: Int) {
        val task: Task = fragment.taskList[position]
        // Any status other than the four listed falls to the empty else branch and is neither
        // acted on nor logged.
        when (task.status) {
            TaskStatus.TODO -> {
                fragment.todoTask(task)
                // The event label is the id's idName plus a status suffix, so an idName of x
                // yields x_todo.
                HBAnalytics.logEvent(fragment.activity, "task", "clicked", task.id.idName + "_todo")
            }
            TaskStatus.CAN_GET -> {
                // Claims the task's coins, then reloads task info once they are granted.
                fragment.activity.getCoins(
                    taskType = task.type,
                    taskId = task.id,
                    listener = {
                        fragment.requestTaskInfo()
                    }
                )
                HBAnalytics.logEvent(fragment.activity, "task", "clicked", task.id.idName + "_can_get")
            }
            TaskStatus.DONE -> {
                // DONE and WAITING_TODO only log the click, with suffixes _done and _waiting, and
                // trigger no action.
                HBAnalytics.logEvent(fragment.activity, "task", "clicked", task.id.idName + "_done")
            }
            TaskStatus.WAITING_TODO -> {
                HBAnalytics.logEvent(fragment.activity, "task", "clicked", task.id.idName + "_waiting")
            }
            else -> {}
        }
    }

}
