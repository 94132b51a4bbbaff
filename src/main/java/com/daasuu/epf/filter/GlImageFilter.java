/*
 * Overlays a still image or an animated GIF on each frame inside a rectangle whose corners come
 * from the effect bean's position string, measured against a 720x1280 frame. createTexture loads
 * every texture once, derives the rectangle's scale and offset, and stores the GIF frame ids and
 * delays, or the single image id, back into the bean. onDrawFrameBegin then reads those values on
 * each frame to set the shader uniforms and bind the chosen texture to unit 1. Every texture
 * loaded here is recorded in one list, so release can delete them together.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.util.Log;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.PointBean;
import com.daasuu.epf.FilterGroupList;
import com.spx.egl.AssetTextureLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class GlImageFilter extends GlFilter {

    private static String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                   \n" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                  \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";


    /**
     * rotate2D multiplies x by the aspect ratio before rotating and divides it back afterwards, so
     * turning a non-square rectangle about its centre does not shear it.
     */
    private static String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture; \n" +
            "uniform vec4 imagePoint;\n" +
            "uniform float endx;\n" +
            "uniform float endy; \n" +
            "uniform float zoom;\n" +
            "uniform float progress;\n" +
            "uniform float angle;"+
            "uniform float size;" +
            "vec2 rotate2D(vec2 _st, float _angle, float aspt){\n" +
            "    _st -= 0.5;\n" +
            "    _st.x = _st.x * aspt;\n" +
            "    _st =  mat2(cos(_angle),-sin(_angle),\n" +
            "                sin(_angle),cos(_angle)) * _st;\n" +
            "    _st.x = _st.x / aspt;\n" +
            "    _st += 0.5;\n" +
            "    return _st;" +
            "}" +
            "vec4 getToColor(vec2 uv) {\n" +
            "vec2 fromTexture = vec2(uv.x,uv.y);\n" +
            "vec4 fromColor = texture2D(logoTexture,fromTexture);\n" +
            "  return fromColor;\n" +
            "}\n";


    /**
     * photo returns transparent black whenever the transformed coordinate leaves the unit square,
     * so the overlay appears only inside its rectangle. main flips y before subtracting the
     * imagePoint offsets and applying its scales, then blends the overlay over the input by the
     * overlay's alpha.
     */
    private static String FRAGMENT_SHADER2 = "vec4 photo(vec2 uv) {\n" +
            "  vec2 p = uv.xy / vec2(1.0).xy - 0.5;\n" +
            "  vec2 rp = p;\n" +
            " \n" +
            "  rp=(rp*zoom)+mix(vec2(0.5, 0.5), vec2(endx + .5, endy + .5), progress);\n" +
            "  float y=angle*6.28;\n" +
            "  rp=rotate2D(rp,y,size);\n" +
            "  rp=vec2(rp.x,rp.y);\n" +
            "  bool onEnd = int(floor(rp.x))==0&&int(floor(rp.y))==0;\n" +
            "  if(onEnd ) {\n" +
            "    return transition(rp);\n" +
            "  } else {\n" +
            "    return vec4(0.0);\n" +
            "  }\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec2 toLogoTexture = vec2(((textureCoordinate.x-imagePoint.r)*imagePoint.b),((1.0-textureCoordinate.y)-imagePoint.g)*imagePoint.a);\n" +
            "    vec4 logoColor = photo(toLogoTexture);\n" +
            "\n" +
            "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n" +
            "\n" +
            "}";
    /**
     * This piece sits between getToColor, which it calls, and photo, which calls it.
     */
    private static String transition = "vec4 transition(vec2 uv) {\n" +
            "return getToColor(uv);\n" +
            "}\n" ;


    public GlImageFilter(Context context, EffectBean effectBean) {
        // The pieces are joined in this order because GLSL needs each function defined before it
        // is used.
        this(context,VERTEX_SHADER, FRAGMENT_SHADER+transition+FRAGMENT_SHADER2);
        // Kept because createTexture loads its assets through this context.
        this.context = context;
        this.startTime=effectBean.getStart();
        this.endTime=effectBean.getEnd();

        this.effectBean=effectBean;
    }

    public GlImageFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }
    /**
     * Id of the blank asset texture, also compared with the bean's image number to mean that there
     * is no image.
     */
    private int nullImage;
    private EffectBean effectBean;
    /**
     * Uniform location, like the other int fields down to progress; each is looked up once in
     * createTexture.
     */
    private int angle;
    private int size;
    /**
     * Width over height of the overlay rectangle, set by getImagePoint and sent as the size
     * uniform.
     */
    private float sizeNumber;
    private int imageTextureHandle;
    private int imagePoint;
    private int endx;
    private int endy;
    private int zoom;
    private int progress;
    private Context context;
    /**
     * Every texture id this filter loads, so that release can delete them.
     */
    private ArrayList<Integer>imageNumber= new ArrayList<Integer>();
    /**
     * Value of thistime / 1000000 when createTexture ran; GIF playback counts from here.
     */
    private long lastTime=0L;

    /**
     * Eases along half a cosine wave: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with a slow start
     * and a slow end.
     */
    private float CosInterpolation(float x) {
        return (float) (-Math.cos(x * 3.14159265) / 2 + 0.5);
    }

    /**
     * Walks the running total of frame delays and returns the first frame that ends after the
     * timestamp. For example, with delays {100, 50, 200} and timestamp 120, the walk passes frame
     * 0 (which ends at 100) and stops at frame 1 (which ends at 150). A timestamp at or past the
     * total returns 0.
     */
    private int getFrameIndex(long timestamp, int[] images) {
        long s = 0;
        for (int i = 0; i < images.length; i++) {
            long e = s + images[i];
            if (timestamp >= e) {
                s = e;
            } else {
                return i;
            }
        }
        return 0;
    }

    // Scale and offset of the image rectangle relative to a 720x1280 frame
    private float[] getImagePoint(String position) {
        // Expects "sx,sy;ex,ey". A missing part throws ArrayIndexOutOfBoundsException and a bad
        // number throws NumberFormatException. For "180,320;540,960" the rectangle is 360 by 640,
        // so point becomes {2, 2, 0.25, 0.25} and sizeNumber becomes 0.5625. Equal start and end
        // coordinates divide by float zero and give Infinity instead of throwing.
        float[] point = {0f,0f,0f,0f};
        String[] position1 = position.split(";");
        String[] start = position1[0].split(",");
        float start_x = Float.parseFloat(start[0]);
        float start_y = Float.parseFloat(start[1]);
        String[] end = position1[1].split(",");
        float end_x = Float.parseFloat(end[0]);
        float end_y = Float.parseFloat(end[1]);
        float x = end_x - start_x;
        point[0] = 720 / x;
        float y = end_y - start_y;
        point[1] = 1280 / y;
        point[2] = Float.valueOf(start_x)/720f;
        point[3] = Float.valueOf(start_y)/1280f;
        sizeNumber=x/y;
        return point;
    }

    @Override
    public void createTexture() {
        super.createTexture();
        // These lookups read mProgramHandle, so they follow super.createTexture().
        imageTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        this.imagePoint = GLES30.glGetUniformLocation(mProgramHandle, "imagePoint");
        this.endx = GLES30.glGetUniformLocation(mProgramHandle, "endx");
        this.endy = GLES30.glGetUniformLocation(mProgramHandle, "endy");
        this.zoom = GLES30.glGetUniformLocation(mProgramHandle, "zoom");
        this.angle = GLES30.glGetUniformLocation(mProgramHandle, "angle");
        this.progress = GLES30.glGetUniformLocation(mProgramHandle, "progress");
        this.size = GLES30.glGetUniformLocation(mProgramHandle, "size");
        // The blank texture is loaded first and always listed for deletion, whichever branch runs
        // below.
        nullImage = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(nullImage);
        // A file name containing ".gif" anywhere takes this branch before the ".png" check is
        // reached.
        if (effectBean.getSource().getFilename().contains(".gif")){
            FileInputStream fin = null;
            try {
             fin = new FileInputStream(new File(effectBean.getTempPath() + effectBean.getSource().getFilepath()));
                FilterGroupList fl = new FilterGroupList();
                // On any nonzero result nothing is stored in the bean here. onDrawFrameBegin plays
                // frames only when the bean's total delay is positive; otherwise it binds the
                // blank texture.
                int result = fl.read(fin);
                if (result == 0) {//gif读取成功
                    // Frame ids and delays share each index, and addTime sums the delays into one
                    // loop's length, so delays of 100, 50 and 200 make 350.
                    int[] frameGif = new int[fl.getFrameCount()];
                    int[] gifTime = new int[fl.getFrameCount()];
                    long addTime = 0L;
                    for (int i = 0; i < fl.getFrameCount(); i++) {
                        Bitmap bitmap =  fl.getFrame(i);
                        int bitmapId = AssetTextureLoader.loadTexture(context, bitmap);
                        imageNumber.add(bitmapId);
                        frameGif[i] = bitmapId;
                        gifTime[i] = fl.getDelay(i);
                        addTime += gifTime[i];
                    }
                    effectBean.setEffectGifList(frameGif);
                    effectBean.setEffectGifTime(gifTime);
                    effectBean.setGifAddTime(addTime);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else if (effectBean.getSource().getFilename().contains(".png")){
            Bitmap bitmap = BitmapFactory.decodeFile(effectBean.getTempPath()+effectBean.getSource().getFilepath());
           int t = AssetTextureLoader.loadTexture(context, bitmap);
            imageNumber.add(t);
            effectBean.setEffectImageNum(t);
        }else {
            if (effectBean.getSource().getFilepath()!=null&&!effectBean.getSource().getFilepath().equals("")){
                Bitmap bitmap = BitmapFactory.decodeFile(effectBean.getTempPath()+effectBean.getSource().getFilepath());
                int t = AssetTextureLoader.loadTexture(context, bitmap);
                imageNumber.add(t);
                effectBean.setEffectImageNum(t);
            }else {
                effectBean.setEffectImageNum(nullImage);
            }
        }
        // This runs for every source type, so the position string must parse even when no image is
        // shown.
        float[] pointImage = getImagePoint(effectBean.getPosition());
        PointBean pointBean = new PointBean(pointImage[0],pointImage[1],pointImage[2],pointImage[3]);
        effectBean.setPointBean(pointBean);

        // GIF playback is timed from this moment.
        lastTime=thistime / 1000000;
    }

    public EffectBean getEffectBean() {
        return effectBean;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.IMAGE;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // With zoom 1, no pan and no rotation, photo leaves coordinates unchanged: p = uv - 0.5,
        // and then p * 1 + 0.5 gives uv back.
        GLES30.glUniform1f(endx,0f);
        GLES30.glUniform1f(endy,0f);
        GLES30.glUniform1f(zoom,1f);
        GLES30.glUniform1f(angle,0f);
        GLES30.glUniform1f(size,sizeNumber);

        // At the halfway point num is 0.5, CosInterpolation gives 0.5 and p is 0.25. num is not
        // clamped, and an endTime equal to startTime gives a float division by zero (Infinity or
        // NaN) instead of an exception.
        long time = (thistime / 1000000 - startTime);
        long timeS = (endTime - startTime);
        float num = (float) time / (float)timeS;
        float  i = CosInterpolation(num);
        float  p = i*i;
        Log.i("TAG", "onDrawFrameBegin: progres"+p+"s"+num);

        GLES30.glUniform1f(progress,p);
        if(effectBean.getSource().getFilename().contains(".gif") && effectBean.getGifAddTime() > 0){
            // The gifAddTime > 0 test above keeps this long modulo from dividing by zero. For
            // example, 1120 after lastTime with a 350 loop gives 70, which is frame 0 for delays
            // of 100, 50 and 200.
            long currentTime = (thistime / 1000000 - lastTime) % effectBean.getGifAddTime();
            int index = getFrameIndex(currentTime, effectBean.getEffectGifTime());
            GLES30.glUniform4f(imagePoint, effectBean.getPointBean().getWidePoint(),effectBean.getPointBean().getLongPoint(),effectBean.getPointBean().getWideTimes(),effectBean.getPointBean().getLongTimes());

            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), effectBean.getEffectGifList()[index]);
            GLES30.glUniform1i(imageTextureHandle, 1);
        }else if (!effectBean.getSource().getFilename().contains(".gif") && effectBean.getEffectImageNum() != nullImage){
            GLES30.glUniform4f(imagePoint, effectBean.getPointBean().getWidePoint(),effectBean.getPointBean().getLongPoint(),effectBean.getPointBean().getWideTimes(),effectBean.getPointBean().getLongTimes());

            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), effectBean.getEffectImageNum());
            GLES30.glUniform1i(imageTextureHandle, 1);
        }else {
            // Zero scales send every fragment to coordinate (0,0) of the blank texture.
            GLES30.glUniform4f(imagePoint, 0,0,0,0);

            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), nullImage);
            GLES30.glUniform1i(imageTextureHandle, 1);
        }
    }

    @Override
    public void release() {
        super.release();
        if (imageNumber!=null&&imageNumber.size() !=0) {
            // glDeleteTextures takes an int array, so the boxed list is copied into one first.
            int[] textures = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                textures[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(textures.length, textures, 0);
        }
    }
}
