// Stand-in for SmartRefreshLayout 1.x RefreshState.
package com.scwang.smartrefresh.layout.constant;

/**
 * This stub lists fewer states than the library's own enum, which also has states such as
 * RefreshReleased.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, ReleaseToTwoLevel, Refreshing, RefreshFinish, TwoLevel,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
