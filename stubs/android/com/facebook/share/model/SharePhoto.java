/* Stand-in for the Facebook SDK: one photo to share, with its caption (the bitmap is taken, unused). */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private String caption;

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private final SharePhoto photo = new SharePhoto();

        /**
         * The bitmap is dropped in this stub; the SDK keeps it.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public Builder readFrom(SharePhoto model) {
            if (model != null) {
                photo.caption = model.caption;
            }
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
