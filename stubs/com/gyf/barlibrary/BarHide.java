// Stand-in for ImmersionBar 2.x com.gyf.barlibrary.BarHide, mapped onto ImmersionBar 3.x (com.gyf.immersionbar.BarHide).
package com.gyf.barlibrary;

/**
 * Which system bars to hide.
 */
public enum BarHide {
    FLAG_HIDE_NAVIGATION_BAR(com.gyf.immersionbar.BarHide.FLAG_HIDE_NAVIGATION_BAR);

    final com.gyf.immersionbar.BarHide target;

    BarHide(com.gyf.immersionbar.BarHide target) {
        this.target = target;
    }
}
