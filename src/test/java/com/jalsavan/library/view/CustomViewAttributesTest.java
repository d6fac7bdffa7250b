package com.jalsavan.library.view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavan.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The customView attributes of the library's views, given as a layout gives them: size ratio,
 * font path, fitted text and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewAttributesTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void attributesShapeTheViews() {
        // A 4:3 frame as wide as its parent is three quarters as high.
        SquareFrameLayout frame = new SquareFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sizeRatio, "4:3").build());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measure(frame, 400, 1000);
        assertEquals(300, frame.getMeasuredHeight());

        // Fit type 2: the text is half the view's height; a font path with no font keeps the default font.
        FitTextSizeTextView text = new FitTextSizeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fitType, "2").addAttribute(R.attr.fitRatio, "0.5")
                .addAttribute(R.attr.fontPath, "fonts/missing.ttf").build());
        text.setText("3 : 1");
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(50f, text.getTextSize(), 0.01f);
        assertEquals("fonts/missing.ttf", text.getFontPath());
        assertNull(Typefaces.get(activity, "fonts/missing.ttf"));

        // Three rows in 610 px with 10 px between them: 193 px a row.
        RowCountGridView grid = new RowCountGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numRows, "3").addAttribute(android.R.attr.verticalSpacing, "10px").build());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(610, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 610);
        assertEquals(193, grid.getMeasuredRowHeight());
    }

    @Test
    public void aMalformedRatioIsRefusedByLayoutsAndIgnoredByTextViews() {
        AttributeSet malformed = Robolectric.buildAttributeSet().addAttribute(R.attr.sizeRatio, "4").build();
        try {
            new SquareFrameLayout(activity, malformed);
            fail();
        } catch (IllegalArgumentException expected) {
            // "sizeRatio" must be written W:H
        }
        assertEquals(-1f, new CustomFontTextView(activity, malformed).getSizeRatio(), 0f);
    }
}
