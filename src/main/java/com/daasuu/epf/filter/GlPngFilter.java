/*
 * Applies a colour lookup table chosen by preset name. The constructor keeps the bean's object as
 * that name. createTexture maps the name to a drawable, decodes it unscaled and uploads it as
 * lutTexture. onDraw binds the table on unit 1 and sets intensity to 1, or to 0 when there is no
 * table so the shader returns the input; release deletes the texture.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

/**
 * A colour look: the frame's colours looked up in a 512x512 table image (8x8 tiles of 64x64, blue
 * picking the tile, red and green the place in it). The bean's object names the preset (a
 * FilterType.PngFilter name); getFilterPngByType gives the table's drawable. Without that drawable
 * the frame is drawn unchanged.
 */
public class GlPngFilter extends GlFilter {

    /**
     * blue * 63 picks among 64 tiles. tile() turns an index into column (index mod 8) and row
     * (index / 8); each tile is 0.125 wide and inset by half a texel of 512, so red and green land
     * on texel centres. The tiles on either side of blue are blended by its fraction. For example,
     * blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0, row 4) are mixed
     * half and half.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform sampler2D lutTexture;\n" +
            "uniform float intensity;\n" +
            "vec2 tile(float index, vec2 rg) {\n" +
            "    vec2 cell = vec2(index - floor(index / 8.0) * 8.0, floor(index / 8.0));\n" +
            "    return cell * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * rg;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float blue = c.b * 63.0;\n" +
            "    vec4 low = texture2D(lutTexture, tile(floor(blue), c.rg));\n" +
            "    vec4 high = texture2D(lutTexture, tile(ceil(blue), c.rg));\n" +
            "    vec4 looked = mix(low, high, fract(blue));\n" +
            "    gl_FragColor = vec4(mix(c.rgb, looked.rgb, intensity), c.a);\n" +
            "}\n";

    private final Context context;
    /**
     * The preset name from the bean; createTexture needs it to match a FilterType.PngFilter
     * constant.
     */
    private final String png;
    /**
     * GL name of the table; 0 means none, which onDraw and release both check.
     */
    private int lutTexture;

    public GlPngFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.png = (String) filterTypeBean.getObject();
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    /** The preset's name, as the bean carried it. */
    public String getPng() {
        return png;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.PNG;
    }

    @Override
    public void createTexture() {
        super.createTexture();
        // Enum valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null, so a bad preset fails here instead of drawing the frame
        // unchanged.
        String name = FilterType.getFilterPngByType(FilterType.PngFilter.valueOf(png));
        // getIdentifier returns 0 when no such drawable exists, which leaves lutTexture at 0.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled off, the bitmap is decoded at its stored pixel size instead of being
            // resized for screen density, which would shift every tile.
            options.inScaled = false;
            Bitmap table = BitmapFactory.decodeResource(context.getResources(), id, options);
            lutTexture = AssetTextureLoader.loadBitmapTexture(context, table);
        }
    }

    @Override
    public void onDraw() {
        // With no table, intensity is 0, so mix returns the input colour even though texture 0 is
        // bound.
        GLES30.glUniform1f(getHandle("intensity"), lutTexture != 0 ? 1f : 0f);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), lutTexture);
        GLES30.glUniform1i(getHandle("lutTexture"), 1);
    }

    @Override
    public void release() {
        super.release();
        if (lutTexture != 0) {
            GLES30.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
    }
}
