package com.nz.appos;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): the backend stand-in up, the app launched from
 * its LAUNCHER activity as Android launches it, and the first screen's text printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        Activity screen = app.launch();
        for (Activity next = AppRunner.next(screen); next != null; next = AppRunner.next(screen)) {
            screen = next;
        }
        System.out.println("Backend stand-in: " + app.server.baseUrl());
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        System.out.println(AppRunner.screenText(screen.getWindow().getDecorView()));
        app.stop();
    }
}
