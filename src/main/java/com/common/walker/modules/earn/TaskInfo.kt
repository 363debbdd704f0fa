/*
 * Turns raw integer codes into TaskId, TaskStatus and TaskType constants. It searches values() in
 * turn and falls back to that enum's UNKNOWN when no value matches.
 */
package com.common.walker.modules.earn

fun getTaskId(value: Int): TaskId = TaskId.values().find { value == it.value } ?: TaskId.UNKNOWN
fun getTaskStatus(value: Int): TaskStatus = TaskStatus.values().find { value == it.value } ?: TaskStatus.UNKNOWN
fun getTaskType(value: Int): TaskType = TaskType.values().find { value == it.value } ?: TaskType.UNKNOWN

/**
 * The same lookups called on the code itself, e.g. optInt("id").getTaskId().
 */
@JvmName("taskIdOf") fun Int.getTaskId(): TaskId = getTaskId(this)
/**
 * The JvmName renames avoid a clash, since on the JVM an Int extension compiles to the same static
 * signature as the plain function.
 */
@JvmName("taskStatusOf") fun Int.getTaskStatus(): TaskStatus = getTaskStatus(this)
@JvmName("taskTypeOf") fun Int.getTaskType(): TaskType = getTaskType(this)
