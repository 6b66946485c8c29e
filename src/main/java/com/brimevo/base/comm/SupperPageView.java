/*
 * Base page that keeps a list of registered views (PageActionView entries) and moves one
 * highlighted focus among them by D-pad keys, touch or direct calls. addFocusView appends entries,
 * and each entry's index equals its list position. inputKeyEvent picks the next entry from screen
 * geometry, blurs the old one and focuses the new one. setFocusClickView restyles the view or
 * plays a scale animation, then places the shared frame UIConfigs.focusViewBack around it.
 * focusView, focusClickIndex, lastkey and lastIndex are shared by these paths, and Show and Hide
 * manage one delayed focus task on the page's handler.
 */
package com.brimevo.base.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.comm.LogUnit;
import com.brimevo.ui.AnimationHelper;
import com.brimevo.ui.plugs.LightView;

import java.util.ArrayList;
import java.util.Iterator;

public class SupperPageView {
    public View page;
    /**
     * Stays -1 until the constructor sets it.
     */
    public int page_id = -1;
    protected Context context;
    protected String page_title = "";
    protected int page_title_id = 0;
    protected TextView pos;
    /**
     * The highlighted entry, or null when none; setFocusClickView and the no-argument
     * setBlurClickView keep it in step with focusClickIndex.
     */
    public PageActionView focusView;
    protected ArrayList<PageActionView> pageClickViews;
    public boolean isShowed = false;
    /**
     * Taken from focusViewBack's layout params on the first frame placement, then reused and
     * changed in place.
     */
    protected RelativeLayout.LayoutParams focusParms;
    /**
     * -1 means no default: Show then schedules no focus task, and BACK and ENTER have no entry to
     * jump to.
     */
    protected int defaultFocusIndex = -1;
    /**
     * Index into pageClickViews, -1 when none; an arrow key while it is out of range focuses an
     * entry instead of moving.
     */
    protected int focusClickIndex = -1;
    /**
     * The task posted by Show, kept so a later Show or Hide can remove it from the handler.
     */
    Runnable show_focus_run = null;
    protected Handler handler;
    /**
     * Found once by its "lightview" tag inside focusViewBack, then cached.
     */
    LightView lightView;
    /**
     * Key and starting index of the last successful arrow move, so the opposite key can return to
     * where focus came from.
     */
    private int lastkey = -1;
    private int lastIndex = -1;
    /**
     * Set by Show(Bundle) before Show runs.
     */
    protected Bundle page_args;

    /**
     * With a null page, context stays null, so getTxt returns "" and getArrayTxt returns an empty
     * array (the null access is caught).
     */
    public SupperPageView(int page_id, View page, int page_title_id) {
        this.page_id = page_id;
        if (page != null) {
            this.page = page;
            this.context = page.getContext();
            this.page_title_id = page_title_id;
            this.page_title = getTxt(page_title_id);
        }

        // new Handler() binds to the constructing thread's looper, so the delayed focus task and
        // posted frame updates run on that thread.
        this.handler = new Handler();
        this.pageClickViews = new ArrayList();
    }

    /**
     * Returns "" when there is no context or the lookup throws, as for an id with no string
     * resource.
     */
    public String getTxt(int resid) {
        String msg = "";

        try {
            if (this.context != null) {
                msg = this.context.getResources().getString(resid);
            }
        } catch (Exception e) {
        }

        return msg;
    }

    protected String[] getArrayTxt(int resid) {
        try {
            return this.context.getResources().getStringArray(resid);
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * A second Show or a Hide cancels the pending focus task, so only one runs. After 1.5 s the
     * task blurs an entry focused since Show (Hide left the earlier one blurred), clears the index
     * and sends DPAD_LEFT (21). With no focus, that key lands on the default entry.
     */
    public void Show() {
        this.isShowed = true;
        if (this.show_focus_run != null) {
            this.handler.removeCallbacks(this.show_focus_run);
            this.show_focus_run = null;
        }

        if (this.defaultFocusIndex > -1) {
            final PageActionView hidden = this.focusView;
            this.show_focus_run = new Runnable() {
                public void run() {
                    if (SupperPageView.this.focusView != hidden) {
                        SupperPageView.this.setBlurClickView();
                    }

                    // Index -1 is what routes the following key to the default-entry branch, even
                    // when focusView was left set because it matched hidden.
                    SupperPageView.this.focusClickIndex = -1;
                    SupperPageView.this.inputKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                }
            };
            this.handler.postDelayed(this.show_focus_run, 1500L);
        }

    }

    public void Show(Bundle bundle) {
        this.page_args = bundle;
        this.Show();
    }

    /**
     * Drops the pending focus task. Only the visuals are blurred. focusView and focusClickIndex
     * stay set, so the next arrow key moves from the same entry.
     */
    public void Hide(Bundle bundle) {
        this.isShowed = false;
        if (this.show_focus_run != null) {
            this.handler.removeCallbacks(this.show_focus_run);
            this.show_focus_run = null;
        }

        if (this.focusView != null) {
            this.setBlurClickView(this.focusView);
        }

    }

    public void Destroy() {
    }

    public void TimeClock(int SystemSec) {
    }

    public void Update(Bundle bundle) {
    }

    public void updateCurrentPage() {
    }

    public void initPage() {
    }

    /**
     * Re-reads the title only for a positive id; an id of 0 keeps the current title.
     */
    public void ResetPage(int reserve) {
        try {
            if (this.page_title_id > 0) {
                this.page_title = this.getTxt(this.page_title_id);
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }

    }

    /**
     * Blurs the current entry and focuses the first entry whose view equals the argument; it
     * returns null even on a match and does nothing when none matches.
     */
    public PageActionView setFocusClickView(View view) {
        Iterator iterator = this.pageClickViews.iterator();

        while (iterator.hasNext()) {
            PageActionView paView = (PageActionView) iterator.next();
            if (paView.view.equals(view)) {
                this.setBlurClickView();
                this.setFocusClickView(paView);
                break;
            }
        }

        return null;
    }

    /**
     * Sets focus state and Android focus first, then builds setLight for the frame. It then either
     * hands setLight to the scale animation or applies the focus background and posts setLight. It
     * returns the entry, or null for a null argument.
     */
    public PageActionView setFocusClickView(final PageActionView paView) {
        if (paView == null) {
            return null;
        } else {
            // The shared frame stays hidden until setLight places it for the new entry.
            UIConfigs.focusViewBack.setVisibility(View.GONE);
            this.focusView = paView;
            // Uses the entry's own index, which addFocusView and removeFocusView keep equal to its
            // list position.
            this.focusClickIndex = paView.index;
            if (paView.view != null) {
                paView.view.setFocusableInTouchMode(true);
                paView.view.requestFocus();
                paView.view.setFocusable(true);
                paView.view.requestFocusFromTouch();
            }

            Runnable setLight = null;
            // Without a positive light_width no frame is drawn, and the frame hidden above stays
            // GONE.
            if (paView.light_width > 0) {
                setLight = new Runnable() {
                    public void run() {
                        try {
                            if (SupperPageView.this.focusParms == null) {
                                SupperPageView.this.focusParms = (RelativeLayout.LayoutParams) UIConfigs.focusViewBack.getLayoutParams();
                            }

                            // The frame is centred on the view, sized to the scaled view plus
                            // light_width on each side; warp sizes extend only width and height.
                            // Example: a 200x100 view at (50,80), scale 1.1, light_width 4, warps
                            // 0, gives dw 220, dh 110, margins 50-10-4=36 and 80-5-4=71, size
                            // 228x118.
                            int[] pos = new int[2];
                            float sw = paView.view.getWidth();
                            float sh = paView.view.getHeight();
                            float dw = sw * paView.scale;
                            float dh = sh * paView.scale;
                            paView.view.getLocationOnScreen(pos);
                            int lw = paView.light_width;
                            SupperPageView.this.focusParms.leftMargin = pos[0] - (int) ((dw - sw) / 2.0F) - lw;
                            SupperPageView.this.focusParms.topMargin = pos[1] - (int) ((dh - sh) / 2.0F) - lw;
                            SupperPageView.this.focusParms.width = (int) dw + lw * 2 + paView.warp_width;
                            SupperPageView.this.focusParms.height = (int) dh + lw * 2 + paView.warp_height;
                            // A ratio strictly between 0 and 1 is a fraction of the view's size:
                            // square views get one radius, others get x radii from width and y
                            // radii from height, e.g. 200x100 at 0.1 gives 20 and 10.
                            if (paView.stroke_round > 0.0F && paView.stroke_round < 1.0F) {
                                Drawable drawable = paView.view.getBackground();
                                if (drawable != null && drawable instanceof GradientDrawable) {
                                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                                    if (sw == sh) {
                                        gradientDrawable.setCornerRadius(sw * paView.stroke_round);
                                    } else {
                                        float dx = sw * paView.stroke_round;
                                        float dy = sh * paView.stroke_round;
                                        gradientDrawable.setCornerRadii(new float[]{dx, dy, dx, dy, dx, dy, dx, dy});
                                    }

                                    paView.view.setBackgroundDrawable(drawable);
                                }
                            }

                            if (SupperPageView.this.lightView == null) {
                                SupperPageView.this.lightView = (LightView) UIConfigs.focusViewBack.findViewWithTag("lightview");
                            }

                            // Below 1 the value is a fraction of the scaled height (0.1 with dh
                            // 110 gives 11); from 1 up it is used as the radius itself.
                            float radius = paView.stroke_round < 1.0F ? paView.stroke_round * dh : paView.stroke_round;
                            SupperPageView.this.lightView.setStroke(paView.stroke_color, paView.stroke_width, radius);
                            SupperPageView.this.lightView.setLight(paView.light_color, paView.light_width, paView.light_alpha);
                            // Parameters are applied before bringToFront and VISIBLE, so the frame
                            // appears already at its new place.
                            UIConfigs.focusViewBack.setLayoutParams(SupperPageView.this.focusParms);
                            UIConfigs.focusViewBack.bringToFront();
                            UIConfigs.focusViewBack.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }

                    }
                };
            }

            // A scale other than 0 or 1 means animated focus: the focus background and setLight go
            // to AnimationHelper instead of being applied here.
            if (paView.scale != 0.0F && paView.scale != 1.0F) {
                AnimationHelper.playAnimation(paView.view, paView.focus_background_res_id, true, true, false, setLight);
            } else {
                if (paView.focus_background_res_id != 0) {
                    // With is_bg_color 1 the id field holds a colour value, otherwise a drawable
                    // resource id.
                    if (paView.is_bg_color == 1) {
                        paView.view.setBackgroundColor(paView.focus_background_res_id);
                    } else {
                        paView.view.setBackgroundResource(paView.focus_background_res_id);
                    }
                }

                if (setLight != null) {
                    // Posted rather than run at once, so the view's size and screen position are
                    // read in a later handler message.
                    this.handler.post(setLight);
                }
            }

            return paView;
        }
    }

    /**
     * inputKeyEvent calls this when an arrow key finds no target; here it only refocuses the same
     * entry.
     */
    protected PageActionView setAlertClickView(PageActionView clearAlertView) {
        return this.setFocusClickView(clearAlertView);
    }

    /**
     * Unlike the one-argument form, this also clears focusView and focusClickIndex.
     */
    public void setBlurClickView() {
        this.setBlurClickView(this.focusView);
        this.focusClickIndex = -1;
        this.focusView = null;
    }

    /**
     * Hides the frame and restores the blur look, but leaves focusView and focusClickIndex as they
     * are.
     */
    protected PageActionView setBlurClickView(PageActionView paView) {
        UIConfigs.focusViewBack.setVisibility(View.GONE);
        if (paView != null) {
            if (paView.scale != 0.0F && paView.scale != 1.0F) {
                AnimationHelper.playAnimation(paView.view, paView.blur_background_res_id, true, true, false);
            } else if (paView.focus_background_res_id != 0) {
                if (paView.is_bg_color == 1) {
                    paView.view.setBackgroundColor(paView.blur_background_res_id);
                } else {
                    paView.view.setBackgroundResource(paView.blur_background_res_id);
                }
            }
        }

        return paView;
    }

    /**
     * Returns the entry focused or clicked, the same entry when a move fails, or null for an empty
     * list, an unhandled key, or BACK with nothing to change.
     */
    public PageActionView inputKeyEvent(int keyCode) {
        int size = this.pageClickViews.size();
        if (size > 0) {
            // DPAD_UP through DPAD_RIGHT are the four consecutive arrow key codes, so one range
            // test covers all of them.
            if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (this.focusClickIndex >= 0 && this.focusClickIndex < size) {
                    PageActionView focusView = this.pageClickViews.get(this.focusClickIndex);
                    // A negative x is taken as not yet measured; positions are measured once and
                    // then reused on later keys.
                    if (focusView.x < 0 && !this.setClickViewPosSize(focusView)) {
                        return null;
                    }

                    int center_x = focusView.x + focusView.width / 2;
                    int center_y = focusView.y + focusView.height / 2;
                    int min_index = -1;
                    int min_side_index = -1;
                    // Start values for the minima; a candidate 5000 or more away is never chosen.
                    int min_distance = 5000;
                    int min_side_distance = 5000;

                    int i;
                    PageActionView pav;
                    int this_center_x;
                    int this_center_y;
                    int distance;
                    int swipe;
                    // Each visible entry other than the focused one is tested. It must lie past
                    // the focused entry on the key's axis by both centre and edge. swipe 0 marks
                    // an entry that overlaps on the other axis and is in line; swipe 1 marks one
                    // fully to the side. Each kind keeps its own nearest.
                    for (i = 0; i < size; ++i) {
                        if (i != this.focusClickIndex) {
                            pav = this.pageClickViews.get(i);
                            if (pav.view.isShown()) {
                                if (pav.x >= 0 || this.setClickViewPosSize(pav)) {
                                    this_center_x = pav.x + pav.width / 2;
                                    this_center_y = pav.y + pav.height / 2;
                                    // Euclidean distance between centres, truncated; centres
                                    // (100,50) and (100,170) give 120.
                                    distance = (int) Math.sqrt(Math.pow(center_x - this_center_x, 2.0D) + Math.pow(center_y - this_center_y, 2.0D));
                                    swipe = -1;
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                        // DOWN example: focused x 0..200; a lower entry at x
                                        // 100..300 overlaps (swipe 0), one at x 250..450 is to the
                                        // side (swipe 1).
                                        if (center_y < this_center_y && focusView.y < pav.y) {
                                            if (pav.x + pav.width <= focusView.x || pav.x >= focusView.x + focusView.width) {
                                                swipe = 1;
                                            } else {
                                                swipe = 0;
                                            }
                                        }
                                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                        if (center_y > this_center_y && focusView.y > pav.y) {
                                            if (pav.x + pav.width <= focusView.x || pav.x >= focusView.x + focusView.width) {
                                                swipe = 1;
                                            } else {
                                                swipe = 0;
                                            }
                                        }
                                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        if (center_x > this_center_x && focusView.x > pav.x) {
                                            if (pav.y + pav.height <= focusView.y || pav.y >= focusView.y + focusView.height) {
                                                swipe = 1;
                                            } else {
                                                swipe = 0;
                                            }
                                        }
                                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && center_x < this_center_x && focusView.x < pav.x) {
                                        if (pav.y + pav.height <= focusView.y || pav.y >= focusView.y + focusView.height) {
                                            swipe = 1;
                                        } else {
                                            swipe = 0;
                                        }
                                    }

                                    if (swipe > -1) {
                                        if (swipe == 1) {
                                            if (distance < min_side_distance) {
                                                min_side_distance = distance;
                                                min_side_index = i;
                                            }
                                        } else if (distance < min_distance) {
                                            min_distance = distance;
                                            min_index = i;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // An in-line target always wins. Only without one is a side target used,
                    // unless the last move was the opposite key; then focus returns to lastIndex.
                    // Example: RIGHT moved 3 to 5, then LEFT with no in-line target goes back to
                    // 3.
                    if (min_index == -1 && min_side_index > -1) {
                        if (this.lastkey > -1) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                if (this.lastkey == KeyEvent.KEYCODE_DPAD_UP) {
                                    min_index = this.lastIndex;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                if (this.lastkey == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    min_index = this.lastIndex;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                if (this.lastkey == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    min_index = this.lastIndex;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && this.lastkey == KeyEvent.KEYCODE_DPAD_LEFT) {
                                min_index = this.lastIndex;
                            }
                        }

                        if (min_index == -1) {
                            min_index = min_side_index;
                        }
                    }

                    // Cleared on every arrow move, so the return rule applies only right after a
                    // successful move.
                    this.lastkey = -1;
                    if (min_index > -1) {
                        this.lastIndex = this.focusClickIndex;
                        this.focusClickIndex = min_index;
                        this.lastkey = keyCode;
                        // The old entry is blurred with the one-argument form, since
                        // setFocusClickView sets focusView and focusClickIndex anew.
                        this.setBlurClickView(focusView);
                        focusView = this.pageClickViews.get(min_index);
                        this.setFocusClickView(focusView);
                    } else {
                        this.setAlertClickView(focusView);
                    }

                    return focusView;
                }

                // With no valid focus, an arrow key does not move; it focuses the default entry,
                // or entry 0 when there is no default.
                this.focusClickIndex = this.defaultFocusIndex > -1 ? this.defaultFocusIndex : 0;
                return this.setFocusClickView(this.pageClickViews.get(this.focusClickIndex));
            }

            // BACK moves focus to the default entry unless it is already there or no default
            // exists.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.defaultFocusIndex > -1 && (this.focusView == null || this.focusView.index != this.defaultFocusIndex)) {
                    this.focusClickIndex = this.defaultFocusIndex;
                    if (this.focusView != null) {
                        this.setBlurClickView();
                    }

                    return this.setFocusClickView(this.pageClickViews.get(this.defaultFocusIndex));
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (this.focusView != null) {
                    if (this.focusView.view instanceof Button) {
                        LogUnit.i("ENTER", ((Button) this.focusView.view).getText().toString());
                    }

                    PageActionView clicked = this.focusView;
                    clicked.view.performClick();
                    return clicked;
                }

                if (this.defaultFocusIndex > -1) {
                    this.focusClickIndex = this.defaultFocusIndex;
                    return this.setFocusClickView(this.pageClickViews.get(this.defaultFocusIndex));
                }
            }
        }

        return null;
    }

    /**
     * Stores the view's size and screen position in the entry; returns false only when the entry
     * has no view.
     */
    private boolean setClickViewPosSize(PageActionView paView) {
        if (paView.view != null) {
            paView.width = paView.view.getWidth();
            paView.height = paView.view.getHeight();
            int[] pos = new int[2];
            paView.view.getLocationOnScreen(pos);
            paView.x = pos[0];
            paView.y = pos[1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search by equals; returns the first match or null.
     */
    public PageActionView getActionView(View view) {
        Iterator iterator = this.pageClickViews.iterator();

        PageActionView paView;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            paView = (PageActionView) iterator.next();
        } while (!paView.view.equals(view));

        return paView;
    }

    public void removeFocusView(View view) {
        Iterator iterator = this.pageClickViews.iterator();

        while (iterator.hasNext()) {
            PageActionView paView = (PageActionView) iterator.next();
            if (paView.view.equals(view)) {
                // Leaving the loop right after removing avoids a ConcurrentModificationException
                // from the iterator.
                this.pageClickViews.remove(paView);
                break;
            }
        }

        // The entries after the removed one move up a place, so each index and the focus
        // position are taken again from the list.
        for (int i = 0; i < this.pageClickViews.size(); ++i) {
            this.pageClickViews.get(i).index = i;
        }
        // When the focused entry was the one removed, indexOf yields -1 while focusView still
        // holds it.
        this.focusClickIndex = this.pageClickViews.indexOf(this.focusView);

    }

    /**
     * Scale 1.0 means no animation, and is_bg_color 1 makes both ids colour values for
     * setBackgroundColor.
     */
    public PageActionView addFocusViewByBgColor(View view, int focus_background_res_id, int blur_background_res_id, View.OnClickListener click) {
        PageActionView paView = this.addFocusView(view, focus_background_res_id, blur_background_res_id, 1.0F, click);
        paView.is_bg_color = 1;
        return paView;
    }

    /**
     * Appends an entry whose index is the list size before adding, then sets the view's touch and
     * click listeners, replacing any it had.
     */
    public PageActionView addFocusView(View view, int focus_background_res_id, int blur_background_res_id, float scale, View.OnClickListener click) {
        PageActionView paView = new PageActionView();
        paView.view = view;
        paView.scale = scale;
        paView.index = this.pageClickViews.size();
        paView.focus_background_res_id = focus_background_res_id;
        paView.blur_background_res_id = blur_background_res_id;
        this.pageClickViews.add(paView);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touching a registered view moves focus to it. UP or CANCEL blurs it again if it
                // still has focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PageActionView paView = SupperPageView.this.getActionView(v);
                    if (paView != null) {
                        if (SupperPageView.this.focusView != null && !SupperPageView.this.focusView.view.equals(v)) {
                            SupperPageView.this.setBlurClickView(SupperPageView.this.focusView);
                        }

                        SupperPageView.this.setFocusClickView(paView);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (SupperPageView.this.focusView != null && SupperPageView.this.focusView.view.equals(v)) {
                        SupperPageView.this.setBlurClickView(SupperPageView.this.focusView);
                    }
                }

                // Returning false leaves the touch unconsumed, so the view's own handling still
                // produces the click.
                return false;
            }
        });
        view.setOnClickListener(click);
        return paView;
    }

    public void openExtPage(String pageName, Bundle bundle) {
    }

    public void setPos(String pos) {
    }

    public void setAllStatus(boolean b) {
    }

    /**
     * Page identifiers; their ordinals follow declaration order, starting with Home at 0.
     */
    public static enum CommPages {
        Home,
        Top,
        Bottom,
        Lock,
        Singer,
        Song,
        Song_Type,
        Song_Lan,
        Song_Hot,
        Song_New,
        Song_Area,
        Audio_Record,
        Song_Menu,
        Dialog,
        Qrcode,
        Setting,
        Audio,
        Video,
        Food,
        Waiter,
        App,
        Play,
        Help,
        About;
    }
}
