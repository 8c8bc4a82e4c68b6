package com.talnemex.libcommonutils.search

/**
 * Searches for an element with check(element) == 0.
 * Elements are sorted so:
 *  for left elements check(element) < 0
 *  for right elements check(element) > 0
 */
fun lowerBound(from: Int, to: Int, check: (index: Int) -> Int): Int {
    // Returns a matching index, or else the last index whose check is negative. For 1,3,5
    // searching 4 gives 1; searching 0 gives from - 1.
    var first = from
    var last = to - 1
    var position = from - 1
    while (first <= last) {
        position = (first + last) / 2
        val result = check(position)
        when {
            result < 0 -> first = position + 1
            result > 0 -> last = --position
            else -> break
        }
    }
    return position
}
