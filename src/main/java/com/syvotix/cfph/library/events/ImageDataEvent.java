/*
 * Pairs an image file with an integer event code that the constructor sets.
 */
package com.syvotix.cfph.library.events;

import java.io.File;

public class ImageDataEvent {
    public int EventCode = -1;
    public File ImgFile;

    public ImageDataEvent(File target, int etype) {
        ImgFile = target;
        EventCode = etype;
    }

}
