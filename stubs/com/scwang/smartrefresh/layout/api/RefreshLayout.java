// Stand-in for SmartRefreshLayout 1.x RefreshLayout: the layout as seen by listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);
    RefreshLayout setEnableLoadMore(boolean enabled);
    RefreshLayout setNoMoreData(boolean noMoreData);
    RefreshLayout finishRefresh(int delayed, boolean success);
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);
}
