/*
 * Extends the library DraggablePanel so that a touch released on the minimized draggable view
 * maximizes it. initializeView first lets the parent build its layout. It then looks up the view
 * with id draggable_view, copies the panel's enabled state onto it and attaches the touch
 * listener. The getter and setter expose that same view.
 */
package vn.privanor.yosport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.github.pedrovgs.DraggableView;

import vn.privanor.yosport.R;

public class MyDraggablePanel extends DraggablePanel {
    protected DraggableView myDraggableView;

    public MyDraggablePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyDraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDraggablePanel(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initializeView() {
        super.initializeView();

        myDraggableView = (DraggableView) findViewById(R.id.draggable_view);
        myDraggableView.setEnabled(isEnabled());
        myDraggableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own drag and click
                // handling still receives it.
                if (myDraggableView.isMinimized() && event.getAction() == MotionEvent.ACTION_UP) {
                    myDraggableView.maximize();
                }
                return false;
            }
        });

    }

    public DraggableView getMyDraggableView() {
        return myDraggableView;
    }

    public void setMyDraggableView(DraggableView myDraggableView) {
        this.myDraggableView = myDraggableView;
    }

    @Override
    public void setDraggableListener(DraggableListener draggableListener) {
        super.setDraggableListener(draggableListener);
    }
}
