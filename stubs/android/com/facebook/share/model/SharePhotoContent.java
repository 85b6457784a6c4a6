/* Stand-in for the Facebook SDK: photos to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Each build() returns this same object, unlike the SDK, which builds new content.
 */
public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
