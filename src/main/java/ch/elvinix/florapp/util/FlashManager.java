/*
 * Highlights list rows for items that were recently marked. add stores the time an item was
 * marked. When flash runs within one second of that time, it animates the view's background from
 * transparent to opaque and back, starting partway through so a rebound row continues the flash
 * instead of restarting it. An entry is removed when its animation ends, or on the first flash
 * call after one second has passed.
 */
package ch.elvinix.florapp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ch.elvinix.florapp.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlashManager {

    /**
     * Maps each marked item to the time it was added; adding it again resets that time.
     */
    private final Map mFlashMap = new HashMap<>();

    public FlashManager() {
    }

    public void add(@NonNull Object item) {
        mFlashMap.put(item, new Date());
    }

    public void flash(@NonNull Object item, @NonNull View view) {
        Date flashStart = (Date) mFlashMap.get(item);
        Date flashEnd = new Date();

        if (flashStart != null) {
            // Elapsed milliseconds since add. For example, an item marked 300 ms ago gives
            // flashTime 300, so the 1000 ms animation starts at 300 ms and about 700 ms remain.
            long flashTime = flashEnd.getTime() - flashStart.getTime();
            if (flashTime < 1_000) {
                // A view that is already animating keeps its current animation, and the entry
                // stays in the map.
                if (!view.hasTransientState()) {
                    flashView(view, (int) flashTime, () -> mFlashMap.remove(item));
                }
            } else {
                // Entries of 1000 ms or more are dropped without animating.
                mFlashMap.remove(item);
            }
        }
    }

    private void flashView(@NonNull View view, int flashTime, @Nullable Runnable onFlashEnded) {
        // Transparent, then opaque, then transparent; ArgbEvaluator blends each colour channel
        // between these values.
        int[] colors = new int[3];

        Context context = view.getContext();
        int transparent = colors[0] = ContextCompat.getColor(context, R.color.flash_transparent);
        colors[1] = ContextCompat.getColor(context, R.color.flash_opaque);
        colors[2] = transparent;

        // The original background is saved because animating backgroundColor overwrites it; it is
        // restored when the animation ends.
        Drawable background = view.getBackground();
        // Transient state keeps the AdapterView from recycling the row mid-animation, and it is
        // the flag flash checks to avoid starting a second animation.
        view.setHasTransientState(true);

        ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", colors);
        animator.setDuration(1_000);
        animator.setCurrentPlayTime(flashTime);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restore the saved background and release the view before removing the map entry.
                view.setBackground(background);
                view.setHasTransientState(false);

                if (onFlashEnded != null) {
                    onFlashEnded.run();
                }
            }
        });
    }

}
