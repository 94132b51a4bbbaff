/*
 * A LottieFilter variant that passes its own shaders through the four-argument constructor and
 * keeps the parent's overlay texture handling; only the shaders and the reported filter type
 * differ.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import overlay.effect.render.OverlayEffect;

public class Lottie2Filter extends LottieFilter {

    /**
     * Samples the overlay with x doubled and y flipped, and samples the input at the same
     * coordinate. It then blends the overlay over the input by the overlay's own alpha, so where
     * that alpha is 0 the input shows through unchanged.
     */
    private static final String FRAGMENT_SHADER2 =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D textTexture;\n" + "\n" +
                    "void main()\n" + "{\n" +
                    "    vec2 toinputTexture = vec2(textureCoordinate.x*2.0,1.0-textureCoordinate.y);\n" +
                    "    vec4 fromColor = texture2D(textTexture, toinputTexture);\n" +
                    "    vec2 toTextTexture = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor = texture2D(inputTexture, toTextTexture);\n" +
                    "    vec2 toTextTexture2 = vec2(0.5+textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor2 = texture2D(inputTexture, toTextTexture2);\n" +
                    "    gl_FragColor = mix(textColor,fromColor,fromColor.a);\n" + "}";

    /**
     * Dividing x by 2.003 keeps textureCoordinate.x just under half the input width; the fragment
     * shader doubles it again for the overlay lookup.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = vec2(aTextureCoord.x/2.003,aTextureCoord.y);                  \n" +
                    "}                                                          \n";

    public Lottie2Filter( Context context, OverlayEffect lottieImageDrawable) {
        super(context, VERTEX_SHADER,FRAGMENT_SHADER2 ,lottieImageDrawable);

    }


    @Override
    public FilterType getFilterType() {
        return FilterType.LOTTIE2;
    }

}
