/*
 * Static helpers built on App.app's application context: the shared preferences file named by
 * Constants.COOKIE_STORE_XML, sizing a ListView tall enough to show every row, and reading a
 * manifest meta-data string.
 */
package com.solrotra.hjtworker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solrotra.hjtworker.App;

public class ApplicationUtil {
    public static Context getApplicationContext() {
        return App.app.getApplicationContext();
    }

    // 保存共享配置
    public static SharedPreferences getSharedPreferences() {
        return getApplicationContext().getSharedPreferences(Constants.COOKIE_STORE_XML, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    // 用于累加，使listview显示完整,ListView一行一行地往上加
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        if (listView == null) return;
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        // Each row is built from the adapter and measured with unspecified specs; dividers are
        // counted once between rows, so 3 rows of 100px with a 2px divider give 304.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // 用于高度赋值,全部显示
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Returns null when the package manager, application info or metaData is null, when the key is
     * absent, or when the package lookup fails.
     */
    public static String getChannelName(String channelKey) {
        Context context = ApplicationUtil.getApplicationContext();
        String channel = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    if (null != appInfo.metaData) {
                        channel = appInfo.metaData.getString(channelKey);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }
}
