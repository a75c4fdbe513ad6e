/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.feedback.Comment, written for this project: one
 * feedback message.
 */
package com.avos.avoscloud.feedback;

public class Comment {

    private final String content;

    public Comment(String content) {
        this.content = content;
    }
}
