package com.bridezo.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bridezo.karaoke1.Configs;
import com.bridezo.karaoke1.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws two karaoke text lines with an outlined static text and a running fill.
 */

@SuppressLint("NewApi")
public class KaraokeTextView extends View {
    /**
     * Source of everything drawn. While it is null, or while it reports empty, onDraw draws
     * nothing. Its bounds must be computed with this view's current paints, which setAdapter,
     * setTextSize and setFont take care of.
     */
    private KaraokeTextAdapter adapter;
    private Context context;
    /**
     * Set for the length of one onDraw; a draw that starts while it is already set is skipped
     * entirely. setAdapter clears it.
     */
    private final AtomicBoolean invalidating;

    /** countdown images */
    private Bitmap number1, number2, number3;

    /** gender images */
    private Bitmap male, female, male_female;

    /** text size */
    private int textSizeIncreasePercent;
    private int textSize;
    /**
     * Size from the layout attributes, kept so setTextSize scales from it as a percentage instead
     * of compounding earlier scalings.
     */
    private int defaultTextSize;

    /** border thickness */
    private int borderSize;
    /**
     * Unscaled stroke width, the base for setTextSize percentages.
     */
    private int defaultBorderSize;

    /** colors */
    private int textStaticColor;
    private int textRunColor;
    private int borderStaticColor;
    private int borderRunColor;

    /**
     * Overwritten from the adapter at the start of each draw, and used as the run fill colour
     * wherever that line is filled.
     */
    private int line1Color, line2Color;
    
    /** genders */
    private int line1Gender, line2Gender;


    /** Distance between the top of the view to the text baseline. */
    private int line1MarginTop;
    private int line2MarginTop;
    /**
     * Attribute baselines, kept as bases for setTextSize scaling.
     */
    private int defaultLine1MarginTop;
    private int defaultLine2MarginTop;

    /** Distance from the left of the view to the text start. */
    private int textMarginLeft;
    private int textMarginRight;

    /* Paint for the static text */
    private Paint paintTextStatic;
    /* Paint for the running fill of the text */
    private Paint paintTextRun;
    /* Paint for the static border around the text */
    private Paint paintBorderStatic;
    /* Paint for the running fill of the border around the text */
    private Paint paintBorderRun;
    /* Paint for countdown */
    private Paint paintCount;

    /**
     * @see android.view.View#View(Context)
     */
    public KaraokeTextView(Context context) {
        this(context, null);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public KaraokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public KaraokeTextView(Context context, AttributeSet attrs,
                           int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        invalidating = new AtomicBoolean(false);

        // The countdown and gender bitmaps are decoded once here. setTextSize with resize set
        // replaces them with scaled copies.
        number1 = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.one);

        number2 = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.two);

        number3 = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.three);

        male = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.male);

        female = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.female);

        male_female = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.male_female);


        // 100 means unscaled. onMeasure multiplies the measured height by this percentage.
        textSizeIncreasePercent = 100;

        final TypedArray styledAttr = getContext().obtainStyledAttributes(attrs,
                R.styleable.KaraokeTextView);

        // Defaults in this block are raw pixels, not density-scaled, and apply only when the
        // attribute is absent.
        textSize = styledAttr.getDimensionPixelOffset(
                R.styleable.KaraokeTextView_textSize, 20);
        defaultTextSize = textSize;

        borderSize = styledAttr.getDimensionPixelSize(
                R.styleable.KaraokeTextView_borderSize, 4);
        defaultBorderSize = borderSize;

        textStaticColor = styledAttr.getColor(
                R.styleable.KaraokeTextView_textStaticColor, 0);
        // A value that Configs holds under this key replaces the attribute colour, which is passed
        // as the fallback. The run colour below follows the same rule.
        textStaticColor = Configs.getInstance()
                .getInt("karaoke_text_color", textStaticColor);

        textRunColor = styledAttr.getColor(
                R.styleable.KaraokeTextView_textRunColor, 0);
        textRunColor = Configs.getInstance()
                .getInt("karaoke_text_run_color", textRunColor);

        borderStaticColor = styledAttr.getColor(
                R.styleable.KaraokeTextView_borderStaticColor, Color.BLACK);
        // Border colours come only from attributes, defaulting to a black static outline and a
        // white running outline.
        borderRunColor = styledAttr
                .getColor(R.styleable.KaraokeTextView_borderRunColor, Color.WHITE);

        // Baseline y positions of the two lines, measured from the top of the view.
        line1MarginTop = styledAttr.getDimensionPixelOffset(
                R.styleable.KaraokeTextView_line1MarginTop, 10);

        line2MarginTop = styledAttr.getDimensionPixelOffset(
                R.styleable.KaraokeTextView_line2MarginTop, 50);

        defaultLine1MarginTop = line1MarginTop;
        defaultLine2MarginTop = line2MarginTop;

        textMarginLeft = styledAttr.getDimensionPixelOffset(
                R.styleable.KaraokeTextView_textMarginLeft, 40);

        textMarginRight = styledAttr.getDimensionPixelOffset(
                R.styleable.KaraokeTextView_textMarginRight, 40);
        styledAttr.recycle();

        // All four text paints take the bold style of this bundled font asset; setFont later swaps
        // it for another asset.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "arial-bold.ttf"
        );

        // Static paints draw the unfilled text and run paints the filled part. Each pair is a FILL
        // paint for the glyphs and a STROKE paint of borderSize width for the outline. All are
        // left-aligned, so the x passed to drawText is the text start.
        paintTextStatic = new Paint();
        paintTextStatic.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintTextStatic.setColor(textStaticColor);
        paintTextStatic.setTextSize(textSize);
        paintTextStatic.setAntiAlias(true);
        paintTextStatic.setFakeBoldText(false);
        paintTextStatic.setStyle(Paint.Style.FILL);
        paintTextStatic.setTextAlign(Paint.Align.LEFT);

        paintTextRun = new Paint();
        paintTextRun.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintTextRun.setColor(textRunColor);
        paintTextRun.setTextSize(textSize);
        paintTextRun.setAntiAlias(true);
        paintTextRun.setFakeBoldText(false);
        paintTextRun.setStyle(Paint.Style.FILL);
        paintTextRun.setTextAlign(Paint.Align.LEFT);

        paintBorderStatic = new Paint();
        paintBorderStatic.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintBorderStatic.setColor(borderStaticColor);
        paintBorderStatic.setTextSize(textSize);
        paintBorderStatic.setAntiAlias(true);
        paintBorderStatic.setFakeBoldText(false);
        paintBorderStatic.setStyle(Paint.Style.STROKE);
        paintBorderStatic.setStrokeWidth(borderSize);
        paintBorderStatic.setTextAlign(Paint.Align.LEFT);

        paintBorderRun = new Paint();
        paintBorderRun.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintBorderRun.setColor(borderRunColor);
        paintBorderRun.setTextSize(textSize);
        paintBorderRun.setAntiAlias(true);
        paintBorderRun.setFakeBoldText(false);
        paintBorderRun.setStyle(Paint.Style.STROKE);
        paintBorderRun.setStrokeWidth(borderSize);
        paintBorderRun.setTextAlign(Paint.Align.LEFT);

        // Used only for bitmaps, so it sets anti-aliasing but no colour.
        paintCount = new Paint();
        paintCount.setAntiAlias(true);
        paintCount.setStyle(Paint.Style.FILL);
    }

    /**
     * Bounds are computed at once with the current text paints, so the Rects read in onDraw match
     * what is drawn. Passing null leaves drawing off until another adapter is set.
     */
    public void setAdapter(KaraokeTextAdapter adapter) {
        //calculate bounds for adapter
        this.adapter = adapter;
        if (adapter != null)
            adapter.calculateBounds(paintTextStatic, paintTextRun);
        // Clears the draw guard so the next onDraw runs with the new adapter. No redraw is
        // requested here.
        invalidating.set(false);
    }

    /**
     * Margins take effect at the next draw; nothing is recomputed or invalidated.
     */
    public void setTextMarginLeft(int value) {
        textMarginLeft = value;
    }

    public void setTextMarginRight(int value) {
        textMarginRight = value;
    }

    /**
     * Changes the static fill paint at once; the static outline keeps its colour.
     */
    public void setTextColor(int color) {
        textStaticColor = color;
        paintTextStatic.setColor(color);
    }

    public void setTextShadowColor(int color) {
        textStaticColor = color;
    }


    /**
     * Sets the run fill paint, but each draw that fills a line replaces this colour with that
     * line's colour from the adapter.
     */
    public void setTextRunColor(int color) {
        textRunColor = color;
        paintTextRun.setColor(color);
    }

    /**
     * value is a percentage of the attribute sizes. For a default text size of 20, border 4 and
     * baselines 10 and 50, value 150 gives text 30, border 6 and baselines 15 and 75. Integer
     * division truncates, so value 33 turns border 4 into 1.
     */
    public void setTextSize(int value, boolean resize) {
        textSizeIncreasePercent = value;

        textSize = defaultTextSize*value/100;
        borderSize = defaultBorderSize*value/100;
        if(resize)
        {
            // Bitmaps are sized to 80% of the text size, which is 24 px for text 30. Scaling
            // starts from the current bitmaps, which earlier calls may already have resized.
            int desSize=textSize*80/100;
            number1 = Bitmap.createScaledBitmap(number1,desSize,desSize,true);
            number2 = Bitmap.createScaledBitmap(number2,desSize,desSize,true);
            number3 = Bitmap.createScaledBitmap(number3,desSize,desSize,true);
            // Gender icons keep their aspect ratio: a 60×40 icon at desSize 24 becomes 36×24.
            male = Bitmap.createScaledBitmap(male,male.getWidth()*desSize/male.getHeight(), desSize,true);
            female = Bitmap.createScaledBitmap(female,female.getWidth()*desSize/female.getHeight(), desSize,true);
            male_female = Bitmap.createScaledBitmap(male_female,male_female.getWidth()*desSize/male_female.getHeight(), desSize,true);
        }
        line1MarginTop = defaultLine1MarginTop*value/100;
        line2MarginTop = defaultLine2MarginTop*value/100;
        // Every text paint gets the new size and both stroke paints get the new width, so the
        // outline and the fill stay aligned.
        paintTextStatic.setTextSize(textSize);
        paintTextRun.setTextSize(textSize);
        paintBorderRun.setTextSize(textSize);
        paintBorderStatic.setTextSize(textSize);
        paintBorderRun.setStrokeWidth(borderSize);
        paintBorderStatic.setStrokeWidth(borderSize);
        // Text metrics have changed, so the adapter's bounds must be recomputed before the next
        // draw.
        if (adapter != null)
            adapter.calculateBounds(paintTextStatic, paintTextRun);
    }

    /**
     * font is an asset path. The same bold typeface goes to all four text paints, and the bounds
     * are recomputed because glyph widths change.
     */
    public void setFont(String font) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                font);
        paintTextStatic.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintTextRun.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintBorderStatic.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintBorderRun.setTypeface(Typeface.create(tf, Typeface.BOLD));

        if (adapter != null)
            adapter.calculateBounds(paintTextStatic, paintTextRun);
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the spec mode.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Height grows with the text-size percentage: a 200 px spec at 150% measures 300 px.
        height = textSizeIncreasePercent*height/100;


        setMeasuredDimension(width, height);
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Only one draw runs at a time; a draw that finds the flag set returns at once with
        // nothing drawn.
        if (invalidating.compareAndSet(false, true)) {

            //skip drawing when there is no adapter or it is empty
            if (adapter == null || adapter.isEmpty()) {
                invalidating.set(false);
                return;
            }

            // Adapter state for this frame is read into locals here. Later only isFillWord is read
            // again, and, when no line is running, isFillLine1 and isFillLine2.
            String textLine1 = adapter.getLine1String();
            String textLine2 = adapter.getLine2String();
            Rect line1Bounds = adapter.getLine1Bounds();
            Rect line2Bounds = adapter.getLine2Bounds();
            float fillWidth = adapter.getFillWidth();
            int width = canvas.getWidth();
            int activeLine = adapter.getActiveLine();
            float filledWordPercent = adapter.getFilledWordPercent();
            boolean fillLine1 = adapter.isFillLine1();
            boolean fillLine2 = adapter.isFillLine2();
            int count = adapter.getCount();
            line1Color = adapter.getLine1Color();
            line2Color = adapter.getLine2Color();
            line1Gender = adapter.getLine1Gender();
            line2Gender = adapter.getLine2Gender();

            // Icon for each line, left null when the gender code selects none.
            Bitmap bmp1 = null;
            Bitmap bmp2 = null;

            // Gender codes 1, 2 and 4 pick an icon; any other value is taken as 0, no icon, since
            // drawing uses the bitmap whenever the gender is positive.
            switch (line1Gender){
                case KaraokeTextAdapter.MALE:
                    bmp1 = male;
                    break;
                case KaraokeTextAdapter.FEMALE:
                    bmp1 = female;
                    break;
                case KaraokeTextAdapter.MALE_FEMALE:
                    bmp1 = male_female;
                    break;
                default:
                    line1Gender = 0;
            }

            switch (line2Gender){
                case KaraokeTextAdapter.MALE:
                    bmp2 = male;
                    break;
                case KaraokeTextAdapter.FEMALE:
                    bmp2 = female;
                    break;
                case KaraokeTextAdapter.MALE_FEMALE:
                    bmp2 = male_female;
                    break;
                default:
                    line2Gender = 0;
            }

            //draw count bitmaps
            if (count > 0) {
                if (count == 1) {
                    if (line1Gender > 0) {
                        canvas.drawBitmap(number1, textMarginLeft - textSize - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);
                    } else {
                        canvas.drawBitmap(number1, textMarginLeft - textSize, line1MarginTop - textSize / 1.333f, paintCount);
                    }
                }
                if (count == 2) {
                    if (line1Gender > 0) {
                        canvas.drawBitmap(number2, textMarginLeft - textSize - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);
                    } else {
                        canvas.drawBitmap(number2, textMarginLeft - textSize, line1MarginTop - textSize / 1.333f, paintCount);
                    }
                }
                if (count == 3) {
                    if (line1Gender > 0) {
                        canvas.drawBitmap(number3, textMarginLeft - textSize - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);
                    } else {
                        canvas.drawBitmap(number3, textMarginLeft - textSize, line1MarginTop - textSize / 1.333f, paintCount);
                    }
                }
            }

            // With no line running, each non-empty line is drawn either fully in the run colours or
            // fully static.
            if (activeLine == KaraokeTextAdapter.NO_LINE) {

                //no running line: draw both lines fully filled or static
                if (textLine1.length() > 0) {


                    //draw gender image
                    if (line1Gender > 0)
                        canvas.drawBitmap(bmp1, textMarginLeft - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);

                    // A fully filled line is drawn with the run stroke first and then the run
                    // fill, so the fill covers the inner half of the stroke. The run fill colour
                    // is first set to this line's colour.
                    if (adapter.isFillLine1()) {

                        paintTextRun.setColor(line1Color);

                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintBorderRun);

                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintTextRun);
                    } else {
                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintBorderStatic);

                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintTextStatic);
                    }


                }
                if (textLine2.length() > 0) {
                    int x2 = width - textMarginRight - line2Bounds.right;

                    //draw gender image
                    if (line2Gender > 0)
                        canvas.drawBitmap(bmp2, x2 - bmp2.getWidth(), line2MarginTop - textSize / 1.333f, paintCount);

                    if (adapter.isFillLine2()) {

                        paintTextRun.setColor(line2Color);

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintBorderRun);

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintTextRun);
                    } else {
                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintBorderStatic);

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintTextStatic);
                    }


                }
            } else if (activeLine == KaraokeTextAdapter.LINE_1) {
                //draw line1 with running fill, then line2

                int top1 = line1MarginTop + line1Bounds.top
                        - borderSize;
                int bottom1 = line1MarginTop + line1Bounds.bottom
                        + borderSize;

                // left1 is the fill edge. Left of it the text is drawn with run paints, right of
                // it with static paints.
                float left1 = textMarginLeft;

                // In word-fill mode the edge advances by fillWidth, and once the word is fully
                // filled it moves borderSize further to cover that word's right outline: margin
                // 40, fillWidth 120, border 4 and a full word give 164. Without word-fill the edge
                // stays at the text start, and the run clip covers only the borderSize strip left
                // of it.
                if (adapter.isFillWord()) {
                    left1 += fillWidth;
                    if (filledWordPercent == 1)
                        left1 += borderSize;

                }

                //draw gender image
                if (line1Gender > 0)
                    canvas.drawBitmap(bmp1, textMarginLeft - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);



                //draw the unfilled part with the static paints
                canvas.save();
                // Static part runs from the fill edge to the line end plus the border.
                canvas.clipRect(left1, top1, textMarginLeft + line1Bounds.right + borderSize, bottom1);

                canvas.drawText(textLine1, textMarginLeft,
                        line1MarginTop, paintBorderStatic);  // outline

                canvas.drawText(textLine1, textMarginLeft,
                        line1MarginTop, paintTextStatic);  // color fill
                canvas.restore();



                //draw the filled part with the running paints
                canvas.save();
                // Run part runs from the left outline to the fill edge. The two clips meet at
                // left1, so each pixel is painted by only one set of paints.
                canvas.clipRect(textMarginLeft-borderSize,top1,left1,bottom1);

                paintTextRun.setColor(line1Color);

                canvas.drawText(textLine1, textMarginLeft,
                        line1MarginTop, paintBorderRun);  // outline

                canvas.drawText(textLine1, textMarginLeft,
                        line1MarginTop, paintTextRun);  // color fill
                canvas.restore();



                //draw line2
                if (textLine2.length() > 0) {
                    int x2 = width - textMarginRight - line2Bounds.right;


                    if (line2Gender > 0)
                        canvas.drawBitmap(bmp2, x2 - bmp2.getWidth(), line2MarginTop - textSize / 1.333f, paintCount);

                    if (fillLine2) {

                        paintTextRun.setColor(line2Color);

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintBorderRun);

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintTextRun);

                    } else {

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintBorderStatic);  // outline

                        canvas.drawText(textLine2, x2,
                                line2MarginTop, paintTextStatic);  // color fill

                    }



                }
            } else if (activeLine == KaraokeTextAdapter.LINE_2) {
                //draw line2 with running fill, then line1
                int x2 = width - textMarginRight - line2Bounds.right;

                int top2 = line2MarginTop + line2Bounds.top
                        - borderSize;
                int bottom2 = line2MarginTop + line2Bounds.bottom
                        + borderSize;

                float left2 = x2;
                if (adapter.isFillWord()) {
                    left2 += fillWidth;
                    if (filledWordPercent == 1)
                        left2 += borderSize;
                }



                //draw gender image
                if (line2Gender > 0)
                    canvas.drawBitmap(bmp2, x2 - bmp2.getWidth(), line2MarginTop - textSize / 1.333f, paintCount);



                //draw the unfilled part with the static paints
                canvas.save();
                canvas.clipRect(left2, top2, x2 + line2Bounds.right + borderSize, bottom2);

                canvas.drawText(textLine2, x2,
                        line2MarginTop, paintBorderStatic);  // outline

                canvas.drawText(textLine2, x2,
                        line2MarginTop, paintTextStatic);  // color fill
                canvas.restore();



                //draw the filled part with the running paints
                canvas.save();
                canvas.clipRect(x2-borderSize,top2,left2,bottom2);

                paintTextRun.setColor(line2Color);

                canvas.drawText(textLine2, x2,
                        line2MarginTop, paintBorderRun);  // outline

                canvas.drawText(textLine2, x2,
                        line2MarginTop, paintTextRun);  // color fill
                canvas.restore();



                if (textLine1.length() > 0) {

                    if (line1Gender > 0)
                        canvas.drawBitmap(bmp1, textMarginLeft - bmp1.getWidth(), line1MarginTop - textSize / 1.333f, paintCount);


                    if (fillLine1) {
                        paintTextRun.setColor(line1Color);
                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintBorderRun);
                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintTextRun);

                    } else {
                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintBorderStatic);
                        canvas.drawText(textLine1, textMarginLeft,
                                line1MarginTop, paintTextStatic);

                    }


                }

            }

            // Releases the guard so the next invalidation draws again.
            invalidating.set(false);

        }
    }
}
