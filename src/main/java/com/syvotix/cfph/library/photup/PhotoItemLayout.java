package com.syvotix.cfph.library.photup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.R;

/**
 * One photo of the picker grid. A tap selects its photo through the app's PhotoUploadController,
 * or unselects it when it is selected already; a checked item is shown under a tinted mask.
 */
public class PhotoItemLayout extends FrameLayout implements Checkable {

    private PhotoUpload mSelection;
    private boolean mChecked;

    public PhotoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUploadController controller = MainApp.getInstance().getPhotoUploadController();
                if (mSelection == null || controller == null) {
                    return;
                }
                // The controller posts the change; the check follows whatever it kept (a full
                // multiple selection refuses the photo).
                if (controller.isSelected(mSelection)) {
                    controller.removeSelection(mSelection);
                } else {
                    controller.addSelection(mSelection);
                }
                setChecked(controller.isSelected(mSelection));
            }
        });
    }

    /**
     * The first ImageView child, which shows the photo.
     */
    public ImageView getImageView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                return (ImageView) getChildAt(i);
            }
        }
        return null;
    }

    public PhotoUpload getPhotoSelection() {
        return mSelection;
    }

    public void setPhotoSelection(PhotoUpload selection) {
        mSelection = selection;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setForeground(checked ? new ColorDrawable(getResources().getColor(R.color.photo_item_checked)) : null);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
