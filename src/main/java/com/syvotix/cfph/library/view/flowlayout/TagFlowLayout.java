package com.syvotix.cfph.library.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;

/**
 * A FlowLayout of tags fed by a TagAdapter. Each adapter view is wrapped in a TagView. A tap
 * toggles the tag's checked state (any number may be checked) and then calls the listener with
 * the adapter's view and its position; setClickable(false) turns taps off.
 * <p>
 * The checked tags are the adapter's preChecked set: a tag's key is its view's tag as text, or its
 * position when the view has no tag. Tags whose key is in the set show checked when the tags are
 * (re)built, and a tap adds or removes the key.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		/**
		 * Called after the tag's checked state has changed. The return value is not used.
		 */
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private TagAdapter mTagAdapter;
	private OnTagClickListener mOnTagClickListener;

	private final TagAdapter.OnDataChangedListener mDataListener = new TagAdapter.OnDataChangedListener() {
		@Override
		public void onChanged() {
			changeAdapter();
		}

		@Override
		public void onResetView(int index) {
			// Unchecks the tag at index.
			if (index >= 0 && index < getChildCount()) {
				TagView holder = (TagView) getChildAt(index);
				holder.setChecked(false);
				mTagAdapter.getPreCheckedList().remove(keyOf(holder.getChildAt(0), index));
			}
		}
	};

	private final OnClickListener mTagClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClickable()) return;
			TagView holder = (TagView) v;
			int position = indexOfChild(holder);
			View tagView = holder.getChildAt(0);
			holder.toggle();
			String key = keyOf(tagView, position);
			if (holder.isChecked()) {
				mTagAdapter.getPreCheckedList().add(key);
			} else {
				mTagAdapter.getPreCheckedList().remove(key);
			}
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
			}
		}
	};

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		mTagAdapter.setOnDataChangedListener(mDataListener);
		changeAdapter();
	}

	/**
	 * Tags take taps only while the layout is clickable.
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setClickable(clickable);
		}
	}

	@SuppressWarnings("unchecked")
	private void changeAdapter() {
		removeAllViews();
		TagAdapter adapter = mTagAdapter;
		HashSet<String> checked = adapter.getPreCheckedList();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tagView = adapter.getView(this, i, adapter.getItem(i));
			TagView holder = new TagView(getContext());
			// The holder takes the view's size and margins; the view keeps its size inside it.
			ViewGroup.LayoutParams lp = tagView.getLayoutParams();
			if (lp != null) {
				holder.setLayoutParams(generateLayoutParams(lp));
				tagView.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height));
			} else {
				holder.setLayoutParams(generateDefaultLayoutParams());
			}
			holder.addView(tagView);
			holder.setChecked(checked.contains(keyOf(tagView, i)));
			holder.setOnClickListener(mTagClick);
			holder.setClickable(isClickable());
			addView(holder);
		}
	}

	private static String keyOf(View tagView, int position) {
		Object tag = tagView == null ? null : tagView.getTag();
		return tag != null ? String.valueOf(tag) : String.valueOf(position);
	}
}
