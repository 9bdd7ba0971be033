/*
 * Builds a bottom-end corner panel of round floating buttons whose clicks are passed to a native
 * method through a stored long pointer. addItem wraps each icon in an inner FAB view and keeps it
 * in _buttons. The first item always stays visible. The others stay hidden until expand() moves
 * them into a column above it, and collapse() shrinks them back onto the expander button. The
 * expander button gets its drawables only from its init(), which runs once two or more items
 * exist. _isExpand and _isShowExpand are shared by the panel's touch listener, the expander's
 * click handler and each FAB's click handler to decide when to collapse. deleteFab, deleteAllFabs
 * and destroy recycle the button bitmaps before removing the views.
 */
package ru.alleno.apwnd.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.utils.TextIconSize;

/**
 * The class used to create floating action buttons panel
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FABpanel extends FrameLayout {

    /**
     * Length in milliseconds of the expand, collapse, hide and show animations, and also the delay
     * before collapse() hides the shrunk items.
     */
    private static final int OPEN_CLOSE_ANIMATION_TIME = 150;

    /**
     * Button size in dp. It is static, so each panel's init() overwrites it, and all panels see
     * the value chosen by the most recent construction.
     */
    private static int DEFAULT_BUTTON_SIZE = 70;

    private List<FAB> _buttons = new ArrayList<FAB>();
    private ExpanderButton _expanderButton;
    /**
     * Pixel distance between a button face and its shadow disc; drawn circles are shrunk by this
     * amount so that the shifted shadow still fits inside the square bitmap.
     */
    private final int SHADOW_SHIFT = dip(5);
    /**
     * Padding in dp; it is converted with dip() wherever it is applied.
     */
    private int PADDING = 8;
    /**
     * Divisor from button pixel size to the target size of text icons.
     */
    private int SCALE_FACTOR = 3;
    private static final String BUTTON_EXPANDER_NAME = "кнМеню";
    /**
     * Amount passed to ColorUtils.changeBrightness to derive the pressed colour for both button
     * kinds.
     */
    private int brightnessFactor = 20;

    private Typeface _apFont;
    private int _normalColor;
    private int _disabledColor;
    private int BUTTON_SIZE_70 = 70;
    private int BUTTON_SIZE_65 = 65;
    /**
     * Set by expand() and cleared by collapse(), and only when at least one item exists.
     */
    private boolean _isExpand = false;
    /**
     * While true the panel is held open: the expander is hidden, and neither a touch on the panel
     * nor an item click collapses it.
     */
    private boolean _isShowExpand = false;
    /**
     * Stops repeated hide() or show() calls from restarting the slide animation.
     */
    private boolean _isShow = true;

    /**
     * A click pointer equal to this gets no click listener in FAB.setEnabled.
     */
    private static final long nil = 0;

    /**
     * Marker meaning the panel's resting X has not been captured yet; the first hide() or show()
     * stores getX() here.
     */
    private float _currentPosition = -1000;

    /**
     * Constructor
     *
     * @param context
     */
    public FABpanel(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Typeface used when a button icon is given as a String and drawn as text.
        _apFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/apfont.otf");
        _normalColor = BrandingHelper.getPrimaryColor(getContext());
        _disabledColor = getResources().getColor(R.color.disabledFAB);
        _isExpand = false;
        setPadding(dip(PADDING), dip(PADDING), dip(PADDING), dip(PADDING));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Picks the size from the pixel width: 720 gives 65, 768 gives 70, 1080 gives 65, and 1440
        // gives 70.
        DEFAULT_BUTTON_SIZE = (screenWidth <= 720) ? BUTTON_SIZE_65 :
                              (screenWidth <= 800) ? BUTTON_SIZE_70 :
                                                     (screenWidth <= 1080) ? BUTTON_SIZE_65 :
                                                                             BUTTON_SIZE_70;
        // A touch that reaches the panel itself while it is expanded and not held open collapses
        // it and is consumed; otherwise it returns false and the touch is not consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumedEvent = false;
                if (isExpanded() && !_isShowExpand) {
                    collapse();
                    consumedEvent = true;
                }
                return consumedEvent;
            }
        });
        // The expander gets no drawables or click listener here; addItem calls its init() once a
        // second item exists.
        _expanderButton = new ExpanderButton(context, _normalColor, _disabledColor, DEFAULT_BUTTON_SIZE);
        LayoutParams expanderButtonLP = new LayoutParams(dip(DEFAULT_BUTTON_SIZE), dip(DEFAULT_BUTTON_SIZE));
        expanderButtonLP.gravity = Gravity.END | Gravity.BOTTOM;
        _expanderButton.setPadding(dip(PADDING), dip(PADDING), dip(PADDING), dip(PADDING));
        _expanderButton.setVisibility(GONE);
        _expanderButton.setX(_expanderButton.getX() + dip(10));
        // Raises the expander above the first button. For example, at density 2 with size 70,
        // dip(8) is 16, the offset is 48 and the Y shift is 70 + 48 = 118 px; with size 65 the
        // offset is 16 × 2.3 = 36.8.
        float expanderOffset = (DEFAULT_BUTTON_SIZE == BUTTON_SIZE_70) ? (float) (dip(PADDING) * 3) : (float) (dip(PADDING) * 2.3);
        _expanderButton.setY(_expanderButton.getY() - dip(DEFAULT_BUTTON_SIZE) / 2 - expanderOffset);
        addView(_expanderButton, expanderButtonLP);
        // With no items yet this changes nothing, so the expander stays GONE.
        refreshVisible();
    }

    /**
     * This constructor sets up the same fonts, colours and expander button as the one above.
     */
    public FABpanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Set state to show expander button
     */
    public void setShowExpandFab(boolean isShowExpand) {
        _isShowExpand = isShowExpand;
        // The expander is hidden while the panel is held open or when there are fewer than two
        // items; the panel is then opened or closed to match the flag.
        _expanderButton.setVisibility((isShowExpand || _buttons.size() < 2)? GONE: VISIBLE);
        if (isShowExpand)
            expand();
        else
            collapse();
    }

    /**
     * Check state panel: expanded or not
     */
    public boolean isExpanded() {
        return _isExpand;
    }

    /**
     * Add new item in fab panel
     *
     * @param name            Name button
     * @param icon            Icon in Bitmap or in character
     * @param onClickPointer  Pointer to native method invoked by this button click
     */
    public void addItem(String name, final Object icon, final long onClickPointer) {
        FAB item;
        // The FAB constructor throws IOException when the icon is neither a Bitmap nor a String;
        // the item is then skipped and only a stack trace is printed.
        try {
            item = new FAB(getContext(), name, _normalColor, DEFAULT_BUTTON_SIZE, icon, onClickPointer);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Items start hidden; refreshVisible shows only the first, and the rest appear through
        // expand().
        item.setVisibility(GONE);
        _buttons.add(item);
        // getSize() is already in pixels, so it is passed without going through dip().
        LayoutParams itemLP = new LayoutParams(item.getSize(), item.getSize());
        itemLP.gravity = Gravity.END | Gravity.BOTTOM;
        addView(item, itemLP);

        // Runs on every add once two or more items exist, rebuilding the expander drawables and
        // its click listener each time.
        if (_buttons.size() > 1)
            _expanderButton.init();
        refreshVisible();
    }

    /**
     * Set state enables/disables item button
     *
     * @param name      Button name
     * @param enable    Enable/disable button
     */
    public void enabledItem(String name, boolean enable) {
        // Only the first item with a matching name is changed; an unknown name does nothing.
        for (FAB item : _buttons)
            if (item.getName().equals(name)) {
                item.setEnabled(enable);
                break;
            }
    }

    /**
     * @param name - delete the FAB specified by name
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void deleteFab(String name) {
        for (int i=0; i < _buttons.size(); i++) {
            final FAB item = _buttons.get(i);
            if (item.getName().equals(name)) {
                // Removing the always-visible first item while a second exists moves the second
                // into its place, so it becomes the new base button after the list shifts.
                if ((_buttons.size() >= 2) && i == 0) {
                    FAB secondFAB = _buttons.get(1);
                    secondFAB.setX(item.getX());
                    secondFAB.setY(item.getY());
                }
                // The item's bitmaps are recycled before the view is removed, so the item cannot
                // be shown again.
                item.recycle();
                removeView(item);
                _buttons.remove(i);
                // Shows the new first item and, with two or more left, the expander; with one left
                // it hides the expander; with none it changes nothing.
                refreshVisible();
                break;
            }
        }
    }

    /**
     * Delete all fabs
     */
    public void deleteAllFabs() {
        // The iterator is never advanced, so hasNext compares cursor 0 with the current size, and
        // the loop removes the head until the list is empty.
        for (Iterator<FAB> it = _buttons.iterator(); it.hasNext();) {
            final FAB item = _buttons.get(0);
            item.recycle();
            removeView(item);
            _buttons.remove(item);
        }
        // Hidden explicitly because refreshVisible changes nothing on an empty list.
        _expanderButton.setVisibility(GONE);
        refreshVisible();
    }

    /**
     * Delete all fabs and the expander button
     */
    public void destroy() {
        // Empties the list the same way as deleteAllFabs, by repeatedly removing the head.
        for (Iterator<FAB> it = _buttons.iterator(); it.hasNext();) {
            final FAB item = _buttons.get(0);
            item.recycle();
            removeView(item);
            _buttons.remove(item);
        }
        // After this the expander is null; refreshVisible below reaches the expander only when
        // items exist, and none are left.
        if (_expanderButton != null) {
            _expanderButton.recycle();
            _expanderButton = null;
        }
        removeAllViews();
        refreshVisible();
    }


    /**
     * Only ever makes views visible; it never hides the first item, and on an empty list it does
     * nothing.
     */
    private void refreshVisible() {
        if (_buttons.size() >= 2) {
            _expanderButton.setVisibility(VISIBLE);
            _buttons.get(0).setVisibility(VISIBLE);
        }
        else if (_buttons.size() == 1) {
            _buttons.get(0).setVisibility(VISIBLE);
            _expanderButton.setVisibility(GONE);
        }
    }

    /**
     * Reads the system animator-duration and transition scales, which default to 1 when unset;
     * either being 0 sends expand and collapse down their instant paths. Below API 16 the animator
     * scale is never read and stays 0, so this returns false.
     */
    private boolean isSystemAnimationsEnabled() {
        float animatorDurationScale = 0;
        float transitionAnimationScale = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            animatorDurationScale = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            transitionAnimationScale = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);
        } else {
            if (Build.VERSION.SDK_INT >= 16)
                animatorDurationScale = Settings.System.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            transitionAnimationScale = Settings.System.getFloat(getContext().getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);
        }
        return !(animatorDurationScale == 0 || transitionAnimationScale == 0);
    }

    /**
     * Expand panel
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void expand() {

        if (!_buttons.isEmpty()) {

            View anchorExpander = _expanderButton;
            View anchorFAB = _buttons.get(0);
            // step plus spaceFAB is about one button size. At density 2 and size 70, step is 108
            // and spaceFAB is 32, so item i sits 140·i px above its anchor; above a visible
            // expander it is then lowered by 28 px.
            int step = dip(DEFAULT_BUTTON_SIZE - 16);
            int spaceFAB = dip(16);
            int spaceExpander = dip(14);

            if (isSystemAnimationsEnabled()) {
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animatorList = new ArrayList<Animator>();

                // Index 0 stays in place; only items from index 1 are placed in the column.
                for (int i = 1; i < _buttons.size(); i++) {
                    FAB item = _buttons.get(i);
                    float offsetY;
                    if (anchorExpander.getVisibility() == VISIBLE)
                        offsetY = anchorExpander.getY() - (step + spaceFAB) * i + spaceExpander;
                    else
                        offsetY = anchorFAB.getY() - (step + spaceFAB) * i;

                    // Each single-value animator reads its start value when start() runs after the
                    // loop, so the items grow from the expander's position, which is set just
                    // below, to the anchorFAB column.
                    animatorList.add(ObjectAnimator.ofFloat(item, "x", anchorFAB.getX()));
                    animatorList.add(ObjectAnimator.ofFloat(item, "y", offsetY));
                    animatorList.add(ObjectAnimator.ofFloat(item, "scaleX", 1));
                    animatorList.add(ObjectAnimator.ofFloat(item, "scaleY", 1));
                    if (item.isEnabled())
                        item.setNormalState();
                    item.setVisibility(VISIBLE);
                    item.setX(anchorExpander.getX());
                    item.setY(anchorExpander.getY());
                }

                animatorSet.playTogether(animatorList);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.setDuration(OPEN_CLOSE_ANIMATION_TIME);
                animatorSet.start();
            } else {
                // Instant path: each item is placed on the first button and raised by translationY
                // = offsetY − anchor Y, and collapse() later resets that translation.
                for (int i = 1; i < _buttons.size(); i++) {
                    FAB item = _buttons.get(i);
                    float offsetY;
                    if (anchorExpander.getVisibility() == VISIBLE)
                        offsetY = anchorExpander.getY() - (step + spaceFAB) * i + spaceExpander;
                    else offsetY = anchorFAB.getY() - (step + spaceFAB) * i;
                    if (item.isEnabled())
                        item.setNormalState();
                    item.setVisibility(VISIBLE);
                    item.setX(anchorFAB.getX());
                    item.setY(anchorFAB.getY());
                    item.setTranslationX(0);
                    item.setTranslationY(-(anchorFAB.getY() - offsetY));
                    item.invalidate();
                }
            }
            _isExpand = true;
        }
    }

    /**
     * Collapse panel
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void collapse() {

        if (!_buttons.isEmpty()) {

            View anchor = _expanderButton;
            // The expander is shown again unless the first item carries BUTTON_EXPANDER_NAME; this
            // happens even when only one item exists.
            _expanderButton.setVisibility(_buttons.get(0)._name.equals(BUTTON_EXPANDER_NAME) ? GONE : VISIBLE);

            if (isSystemAnimationsEnabled()) {
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animatorList = new ArrayList<Animator>();

                for (int i = 1; i < _buttons.size(); i++) {
                    FAB item = _buttons.get(i);
                    // Items slide onto the expander position and scale to 0, which leaves them
                    // invisible until expand() scales them back to 1.
                    animatorList.add(ObjectAnimator.ofFloat(item, "x", anchor.getX()));
                    animatorList.add(ObjectAnimator.ofFloat(item, "y", anchor.getY()));
                    animatorList.add(ObjectAnimator.ofFloat(item, "scaleX", 0));
                    animatorList.add(ObjectAnimator.ofFloat(item, "scaleY", 0));
                }

                animatorSet.playTogether(animatorList);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.setDuration(OPEN_CLOSE_ANIMATION_TIME);
                animatorSet.start();

                // Runs after the animation time and walks the list as it is then; the call to
                // setEnabled(isEnabled()) restores the background and click listener for each
                // item's current state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 1; i < _buttons.size(); i++) {
                            FAB item = _buttons.get(i);
                            item.setVisibility(GONE);
                            item.setEnabled(item.isEnabled());
                        }
                    }
                }, OPEN_CLOSE_ANIMATION_TIME);
            } else {
                // Also clears the translationY set by the instant path of expand().
                for (int i = 1; i < _buttons.size(); i++) {
                    FAB item = _buttons.get(i);
                    item.setVisibility(GONE);
                    item.setX(anchor.getX());
                    item.setY(anchor.getY());
                    item.setTranslationX(0);
                    item.setTranslationY(0);
                    item.invalidate();
                }
            }
            _isExpand = false;
        }
    }

    /**
     * Converts an intrinsic density-independent pixel unit to the corresponding pixel
     * @param dp - Dimension value to convert
     * @return pixels
     */
    private int dip(int dp) {
        // Applies the display density and truncates: 70 dp at density 2.625 gives 183.75, which
        // becomes 183 px.
        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Method for modifying the FAB
     * @param btnOldName
     * @param btnNewName
     * @param icon
     * @param onClickPointer
     */
    public void modifyFAB(String btnOldName, String btnNewName, Object icon, long onClickPointer) {
        // An empty list returns at once.
        if (_buttons == null || _buttons.size() <= 0)
            return;

        for (int i = 0; i < _buttons.size(); i++) {
            if (_buttons.get(i).getName().equals(btnOldName)) {
                // Only the first item whose name matches is modified.
                _buttons.get(i).modify(btnNewName, icon, onClickPointer);
                break;
            }
        }
    }

    public void hide() {
        // Slides the panel to X = 1000 px from its captured resting X; the flag is cleared even
        // when no animation runs.
        if ((_isShow) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            if (_currentPosition == -1000) _currentPosition = getX();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", _currentPosition, 1000);
            animator.setDuration(OPEN_CLOSE_ANIMATION_TIME);
            animator.start();
        }
        _isShow = false;
    }

    public void show() {
        if ((!_isShow) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            if (_currentPosition == -1000) _currentPosition = getX();
            // Slides back from X = 1000 to the resting X that was captured on the first hide() or
            // show().
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", 1000, _currentPosition);
            animator.setDuration(OPEN_CLOSE_ANIMATION_TIME);
            animator.start();
        }
        _isShow = true;
    }

    /**
     * FABpanel item class
     */
    private class FAB extends View {

        /**
         * Pixel size of the square view and its bitmaps, never less than dip(48).
         */
        private int _size;
        private String _name;
        private long _onClickPointer;
        /**
         * Enabled state is kept here: setEnabled below does not call super and isEnabled returns
         * this field, so View's own enabled flag is not changed.
         */
        private boolean _enable;
        private int _color;

        private Drawable _normal;
        private Drawable _pressed;
        private Drawable _disable;

        public FAB(Context context) {
            super(context);
        }

        public FAB(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FAB(Context context, String name, int color, int size, final Object icon, final long onClickPointer) throws IOException {
            super(context);

            // Rejecting other icon types here lets addItem skip the item before any bitmap is
            // created.
            if (!(icon instanceof Bitmap) && !(icon instanceof String))
                throw new IOException("Icon type is not applicable");

            _name = name;
            // For example, a requested size of 40 becomes dip(48).
            _size = dip(Math.max(size, 48));
            _onClickPointer = onClickPointer;
            _enable = true;
            _color = color;

            Object icon_scaled = icon;
            // Bitmap icons are scaled to a 25 dp square; String icons are drawn later as text.
            if (icon instanceof Bitmap)
                icon_scaled = ManagedBitmaps.createScaledBitmap((Bitmap) icon, dip(25), dip(25), false);

            // The pressed drawable uses a brighter colour and draws the face at the shadow
            // position with no shadow; the disabled drawable uses the panel's disabled colour.
            _normal = createDrawable(_color, icon_scaled, true);
            _pressed = createDrawable(ColorUtils.changeBrightness(brightnessFactor, _color), icon_scaled, false);
            _disable = createDrawable(_disabledColor, icon_scaled, true);
            // Sets the normal background, and attaches the click listener if the pointer is not
            // nil.
            setEnabled(true);
        }

        /**
         * Get name button
         */
        public String getName() {
            return _name;
        }

        /**
         * Get size button
         */
        public int getSize() {
            return _size;
        }

        /**
         * The background is cleared first so that the view holds none of the bitmaps recycled
         * below; each bitmap is recycled only if not already recycled.
         */
        public void recycle() {
            setVisibility(View.GONE);

            setBackgroundDrawable(null);

            if (_normal != null) {
                if (_normal instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _normal).getBitmap() != null) {
                        if (!((BitmapDrawable) _normal).getBitmap().isRecycled())
                            ((BitmapDrawable) _normal).getBitmap().recycle();
                    }
                }
                _normal = null;
            }
            if (_pressed != null) {
                if (_pressed instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _pressed).getBitmap() != null) {
                        if (!((BitmapDrawable) _pressed).getBitmap().isRecycled())
                            ((BitmapDrawable) _pressed).getBitmap().recycle();
                    }
                }
                _pressed = null;
            }
            if (_disable != null) {
                if (_disable instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _disable).getBitmap() != null) {
                        if (!((BitmapDrawable) _disable).getBitmap().isRecycled())
                            ((BitmapDrawable) _disable).getBitmap().recycle();
                    }
                }
                _disable = null;
            }
        }

        @Override
        public boolean isEnabled() {
            return _enable;
        }

        @Override
        public void setEnabled(boolean enable) {
            // Enabled with a non-nil pointer gives the normal look plus a click listener; a nil
            // pointer or disabled state leaves no listener, and disabled also shows the disabled
            // drawable.
            _enable = enable;
            if (enable) {
                setNormalState();
                if (_onClickPointer != nil)
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            execOnClick();
                        }
                    });
                else setOnClickListener(null);
            } else {
                setDisableState();
                setOnClickListener(null);
            }
        }

        public void setNormalState() {
            setBackgroundDrawable(_normal);
        }

        public void setPressedState() {
            setBackgroundDrawable(_pressed);
        }

        public void setDisableState() {
            setBackgroundDrawable(_disable);
        }

        /**
         * Shows the pressed look at once and runs the action in a task posted to the current
         * thread's looper, which restores the normal background when it finishes. An item named
         * BUTTON_EXPANDER_NAME expands the panel instead of calling native code; any other item
         * calls the native method, then collapses the panel if it is expanded and not held open.
         */
        private void execOnClick() {
            if (isEnabled()) {
                setPressedState();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (_name.equals(BUTTON_EXPANDER_NAME))
                            expand();
                        else {
                            callOnClickMethod(_onClickPointer);
                            if (isExpanded()) {
                                if (!_isShowExpand)
                                    collapse();
                            }
                        }
                        setNormalState();
                    }
                });
            }
        }

        /**
         * Create drawable for button
         *
         * @param color       Color to create drawable from
         * @param icon        Icon in Bitmap or in string type
         * @param isNormal    Get normal or press drawable
         */
        private Drawable createDrawable(int color, final Object icon, boolean isNormal) {
            // With _size 140 and a shift of 10, the face radius is 60: the normal face is centred
            // at 70 with its shadow at 80, which reaches the 140 px edge; the pressed face is
            // drawn at 80 with no shadow.
            final Bitmap bitmap = ManagedBitmaps.createBitmap(_size, _size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            int frontShiftW = _size / 2;
            int frontShiftH = _size / 2;

            int backShiftW = (_size / 2) + SHADOW_SHIFT;
            int backShiftH = (_size / 2) + SHADOW_SHIFT;

            int x = isNormal ? frontShiftW : backShiftW;
            int y = isNormal ? frontShiftH : backShiftH;

            if (isNormal) {
                paint.setColor(getResources().getColor(R.color.fabShadow));
                canvas.drawCircle(backShiftW, backShiftH, _size / 2 - SHADOW_SHIFT, paint);
            }

            paint.setColor(color);
            canvas.drawCircle(x, y, _size / 2 - SHADOW_SHIFT, paint);

            if (icon instanceof Bitmap) {
                // Half the bitmap's size is subtracted so the icon is centred on the face.
                int bitmapShiftW = (int) (((Bitmap) icon).getWidth() / 2);
                int bitmapShiftH = (int) (((Bitmap) icon).getHeight() / 2);
                canvas.drawBitmap((Bitmap) icon, x - bitmapShiftW, y - bitmapShiftH, paint);
            } else if (icon instanceof String) {
                // Target text size is a third of the button, about 46.7 for 140 px. TextIconSize
                // returns the text size plus a width and height; the text is centred horizontally
                // and its baseline is placed half the height below the centre.
                final float iconSize = (float) _size / SCALE_FACTOR;
                paint.setColor(Color.WHITE);
                paint.setTypeface(_apFont);
                paint.setDither(true);

                TextIconSize textIconSize = TextIconSize.getTextIconSize((String) icon, iconSize, paint);
                paint.setTextSize(textIconSize.getTextSize());
                canvas.drawText((String) icon, x - (textIconSize.getWidth() / 2.f), y + (textIconSize.getHeight() / 2.f), paint);
            }

            return new BitmapDrawable(bitmap);
        }

        /**
         * Change name, icon and click pointer of the button
         */
        public void modify(String btnNewName, final Object icon, final long onClickPointer) {
            // Any other icon type leaves the button completely unchanged.
            if (icon instanceof Bitmap || icon instanceof String) {
                _name = btnNewName;

                Object icon_scaled = icon;
                if (icon instanceof Bitmap)
                    icon_scaled = ManagedBitmaps.createScaledBitmap((Bitmap) icon, dip(25), dip(25), false);

                // The new drawables keep the colour and size the button was created with.
                _normal = createDrawable(_color, icon_scaled, true);
                _pressed = createDrawable(ColorUtils.changeBrightness(brightnessFactor, _color), icon_scaled, false);
                _disable = createDrawable(_disabledColor, icon_scaled, true);
                _onClickPointer = onClickPointer;

                // Reapplies the background and click listener for the new pointer while keeping
                // the current enabled state.
                setEnabled(isEnabled());
            }
        }
    }


    /**
     * Class expander button
     */
    private class ExpanderButton extends ImageView {

        /**
         * Radius of each white dot, _size / 20.
         */
        private int _dotsSize;
        /**
         * These package-private fields shadow the panel's fields of the same names inside this
         * class.
         */
        int _normalColor;
        int _disabledColor;
        int _dpSize;

        /**
         * Lower bound in dp for the button size, applied through dip() in init().
         */
        private final int EXPANDER_ICON_SIZE_PX = 30;
        private int _size;

        private Drawable _normal;
        private Drawable _pressed;
        private Drawable _disabled;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ExpanderButton(Context context, int normalColor, int disabledColor, int dpSize) {
            super(context);
            _normalColor = normalColor;
            _disabledColor = disabledColor;
            _dpSize = dpSize;
        }

        /**
         * Initialize for expander button
         */
        public void init() {
            // For example, _dpSize 70 at density 2 gives _size 140 and a dot radius of 7.
            _size = dip(Math.max(_dpSize, EXPANDER_ICON_SIZE_PX));
            _dotsSize = _size / 20;

            _normal = createDrawable(_normalColor, true);
            _pressed = createDrawable(ColorUtils.changeBrightness(brightnessFactor, _normalColor), false);
            _disabled = createDrawable(_disabledColor, true);

            setEnabled(true);

            // A click on the expander toggles the panel between expanded and collapsed.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!_isExpand) expand();
                    else collapse();
                }
            });
        }

        public void recycle() {
            setVisibility(View.GONE);
            // Clears the shown image before the state bitmaps below are recycled.
            setImageBitmap(null);

            if (_normal != null) {
                if (_normal instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _normal).getBitmap() != null) {
                        if (!((BitmapDrawable) _normal).getBitmap().isRecycled())
                            ((BitmapDrawable) _normal).getBitmap().recycle();
                    }
                }
                _normal = null;
            }
            if (_pressed != null) {
                if (_pressed instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _pressed).getBitmap() != null) {
                        if (!((BitmapDrawable) _pressed).getBitmap().isRecycled())
                            ((BitmapDrawable) _pressed).getBitmap().recycle();
                    }
                }
                _pressed = null;
            }
            if (_disabled != null) {
                if (_disabled instanceof BitmapDrawable) {
                    if (((BitmapDrawable) _disabled).getBitmap() != null) {
                        if (!((BitmapDrawable) _disabled).getBitmap().isRecycled())
                            ((BitmapDrawable) _disabled).getBitmap().recycle();
                    }
                }
                _disabled = null;
            }
        }

        /**
         * Create drawable for button
         *
         * @param color       Color to create drawable from
         */
        private Drawable createDrawable(int color, boolean isNormal) {

            // The face radius is a third of _size, and the dots sit at x, x − x/2 + 2·dots and x +
            // x/2 − 2·dots. With 140 and 7, the normal dots are at 49, 70 and 91; in the pressed
            // state x is 80, giving 54, 80 and 106.
            final Bitmap bitmap = ManagedBitmaps.createBitmap(_size, _size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            int frontShiftW = (_size / 2);
            int frontShiftH = (_size / 2);

            int backShiftW = (_size / 2) + SHADOW_SHIFT;
            int backShiftH = (_size / 2) + SHADOW_SHIFT;

            int x = isNormal ? frontShiftW : backShiftW;
            int y = isNormal ? frontShiftH : backShiftH;
            int smallX = 2 * _dotsSize;

            int width = (int) (_size / 3);

            if (isNormal) {
                paint.setColor(getResources().getColor(R.color.fabShadow));
                canvas.drawCircle(backShiftW, backShiftH, width, paint);
            }

            paint.setColor(color);
            canvas.drawCircle(x, y, width, paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, _dotsSize, paint);
            canvas.drawCircle(x - (x / 2) + smallX, y, _dotsSize, paint);
            canvas.drawCircle((x / 2) + x - smallX, y, _dotsSize, paint);

            return new BitmapDrawable(bitmap);
        }

        @Override
        public void setEnabled(boolean enable) {
            // Only swaps the image; View's own enabled state is not changed, because super is not
            // called.
            setImageDrawable(enable? _normal : _disabled);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Shows the pressed image on down and the normal one on up; super still handles the
            // event, so the click listener fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageDrawable(_pressed);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                setImageDrawable(_normal);
            }

            return super.onTouchEvent(event);
        }

    }

    /**
     * Invoked when the FAB is clicked.
     * This is a method only to call another native onClick method.
     *
     * @param onClickPointer
     */
    public static native void callOnClickMethod(long onClickPointer);
}
