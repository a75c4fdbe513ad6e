/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.feedback.FeedbackAgent, written for this project: hands
 * out the one feedback thread kept in memory for the process.
 */
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {

    private static final FeedbackThread defaultThread = new FeedbackThread();

    public FeedbackAgent(Context context) {
    }

    public FeedbackThread getDefaultThread() {
        return defaultThread;
    }
}
