package com.fenletec.parent.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenletec.parent.sync.ParentSync

/** Wires a SwipeRefreshLayout to trigger a [ParentSync] pull. */
object PullToRefresh {
  fun wire(swipe: SwipeRefreshLayout) {
    swipe.setOnRefreshListener {
      // post() puts the spinner reset on the view's thread whatever thread the callback runs on.
      ParentSync.pullAsync(swipe.context) { swipe.post { swipe.isRefreshing = false } }
    }
  }
}
