/*
 * Builds styled Android text as a chain of segments, each carrying its own spans. A Builder holds
 * one pending segment: its text plus the style fields set by the chained setters. Each append or
 * create call first flushes the pending segment into one shared SpannableStringBuilder. The flush
 * attaches a span for every style that is set, clears those styles, and then takes the new text as
 * the next pending segment. Setters therefore style the most recently supplied text and must be
 * called before the next append or create.
 */
package com.solrotra.hjtworker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.solrotra.hjtworker.App;

import java.util.ArrayList;
import java.util.List;

public class SpannableUtil {

    public static Builder builder(CharSequence text) {
        return new Builder(text);
    }

    public static Builder builder(CharSequence text, int textSize, int foregroundColor) {
        return new Builder(text).setTextColor(foregroundColor).setTextSize(textSize);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static Builder builder(CharSequence text, int textSize, String foregroundColor) {
        return new Builder(text).setTextColor(Color.parseColor(foregroundColor)).setTextSize(textSize);
    }

    //字体大小是dp
    public static SpannableStringBuilder toSpan(CharSequence text, int sp) {
        // Shortcut for a single segment that only has a size: it builds, flushes and returns the
        // result in one call.
        return builder(text).setTextSize(sp).create();
    }

    /**
     * Instances come only from the static builder methods, because the constructor is private.
     * Most fields are per-segment styles that setSpan clears after use. The context field is never
     * cleared, so it affects every later size conversion.
     */
    public static class Builder {
        private Context context;
        private Drawable drawable;
        private Bitmap bitmap;
        private Uri uri;
        private CharSequence text;
        private String url;
        private String fontFamily;
        private BlurMaskFilter.Blur style;
        private int first;
        private int rest;
        private int gapWidth;
        private int bulletColor;
        private int flag;
        private int foregroundColor;
        private int backgroundColor;

        private int resourceId;
        private int quoteColor;
        private boolean isUnderline;
        private boolean isStrikethrough;
        private boolean isSuperscript;
        private boolean isSubscript;
        private boolean isBold;
        private boolean isItalic;
        private boolean isBoldItalic;
        private boolean imageIsBitmap;
        private boolean imageIsDrawable;
        private boolean imageIsUri;
        private boolean imageIsResourceId;
        private boolean isLeadingMargin;
        private boolean isBullet;
        private boolean isBlur;

        private Layout.Alignment align;
        private float xProportion;//字体横向拉伸系数
        private float proportion;//字体相对大小，系数
        private float radius;//辐射度
        private double textSize;
        /**
         * Marks foregroundColor, backgroundColor and quoteColor as not set. A caller who passes
         * exactly this value as a colour gets no span for it.
         */
        private int defaultValue = 301989888;//0x12000000

        private Builder(CharSequence text) {
            this.text = text;
            this.flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = defaultValue;
            this.backgroundColor = defaultValue;
            this.quoteColor = defaultValue;
            // These -1 values are the not-set markers that setSpan tests for relative size,
            // horizontal scale and text size.
            this.proportion = -1f;
            this.xProportion = -1f;
            this.textSize = -1f;
            mBuilder = new SpannableStringBuilder();
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            imageIsUri = true;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            imageIsBitmap = true;
            return this;
        }

        /**
         * Used only to convert the dp size to pixels. Without a context, AbsoluteSizeSpan is built
         * in its dip mode instead.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            imageIsResourceId = true;
            return this;
        }

        public Builder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            imageIsDrawable = true;
            return this;
        }

        /**
         * Flushes the current segment with its styles, then starts a new unstyled segment; any
         * style set after this call applies to the new text.
         */
        public Builder append(CharSequence text) {
            setSpan();
            this.text = text;
            return this;
        }

        /**
         * The size and colour are assigned after the flush, so they style the new text rather than
         * the previous segment.
         */
        public Builder append(CharSequence text, int size, int foregroundColor) {
            setSpan();
            this.text = text;
            this.textSize = size;
            this.foregroundColor = foregroundColor;
            return this;
        }

        //字体大小是dp
        public Builder append(CharSequence text, int size, String foregroundColor) {
            append(text, size, Color.parseColor(foregroundColor));
            return this;
        }

        /**
         * Applies only to the current segment, because setSpan restores SPAN_EXCLUSIVE_EXCLUSIVE
         * afterwards.
         */
        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public Builder setTextColor(int color) {
            this.foregroundColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setLeadingMargin(int first, int rest) {
            this.first = first;
            this.rest = rest;
            this.isLeadingMargin = true;
            return this;
        }

        public Builder setBullet(int gapWidth, int color) {
            this.gapWidth = gapWidth;
            this.bulletColor = color;
            this.isBullet = true;
            return this;
        }

        public Builder setQuoteColor(int color) {
            this.quoteColor = color;
            return this;
        }

        //字体大小是dp
        public Builder setTextSize(double sp) {
            this.textSize = sp;
            return this;
        }

        /**
         * Unlike the other styles, start and end are offsets into the whole accumulated text
         * rather than into the current segment, and they reach setSpan unchanged.
         */
        public Builder setUnderline(int start, int end) {
            this.isUnderline = true;
            this.underLineStart = start;
            this.underLineEnd = end;
            return this;
        }

        public Builder setStrikethrough() {
            this.isStrikethrough = true;
            return this;
        }

        public Builder setSuperscript() {
            this.isSuperscript = true;
            return this;
        }

        public Builder setSubscript() {
            this.isSubscript = true;
            return this;
        }

        public Builder setBold() {
            this.isBold = true;
            return this;
        }

        public Builder setItalic() {
            this.isItalic = true;
            return this;
        }

        public Builder setBoldItalic() {
            this.isBoldItalic = true;
            return this;
        }

        public Builder setFontFamily(String fontFamily) {
            this.fontFamily = fontFamily;
            return this;
        }

        public Builder setAlign(Layout.Alignment align) {
            this.align = align;
            return this;
        }

        /**
         * Multiplies the current text size; for example, 1.5f makes the segment half again as
         * large. The value -1f is reserved to mean not set.
         */
        public Builder setProportion(float proportion) {
            this.proportion = proportion;
            return this;
        }

        /**
         * Stretches only the glyph width: 2f doubles the horizontal width while the height stays
         * the same.
         */
        public Builder setXProportion(float xProportion) {
            this.xProportion = xProportion;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setBlur(float radius, BlurMaskFilter.Blur style) {
            this.radius = radius;
            this.style = style;
            this.isBlur = true;
            return this;
        }

        private SpannableStringBuilder mBuilder;

        /**
         * The range covers only the text just appended. For example, with "ab" already flushed, a
         * pending "cde" gives start 2 and end 5, and each style that is set is applied over [2, 5)
         * and then reset.
         */
        private void setSpan() {
            int start = mBuilder.length();
            mBuilder.append(text);
            int end = mBuilder.length();
            if (foregroundColor != defaultValue) {
                mBuilder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
                foregroundColor = defaultValue;
            }
            if (backgroundColor != defaultValue) {
                mBuilder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flag);
                backgroundColor = defaultValue;
            }

            if (isLeadingMargin) {
                mBuilder.setSpan(new LeadingMarginSpan.Standard(first, rest), start, end, flag);
                isLeadingMargin = false;
            }
            if (quoteColor != defaultValue) {
                // Quote and bullet spans are given flag 0 rather than the chosen flag.
                mBuilder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = defaultValue;
            }
            if (isBullet) {
                mBuilder.setSpan(new BulletSpan(gapWidth, bulletColor), start, end, 0);
                isBullet = false;
            }
            // With a context, the size is treated as dp and converted by hand: 14 at density 2.0
            // gives (int)(28 + 0.5) = 28 px. Without a context, AbsoluteSizeSpan's dip mode does
            // the scaling when the text is drawn.
            if (textSize != -1) {
                if (context != null) {
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pxSize = (int) (textSize * scale + 0.5);
                    mBuilder.setSpan(new AbsoluteSizeSpan(pxSize), start, end, flag);
                } else
                    mBuilder.setSpan(new AbsoluteSizeSpan((int) textSize, true), start, end, flag);
                textSize = -1f;
            }

            if (proportion != -1f) {
                mBuilder.setSpan(new RelativeSizeSpan(proportion), start, end, flag);
                proportion = -1f;
            }
            if (xProportion != -1f) {
                mBuilder.setSpan(new ScaleXSpan(xProportion), start, end, flag);
                xProportion = -1f;
            }
            if (isStrikethrough) {
                mBuilder.setSpan(new StrikethroughSpan(), start, end, flag);
                isStrikethrough = false;
            }
            if (isUnderline) {
                mBuilder.setSpan(new UnderlineSpan(), underLineStart, underLineEnd, flag);
                isUnderline = false;
            }
            if (isSuperscript) {
                mBuilder.setSpan(new SuperscriptSpan(), start, end, flag);
                isSuperscript = false;
            }
            if (isSubscript) {
                mBuilder.setSpan(new SubscriptSpan(), start, end, flag);
                isSubscript = false;
            }
            if (isBold) {
                mBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
                isBold = false;
            }
            if (isItalic) {
                mBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flag);
                isItalic = false;
            }
            if (isBoldItalic) {
                mBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flag);
                isBoldItalic = false;
            }
            if (fontFamily != null) {
                mBuilder.setSpan(new TypefaceSpan(fontFamily), start, end, flag);
                fontFamily = null;
            }
            if (align != null) {
                mBuilder.setSpan(new AlignmentSpan.Standard(align), start, end, flag);
                align = null;
            }

            // A segment gets at most one image span, chosen in the order bitmap, drawable, Uri,
            // resource id, and only the chosen kind's flag is cleared. The bitmap, Uri and
            // resource images use App.app as their context.
            if (imageIsBitmap || imageIsDrawable || imageIsUri || imageIsResourceId) {
                if (imageIsBitmap) {
                    mBuilder.setSpan(new ImageSpan(App.app, bitmap), start, end, flag);
                    bitmap = null;
                    imageIsBitmap = false;
                } else if (imageIsDrawable) {
                    mBuilder.setSpan(new ImageSpan(drawable), start, end, flag);
                    drawable = null;
                    imageIsDrawable = false;
                } else if (imageIsUri) {
                    mBuilder.setSpan(new ImageSpan(App.app, uri), start, end, flag);
                    uri = null;
                    imageIsUri = false;
                } else {
                    mBuilder.setSpan(new ImageSpan(App.app, resourceId), start, end, flag);
                    resourceId = 0;
                    imageIsResourceId = false;
                }
            }
            // Click spans use the offsets given to setClickSpan, which are relative to the full
            // text. The list is dropped after it has been applied once.
            if (clickSpans != null && clickSpans.size() > 0) {
                for (ClickSpan clickSpan : clickSpans)
                    mBuilder.setSpan(clickSpan.clickSpan, clickSpan.start, clickSpan.end, flag);
                clickSpans = null;
            }

            if (url != null) {
                mBuilder.setSpan(new URLSpan(url), start, end, flag);
                url = null;
            }
            if (isBlur) {
                mBuilder.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, style)), start, end, flag);
                isBlur = false;
            }
            // Resetting the flag keeps a custom flag from carrying into the next segment.
            flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        /**
         * Flushes the last pending segment. Any exception thrown while doing so is caught and
         * ignored, and the builder is returned with whatever spans were set before the exception.
         */
        public SpannableStringBuilder create() {
            try {
                setSpan();
            } catch (Exception e) {
            }
            return mBuilder;
        }

        /**
         * Click spans waiting for the next flush; the list is null when none are queued.
         */
        List<ClickSpan> clickSpans = null;
        int clickStart = -1, clickEnd = -1;

        public Builder setClickSpan(ClickableSpan clickSpan, int start, int end) {
            ClickSpan span = new ClickSpan();
            span.clickSpan = clickSpan;
            span.start = start;
            span.end = end;
            if (clickSpans == null)
                clickSpans = new ArrayList<>();
            clickSpans.add(span);
            return this;
        }

        /**
         * Holds one clickable span together with its absolute range in the accumulated text.
         */
        private static class ClickSpan {
            ClickableSpan clickSpan;
            int start, end;
        }

        /**
         * The absolute underline range set by setUnderline; both ends stay -1 until it is called.
         */
        private int underLineEnd = -1, underLineStart = -1;
    }
}
