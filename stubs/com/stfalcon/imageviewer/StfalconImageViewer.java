// Stand-in for stfalcon's StfalconImageViewer, which can't run here because no registry this build reaches serves
// the library. A full-screen Dialog paging through the given images (a ViewPager of ImageViews filled by the
// loader) under the overlay view; closing it calls the dismiss listener. Pages do not pinch-zoom.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

public class StfalconImageViewer<T> {
    private final Dialog dialog;

    private StfalconImageViewer(Builder<T> b) {
        dialog = new Dialog(b.context, b.hiddenStatusBar
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(b.backgroundColor));

        ViewPager pager = new ViewPager(b.context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return b.images.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                b.imageLoader.loadImage(imageView, b.images[position]);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setCurrentItem(b.startPosition, false);

        FrameLayout root = new FrameLayout(b.context);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (b.overlayView != null) {
            root.addView(b.overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        dialog.setContentView(root);
        if (b.dismissListener != null) {
            dialog.setOnDismissListener(d -> b.dismissListener.onDismiss());
        }
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private boolean hiddenStatusBar = true;
        private int backgroundColor = Color.BLACK;
        private View overlayView;
        private OnDismissListener dismissListener;

        public Builder(Context context, T[] images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> withHiddenStatusBar(boolean hidden) {
            hiddenStatusBar = hidden;
            return this;
        }

        /** Accepted for the caller's sake; the stand-in's pages do not zoom. */
        public Builder<T> allowZooming(boolean allow) {
            return this;
        }

        public Builder<T> withBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> withDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
