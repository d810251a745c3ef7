// Stand-in for stfalcon's imageviewer ImageLoader, which can't run here because no registry this build reaches
// serves the library. Loads one image into the page's ImageView.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
