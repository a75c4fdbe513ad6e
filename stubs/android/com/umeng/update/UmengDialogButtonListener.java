/*
 * Stand-in for Umeng update's com.umeng.update.UmengDialogButtonListener, written for this project:
 * told which button of the update dialog was pressed.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
