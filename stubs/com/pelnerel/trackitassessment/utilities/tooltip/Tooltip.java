// Stand-in for the tooltip library that the project copied into its own package (the copy is not in
// the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A tooltip laid over a ViewGroup: it shows a content view beside an anchor view, with a
 * triangular tip pointing at the anchor. The overlay covers the whole ViewGroup, and a tap
 * anywhere on it dismisses the tooltip.
 */
public class Tooltip extends ViewGroup {

    private static final String TAG = "Tooltip";

    // Sides of the anchor the content can be placed on.
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    private final View anchorView;
    private final View contentView;
    private final int position;
    private final boolean autoAdjust;
    private final int padding;
    private final Tip tip;
    private final TooltipAnimation animation;
    private final boolean debug;
    private final ViewGroup rootView;

    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();

    /**
     * The point of the tip, in this view's coordinates; animations start from it.
     */
    private int pointX;
    private int pointY;

    private boolean dismissing;

    /**
     * The triangle between the content and the anchor: width is its base, height the distance
     * from the base to the point.
     */
    public static class Tip {
        final int width;
        final int height;
        final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int position = BOTTOM;
        private View contentView;
        private TooltipAnimation animation;
        private boolean autoAdjust;
        private int padding;
        private Tip tip;
        private ViewGroup rootView;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param position side of the anchor for the content: 0 left, 1 top, 2 right, 3 bottom
         */
        public Builder anchor(View view, int position) {
            this.anchorView = view;
            this.position = position;
            return this;
        }

        public Builder animate(TooltipAnimation animation) {
            this.animation = animation;
            return this;
        }

        /**
         * When true, the content moves to the opposite side if it does not fit on the asked one,
         * and is kept inside the ViewGroup.
         */
        public Builder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        public Builder content(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Distance in pixels between the tip and the anchor, and between the content and the
         * edges of the ViewGroup.
         */
        public Builder withPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        /**
         * The ViewGroup the tooltip is laid over; it must contain the anchor.
         */
        public Builder into(ViewGroup viewGroup) {
            this.rootView = viewGroup;
            return this;
        }

        /**
         * When true, the anchor and content positions are logged.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Tooltip show() {
            if (anchorView == null || contentView == null || rootView == null) {
                throw new IllegalStateException("Tooltip needs an anchor, a content view and a ViewGroup to show in");
            }
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }

    private Tooltip(Builder builder) {
        super(builder.context);
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        position = builder.position;
        autoAdjust = builder.autoAdjust;
        padding = builder.padding;
        tip = builder.tip;
        animation = builder.animation;
        debug = builder.debug;
        rootView = builder.rootView;

        if (tip != null) {
            tipPaint.setColor(tip.color);
            tipPaint.setStyle(Paint.Style.FILL);
        }
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void show() {
        rootView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Animations need the laid-out position of the tip, so they start just before the first
        // draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                runAnimation(true, null);
                return true;
            }
        });
    }

    /**
     * Runs the exit animation, if any, and then removes the tooltip from its ViewGroup.
     */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        runAnimation(false, () -> rootView.removeView(Tooltip.this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        contentView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * padding), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - 2 * padding), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        Rect anchor = anchorRect();
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        int tipHeight = tip != null ? tip.height : 0;
        // From the anchor's edge to the content's edge.
        int gap = padding + tipHeight;

        int side = position;
        if (autoAdjust && !fits(side, anchor, gap, contentWidth, contentHeight, width, height)) {
            int opposite = opposite(side);
            if (fits(opposite, anchor, gap, contentWidth, contentHeight, width, height)) {
                side = opposite;
            }
        }

        int x;
        int y;
        switch (side) {
            case LEFT:
                x = anchor.left - gap - contentWidth;
                y = anchor.centerY() - contentHeight / 2;
                break;
            case TOP:
                x = anchor.centerX() - contentWidth / 2;
                y = anchor.top - gap - contentHeight;
                break;
            case RIGHT:
                x = anchor.right + gap;
                y = anchor.centerY() - contentHeight / 2;
                break;
            default:
                x = anchor.centerX() - contentWidth / 2;
                y = anchor.bottom + gap;
                break;
        }
        if (autoAdjust) {
            x = Math.max(padding, Math.min(x, width - padding - contentWidth));
            y = Math.max(padding, Math.min(y, height - padding - contentHeight));
        }
        contentView.layout(x, y, x + contentWidth, y + contentHeight);

        buildTip(side, anchor, x, y, contentWidth, contentHeight);

        if (debug) {
            Log.d(TAG, "anchor " + anchor.toShortString() + ", side " + side + ", content at " + x + "," + y
                    + " size " + contentWidth + "x" + contentHeight + ", overlay " + width + "x" + height);
        }
    }

    /**
     * The anchor's bounds in this view's coordinates.
     */
    private Rect anchorRect() {
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        int left = anchorLocation[0] - ownLocation[0];
        int top = anchorLocation[1] - ownLocation[1];
        return new Rect(left, top, left + anchorView.getWidth(), top + anchorView.getHeight());
    }

    private boolean fits(int side, Rect anchor, int gap, int contentWidth, int contentHeight, int width, int height) {
        switch (side) {
            case LEFT:
                return anchor.left - gap - contentWidth >= padding;
            case TOP:
                return anchor.top - gap - contentHeight >= padding;
            case RIGHT:
                return anchor.right + gap + contentWidth <= width - padding;
            default:
                return anchor.bottom + gap + contentHeight <= height - padding;
        }
    }

    private static int opposite(int side) {
        switch (side) {
            case LEFT:
                return RIGHT;
            case TOP:
                return BOTTOM;
            case RIGHT:
                return LEFT;
            default:
                return TOP;
        }
    }

    /**
     * The tip's base lies on the content's edge facing the anchor, centred on the anchor as far as
     * the content allows; its point is padding away from the anchor.
     */
    private void buildTip(int side, Rect anchor, int x, int y, int contentWidth, int contentHeight) {
        tipPath.reset();
        int half = tip != null ? tip.width / 2 : 0;
        switch (side) {
            case LEFT:
            case RIGHT: {
                int baseX = side == LEFT ? x + contentWidth : x;
                pointX = side == LEFT ? anchor.left - padding : anchor.right + padding;
                pointY = Math.max(y + half, Math.min(anchor.centerY(), y + contentHeight - half));
                tipPath.moveTo(baseX, pointY - half);
                tipPath.lineTo(pointX, pointY);
                tipPath.lineTo(baseX, pointY + half);
                break;
            }
            default: {
                int baseY = side == TOP ? y + contentHeight : y;
                pointY = side == TOP ? anchor.top - padding : anchor.bottom + padding;
                pointX = Math.max(x + half, Math.min(anchor.centerX(), x + contentWidth - half));
                tipPath.moveTo(pointX - half, baseY);
                tipPath.lineTo(pointX, pointY);
                tipPath.lineTo(pointX + half, baseY);
                break;
            }
        }
        tipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tip != null) {
            canvas.drawPath(tipPath, tipPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            dismiss();
        }
        // Every touch is taken, so the views under the overlay do not react while it shows.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Runs the enter (in) or exit animation of the chosen type, then endAction if given. With no
     * animation, or a reveal below API 21, endAction runs at once.
     */
    private void runAnimation(boolean in, Runnable endAction) {
        int type = animation != null ? animation.type : TooltipAnimation.NONE;
        long duration = animation != null ? animation.duration : 0;
        AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        };
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        switch (type) {
            case TooltipAnimation.FADE:
                setAlpha(from);
                animate().alpha(to).setDuration(duration).setListener(endListener);
                break;
            case TooltipAnimation.REVEAL:
                if (Build.VERSION.SDK_INT >= 21 && isAttachedToWindow()) {
                    float radius = (float) Math.hypot(Math.max(pointX, getWidth() - pointX), Math.max(pointY, getHeight() - pointY));
                    Animator reveal = ViewAnimationUtils.createCircularReveal(this, pointX, pointY, in ? 0f : radius, in ? radius : 0f);
                    reveal.setDuration(duration);
                    reveal.addListener(endListener);
                    reveal.start();
                } else if (endAction != null) {
                    endAction.run();
                }
                break;
            case TooltipAnimation.SCALE:
            case TooltipAnimation.SCALE_AND_FADE:
                contentView.setPivotX(pointX - contentView.getLeft());
                contentView.setPivotY(pointY - contentView.getTop());
                contentView.setScaleX(from);
                contentView.setScaleY(from);
                contentView.animate().scaleX(to).scaleY(to).setDuration(duration).setListener(endListener);
                if (type == TooltipAnimation.SCALE_AND_FADE) {
                    setAlpha(from);
                    animate().alpha(to).setDuration(duration);
                }
                break;
            default:
                if (endAction != null) {
                    endAction.run();
                }
                break;
        }
    }
}
