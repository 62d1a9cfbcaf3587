/*
 * Draws one line of centred text as a stroked outline under filled glyphs, shortening it word by
 * word with "..." when it is wider than the view. onMeasure takes the width from the spec, derives
 * the height from text size, border and top padding, and refits the text. setText stores the full
 * text, refits it and requests a redraw, and onDraw draws whatever calculateBounds last produced.
 */
package com.bridezo.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bridezo.karaoke1.R;

public class OutlineTextView extends View {

    private Paint paintText, paintBorder;
    private int textColor, borderColor, borderSize, textSize;
    private int paddingTop, width, height, center;
    /**
     * fullText is what was set; text is the possibly shortened version that is drawn.
     */
    private String text, fullText;

    public OutlineTextView(Context context) {

        this(context, null);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // The hardware layer is skipped in the layout editor preview.
        if(!isInEditMode())
            setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final TypedArray styledAttr = getContext().obtainStyledAttributes(attrs,
                R.styleable.OutlineTextView);
        textColor = styledAttr.getColor(
                R.styleable.OutlineTextView_textColor, 0xFFFF0000);
        borderColor = styledAttr.getColor(
                R.styleable.OutlineTextView_borderColor, 0xFFFFFFFF);
        borderSize = styledAttr.getDimensionPixelSize(
                R.styleable.OutlineTextView_borderSize, 2);
        textSize = styledAttr.getDimensionPixelSize(
                R.styleable.OutlineTextView_textSize, 30);

        text = fullText = styledAttr.getString(
                R.styleable.OutlineTextView_text);
        styledAttr.recycle();

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "arial-bold.ttf"
        );



        paintText = new Paint();
        paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);

        paintBorder = new Paint();
        paintBorder.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintBorder.setColor(borderColor);
        paintBorder.setTextSize(textSize);
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(borderSize);
        paintBorder.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height example: text 30 and border 2 give a padding of 6 and a height of 30 + 4 + 6 =
        // 40.
        paddingTop = (int) (textSize * 0.2);
        width = View.MeasureSpec.getSize(widthMeasureSpec);


        height = textSize + borderSize * 2 + paddingTop;



        setMeasuredDimension(width, height);

        // Horizontal centre. Both paints are centre-aligned, so the text is drawn at this x.
        center = width / 2;


        // Refits the text now that the width is known, so text set before the first measure is
        // fitted again here.
        calculateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline y is textSize - borderSize + paddingTop, which is 34 in the example above.
        // The outline is drawn first and the fill on top.
        canvas.drawText(text, center, textSize - borderSize + paddingTop, paintBorder);
        canvas.drawText(text, center, textSize - borderSize + paddingTop, paintText);
    }

    public void setText(String s) {
        fullText = s;
        calculateBounds();

        //now redraw the text
        invalidate();
    }

    public void setText(StringBuffer buffer) {
        fullText = buffer.toString();

        calculateBounds();

        //now redraw the text
        invalidate();
    }

    /** Shortens the full text word by word with "..." until it fits the width. */
    private void calculateBounds() {

        // A null text is drawn as empty.
        text = fullText;
        if (text == null)
            text = "";

        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);

        int textWidth = bounds.right - bounds.left;

        // The search starts from the end so words are dropped from the right.
        int positionSpace = text.lastIndexOf(' ');

        // The text fits when its width plus four border widths is within the view width.
        if (borderSize * 4 + textWidth > width) {
            // Text with no space after index 0 is a single word, and it is left whole even if it
            // overflows.
            if (positionSpace > 0) {

                String newText = text.substring(0, positionSpace);
                paintText.getTextBounds(newText + "...", 0, newText.length() + 3, bounds);

                int newWidth = bounds.right - bounds.left;
                // Each pass drops the last word and measures again with the ellipsis, so "one two
                // three" may become "one two..." and then "one...". The loop stops when the text
                // fits or only one word remains.
                while (borderSize * 4 + newWidth > width) {
                    positionSpace = newText.lastIndexOf(' ');
                    if (positionSpace > 0) {
                        newText = newText.substring(0, positionSpace);
                        paintText.getTextBounds(newText + "...", 0, newText.length() + 3, bounds);
                        newWidth = bounds.right - bounds.left;
                    } else break;

                }

                text = newText + "...";


            }

        }

    }
}
