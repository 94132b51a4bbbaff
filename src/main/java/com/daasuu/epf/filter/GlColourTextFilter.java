/*
 * Turns the bean's text into a bitmap sized to its box, uploads it as a texture and hands it to
 * the overlay shader on texture unit 1, with the box's place and scale. createTexture parses the
 * box once after linking. checkSetUp, which draw runs before the program is in use, re-renders and
 * re-uploads whenever modified is set, and onDraw then binds the result.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES30;
import android.text.TextPaint;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.EffectFont;
import com.spx.egl.AssetTextureLoader;

/**
 * A text layer: the bean's font text drawn into its box ("x1,y1;x2,y2" in a 720x1280 frame) with
 * the font's size, colour, alignment, bold, underline, strike-through, slant and spacing, laid
 * over the frame within the bean's window. setModify changes the text; the texture is redrawn on
 * the next frame.
 */
public class GlColourTextFilter extends GlFilter {

    private final Context context;
    private final EffectBean effectBean;
    /**
     * volatile, so a write by setModify on another thread is seen by checkSetUp on the GL thread;
     * it starts true so the first frame uploads.
     */
    private volatile boolean modified = true;
    private int textTexture;
    private final float[] box = new float[4];

    public GlColourTextFilter(Context context, EffectBean effectBean) {
        super(context, ShaderSources.VERTEX_SHADER, ShaderSources.OVERLAY_FRAGMENT_SHADER);
        this.context = context;
        this.effectBean = effectBean;
        startTime = effectBean.getStart();
        endTime = effectBean.getEnd();
    }

    public EffectBean getEffectBean() {
        return effectBean;
    }

    /**
     * The bean's font must exist; the new text shows from the next drawn frame.
     */
    public void setModify(String text) {
        effectBean.getFont().setText(text);
        modified = true;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.TXET;
    }

    /**
     * A position such as "100,200;620,400" gives box {100, 200, 620, 400}; anything that does not
     * split into two pairs of numbers throws during setup.
     */
    @Override
    public void createTexture() {
        super.createTexture();
        String[] corners = effectBean.getPosition().split(";");
        String[] start = corners[0].split(",");
        String[] end = corners[1].split(",");
        box[0] = Float.parseFloat(start[0]);
        box[1] = Float.parseFloat(start[1]);
        box[2] = Float.parseFloat(end[0]);
        box[3] = Float.parseFloat(end[1]);
        modified = true;
    }

    @Override
    protected void checkSetUp() {
        // The flag is cleared before the upload, so text set during the upload raises it again and
        // is drawn on the next frame. The old texture is deleted first.
        if (modified) {
            modified = false;
            if (textTexture != 0) {
                GLES30.glDeleteTextures(1, new int[]{textTexture}, 0);
            }
            textTexture = AssetTextureLoader.loadBitmapTexture(context, renderText());
        }
    }

    @Override
    public void onDraw() {
        float boxWidth = box[2] - box[0];
        float boxHeight = box[3] - box[1];
        // xy is the box's top left as a fraction of the frame, and zw is how many box widths and
        // heights span the frame; the box above gives (0.139, 0.156, 1.385, 6.4).
        GLES30.glUniform4f(getHandle("imagePoint"), box[0] / 720f, box[1] / 1280f, 720f / boxWidth, 1280f / boxHeight);
        // draw switches back to unit 0 after this, so the frame and the text sit on separate
        // units.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), textTexture);
        GLES30.glUniform1i(getHandle("overlayTexture"), 1);
    }

    @Override
    public void release() {
        super.release();
        if (textTexture != 0) {
            GLES30.glDeleteTextures(1, new int[]{textTexture}, 0);
            textTexture = 0;
        }
        modified = true;
    }

    private Bitmap renderText() {
        EffectFont font = effectBean.getFont();
        // The bitmap matches the box in pixels, at least 1x1. Empty or missing text leaves it
        // transparent.
        int width = Math.max(1, Math.round(box[2] - box[0]));
        int height = Math.max(1, Math.round(box[3] - box[1]));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        String text = font == null ? null : font.getText();
        if (text == null || text.isEmpty()) {
            return bitmap;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Colour falls back from the font to the bean; size falls back from the font to the box
        // height.
        paint.setColor(parseColor(font.getColor() != null ? font.getColor() : effectBean.getColor()));
        paint.setTextSize(font.getSize() > 0 ? font.getSize() : height);
        paint.setFakeBoldText(font.isBold());
        paint.setUnderlineText(font.isUnderLine());
        paint.setStrikeThruText(font.isStrikeThru());
        paint.setTextSkewX(0.25f * font.getIncline());
        paint.setLetterSpacing(font.getWordS());
        String[] lines = text.split("\n");
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        float lineHeight = paint.getFontSpacing() + font.getLineS();
        // A zoomable font shrinks until its widest line and all its lines fit the box.
        if (font.isZoom() && widest > 0) {
            float fit = Math.min(width / widest, height / (lineHeight * lines.length));
            if (fit < 1f) {
                paint.setTextSize(paint.getTextSize() * fit);
                lineHeight = paint.getFontSpacing() + font.getLineS();
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // Centres the block of lines vertically; ascent is negative, so subtracting it puts the
        // first baseline one ascent below the block's top.
        float y = (height - lineHeight * lines.length) / 2f - paint.ascent();
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            float x = 0;
            // Any other align value draws the line flush left.
            if (EffectFont.CENTER.equals(font.getAlign())) {
                x = (width - lineWidth) / 2f;
            } else if (EffectFont.RIGHT.equals(font.getAlign())) {
                x = width - lineWidth;
            }
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }

    /**
     * "FF0000" becomes "#FF0000"; null, empty or unparsable values give white.
     */
    private static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
