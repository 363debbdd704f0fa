package com.common.walker.modules.earn

/**
 * A task's state as the server's "status" code gives it. getTaskStatus maps any other code to
 * UNKNOWN, and the task list drops those rows.
 */
enum class TaskStatus(val value: Int) {
    /**
     * 去完成
     */
    TODO(0),
    /**
     * 立即领取
     */
    CAN_GET(1),
    /**
     * 已完成
     */
    DONE(2),
    /**
     * 待完成, or a countdown while seconds > 0
     */
    WAITING_TODO(3),
    UNKNOWN(-1)
}
