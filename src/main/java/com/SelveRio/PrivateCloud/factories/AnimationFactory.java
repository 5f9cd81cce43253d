/*
 * Maps a string key to an animation loaded from the app's anim resources, using the application's
 * base context, so callers need no Context of their own. The keys are public static String fields.
 * getAnimation compares them by text, so any string with the same characters selects the same
 * animation, and an unknown name gives null. Each call inflates a new Animation through
 * AnimationUtils, so callers never share one instance's state.
 */
package com.SelveRio.PrivateCloud.factories;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

public class AnimationFactory {
    /**
     * These fields are not final, so reassigning one changes which text getAnimation matches for
     * that animation.
     */
    public static String FadeInAnimation = "FadeInAnimation";
    public static String FadeInMoveDownAnimation = "FadeInMoveDownAnimation";
    public static String FadeInMoveUpAnimation = "FadeInMoveUpAnimation";
    public static String FadeInMoveLeftAnimation = "FadeInMoveLeftAnimation";
    public static String FadeInMoveRightAnimation = "FadeInMoveRightAnimation";
    public static String FadeOutAnimation = "FadeOutAnimation";
    public static String FadeOutMoveDownAnimation = "FadeOutMoveDownAnimation";
    public static String FadeOutMoveUpAnimation = "FadeOutMoveUpAnimation";
    public static String FadeOutMoveLeftAnimation = "FadeOutMoveLeftAnimation";
    public static String FadeOutMoveRightAnimation = "FadeOutMoveRightAnimation";

    public static Animation getAnimation(String animationName) {
        // Stays null when no key matches, so callers must check the result before using it.
        Animation animation = null;

        // Resolved on every call through the App singleton, which must already exist when this
        // runs.
        Context context = App.instance().getBaseContext();
        // animationName is the receiver of equals, so a null name throws NullPointerException
        // instead of returning null. Matching is case-sensitive: "fadeinanimation" matches
        // nothing.
        if (animationName.equals(FadeInAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        else if (animationName.equals(FadeInMoveDownAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_down);
        else if (animationName.equals(FadeInMoveUpAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_up);
        else if (animationName.equals(FadeInMoveLeftAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_left);
        else if (animationName.equals(FadeInMoveRightAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_right);
        else if (animationName.equals(FadeOutAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        else if (animationName.equals(FadeOutMoveDownAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_down);
        else if (animationName.equals(FadeOutMoveUpAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_up);
        else if (animationName.equals(FadeOutMoveLeftAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_left);
        else if (animationName.equals(FadeOutMoveRightAnimation))
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_right);

        return animation;
    }
}
