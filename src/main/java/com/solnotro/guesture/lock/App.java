package com.solnotro.guesture.lock;

import android.app.Application;

/**
 * Application class; the gesture pattern itself is kept by LockPatternUtils.
 */
public class App extends Application {
}
