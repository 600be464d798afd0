// Stand-in for PictureSelector's FunctionOptions (com.luck.picture.lib.model): what the picker offers.
package com.luck.picture.lib.model;

public class FunctionOptions {
    /** 1 images, 2 videos. */
    int type = 1;
    int maxSelectNum = 9;

    public static class Builder {
        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        /** The picker offers no cropping. */
        public Builder setCropMode(int cropMode) {
            return this;
        }

        public Builder setMaxSelectNum(int maxSelectNum) {
            options.maxSelectNum = maxSelectNum;
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
