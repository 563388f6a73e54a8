// Stand-in for ImageSelector's ISCameraConfig: options of the camera screen (ISCameraActivity),
// set through its Builder and passed in the Intent.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISCameraConfig implements Serializable {
    public boolean needCrop;
    public int aspectX = 1, aspectY = 1, outputX = 500, outputY = 500;

    public static class Builder {
        private final ISCameraConfig c = new ISCameraConfig();

        public Builder needCrop(boolean needCrop) {
            c.needCrop = needCrop;
            return this;
        }

        /** Crop aspect ratio aspectX:aspectY, output size outputX x outputY pixels. */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            c.aspectX = aspectX;
            c.aspectY = aspectY;
            c.outputX = outputX;
            c.outputY = outputY;
            return this;
        }

        public ISCameraConfig build() {
            return c;
        }
    }
}
