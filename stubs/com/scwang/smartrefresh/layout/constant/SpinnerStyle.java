// Stand-in for SmartRefreshLayout 1.x SpinnerStyle.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** moves with the content */
    Translate,
    /** stays centred in the gap the content leaves */
    Scale
}
