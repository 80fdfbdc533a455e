package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that keeps a view from scrolling sideways: moves are passed on with the x of the
 * first touch, so only vertical scrolling remains; the event is not consumed.
 */
public final class ScrollBlockingTouchListener implements View.OnTouchListener {
    private float downX;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                event.setLocation(downX, event.getY());
                break;
            default:
                break;
        }
        return false;
    }
}
