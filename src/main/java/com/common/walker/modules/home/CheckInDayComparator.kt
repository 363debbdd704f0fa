/*
 * Sorts check-in entries by ascending day, and the casts make any non-CheckInfo element throw.
 */
package com.common.walker.modules.home

import com.common.walker.modules.earn.CheckInfo

class CheckInDayComparator<T> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        o1 as CheckInfo
        o2 as CheckInfo
        return compareValues(o1.day, o2.day)
    }
}
