// Stand-in for SmartRefreshLayout 1.x OnTwoLevelListener.
package com.scwang.smartrefresh.layout.api;

public interface OnTwoLevelListener {
    /** Called when the user releases past the second-floor line; true opens the second floor. */
    boolean onTwoLevel(RefreshLayout refreshLayout);
}
