// A stand-in for the AQuery library's AQuery (com.androidquery), written for this project: the
// view helpers its screens call on the view last picked with id(...), each doing nothing when that
// view is missing or of another type, and ajax(...) handing a request to AjaxCallback.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AQuery {

    private final Context context;
    private View root;
    private View view;

    public AQuery(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Makes later id(int) look-ups search under the given view (a screen or a list row). */
    public AQuery recycle(View root) {
        this.root = root;
        this.view = root;
        return this;
    }

    public AQuery id(int id) {
        View found = null;
        if (root != null) {
            found = root.findViewById(id);
        } else if (context instanceof Activity) {
            found = ((Activity) context).findViewById(id);
        }
        view = found;
        return this;
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    /**
     * Whether AQuery puts its own tags (image URLs) on views. This replacement loads no images by
     * URL and so sets no tags of its own; tag(Object) always sets the caller's tag.
     */
    public AQuery saveTag(boolean saveTag) {
        return this;
    }

    public <T> AQuery ajax(AjaxCallback<T> callback) {
        callback.async(context);
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public AQuery textColorId(int colorRes) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(context.getResources().getColor(colorRes));
        }
        return this;
    }

    public AQuery backgroundColorId(int colorRes) {
        if (view != null) {
            view.setBackgroundColor(context.getResources().getColor(colorRes));
        }
        return this;
    }

    public AQuery background(int drawableRes) {
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
        return this;
    }

    public AQuery image(int drawableRes) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        }
        return this;
    }

    /** Shows an image file, scaled down by powers of two to about targetWidth when above 0. */
    public AQuery image(File file, int targetWidth) {
        if (view instanceof ImageView && file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (targetWidth > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= targetWidth) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            // Decodes at once on the calling thread and keeps no cache, unlike AQuery, which loads
            // file images through its bitmap callback with a memory cache.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
        return this;
    }

    public AQuery visible() {
        return visibility(View.VISIBLE);
    }

    public AQuery gone() {
        return visibility(View.GONE);
    }

    public AQuery invisible() {
        return visibility(View.INVISIBLE);
    }

    public AQuery visibility(int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public AQuery enabled(boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public AQuery checked(boolean checked) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
        return this;
    }

    public AQuery tag(Object tag) {
        if (view != null) {
            view.setTag(tag);
        }
        return this;
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public AQuery longClicked(View.OnLongClickListener listener) {
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
        return this;
    }

    /** Sets the layout height: 0 and the MATCH_PARENT/WRAP_CONTENT constants as is, others in dip. */
    public AQuery height(int height) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                if (height > 0) {
                    height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                            context.getResources().getDisplayMetrics());
                }
                lp.height = height;
                view.setLayoutParams(lp);
            }
        }
        return this;
    }

    /**
     * Calls handler's public method(CharSequence, int, int, int) each time the text view's text
     * changes, with the arguments of TextWatcher.onTextChanged.
     */
    public AQuery textChanged(final Object handler, String method) {
        if (view instanceof TextView && handler != null) {
            try {
                final Method m = handler.getClass().getMethod(method, CharSequence.class,
                        int.class, int.class, int.class);
                ((TextView) view).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            m.invoke(handler, s, start, before, count);
                        } catch (InvocationTargetException e) {
                            if (e.getCause() instanceof RuntimeException) {
                                throw (RuntimeException) e.getCause();
                            }
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("no public " + method
                        + "(CharSequence,int,int,int) in " + handler.getClass().getName(), e);
            }
        }
        return this;
    }

    public CharSequence getText() {
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }

    public TextView getTextView() {
        return view instanceof TextView ? (TextView) view : null;
    }

    public EditText getEditText() {
        return view instanceof EditText ? (EditText) view : null;
    }

    public ImageView getImageView() {
        return view instanceof ImageView ? (ImageView) view : null;
    }
}
