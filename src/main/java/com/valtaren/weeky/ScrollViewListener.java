/*
 * Callback for an ObservableScrollView scroll, with new and old offsets.
 */
package com.valtaren.weeky;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
