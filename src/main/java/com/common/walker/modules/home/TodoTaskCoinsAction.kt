package com.common.walker.modules.home

import com.common.walker.modules.earn.Task

/**
 * Callback that claims the task's coins and reloads task info once they are granted.
 */
class TodoTaskCoinsAction(private val fragment: HomeFragment, private val task: Task) : () -> Unit {
    override operator fun invoke() {
        requestCoins()
    }

    private fun requestCoins() {
        fragment.activity.getCoins(
            taskType = task.type,
            taskId = task.id,
            listener = {
                fragment.requestTaskInfo()
            }
        )
    }
}
