package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.iflytek.controlview.R;
import com.ringshow.animation.RingAnimationFactory;
import com.ringshow.animation.RingShowAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple ViewAnimator that will animate between two or more views
 * that have been added to it.  Only one child is shown at a time.
 */
public class ViewFlipperBase extends FrameLayout implements Animation.AnimationListener {

    /**
     * Index of the shown child, kept in [0, count-1]. It is -1 only if a negative index is set
     * with no children.
     */
    int displayedChild = 0;
    boolean transitionDone = true;
    boolean animateFirstView = true;

    private Animation[] mEnter = new Animation[2];
    private Animation[] mExit = new Animation[2];
    // 切换到下一个时的动画资源id，[0]进入、[1]退出
    private int[] mEnterResID = new int[2];
    // 切换到上一个时的动画资源id，[0]进入、[1]退出
    private int[] mExitResID = new int[2];
    /**
     * 切换动画方式
     * 1—使用sdk自带动画效果
     * 2—使用ring show包的动画效果
     */
    private int animatorMode = 1;

    private Animation outAnimation;
    private List<RingShowAnimation> inAnimations;
    private int nextRingIndex;
    /**
     * 图片滑动方向
     */
    private boolean forward = true;

    protected FlipperListener listener;

    public void setFlipListener(FlipperListener listener) {
        this.listener = listener;
    }

    public ViewFlipperBase(Context context) {
        super(context);
        init(context, null);
    }

    public ViewFlipperBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.EnViewFlipper, 0, 0);
        if (typedAttrs != null) {
            animatorMode = typedAttrs.getInt(R.styleable.EnViewFlipper_en_animator_mode, 1);
            typedAttrs.recycle();
        }
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Measuring all children applies only when inflated from XML; the code-only
            // constructor keeps the FrameLayout default.
            setMeasureAllChildren(true);
        }
    }

    /**
     * Set to display the requested child indicated by its index.
     */
    public void setDisplayedChild(int whichChild, boolean isNext) {
        // Out-of-range indices wrap to the far end. With 3 children, 3 becomes 0 and -1 becomes 2.
        displayedChild = whichChild;
        if (whichChild >= getChildCount()) {
            displayedChild = 0;
        } else if (whichChild < 0) {
            displayedChild = getChildCount() - 1;
        }
        boolean hasFocus = getFocusedChild() != null;
        // This will clear old focus if we had it
        setDisplayedChildInternal(displayedChild, isNext);
        if (hasFocus) {
            // Try to retake focus if we had it
            requestFocus(FOCUS_FORWARD);
        }
    }

    public int getDisplayedChild() {
        return displayedChild;
    }

    /**
     * Manually shows the next child.
     */
    public void showNext(boolean isNext) {
        // showPrevious never changes forward.
        forward = isNext;
        setDisplayedChild(displayedChild + 1, false);
    }

    /**
     * Manually shows the previous child.
     */
    public void showPrevious() {
        setDisplayedChild(displayedChild - 1, true);
    }

    private void notifyListener(int whichViewPos) {
        if (listener != null) {
            listener.onChildShown(whichViewPos, forward);
        }
    }

    void transitionTo(int whichViewPos, boolean anim, boolean isNext) {
        if (animatorMode == 2) {
            showChild(whichViewPos, anim);
        } else {
            animateTransition(whichViewPos, anim, isNext);
        }
    }

    /**
     * 默认Animator切换方式
     *
     * @param whichChild 不可见的下一个View的位置
     * @param anim       是否动画显示
     * @param isNext     当前显示的View是否在whichChild之后
     */
    private void animateTransition(int whichChild, boolean anim, boolean isNext) {
        final int childCount = getChildCount();
        if (childCount > 1) {
            // transitionDone is never set back to true here. After the first transition every
            // later one animates regardless of animateFirstView, until all children are removed.
            transitionDone = false;

            int visibleViewPos;
            // isNext true means the outgoing view sits after whichChild. With 3 children and
            // whichChild 0, isNext false takes child 2 out and isNext true takes child 1 out.
            if (isNext) {
                visibleViewPos = (whichChild + 1 >= childCount) ? 0 : whichChild + 1;
            } else {
                visibleViewPos = (whichChild - 1 < 0) ? childCount - 1 : whichChild - 1;
            }
            final View visibleView = getChildAt(visibleViewPos);

            Animation outAnimation = null;
            if (isNext) {
                // Both resource-id slots are loaded even when anim is false. They must hold valid
                // anim resources before any transition with two or more children.
                outAnimation = AnimationUtils.loadAnimation(getContext(), mExitResID[1]);
            } else {
                outAnimation = AnimationUtils.loadAnimation(getContext(), mEnterResID[1]);
            }

            Animation inAnimation = null;
            if (isNext) {
                inAnimation = AnimationUtils.loadAnimation(getContext(), mExitResID[0]);
            } else {
                inAnimation = AnimationUtils.loadAnimation(getContext(), mEnterResID[0]);
            }

            if (visibleView != null) {
                if (anim && outAnimation != null) {
                    // Hides the outgoing view only once its exit animation ends, so both views
                    // show during the transition.
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            visibleView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    visibleView.startAnimation(outAnimation);
                } else {
                    visibleView.setVisibility(View.INVISIBLE);
                }
            }
            final View invisibleView = getChildAt(whichChild);
            if (invisibleView != null) {
                invisibleView.setVisibility(View.VISIBLE);
                if (anim && inAnimation != null) {
                    invisibleView.startAnimation(inAnimation);
                }
                notifyListener(whichChild);
            }
        }
    }

    /**
     * Show the indicated child and hide the previously visible one.
     *
     * @param whichChild the new child position
     */
    void showChild(int whichChild, boolean anim) {
        final int childCount = getChildCount();
        if (childCount > 1) {
            transitionDone = false;
            lastVisibleView = null;
            // The outgoing view is the first visible child found. If that child is already the
            // target, the flipper advances one more step instead.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    if (whichChild == i) {
                        showNext(true);
                        return;
                    } else {
                        lastVisibleView = child;
                        break;
                    }
                }
            }

            final Animation outAnimation = this.outAnimation;

            RingShowAnimation inAnimation = getNextRingShowAnimation();

            if (lastVisibleView != null) {
                if (anim && outAnimation != null) {
                    // onAnimationEnd below hides lastVisibleView once this shared animation
                    // finishes.
                    outAnimation.setAnimationListener(this);
                    lastVisibleView.startAnimation(outAnimation);
                } else {
                    lastVisibleView.setVisibility(View.INVISIBLE);
                }
            }

            final View invisibleView = getChildAt(whichChild);
            invisibleView.setVisibility(View.VISIBLE);
            if (anim && inAnimation != null) {
                inAnimation.setTarget(invisibleView);
                inAnimation.start();
            }
            notifyListener(whichChild);
        }
    }

    /**
     * 依次获取下一个动画效果
     */
    RingShowAnimation getNextRingShowAnimation() {
        RingShowAnimation animation = null;
        if (inAnimations != null && !inAnimations.isEmpty()) {
            // Cycles through the list, starting at index 1. With 3 animations the order is 1, 2,
            // 0, 1…
            nextRingIndex = (nextRingIndex + 1) % inAnimations.size();
            animation = inAnimations.get(nextRingIndex);
        }
        return animation;
    }

    View lastVisibleView = null;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (lastVisibleView != null) {
            lastVisibleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    void setDisplayedChildInternal(int whichChild, boolean redraw) {
        // The redraw argument is passed on as isNext.
        transitionTo(whichChild, !transitionDone || animateFirstView, redraw);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only the first child starts visible; later children start invisible until a transition
        // shows them.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.INVISIBLE);
        }
        // An index of -1 means append and leaves the shown index alone. Inserting at or before the
        // shown child shifts its index up by one.
        if (index >= 0 && displayedChild >= index) {
            // Added item above current one, increment the index of the displayed child
            // so that we continue displaying the current item
            setDisplayedChild(displayedChild + 1, false);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        displayedChild = 0;
        transitionDone = true;
    }

    @Override
    public void removeView(View view) {
        final int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        final int childCount = getChildCount();
        // An empty flipper resets to index 0 and marks the next first view as not yet
        // transitioned.
        if (childCount == 0) {
            displayedChild = 0;
            transitionDone = true;
        } else if (displayedChild >= childCount) {
            setDisplayedChild(childCount - 1, false);
        } else if (displayedChild == index) {
            // We removed the child being displayed, so need to show changes.
            setDisplayedChild(displayedChild, false);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView so the index bookkeeping above also runs for in-layout
        // removals.
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            displayedChild = 0;
            transitionDone = true;
        }else if(displayedChild >= start && displayedChild < start + count) {
            setDisplayedChild(displayedChild, false);
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }

    /**
     * Returns the currently displayed child view.
     *
     * @return The currently displayed child view
     */
    public View getCurrentView() {
        return getChildAt(displayedChild);
    }


    /**
     * Stores the entering animations.
     *
     * @param enterAnim
     * @param exitAnim
     */
    public void setEnterAnimations(Animation enterAnim, Animation exitAnim) {
        mEnter[0] = enterAnim;
        mExit[0] = exitAnim;
    }

    /**
     * Sets the entering animation resources for showing the next
     * and the previous child.
     *
     * @param enterAnim
     * @param exitAnim
     */
    public void setEnterResIds(int enterAnim, int exitAnim) {
        mEnterResID[0] = enterAnim;
        mExitResID[0] = exitAnim;
    }

    public void setInAnimation(int... ids) {
        if (ids != null) {
            // A null array keeps the current list and an empty array clears it. Each id is built
            // through RingAnimationFactory.
            if (inAnimations == null) {
                inAnimations = new ArrayList<RingShowAnimation>();
            } else {
                inAnimations.clear();
            }

            for (Integer id : ids) {
                RingShowAnimation anim = RingAnimationFactory.create(getContext(), id);
                inAnimations.add(anim);
            }
        }
    }

    public void setOutAnimation(int id) {
        // Only showChild (animator mode 2) uses this exit animation.
        outAnimation = AnimationUtils.loadAnimation(getContext(), id);
    }


    /**
     * Stores the exiting animations.
     *
     * @param enterAnim
     * @param exitAnim
     */
    public void setExitAnimations(Animation enterAnim, Animation exitAnim) {
        mEnter[1] = enterAnim;
        mExit[1] = exitAnim;
    }

    /**
     * Sets the exiting animation resources for showing the next
     * and the previous child.
     *
     * @param enterAnim
     * @param exitAnim
     */
    public void setExitResIds(int enterAnim, int exitAnim) {
        mEnterResID[1] = enterAnim;
        mExitResID[1] = exitAnim;
    }

    /**
     * Loads and sets the entering animations from resources.
     *
     * @param context
     * @param enterAnimID
     * @param exitAnimID
     */
    public void setEnterAnimationsFromRes(Context context, int enterAnimID, int exitAnimID) {
        // Stores both the loaded animations and their ids. animateTransition reads only the ids,
        // loading fresh instances each time.
        setEnterAnimations(AnimationUtils.loadAnimation(context, enterAnimID), AnimationUtils.loadAnimation(context, exitAnimID));
        setEnterResIds(enterAnimID, exitAnimID);
    }

    /**
     * Loads and sets the exiting animations from resources.
     *
     * @param context
     * @param exitAnimID
     * @param exitAnimID2
     */
    public void setExitAnimationsFromRes(Context context, int exitAnimID, int exitAnimID2) {
        setExitAnimations(AnimationUtils.loadAnimation(context, exitAnimID), AnimationUtils.loadAnimation(context, exitAnimID2));
        setExitResIds(exitAnimID, exitAnimID2);
    }

    /**
     * Returns whether the current view will be animated the first time it shows.
     *
     * @return <code>true</code> if the first view should animate too
     */
    public boolean getAnimateFirstView() {
        return animateFirstView;
    }

    /**
     * Indicates whether the current view should be animated the first time
     * it is shown.
     *
     * @param animate <code>true</code> to animate the current View the first time it is shown,
     *                <code>false</code> otherwise.
     */
    public void setAnimateFirstView(boolean animate) {
        animateFirstView = animate;
    }

    @Override
    public int getBaseline() {
        return (getCurrentView() != null) ? getCurrentView().getBaseline() : super.getBaseline();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ViewFlipperBase.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ViewFlipperBase.class.getName());
    }
}
