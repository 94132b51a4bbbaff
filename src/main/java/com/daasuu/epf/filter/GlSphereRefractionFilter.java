/*
 * Shows the frame through a glass sphere in the centre. onDraw calls setTexelSize() on each draw
 * because the shader's aspect scaling comes from texelSize.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Glass ball: the frame seen upside down through a sphere in the middle; outside it the frame is
 * dark.
 */
public class GlSphereRefractionFilter extends GlFilter {

    /**
     * y offsets are scaled by texelSize.x / texelSize.y before the distance test, so the circle
     * follows the frame's proportions. inside is 1 within radius 0.35 of the centre; elsewhere the
     * colour is zeroed and alpha kept. The normal's z lies on a unit sphere, and refracting the
     * view ray with ratio 0.71 bends it. The bent x and y are mapped from -1..1 to 0..1 and
     * clamped to pick the texel. At the centre the normal is (0, 0, 1), the ray passes straight
     * through and texel (0.5, 0.5) is read.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    float aspect = texelSize.x / texelSize.y;\n" +
            "    vec2 uv = vec2(textureCoordinate.x, (textureCoordinate.y - 0.5) * aspect + 0.5);\n" +
            "    float radius = 0.35;\n" +
            "    float d = distance(uv, vec2(0.5));\n" +
            "    float inside = step(d, radius);\n" +
            "    d = d / radius;\n" +
            "    vec2 sphere = (uv - vec2(0.5)) / radius;\n" +
            "    vec3 normal = vec3(sphere, sqrt(max(1.0 - d * d, 0.0)));\n" +
            "    vec3 refracted = refract(vec3(0.0, 0.0, -1.0), normal, 0.71);\n" +
            "    vec4 c = texture2D(inputTexture, clamp((refracted.xy + 1.0) * 0.5, 0.0, 1.0));\n" +
            "    gl_FragColor = vec4(c.rgb * inside, c.a);\n" +
            "}\n";

    public GlSphereRefractionFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPHERE_REFRACTION;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
