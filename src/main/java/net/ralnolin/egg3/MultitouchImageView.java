/*
 * An ImageView that hands every touch event to a settable listener, passing itself as the view. It
 * falls back to normal ImageView handling when no listener is set.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MultitouchImageView extends ImageView
{
    private OnTouchEventListener mOnTouchEventListener;

    public MultitouchImageView(Context context)
    {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The listener's return value becomes this view's result, so the listener decides whether
        // the rest of the gesture is delivered.
        return mOnTouchEventListener != null ? mOnTouchEventListener.onTouchEvent(MultitouchImageView.this, event) : super.onTouchEvent(event);
    }

    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener)
    {
        // Passing null restores the default ImageView touch handling.
        mOnTouchEventListener = onTouchEventListener;
    }

    public interface OnTouchEventListener
    {
        boolean onTouchEvent(View v, MotionEvent event);
    }
}
