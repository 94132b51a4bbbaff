/*
 * Names every effect and filter kind and turns FilterTypeBean entries into GL filters. A bean's
 * sourceId is resolved to a constant with valueOf, then a switch picks the filter class and hands
 * it the context and either the bean or its payload. getGlFilter builds one filter per call, while
 * createGlFilter walks a whole GlFilterConfig list in order, collects the results into a
 * GlFilterGroup and, in preview, appends a logo filter last. The nested PngFilter enum and
 * getFilterPngByType map PNG filter presets to resource name strings.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import overlay.effect.render.OverlayEffect;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.GlFilterConfig;
import com.daasuu.epf.bean.TransBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filter types and the factory methods that create their GL filters.
 */
public enum FilterType implements Serializable {


    /**
     * DEFAULT, FILTER_GROUP_SAMPLE and VIDEO have no case in either factory: getGlFilter returns a
     * plain GlFilter for them and createGlFilter adds nothing to the group.
     */
    DEFAULT,
    /**
     * Only createGlFilter builds a GlInitFilter for Init; getGlFilter falls to its default and
     * returns a plain GlFilter.
     */
    Init,
    FILTER_GROUP_SAMPLE,

    //动画
    LOTTIE,
    /**
     * LOTTIE and LOTTIE2 are built only in createGlFilter, both over the shared OverlayEffect
     * instance; getGlFilter returns a plain GlFilter for them.
     */
    LOTTIE2,

    //视频
    VIDEO,

    //转场
    TRANSITION,

    /**
     * TRANSFORMATION ignores the bean's payload and builds its filter from the configuration's
     * transformation list, so each TRANSFORMATION entry in a list adds another filter over that
     * same list.
     */
    TRANSFORMATION,

    SPX_SOULOUT, // 魂魄出窍
    SPX_LUCION,
    SPX_FLASH, // 闪白
    SPX_ITCH, // 抖动
    SPX_SCALE, // 缩放

    SPX_SHAKE,

    SPX_4SPLIT, // 4分屏

    SPX_SEPIA, // 怀旧

    SPX_INVERTA, //反向

    SPX_HAZE, //雾气

    SPX_BILATERAL_BLUR, //双边模糊

    SPHERE_REFRACTION, // 缩放球体

    VIGNETTE, //晕影

    GAUSSIAN_FILTER, //高斯模糊

    BULGE_DISTORTION, //放大镜

    CGA_COLORSPACE, //CGA烟雾彩

    SHARP, //锐化

    MONOCHROME, //暗百

    BOX_BLUR,

    SPX_SWING, // 微物理风吹草动

    SPX_SWING2, // 风吹草动

    /**
     * GRAYSCALE, SOBLELTHRESHOLD and TOON build their filters with no arguments in both factories,
     * so the bean's time span and other values never reach them.
     */
    GRAYSCALE,

    SOBLELTHRESHOLD,

    /**
     * GRAYSOBLE yields two stages, grayscale then Sobel threshold: createGlFilter adds both to its
     * list, while getGlFilter adds the grayscale one to the group it is given and returns the
     * Sobel one.
     */
    GRAYSOBLE,

    TOON,


    // PNG 图片
    PNG,
    //文字
    TXET,
    // 图片
    IMAGE,
    /**
     * Each constant from FLAX to ROUNGMOSAIC maps to its own filter built from the context and the
     * whole FilterTypeBean, in both factories.
     */
    FLAX, //下坠
    JELLY, //果冻
    RAIN, //下雨
    TRANSLOVE, //转场
    ANGELLIGHT, //扫描
    INZOOM, //逐渐放开
    NEONLOVE, //流萤
    FIREWOEKS, //烟花
    FIREBOOM, //爆炸
    SHOCK, //多巴胺
    WATERCOLOR, //水彩
    ROUNGMOSAIC, //圆点模糊
    /**
     * FRAME, like TXET and IMAGE, is built only in createGlFilter, from the EffectBean stored as
     * the bean's object; BASE builds a GlBaseFilter with a null second argument.
     */
    FRAME,
    BASE;

    /**
     * Presets resolved to resource names by getFilterPngByType; nothing in this file ties them to
     * the PNG constant or to GlPngFilter.
     */
    public enum PngFilter {
        WHITE, LANGMAN, QINGXIN, WEIMEI, FENNEN, HUIJIU, LANDIAO, QINGLIANG, RIXI, CESHI
    }

    /**
     * Returns the resource name for a preset through a switch; WHITE and any value without its own
     * case share the default name, and a null argument throws NullPointerException at the switch.
     */
    public static String getFilterPngByType(PngFilter filter) {
        String name;
        switch (filter) {
            case LANGMAN:
                name = "filter_langman";
                break;
            case QINGXIN:
                name = "filter_qingxin";
                break;

            case WEIMEI:
                name = "filter_weimei";
                break;
            case FENNEN:
                name = "filter_fennen";
                break;
            case HUIJIU:
                name = "filter_huaijiu";
                break;
            case LANDIAO:
                name = "filter_landiao";
                break;
            case QINGLIANG:
                name = "filter_qingliang";
                break;
            case RIXI:
                name = "filter_rixi";
                break;
            case CESHI:
                name = "1433";
                break;
            case WHITE:
            default:
                name = "filter_white";
                break;
        }
        return name;
    }


    /**
     * Builds the single filter for one bean; the sourceId must name a constant, or valueOf throws.
     * The glFilter argument is used only for GRAYSOBLE, so it may be null for every other type but
     * must be non-null there. Types with no case here, including PNG, TXET, IMAGE, FRAME,
     * TRANSITION, TRANSFORMATION, BASE and both Lottie types, get a plain GlFilter.
     */
    public static GlFilter getGlFilter(FilterTypeBean type, Context context, GlFilterGroup glFilter) {
        switch (FilterType.valueOf(type.getSourceId())) {
            case SPX_SOULOUT:
                return new GlSoulOutFilter(context, type);
            case SPX_LUCION:
                return new GlHuanJueFilter(context, type);
            case SPX_FLASH:
                return new GlFlashFilter(context, type);
            case SPX_ITCH:
                return new GlItchFilter(context, type);
            case SPX_SCALE:
                return new GlScaleFilter(context, type);
            case SPX_SHAKE:
                return new GlShakeFilter(context, type);
            case SPX_4SPLIT:
                return new Gl4SplitFilter(context, type);
            case SPX_SEPIA:
                return new GlSepiaFilter(type);
            case SPX_INVERTA:
                return new GlInvertFilter(type);
            case SPX_HAZE:
                return new GlHazeFilter(type);
            case SPX_BILATERAL_BLUR:
                return new GlBilateralFilter(type);
            case SPHERE_REFRACTION:
                return new GlSphereRefractionFilter(type);
            case VIGNETTE:
                return new GlVignetteFilter(type);
            case GAUSSIAN_FILTER:
                return new GlGaussianBlurFilter(type);
            case BULGE_DISTORTION:
                return new GlBulgeDistortionFilter(type);
            case CGA_COLORSPACE:
                return new GlCGAColorspaceFilter(type);
            case SHARP:
                return new GlSharpenFilter(type);
            case MONOCHROME:
                return new GlMonochromeFilter(type);
            case BOX_BLUR:
                return new GlBoxBlurFilter(type);
            case SPX_SWING:
                return new GlSwingFilter(context, type);

            case SPX_SWING2:
                return new GlSwing2Filter(context, type);

            case GRAYSCALE:
                return new GlGrayscaleFilter();
            case FLAX:
                return new GlFlaxFilter(context, type);
            case JELLY:
                return new GlJELLYFilter(context, type);
            case RAIN:
                return new GlRainFilter(context, type);
            case TRANSLOVE:
                return new GlTransLoveFilter(context, type);
            case ANGELLIGHT:
                return new GlAngelLightFilter(context, type);
            case INZOOM:
                return new GlINZoomFilter(context, type);
            case NEONLOVE:
                return new GlNeonLoveFilter(context, type);
            case FIREWOEKS:
                return new GlFireworksFilter(context, type);
            case FIREBOOM:
                return new GlFireBoomFilter(context, type);
            case SHOCK:
                return new GlShockFilter(context, type);
            case WATERCOLOR:
                return new GlWaterColorFilter(context, type);
            case ROUNGMOSAIC:
                return new GlRoundMosaicFilter(context, type);
            case SOBLELTHRESHOLD:
                return new GlSobelThresholdFilter();
            case TOON:
                return new GlToonFilter();
            case GRAYSOBLE:
                // The grayscale stage goes straight into the caller's group before the Sobel
                // filter is returned, so the return value holds only the second stage of the pair.
                glFilter.addFilters(new GlGrayscaleFilter());
                return new GlSobelThresholdFilter();
            default:
                return new GlFilter();
        }


    }


    /**
     * Creates the filter
     *
     * @param configuration Filter configuration
     * @param isPreview Whether to append the logo filter
     * @return Filter to use
     */
    public static GlFilter createGlFilter(GlFilterConfig configuration, Context context, boolean isPreview) {
        ArrayList<FilterTypeBean> filterNames = configuration.getFilterNames();
        // A null or empty list skips the group entirely: preview gets a lone GlLogoFilter and a
        // non-preview call gets a plain GlFilter.
        if (filterNames != null && filterNames.size() != 0) {
            ArrayList<GlFilter> glFilterList = new ArrayList<>();
            GlFilter glFilter;
            // Filters are appended in the order of filterNames, so that list's order becomes the
            // group's order; one bean may add zero, one or two entries.
            for (FilterTypeBean filterTypeBean : filterNames) {
                switch (FilterType.valueOf(filterTypeBean.getSourceId())) {
                    case TRANSFORMATION:
                        glFilterList.add(new GlTransformationFilter(context, configuration.getTransformationBeanArrayList()));
                        break;
                    case FRAME:
                        // Casts the payload to EffectBean; a payload of another type throws
                        // ClassCastException here, as it does for TXET and IMAGE below, while a
                        // null payload passes the cast as null.
                        glFilter = new FrameFilter(context, (EffectBean) filterTypeBean.getObject());
                        glFilterList.add(glFilter);
                        break;
                    case LOTTIE2:
                        // Both Lottie filters wrap the single OverlayEffect instance and get
                        // setPreview(false) whatever the isPreview argument is; Lottie2Filter is
                        // held as a LottieFilter, so it is a subclass of it.
                        LottieFilter lottieFilter2 = new Lottie2Filter(context, OverlayEffect.getInstance());
                        lottieFilter2.setPreview(false);
                        glFilterList.add(lottieFilter2);
                        break;
                    case LOTTIE:
                        LottieFilter lottieFilter = new LottieFilter(context, OverlayEffect.getInstance());
                        lottieFilter.setPreview(false);
                        glFilterList.add(lottieFilter);
                        break;
                    case TRANSITION:
                        // The cast requires the bean's object to be a TransBean; another type
                        // throws ClassCastException.
                        glFilterList.add(new GlTransitionFilter(context, (TransBean) filterTypeBean.getObject()));
                        break;
                    case BASE:
                        glFilterList.add(new GlBaseFilter(context, null));
                        break;
                    case SPX_SOULOUT:
                        glFilterList.add(new GlSoulOutFilter(context, filterTypeBean));
                        break;
                    case SPX_LUCION:
                        glFilterList.add(new GlHuanJueFilter(context, filterTypeBean));
                        break;
                    case SPX_FLASH:
                        glFilterList.add(new GlFlashFilter(context, filterTypeBean));
                        break;
                    case SPX_ITCH:
                        glFilterList.add(new GlItchFilter(context, filterTypeBean));
                        break;
                    case SPX_SCALE:
                        glFilterList.add(new GlScaleFilter(context, filterTypeBean));
                        break;
                    case SPX_SHAKE:
                        glFilterList.add(new GlShakeFilter(context, filterTypeBean));
                        break;
                    case SPX_4SPLIT:
                        glFilterList.add(new Gl4SplitFilter(context, filterTypeBean));
                        break;
                    case SPX_SEPIA:
                        glFilterList.add(new GlSepiaFilter(filterTypeBean));
                        break;
                    case SPX_INVERTA:
                        glFilterList.add(new GlInvertFilter(filterTypeBean));
                        break;
                    case SPX_HAZE:
                        glFilterList.add(new GlHazeFilter(filterTypeBean));
                        break;
                    case SPX_BILATERAL_BLUR:
                        glFilterList.add(new GlBilateralFilter(filterTypeBean));
                        break;
                    case SPHERE_REFRACTION:
                        glFilterList.add(new GlSphereRefractionFilter(filterTypeBean));
                        break;
                    case VIGNETTE:
                        glFilterList.add(new GlVignetteFilter(filterTypeBean));
                        break;
                    case GAUSSIAN_FILTER:
                        glFilterList.add(new GlGaussianBlurFilter(filterTypeBean));
                        break;
                    case BULGE_DISTORTION:
                        glFilterList.add(new GlBulgeDistortionFilter(filterTypeBean));
                        break;
                    case CGA_COLORSPACE:
                        glFilterList.add(new GlCGAColorspaceFilter(filterTypeBean));
                        break;
                    case SHARP:
                        glFilterList.add(new GlSharpenFilter(filterTypeBean));
                        break;
                    case MONOCHROME:
                        glFilterList.add(new GlMonochromeFilter(filterTypeBean));
                        break;
                    case BOX_BLUR:
                        glFilterList.add(new GlBoxBlurFilter(filterTypeBean));
                        break;
                    case SPX_SWING:
                        glFilterList.add(new GlSwingFilter(context, filterTypeBean));
                        break;
                    case SPX_SWING2:
                        glFilterList.add(new GlSwing2Filter(context, filterTypeBean));
                        break;
                    case GRAYSCALE:
                        glFilterList.add(new GlGrayscaleFilter());
                        break;
                    case FLAX:
                        glFilterList.add(new GlFlaxFilter(context, filterTypeBean));
                        break;
                    case JELLY:
                        glFilterList.add(new GlJELLYFilter(context, filterTypeBean));
                        break;
                    case RAIN:
                        glFilterList.add(new GlRainFilter(context, filterTypeBean));
                        break;
                    case TRANSLOVE:
                        glFilterList.add(new GlTransLoveFilter(context, filterTypeBean));
                        break;
                    case ANGELLIGHT:
                        glFilterList.add(new GlAngelLightFilter(context, filterTypeBean));
                        break;
                    case INZOOM:
                        glFilterList.add(new GlINZoomFilter(context, filterTypeBean));
                        break;
                    case NEONLOVE:
                        glFilterList.add(new GlNeonLoveFilter(context, filterTypeBean));
                        break;
                    case FIREWOEKS:
                        glFilterList.add(new GlFireworksFilter(context, filterTypeBean));
                        break;
                    case FIREBOOM:
                        glFilterList.add(new GlFireBoomFilter(context, filterTypeBean));
                        break;
                    case SHOCK:
                        glFilterList.add(new GlShockFilter(context, filterTypeBean));
                        break;
                    case WATERCOLOR:
                        glFilterList.add(new GlWaterColorFilter(context, filterTypeBean));
                        break;
                    case ROUNGMOSAIC:
                        glFilterList.add(new GlRoundMosaicFilter(context, filterTypeBean));
                        break;
                    case SOBLELTHRESHOLD:
                        glFilterList.add(new GlSobelThresholdFilter());
                        break;
                    case TOON:
                        glFilterList.add(new GlToonFilter());
                        break;
                    case GRAYSOBLE:
                        // Adds both stages as separate list entries, grayscale first, rather than
                        // a nested group.
                        glFilterList.add(new GlGrayscaleFilter());
                        glFilterList.add(new GlSobelThresholdFilter());
                        break;
                    case PNG:
                        glFilterList.add(new GlPngFilter(context, filterTypeBean));
                        break;
                    case Init:
                        glFilterList.add(new GlInitFilter());
                        break;
                    case TXET:
                        glFilterList.add(new GlColourTextFilter(context,(EffectBean)filterTypeBean.getObject()));
                        break;
                    // IMAGE is the last case; names with no case, such as DEFAULT or VIDEO, leave
                    // the switch without adding anything.
                    case IMAGE:
                        glFilterList.add(new GlImageFilter(context,(EffectBean)filterTypeBean.getObject()));
                }
            }
            // The logo filter is added after the loop so it sits last in the group's list, behind
            // every configured filter.
            if (isPreview)
                glFilterList.add(new GlLogoFilter(context));
            return new GlFilterGroup(context, glFilterList);
        } else if (isPreview) {
            return new GlLogoFilter(context);
        } else {
            return new GlFilter();
        }
    }
}
