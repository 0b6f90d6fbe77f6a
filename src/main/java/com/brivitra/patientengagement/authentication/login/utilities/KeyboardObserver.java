/*
 * Reports soft-keyboard visibility changes for a view by checking, on each global layout pass, how
 * much of the root view's height is hidden below the visible window frame. It keeps the last known
 * state in _isKeyboardShowing and calls the listener only when that state flips. It also ties the
 * layout callback to the view's attachment to a window.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardObserver {
    private boolean _isKeyboardShowing = false;

    private IKeyboardListener _listener;

    public KeyboardObserver(View view, IKeyboardListener listener) {
        _listener = listener;

        final View mainView = view;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            Rect r = new Rect();
            mainView.getWindowVisibleDisplayFrame(r);

            int screenHeight = mainView.getRootView().getHeight();
            // For example, with a 2000 px root and a visible frame ending at 1100, heightDiff is
            // 900, above the 300 px threshold (15%), so the keyboard counts as shown.
            int heightDiff = screenHeight - (r.bottom);
            //check if keyboard is shown
            if (heightDiff > (screenHeight * 0.15)) {
                // The callback runs on every layout pass, so the listener fires only on a
                // transition and not on each pass.
                if (!_isKeyboardShowing) {
                    _isKeyboardShowing = true;
                    // Reads the field once into a local, so the null check and the call use the
                    // same listener reference.
                    IKeyboardListener currentListener = _listener;
                    if (currentListener != null) {
                        currentListener.onKeyboardVisibilityChanged(true);
                    }
                }
            } else {
                if (_isKeyboardShowing) {
                    _isKeyboardShowing = false;
                    IKeyboardListener currentListener = _listener;
                    if (currentListener != null) {
                        currentListener.onKeyboardVisibilityChanged(false);
                    }
                }
            }
        };
        // The listener is removed when the view detaches from its window and added again when it
        // reattaches.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps at most one registration, since the constructor has already
                // added the listener before the first attach event.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    public interface IKeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardOn);
    }
}
