// Stand-in for ImageSelector's ISListConfig: options of the album screen (ISListActivity), set
// through its Builder and passed in the Intent. The callers turn needCamera and rememberSelected
// off, and this album offers neither.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {
    public boolean multiSelect = true, needCrop;
    public int maxNum = 9;
    public int aspectX = 1, aspectY = 1, outputX = 500, outputY = 500;
    public String title = "Images";
    public int titleColor = 0xffffffff, titleBgColor = 0xff333333, statusBarColor = 0xff333333;
    public int btnTextColor = 0xffffffff, btnBgColor = 0xff333333;

    public static class Builder {
        private final ISListConfig c = new ISListConfig();

        public Builder multiSelect(boolean v) { c.multiSelect = v; return this; }
        public Builder rememberSelected(boolean v) { return this; }
        public Builder needCamera(boolean v) { return this; }
        public Builder needCrop(boolean v) { c.needCrop = v; return this; }
        public Builder maxNum(int v) { c.maxNum = v; return this; }
        public Builder title(String v) { c.title = v; return this; }
        public Builder titleColor(int v) { c.titleColor = v; return this; }
        public Builder titleBgColor(int v) { c.titleBgColor = v; return this; }
        public Builder statusBarColor(int v) { c.statusBarColor = v; return this; }
        public Builder btnTextColor(int v) { c.btnTextColor = v; return this; }
        public Builder btnBgColor(int v) { c.btnBgColor = v; return this; }

        /** Crop aspect ratio aspectX:aspectY, output size outputX x outputY pixels. */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            c.aspectX = aspectX;
            c.aspectY = aspectY;
            c.outputX = outputX;
            c.outputY = outputY;
            return this;
        }

        public ISListConfig build() {
            return c;
        }
    }
}
