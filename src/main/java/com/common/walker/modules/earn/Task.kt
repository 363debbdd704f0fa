package com.common.walker.modules.earn

/**
 * One row of the task or sport list, built from the server's entry: doubleCoinsEnable is its
 * is_double, progressDone/progressTotal its done_count/up_count (0 total = no progress bar).
 */
data class Task(
    val id: TaskId,
    val title: String,
    val desc: String,
    val coins: Int,
    val status: TaskStatus,
    val type: TaskType,
    val doubleCoinsEnable: Int,
    var seconds: Int,
    val progressDone: Int,
    val progressTotal: Int
)
