/*
 * Shows a coachmark overlay over an activity's content view: a dimmed layer with a spotlight cut
 * out around a target (circle, rectangle or circle with a pin), an instruction label, Next and
 * Skip buttons, and optional Lottie animations. The public constructor records the content view
 * and its child count; setTarget stores the shape and posts setSpotlight, which sizes an
 * off-screen bitmap to this view and converts the target's window coordinates into view-local
 * spotlight values. dispatchDraw repaints that bitmap on every frame and then draws child views
 * over it. A press inside a circle or rectangle spotlight, or either button, ends in hide, which
 * frees the bitmap and fades the overlay out. setTarget must run before touch or draw handling,
 * because both read the shape string.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

@SuppressWarnings({"SameParameterValue", "unused"})
public class CoachmarkView extends RelativeLayout implements OnTouchListener {

    private static final String TAG = "CoachmarkView";

    //Values for positioning spotlight
    private int spotlightX = -1;
    // Both coordinates start at -1 and become view-local pixels (window position minus this view's
    // window offset) once a circle target is placed.
    private int spotlightY = -1;
    // Radius in pixels, used both for drawing the circle and for the hit test in onTouch; replaced
    // by the target's radius on each circle placement.
    private int circleSpotlightRadius = 24;

    // The activity's content view; insertCoachmarkView adds the overlay to it.
    private ViewGroup parent;
    // Child count of the content view at construction, so the overlay is inserted after, and drawn
    // above, the children present then.
    private int parentIndex;

    private boolean hasCustomClickListener = false;
    // When true, dispatchDraw paints only the dim layer with no cutout; set for "IR anim" and
    // unrecognised shapes.
    private boolean hasNoTarget =false;

    private final CoachmarkAnimation coachmarkAnimation;
    // Fade durations in milliseconds, fixed in the constructor to 1000 for fade-in and 750 for
    // fade-out.
    private long fadeInMillis;
    private long fadeOutMillis;

    private AppCompatButton mNextOrEndButton;
    private AppCompatButton mSkipButton;
    private LottieAnimationView irAnim;
    private LottieAnimationView pinchyHandImage;
    private TextView instructionTv;
    // Pin drawn inside the "Circle with pin" spotlight; taken from the current theme, or built by
    // setupPinBitmap when the theme has none.
    private Bitmap pinBitmap;

    // Shape key compared by exact string in dispatchDraw and onTouch; stays null until setTarget
    // runs.
    private java.lang.String mShapeOfSpotlight;

    //dimens for positioning buttons
    private int sideButtonMargin;
    // Button and text margins below are pixel values converted from dp once in the constructor.
    private int buttonWidth;
    private int bottomButtonMargin;
    private int gapBetweenButtons;
    private int twentyFourDpMargin;
    private int fourtyEightDpMargin;
    private int oneFiftyDpMargin;

    // Off-screen ARGB_8888 bitmap the size of this view; while it is null, dispatchDraw draws only
    // the child views.
    private Bitmap bitmapBuffer;

    private boolean isShowing;
    // Reused output array for getLocationInWindow, which avoids allocating on each spotlight
    // update.
    private final int[] positionInWindow = new int[2];
    // Rectangle spotlight in view-local pixels, already padded; shared by drawing and the touch
    // hit test.
    private Rect viewRect=new Rect();

    private SkipButtonListener mSkipListener;
    private SpotlightDraw spotlightDraw;
    private SpotlightClickedListener spotlightClickedListener = null;
    private GameManager mGameManager;

    // Reads theme attributes, inflates the buttons (phone or landscape layout), label and
    // animations, loads the theme pin, converts dp margins, and wires the Skip button and touch
    // handling. Inflated views get no layout params here; the setButtonsPosition and
    // setInstructionPosition methods supply them.
    private CoachmarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This TypedArray is recycled inside updateStyle, so it must not be read after that call.
        final TypedArray styled = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CoachmarkView, R.attr.showcaseViewStyle, R.style.ShowcaseView);

        coachmarkAnimation = new CoachmarkAnimation();
        fadeInMillis = 1000;
        fadeOutMillis = 750;

        //determine if device is a phone or tablet
        if (CommonUtils.isPhone(context)) {
            mNextOrEndButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button, null);
            mSkipButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button, null);
        } else {
            mNextOrEndButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button_landscape, null);
            mSkipButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button_landscape, null);
        }

        instructionTv = (TextView) LayoutInflater.from(context).inflate(R.layout.coachmarks_tv, null);
        pinchyHandImage = (LottieAnimationView) LayoutInflater.from(context).inflate(R.layout.pinchy_hand_image, null);
        irAnim= (LottieAnimationView) LayoutInflater.from(context).inflate(R.layout.ir_scan_anim_layout,null);

        mSkipListener =null;

        spotlightDraw = new SpotlightDraw(getResources(), context.getTheme());
        // The game manager's current theme supplies the pin here and the primary colour in
        // setupPinBitmap.
        mGameManager = GameManager.getInstance(context);

        //get theme pin
        if (mGameManager.currentTheme.getUnlockedPin() != null) {
            // A null theme pin leaves pinBitmap null so that setupPinBitmap can draw one later.
            this.pinBitmap = ImageManager.getThemePin(context, mGameManager.currentTheme.getUnlockedPin().getS3Key());
        } else {
            this.pinBitmap = null;
        }

        //init margin dimens
        twentyFourDpMargin = CommonUtils.dpToPx(context, 24);
        fourtyEightDpMargin = CommonUtils.dpToPx(context,48);
        oneFiftyDpMargin = CommonUtils.dpToPx(context, 150);

        //init dimens to position buttons
        if(CommonUtils.isPhone(context)){
            sideButtonMargin = twentyFourDpMargin;
            buttonWidth = CommonUtils.dpToPx(context, 86);
            bottomButtonMargin = CommonUtils.dpToPx(context, 16);
        }else{
            sideButtonMargin = CommonUtils.dpToPx(context, 64);
            buttonWidth = CommonUtils.dpToPx(context, 100);
            bottomButtonMargin = twentyFourDpMargin;
        }
        gapBetweenButtons = CommonUtils.dpToPx(context,12);

        // Consumes and recycles the styled attributes; false skips an invalidate during
        // construction.
        updateStyle(styled, false);

        // The flag is still false during construction, so the Next button starts out hiding the
        // overlay; overrideButtonClick can replace this later.
        if (!hasCustomClickListener) {
            mNextOrEndButton.setOnClickListener(hideOnClickListener);
        }
        //init skip button
        mSkipButton.setText(StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.coachmark_skip, "coachmark_skip", (Object[]) null));
        // The skip listener is notified before hide, so it runs while the overlay is still
        // visible.
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSkipListener!=null){
                    mSkipListener.skipButtonClicked();
                }

                hide();
            }
        });

        // Being clickable means that when onTouch returns false, the view's own touch handling
        // still consumes the event, so touches outside the spotlight do not reach the views
        // beneath.
        setClickable(true);
        setOnTouchListener(this);
    }

    /**
     * Constructor
     * @param context App context
     * @param activity Activity whose content view hosts the coachmark
     */
    public CoachmarkView(Context context, Activity activity) {
        this(context, null, 0);
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        parentIndex = parent.getChildCount();
    }

    public interface SpotlightClickedListener {
        void onSpolightClickedListner();
    }

    // Update visual theme
    private void updateStyle(TypedArray styled, boolean invalidate) {
        // Attribute indexes are positions in the CoachmarkView styleable; the fallback background
        // is grey at alpha 128, about half opacity.
        int background = styled.getColor(0,
                Color.argb(128, 80, 80, 80));

        int default_spotlight_color=styled.getColor(6, getResources().getColor(R.color.wg_green));
        String button_text=styled.getString(3);
        // A missing or empty button label falls back to the platform's localized "OK" string.
        if(TextUtils.isEmpty(button_text))
        {
            button_text = getResources().getString(android.R.string.ok);
        }
        boolean use_default_color=styled.getBoolean(7, true);
        styled.recycle();

        spotlightDraw.setSpotlightColour(default_spotlight_color);
        spotlightDraw.setBackgroundColour(background);

        // Tints both buttons with the spotlight colour, or with the green resource colour when the
        // theme flag is false.
        tintButton(default_spotlight_color, use_default_color);
        mNextOrEndButton.setText(button_text);

        if (invalidate) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The buffer is null before a measured show or setSpotlight, and again after hide, so only
        // children are drawn then.
        if (bitmapBuffer == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Refilling the whole buffer each frame erases the previous cutout, so a moved spotlight
        // leaves no trace.
        spotlightDraw.fillWithBackgroundColor(bitmapBuffer);



        if(hasNoTarget){
            spotlightDraw.drawToCanvas(canvas, bitmapBuffer);

        }else {

            // Requires mShapeOfSpotlight to be set; "Pinchy" matches no branch here, so it gets
            // the dim layer without a cutout.
            if (mShapeOfSpotlight.equals("Circle")) {
                spotlightDraw.drawCircleSpotlight(bitmapBuffer,spotlightX, spotlightY, circleSpotlightRadius);
            }else if (mShapeOfSpotlight.equals("Rectangle")) {

                spotlightDraw.drawRectangleSpotlight(bitmapBuffer,viewRect);

            }else if(mShapeOfSpotlight.equals("Circle with pin")){

                spotlightDraw.drawCircleSpotlightWithMarker(bitmapBuffer,pinBitmap, spotlightX, spotlightY, circleSpotlightRadius);
            }
            spotlightDraw.drawToCanvas(canvas, bitmapBuffer);

        }
        // Children are drawn after the buffer so the buttons, label and animations appear above
        // the dim layer.
        super.dispatchDraw(canvas);

    }

    // Adds the given overlay at the index recorded when this one was built, then starts its
    // fade-in.
    public void insertCoachmarkView(CoachmarkView view) {
        parent.addView(view, parentIndex);
        view.show();
    }

    // The stored shape drives drawing and hit testing; positioning happens later, in the runnable
    // posted by setSpotlight.
    public void setTarget(ViewTarget target, String mShapeOfSpotlight) {
        this.mShapeOfSpotlight = mShapeOfSpotlight;
        setSpotlight(target, false, mShapeOfSpotlight);
    }

    /**
     * Handle touch input
     *
     * A press inside a circle or rectangle spotlight notifies the listener and hides the overlay.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is hit-tested; returning false lets the clickable view consume the rest
        // of the gesture.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            //not a down event, nothing to check
            Log.i(TAG, "Not action up, outside all spotlights touched");
            return false;
        }

        // Switching on a null String throws NullPointerException, so setTarget must precede any
        // touch; "Circle with pin" falls to the default branch and is never hit-tested.
        switch (mShapeOfSpotlight) {
            case "Rectangle":
                // Bounds are inclusive on all four edges of the padded rectangle.
                boolean xBoundCheck =
                        event.getX() >= viewRect.left
                                && event.getX() <= viewRect.right;
                boolean yBoundCheck =
                        event.getY() >= viewRect.top
                                && event.getY() <= viewRect.bottom;
                if (xBoundCheck && yBoundCheck) {
                    //inside rectangle touched
                    Log.i(TAG, "Inside rectangle touched");
                    if (spotlightClickedListener != null) {
                        spotlightClickedListener.onSpolightClickedListner();
                    }
                    // The listener runs first, then the overlay hides and the press is consumed.
                    hide();
                    return true;
                } else {
                    //outside rectangle touched
                    Log.i(TAG, "Outside rectangle touched");
                    return false;
                }
            case "Circle":
                // distance from the center
                float diffX = Math.abs(event.getX() - spotlightX);
                float diffY = Math.abs(event.getY() - spotlightY);
                // Straight-line distance from the centre, e.g. a touch at (130,140) with centre
                // (100,100) gives diffs 30 and 40 and a distance of 50, outside a radius of 24; a
                // touch exactly on the radius also counts as outside.
                double touchRadius = Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));

                if (touchRadius < circleSpotlightRadius) {
                    //inside circle touched
                    Log.i(TAG, "Inside circle touched");
                    if (spotlightClickedListener != null) {
                        spotlightClickedListener.onSpolightClickedListner();
                    }
                    hide();
                    return true;
                } else {
                    //outside circle touched
                    Log.i(TAG, "Outside circle touched");
                    return false;
                }
            default:
                //any other shape of spotlight, outside all spotlights touched
                Log.i(TAG, "Default outside all spotlights touched");
                return false;
        }
    }

    // Unpacks the point and delegates to the coordinate overload.
    void setCircleSpotlightPosition(final Point point, int radius) {
        setCircleSpotlightPosition(point.x, point.y, radius);
    }


    // Treats x and y as window coordinates and makes them view-local, e.g. a target at (300,500)
    // with this view at window (0,63) gives spotlight (300,437).
    void setCircleSpotlightPosition(final int x, final int y, int radius) {
        getLocationInWindow(positionInWindow);
        spotlightX = x - positionInWindow[0];
        spotlightY = y - positionInWindow[1];
        circleSpotlightRadius = radius;

        invalidate();
    }

    // pads the target rectangle by 10px on every side
    void setRectSpotlightPosition(Rect viewRect) {
        // Example: a target rect (100,200)-(160,240) with this view at window (0,50) becomes left
        // 90, right 170, top 140, bottom 200.
        getLocationInWindow(positionInWindow);
        this.viewRect.left = viewRect.left - positionInWindow[0] - 10;
        this.viewRect.right = this.viewRect.left + viewRect.width() + 10 + 10;
        this.viewRect.top = viewRect.top - positionInWindow[1] - 10;
        this.viewRect.bottom = this.viewRect.top + viewRect.height() + 10 + 10;
        invalidate();
    }


    /**
     * Set up the spotlight for the target after a short delay, according to the given shape.
     * Unknown shapes show the overlay without a target.
     *
     * @param target the view target to highlight
     * @param shouldAnimate unused
     * @param shapeOfSpot shape of the spotlight
     */
    public void setSpotlight(final ViewTarget target,final boolean shouldAnimate,final java.lang.String shapeOfSpot) {

        // Runs 100 ms later on the view's message queue; the buffer is allocated only if the view
        // has a non-zero measured size by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canUpdateBitmap()) {
                    updateBitmap();
                }

                switch (shapeOfSpot) {
                    case "Circle":
                        Point point = target.getPoint();
                        int radius = target.getRadius();
                        // A null point leaves the previous spotlight state and hasNoTarget
                        // untouched.
                        if (point != null) {
                            hasNoTarget=false;
                            setCircleSpotlightPosition(point, radius);
                        }
                        break;

                    case "Circle with pin":
                        Point point2 = target.getPoint();
                        int radius2 = target.getRadius();
                        if (point2 != null) {
                            hasNoTarget=false;
                            // Builds the pin before positioning so the first redraw already has a
                            // bitmap to place.
                            setupPinBitmap();
                            setCircleSpotlightPosition(point2, radius2);
                        }
                        break;

                    case "Rectangle":
                        Rect viewRect = target.getViewRect();
                        if (viewRect != null) {
                            hasNoTarget=false;
                            setRectSpotlightPosition(viewRect);

                        }
                        break;

                    case "Pinchy":
                        invalidate();
                        // getCenterPoint never returns null, but it reads bitmapBuffer, so this
                        // case needs the buffer to have been allocated.
                        Point centerPoint=getCenterPoint();
                        if (centerPoint != null) {
                            hasNoTarget=false;
                            setPinchyDisplayed();
                        }

                        break;

                    case "IR anim":
                        invalidate();
                        View v = target.getView();
                        if (v != null) {
                            // The animation is added as a child while the layer is drawn with no
                            // cutout.
                            hasNoTarget=true;
                            setIRAnimDisplayed(v);

                        }
                        break;
                    default:

                        // Any unrecognised shape shows the dim layer alone, with no cutout and no
                        // hit test.
                        hasNoTarget=true;
                        invalidate();
                        break;
                }
            }
        }, 100);
    }


    // Centre of the buffer in pixels, e.g. a 1080x1920 buffer gives (540,960).
    public Point getCenterPoint(){
        Point point=new Point();
        point.x= bitmapBuffer.getWidth()/2;
        point.y=bitmapBuffer.getHeight()/2;
        return point;
    }

    // Centres the hand animation in this overlay; each call adds the same child, so it can run
    // only once per overlay.
    private void setPinchyDisplayed(){

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        pinchyHandImage.setLayoutParams(layoutParams);

        addView(pinchyHandImage);
    }

    // With only CENTER_HORIZONTAL, the animation sits at the top centre; REVERSE makes each repeat
    // play backwards. The view argument is only null-checked by the caller.
    private void setIRAnimDisplayed(View v){
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        irAnim.setRepeatMode(LottieDrawable.REVERSE);
        irAnim.setLayoutParams(layoutParams);

        addView(irAnim);

    }

    //region UI setup

    private void updateBitmap() {
        //full size to cover everything
        if (bitmapBuffer == null || haveBoundsChanged()) {
            // The old buffer is recycled to free its pixel memory before a new one of the current
            // measured size replaces it.
            if (bitmapBuffer != null) {
                bitmapBuffer.recycle();
            }
            bitmapBuffer =
                    Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    // Adds both buttons as children; adding a view that already has a parent throws
    // IllegalStateException, so call this once per overlay.
    public void setButtonsPosition(CoachmarkChain.buttonPosition position)
    {
        switch (position){
            case BUTTONS_LEFT:
                setButtonsLeft();
                break;
            case BUTTONS_RIGHT:
                setButtonsRight();
                break;
            case BUTTONS_IN_CENTER:
                setButtonsCentered();
                break;

            default:
                setButtonsRight();

       }

    }

    // Next is anchored bottom-right and Skip bottom-left, each pushed 300 dp in from its own edge
    // toward the middle.
    private void setButtonsCentered(){
        //set nextOrEndButton layout
        RelativeLayout.LayoutParams buttonParamsRight =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsRight.setMargins(sideButtonMargin, sideButtonMargin,
                oneFiftyDpMargin+oneFiftyDpMargin, bottomButtonMargin);
        buttonParamsRight.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsRight.addRule(ALIGN_PARENT_RIGHT);
        mNextOrEndButton.setLayoutParams(buttonParamsRight);

        addView(mNextOrEndButton);

        //set skip button
        RelativeLayout.LayoutParams buttonParamsLeft =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsLeft.setMargins(oneFiftyDpMargin+oneFiftyDpMargin, sideButtonMargin, sideButtonMargin,
                bottomButtonMargin);
        buttonParamsLeft.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsLeft.addRule(ALIGN_PARENT_LEFT);
        mSkipButton.setLayoutParams(buttonParamsLeft);

        addView(mSkipButton);
    }

    // Next sits sideButtonMargin from the right edge; Skip sits to its left, e.g. on a phone 24 +
    // 86 + 12 = 122 dp from the right edge.
    private void setButtonsRight(){
        //set nextOrEndButton layout
        RelativeLayout.LayoutParams buttonParamsRight =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsRight.setMargins(0, sideButtonMargin, sideButtonMargin, bottomButtonMargin);
        buttonParamsRight.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsRight.addRule(ALIGN_PARENT_RIGHT);
        mNextOrEndButton.setLayoutParams(buttonParamsRight);

        addView(mNextOrEndButton);

        //set skip button
        RelativeLayout.LayoutParams buttonParamsLeft =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsLeft.setMargins(0, sideButtonMargin, gapBetweenButtons+buttonWidth+sideButtonMargin,
                bottomButtonMargin);
        buttonParamsLeft.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsLeft.addRule(ALIGN_PARENT_RIGHT);
        mSkipButton.setLayoutParams(buttonParamsLeft);

        addView(mSkipButton);
    }


    // Mirror of the right layout: Skip sits sideButtonMargin from the left edge and Next one
    // button width plus the gap further in, 122 dp on a phone.
    private void setButtonsLeft(){
        //set nextOrEndButton layout
        RelativeLayout.LayoutParams buttonParamsRight =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsRight.setMargins(gapBetweenButtons+buttonWidth+sideButtonMargin,
                sideButtonMargin, 0, bottomButtonMargin);
        buttonParamsRight.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsRight.addRule(ALIGN_PARENT_LEFT);
        mNextOrEndButton.setLayoutParams(buttonParamsRight);

        addView(mNextOrEndButton);

        //set skip button
        RelativeLayout.LayoutParams buttonParamsLeft =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        buttonParamsLeft.setMargins(sideButtonMargin, sideButtonMargin, 0, bottomButtonMargin);
        buttonParamsLeft.addRule(ALIGN_PARENT_BOTTOM);
        buttonParamsLeft.addRule(ALIGN_PARENT_LEFT);
        mSkipButton.setLayoutParams(buttonParamsLeft);

        addView(mSkipButton);
    }

    // Composes a 50x58 dp pin from a tinted fill, a border and a locate icon, but only when no
    // theme pin exists; the three resources are decoded on every call either way.
    public void setupPinBitmap(){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inMutable = true;

        Bitmap colourMePin= BitmapFactory.decodeResource(getResources(),R.drawable.pin_colourme2x,options);
        Bitmap pinBorder=BitmapFactory.decodeResource(getResources(),R.drawable.pin_border2x,options);
        Bitmap pinLocate=BitmapFactory.decodeResource(getResources(),R.drawable.icon_pin_locatex,options);

        Paint mPaint = new Paint();

        // Multiplying by 0 and adding the theme colour turns every pixel's RGB into that colour
        // while keeping its alpha; parseColor throws IllegalArgumentException for a colour string
        // it cannot parse.
        LightingColorFilter colourFilter = new LightingColorFilter(0, Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        if(pinBitmap==null){
            pinBitmap = Bitmap.createBitmap(getScaledDimension(50), getScaledDimension(58), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(pinBitmap);

            mPaint.setColorFilter(colourFilter);

            canvas.drawBitmap(colourMePin, 0, 0, mPaint);

            Paint borderPaint=new Paint();

            canvas.drawBitmap(pinBorder, 0, 0, borderPaint);

            // On a light primary colour the locate icon is tinted black for contrast; on a dark
            // one it keeps its own colours.
            if(!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))){
                LightingColorFilter colourBlackFFilter = new LightingColorFilter(0, getResources().getColor(R.color.black));
                Paint newBorderPaint=new Paint();
                newBorderPaint.setColorFilter(colourBlackFFilter);
                canvas.drawBitmap(pinLocate,getScaledDimension(10),getScaledDimension(8),newBorderPaint);
            }else {
                canvas.drawBitmap(pinLocate, getScaledDimension(10), getScaledDimension(8), borderPaint);
            }
        }
    }

    // Rounds dp to the nearest pixel, e.g. 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75,
    // truncated to 131.
    protected int getScaledDimension(int dimensionDPI) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dimensionDPI * scale + 0.5f);
    }


    public void setInstructionText(String s)
    {
        instructionTv.setText(s);
    }

    // Positions and adds the instruction label; like the button setup, it adds a child and so can
    // run only once.
    public void setInstructionPosition(CoachmarkChain.textPosition position){
        RelativeLayout.LayoutParams buttonParams =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        switch (position){
            case TEXT_BOTTOM:
                buttonParams.addRule(ALIGN_PARENT_BOTTOM);
                buttonParams.addRule(CENTER_HORIZONTAL);
                buttonParams.setMargins(twentyFourDpMargin,oneFiftyDpMargin,fourtyEightDpMargin,
                    oneFiftyDpMargin+twentyFourDpMargin);
                break;
            case NO_ACTION_BAR_TEXT_TOP:
                buttonParams.addRule(ALIGN_PARENT_TOP);
                buttonParams.addRule(CENTER_HORIZONTAL);
                buttonParams.setMargins(twentyFourDpMargin,oneFiftyDpMargin-twentyFourDpMargin,
                        fourtyEightDpMargin,oneFiftyDpMargin);
                break;
            case TEXT_TOP:
                buttonParams.addRule(ALIGN_PARENT_TOP);
                buttonParams.addRule(CENTER_HORIZONTAL);
                buttonParams.setMargins(twentyFourDpMargin,oneFiftyDpMargin+fourtyEightDpMargin
                        ,fourtyEightDpMargin,oneFiftyDpMargin);
                break;
            default:
                buttonParams.addRule(CENTER_IN_PARENT);
                buttonParams.setMargins(twentyFourDpMargin,oneFiftyDpMargin+fourtyEightDpMargin
                        ,fourtyEightDpMargin,oneFiftyDpMargin);
                break;
        }

        instructionTv.setLayoutParams(buttonParams);
        // Overwrites any earlier setInstructionText call, so real text must be set after
        // positioning.
        instructionTv.setText("Instruction");

        addView(instructionTv);
    }

    // GONE removes Skip from layout; Next does not shift, because each button's position comes
    // from its own margins.
    public void setSkipButtonVisibility(boolean visible){
        if(visible){
            mSkipButton.setVisibility(View.VISIBLE);
        }else{
            mSkipButton.setVisibility(View.GONE);
        }
    }

    // A null listener is ignored and keeps the previous one.
    public void setSkipButtonListener(SkipButtonListener l){
        if(l!=null){
            mSkipListener =l;
        }
    }

    // MULTIPLY blends the colour with each button's existing background.
    private void tintButton(int defaultColor, boolean fromDefaultTheme) {
        if (fromDefaultTheme) {
            mNextOrEndButton.getBackground().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
            mSkipButton.getBackground().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);

        } else {
            //back to original
            mNextOrEndButton.getBackground().setColorFilter(getResources().getColor(R.color.wg_green), PorterDuff.Mode.MULTIPLY);
            mSkipButton.getBackground().setColorFilter(getResources().getColor(R.color.wg_green), PorterDuff.Mode.MULTIPLY);

        }
    }

    // Dereferences bitmapBuffer, so it is only called after the null check in updateBitmap.
    private boolean haveBoundsChanged() {
        return getMeasuredWidth() != bitmapBuffer.getWidth()
                || getMeasuredHeight() != bitmapBuffer.getHeight();
    }



    // Converts the view-local centre back to window coordinates using the view's current window
    // offset.
    public int getSpotlightX() {
        getLocationInWindow(positionInWindow);
        return spotlightX + positionInWindow[0];
    }

    public int getSpotlightY() {
        getLocationInWindow(positionInWindow);
        return spotlightY + positionInWindow[1];
    }


    // A null listener restores the default hide behaviour; in both cases the flag is set to true.
    public void overrideButtonClick(OnClickListener listener) {
        if (mNextOrEndButton != null) {
            if (listener != null) {
                invalidate();
                mNextOrEndButton.setOnClickListener(listener);
            } else {
                mNextOrEndButton.setOnClickListener(hideOnClickListener);
            }
        }
        hasCustomClickListener = true;
    }

    public void setButtonText(CharSequence text) {
        if (mNextOrEndButton != null) {
            mNextOrEndButton.setText(text);
        }
    }

    // Frees the buffer and hides immediately, then starts the fade-out, whose end callback clears
    // the showing state.
    public void hide(){
        clearBitmap();
        setVisibility(View.GONE);
        fadeOutSpotlight();
    }

    private OnClickListener hideOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    // Safe to call repeatedly: a null or already-recycled buffer is skipped.
    private void clearBitmap() {
        if (bitmapBuffer != null && !bitmapBuffer.isRecycled()) {
            bitmapBuffer.recycle();
            bitmapBuffer = null;
        }
    }

    //endregion

    //region Animation

    private void fadeOutSpotlight() {
        // On completion the view is made GONE and cleared again, and isShowing is reset.
        coachmarkAnimation.fadeOutView(this, fadeOutMillis, new CoachmarkAnimation.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(View.GONE);
                clearBitmap();
                isShowing = false;
            }
        });
    }



    interface SkipButtonListener{
        void skipButtonClicked();
    }
    // Allocates the buffer only if the view is already measured; otherwise setSpotlight's delayed
    // runnable may allocate it.
    public void show() {
        isShowing = true;
        if (canUpdateBitmap()) {
            updateBitmap();
        }
        fadeInSpotlight();
    }



    // Bitmap.createBitmap rejects zero width or height, so allocation waits until the view has
    // been measured.
    private boolean canUpdateBitmap() {
        return getMeasuredHeight() > 0 && getMeasuredWidth() > 0;
    }

    private void fadeInSpotlight() {
        // The overlay becomes visible when the fade-in starts, not when the view is added.
        coachmarkAnimation.fadeInView(this, fadeInMillis, new CoachmarkAnimation.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    //endregion


    public void setSpotlightClickedListener(SpotlightClickedListener listener) {
        // Passing null removes the callback; spotlight presses then only hide the overlay.
        spotlightClickedListener = listener;
    }

}
