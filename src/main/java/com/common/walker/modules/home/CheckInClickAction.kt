/*
 * Zero-argument action that claims the check-in reward for checkInfo's day through the activity's
 * getCoins, with the same arguments as CheckCallback's double-coin button, then reloads check-in
 * info.
 */
package com.common.walker.modules.home

import com.common.walker.modules.earn.CheckInfo
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.TaskType

class CheckInClickAction(
    private val listener: CheckInItemClick,
    private val checkInfo: CheckInfo
) : () -> Unit {
    override fun invoke() {
        listener.setup.fragment.activity.getCoins(
            TaskType.CHECK_IN,
            TaskId.CHECK_IN,
            true,
            null,
            checkInfo.day,
            null,
            null
        ) {
            listener.setup.fragment.requestCheckInfo()
        }
    }
}
