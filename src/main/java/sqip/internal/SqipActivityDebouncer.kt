/*
 * Returns false if the same tag was installed on the same activity less than 1000 ms earlier,
 * otherwise records the time; weak keys release finished activities.
 */
package sqip.internal

import android.app.Activity
import android.os.SystemClock
import java.util.WeakHashMap

internal object SqipActivityDebouncer {
  private val lastInstalls = WeakHashMap<Activity, Pair<String, Long>>()

  fun install(activity: Activity, tag: String): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = lastInstalls[activity]
    if (last?.first == tag && now - last.second < 1000) {
      return false
    }
    lastInstalls[activity] = tag to now
    return true
  }
}
