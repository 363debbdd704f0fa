/*
 * Reacts to a tap on a breakthrough item by taking the entry at that position from the fragment's
 * list. Only entries with status 1 go on to the reward ad, and the callback for a finished ad ties
 * the coin claim to a reload of the list.
 */
package com.common.walker.modules.home

import android.view.View
import android.widget.Toast
import com.common.walker.common.OnItemClickListener
import com.common.walker.modules.earn.getTaskId
import com.common.walker.modules.earn.getTaskType

class BreakthroughItemClick(private val setup: BreakthroughSetup) : OnItemClickListener {
    override fun onClick(view: View, position: Int) {
        val info: BreakthroughInfo = setup.fragment.breakthroughList[position]
        // Entries with any other status ignore the tap, so no ad is shown and no coins are
        // requested for them.
        if (info.status != 1) {
            return
        }
        // On a successful ad, coins are claimed and the list reloads once they are granted; a failure
        // shows a retry toast.
        BreakthroughAdHelper.showAd(info, setup.fragment.activity,
                {
                    // The entry's raw taskType and taskId go through getTaskType and getTaskId
                    // before they reach getCoins.
                    setup.fragment.activity.getCoins(
                        taskType = getTaskType(info.taskType),
                        taskId = getTaskId(info.taskId),
                        listener = {
                            setup.fragment.requestBreakthroughList()
                        }
                    )
                },
                {
                    Toast.makeText(setup.fragment.activity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
                }
        )

    }

}
