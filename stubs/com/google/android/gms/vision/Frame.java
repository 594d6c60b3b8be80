// Stand-in for Mobile Vision's com.google.android.gms.vision.Frame (play-services-vision is left out: its
// detectors need Google Play services on a device). An image for a detector, as a Bitmap, with its metadata.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Metadata metadata;
    private final Bitmap bitmap;

    private Frame(Metadata metadata, Bitmap bitmap) {
        this.metadata = metadata;
        this.bitmap = bitmap;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Metadata {
        private int width;
        private int height;
        private int id;
        private long timestampMillis;

        public Metadata() {
        }

        public Metadata(Metadata other) {
            width = other.width;
            height = other.height;
            id = other.id;
            timestampMillis = other.timestampMillis;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getId() { return id; }
        public long getTimestampMillis() { return timestampMillis; }
    }

    public static class Builder {
        private final Metadata metadata = new Metadata();
        private Bitmap bitmap;

        public Builder() {
        }

        public Builder setBitmap(Bitmap image) {
            this.bitmap = image;
            metadata.width = image.getWidth();
            metadata.height = image.getHeight();
            return this;
        }

        public Builder setId(int id) {
            metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            metadata.timestampMillis = timestampMillis;
            return this;
        }

        public Frame build() {
            if (bitmap == null) throw new IllegalStateException("Missing image data.  Call setBitmap to specify the image");
            return new Frame(new Metadata(metadata), bitmap);
        }
    }
}
