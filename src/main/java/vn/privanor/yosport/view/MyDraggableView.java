/*
 * Subclass of the library DraggableView whose three constructors pass their arguments straight to
 * the parent, adding no behavior of its own.
 */
package vn.privanor.yosport.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.pedrovgs.DraggableView;

public class MyDraggableView extends DraggableView {
    public MyDraggableView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public MyDraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDraggableView(Context context) {
        super(context);
    }

}
