/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.feedback.FeedbackThread, written for this project
 * (there is no feedback service here): the contact and comments stay in memory, and a sync answers on
 * the main thread that the comments added since the last sync were sent, then fetches them all.
 */
package com.avos.avoscloud.feedback;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackThread {

    public interface SyncCallback {
        void onCommentsSend(List<Comment> comments, AVException exception);

        void onCommentsFetch(List<Comment> comments, AVException exception);
    }

    private String contact;
    private final List<Comment> comments = new ArrayList<Comment>();
    private int sent;

    FeedbackThread() {
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public synchronized void add(Comment comment) {
        comments.add(comment);
    }

    public synchronized void sync(final SyncCallback callback) {
        final List<Comment> newlySent = new ArrayList<Comment>(comments.subList(sent, comments.size()));
        final List<Comment> all = new ArrayList<Comment>(comments);
        sent = comments.size();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCommentsSend(newlySent, null);
                callback.onCommentsFetch(all, null);
            }
        });
    }
}
