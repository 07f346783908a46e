/*
 * Builds the lock screen pager's two pages from layouts and lets the LockScreenActivity fill each
 * one through its get...FragmentData methods. Item 0 is picked by checking the activity's password
 * preference strings in a fixed order.
 */
package com.ixlefen.smiley.locker.activity;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.smiley.locker.R;

/**
 * The lock screen's two pages. Item 1 is the slide page the pager starts on; item 0 is the page
 * of the password style that is set, first in SelectPasswordStyleActivity's order, or a blank
 * page when none is. Pages are inflated with the activity so their onClick handlers reach it.
 */
class MyPagerAdapter extends PagerAdapter {

    private LockScreenActivity activity;

    MyPagerAdapter(LockScreenActivity activity) {
        this.activity = activity;
    }

    private View inflate(int layout, ViewGroup container) {
        return LayoutInflater.from(activity).inflate(layout, container, false);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Only positions 0 and 1 occur because getCount is 2, so every position other than 1 gets
        // a password page.
        if (position == 1) {
            view = activity.getSlideScreenFragmentData(inflate(R.layout.lock_slide_page, container));
        } else if (activity.gridPhotoPref.length() != 0) {
            view = activity.getGridPhotoFragmentData(inflate(R.layout.lock_grid_photo_page, container));
        } else if (activity.patternPref.length() != 0) {
            view = activity.getPatternFragmentData(inflate(R.layout.lock_pattern_page, container));
        } else if (activity.keypadPref.length() != 0) {
            view = activity.getKeypadFragmentData(inflate(R.layout.lock_keypad_page, container));
        } else if (activity.lovePref.length() != 0) {
            // For the love, photo passcode and emoji pages, the inflated view itself is the page
            // and the getter only fills it. The other branches use the view the getter returns.
            view = inflate(R.layout.lock_love_page, container);
            activity.getLoveFragmentData(view);
        } else if (activity.photoPatternPref.length() != 0) {
            view = activity.getPhotoPatternFragmentData(inflate(R.layout.lock_photo_pattern_page, container));
        } else if (activity.photoPasscodePref.length() != 0) {
            view = inflate(R.layout.lock_photo_passcode_page, container);
            activity.getPhotoPasscodeFragmentData(view);
        } else if (activity.emojiPref.length() != 0) {
            view = inflate(R.layout.lock_emoji_page, container);
            activity.getEmojiFragmentData(view);
        } else {
            // A blank page keeps item 0 present, so the pager still has its two items when no
            // style is set.
            view = new View(activity);
        }
        // The pager expects instantiateItem to add the view itself. Returning the same view as the
        // key lets isViewFromObject match the two by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
