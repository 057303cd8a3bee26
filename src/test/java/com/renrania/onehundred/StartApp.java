/*
 * Reuses TaskActivityTest's launch path to reach the task list and lets it settle, then prints the
 * server's base URL and the decor view's text to standard output.
 */
package com.renrania.onehundred;

import org.junit.Test;

/**
 * The README's start command: opens the app from its launcher activity, under Robolectric and
 * against the server stand-in, and prints what the screen shows.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        TaskActivity activity = TaskActivityTest.launch();
        TaskActivityTest.taskList(activity);
        System.out.println("Server stand-in: " + server.baseUrl());
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        System.out.print(screenText(activity.getWindow().getDecorView()));
    }
}
