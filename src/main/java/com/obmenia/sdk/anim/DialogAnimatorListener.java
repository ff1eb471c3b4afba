package com.obmenia.sdk.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for dialog animations; override only the callbacks needed.
 */
public class DialogAnimatorListener extends AnimatorListenerAdapter {
}
