/*
 * Stand-in for the MoPub SDK's ViewBinder (see MoPubNative): the layout and view ids a native ad
 * is drawn into.
 */
package com.mopub.nativeads;

public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;

    private ViewBinder(Builder builder) {
        layoutId = builder._layoutId;
        titleId = builder._titleId;
        textId = builder._textId;
    }

    public static final class Builder {
        private final int _layoutId;
        private int _titleId;
        private int _textId;

        public Builder(int layoutId) {
            _layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            _titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            _textId = textId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
