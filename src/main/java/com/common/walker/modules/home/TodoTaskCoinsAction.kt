package com.common.walker.modules.home

import com.common.walker.modules.earn.Task

/**
 * Callback that claims the task's coins and reloads task info once the ad closes.
 */
class TodoTaskCoinsAction(private val fragment: HomeFragment, private val task: Task) : () -> Unit {
    override operator fun invoke() {
        requestCoins()
    }

    private fun requestCoins() {
        fragment.activity.getCoins(
            type = task.type,
            id = task.id,
            closeAdAction = {
                fragment.requestTaskInfo()
            }
        )
    }
}
