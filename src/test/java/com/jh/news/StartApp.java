/*
 * Prints the launcher screen's description after launching and settling; its single method asserts
 * nothing and fails only if there is no launcher, a started screen is missing from the manifest,
 * or the app throws.
 */
package com.jh.news;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubRunner;

/**
 * The start command (README): once its runner has started the stand-in backend and Robolectric
 * has created and started the app from its manifest, opens the launcher screen as a tap on the
 * icon does, runs the main looper until the network has answered and prints what the screen
 * shows. Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(StubRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver app = AppDriver.launch();
        System.out.println();
        System.out.println(app.describe());
    }
}
