/*
 * Overlays a per-frame image sequence read from disk onto the video, inside a box given in a
 * 720x1280 reference frame. checkSetUp picks the image file for the current time, uploads it as a
 * texture and records it in a seven-slot array. createTexture looks up the uniforms and turns the
 * position string into offsets and scales. onDraw sends those, an eased progress value and the
 * current image to the shader, which blends the image over the input by its alpha; onFinish and
 * release delete the recorded textures.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.util.Log;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.PointBean;
import com.spx.egl.AssetTextureLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * 滤镜
 *
 */

public class FrameFilter extends GlFilter {

    private static String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";
    /**
     * The fragment source is joined as FRAGMENT_SHADER + transition + FRAGMENT_SHADER2. GLSL needs
     * a function defined before it is called, so rotate2D and getToColor must come before
     * transition, and transition before photo.
     */
    private static String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D logoTexture; \n" +
                    "uniform vec4 imagePoint;\n" +
                    "uniform float endx;\n" +
                    "uniform float endy; \n" +
                    "uniform float zoom;\n" +
                    "uniform float progress;\n" +
                    "uniform float angle;"+
                    "uniform float size;"+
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
     * transition returns the image colour at a point that photo has already transformed and found
     * inside the unit square.
     */
    private  static  String transition= "vec4 transition(vec2 uv) {\n" +
            "return getToColor(uv);\n" +
            "}\n" ;

    /**
     * photo recentres the point on 0.5, scales it by zoom, shifts it toward (endx+0.5, endy+0.5)
     * by progress, and rotates it by angle turns with size as the aspect ratio. Outside [0,1) it
     * yields transparent black. With endx and endy at 0, as onDraw sets them, rp equals uv for any
     * progress. main subtracts imagePoint.rg, multiplies by imagePoint.ba with y flipped, and
     * mixes by image alpha.
     */
    private static String FRAGMENT_SHADER2 =

            "vec4 photo(vec2 uv) {\n" +
                    "  vec2 p = uv.xy / vec2(1.0).xy - 0.5;\n" +
                    "  vec2 rp = p;\n" +
                    " \n"+
                "  rp=(rp*zoom)+mix(vec2(0.5, 0.5), vec2(endx + .5, endy + .5), progress);\n"+
                    "  float y=angle*6.28;\n"+
                    "  rp=rotate2D(rp,y,size);\n"+
                    "  rp=vec2(rp.x,rp.y);\n" +
                    "  bool onEnd = int(floor(rp.x))==0&&int(floor(rp.y))==0;\n" +
                    "  if(onEnd ) {\n" +
                    "    return transition(rp);\n" +
                    "  } else {\n" +
                    "    return vec4(0.0);\n" +
                    "  }\n" +
                    "}\n" +
                    "void main()\n" +
                    "{\n"+
                    "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n"+
                    "    vec2 toLogoTexture = vec2(((textureCoordinate.x-imagePoint.r)*imagePoint.b),((1.0-textureCoordinate.y)-imagePoint.g)*imagePoint.a);\n"+
                    "    vec4 logoColor = photo(toLogoTexture);\n"+
                    "\n"+
                    "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n"+
                    "\n"+
                    "}";
    /**
     * Supplies the frame folder, timing and position string; createTexture stores the computed
     * PointBean back into it for onDraw.
     */
    private EffectBean  effectBean ;

    private int imageTexture;

    private int imageTextureHandle;



    /**
     * The fields from imagePoint through size hold uniform locations found in createTexture, not
     * uniform values.
     */
    private int imagePoint;
    private int endx;
    private int endy;
    private int zoom;
    private int progress;
    private int angle;
    private int size;
    /**
     * Width-to-height ratio of the overlay box, set by getImagePoint and sent as size so that
     * rotation keeps the box's proportions.
     */
    private float sizeNumber;


    private Context context;

    /**
     * Base folder; checkSetUp appends the effect's resource name and a five-digit frame number.
     */
    String path;

    private int framenum;

    /**
     * Texture names created by checkSetUp, kept for deletion; slots still at 0 are ignored by
     * glDeleteTextures.
     */
    public int[] textImage={0,0,0,0,0,0,0};
    private boolean isPreview=true;
    /**
     * Next slot of textImage to fill; onFinish resets it to 0 once it passes 5.
     */
    private int textureIndex=0;

    public FrameFilter(final Context context,

                       EffectBean effectBean) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER+transition+ FRAGMENT_SHADER2);
        this.context=context;
        this.path=effectBean.getTempPath();
        this.startTime = effectBean.getStart();
        this.endTime = effectBean.getEnd();
        this.framenum=effectBean.getFPS();
        this.effectBean = effectBean;

    }

    // 余弦插值
    private float CosInterpolation(float t){
        // S-curve on [0,1]: 0 gives 0, 0.5 gives 0.5, 1 gives 1, with zero slope at both ends.
        return (float)(-Math.cos(t*3.14159265)/2.0+0.5);
    }
    //srtx,srty,endx,endy
    private float[] getImagePoint(String position){
        // Expects "startx,starty;endx,endy" in 720x1280 pixels. For example, "180,320;540,960"
        // gives scales 2 and 2, offsets 0.25 and 0.25, and sizeNumber 0.5625. A zero width or
        // height yields Infinity, and a missing ';' or ',' throws.
        float[] pointFloat ={0f,0f,0f,0f};
        String[] points =position.split(";");
        String[] start =points[0].split(",");
        float startx = Float.parseFloat(start[0]);
        float starty = Float.parseFloat(start[1]);
        String[] end =points[1].split(",");
        float endx = Float.parseFloat(end[0]);
        float endy = Float.parseFloat(end[1]);
        float widepar = Float.valueOf(endx-startx);
        pointFloat[0]= 720f/widepar;
        float longpar = Float.valueOf(endy-starty);
        pointFloat[1]=1280f/longpar;
        pointFloat[2]=startx/720f;
        pointFloat[3]=starty/1280f;
        sizeNumber=widepar/longpar;
        return pointFloat;
    }


    @Override
    public void checkSetUp() {
        try{
            boolean isset=false;
            // Frame numbers start at 1. With thistime/1000000 = 1500, startTime 1000 and framenum
            // 25, (501)/40 = 12.525 truncates to 12, plus 1 gives "00013".
            int number=(int) ((thistime/1000000-startTime+1.0f)/(1000f/framenum))+1;
            DecimalFormat df = new DecimalFormat("00000");//设置保留位数
            String timenum=df.format(number);
            Log.i("TAG", "checkSetUptime: "+timenum+"thistime"+thistime);
            String timeName=path+effectBean.getResources()+"/"+timenum;
            // Extensions are tried in the order jpg, png, webp; isset stops the later checks once
            // one is loaded.
            if(!isset&&new File(timeName+".jpg").exists()) {
                Bitmap bitmap=BitmapFactory.decodeFile(timeName + ".jpg");
                imageTexture = AssetTextureLoader.loadBitmapTexture(context, bitmap);
                Log.i("TAG", "checkSetUptime: "+imageTexture);
                textImage[textureIndex]=imageTexture;
                textureIndex++;
                isset=true;
            }
            if(!isset&&new File(timeName+".png").exists()) {
                Bitmap bitmap=BitmapFactory.decodeFile(timeName+".png");
                imageTexture = AssetTextureLoader.loadBitmapTexture(context, bitmap);
                textImage[textureIndex]=imageTexture;
                textureIndex++;
                isset=true;
            }
            if(!isset&&new File(timeName+".webp").exists()){
                Bitmap bitmap=BitmapFactory.decodeFile(timeName+".webp");
                imageTexture= AssetTextureLoader.loadBitmapTexture(context,bitmap);
                textImage[textureIndex]=imageTexture;
                textureIndex++;
            }else if(!isset)
            {
                // If no file exists for this frame, a placeholder asset is loaded, so a texture is
                // still recorded and bound.
                imageTexture=AssetTextureLoader.loadTexture(context,"nullpng.png");
                textImage[textureIndex]=imageTexture;
                textureIndex++;
            }
        }catch (Exception e){
            // Failures are only logged, and the superclass setup below still runs.
            e.printStackTrace();
        }

        super.checkSetUp();
    }

    @Override
    public void createTexture() {
        super.createTexture();
        // These lookups read mProgramHandle, so they must follow super.createTexture().
        imageTextureHandle= GLES30.glGetUniformLocation(mProgramHandle,"logoTexture");
        imagePoint= GLES30.glGetUniformLocation(mProgramHandle,"imagePoint");
        endx= GLES30.glGetUniformLocation(mProgramHandle,"endx");
        endy= GLES30.glGetUniformLocation(mProgramHandle,"endy");
        zoom= GLES30.glGetUniformLocation(mProgramHandle,"zoom");
        angle= GLES30.glGetUniformLocation(mProgramHandle,"angle");
        progress= GLES30.glGetUniformLocation(mProgramHandle,"progress");
        size= GLES30.glGetUniformLocation(mProgramHandle,"size");
        // onDraw reads this PointBean on every draw, so createTexture must run first.
        float[] pointFloat =getImagePoint(effectBean.getPosition());
        effectBean.setPointBean(new PointBean(pointFloat[0],pointFloat[1],pointFloat[2],pointFloat[3]));

    }
    public EffectBean getEffectBean() {
        return effectBean;
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.FRAME;
    }

    @Override
    protected void onDraw(Map<String, Integer> program) {
        super.onDraw(program);
        // endx, endy, zoom and angle are fixed, so only progress changes over time.
        GLES30.glUniform1f (endx, 0f);
        GLES30.glUniform1f (endy, 0f);
        GLES30.glUniform1f (zoom, 1.0f);
        GLES30.glUniform1f (angle, 0);
        GLES30.glUniform1f (size, sizeNumber);
        // The linear position in [startTime, endTime] is not clamped. The eased value is its
        // CosInterpolation squared: 0.5 gives 0.25, and 1 gives 1.
        float nowTime1=(float)(thistime/1000000-startTime)/(endTime-startTime);
        float nowTime=CosInterpolation(nowTime1)*CosInterpolation(nowTime1);
       Log.i("TAG", "onDrawFrameBegin: progres"+nowTime+"s"+nowTime1);
        GLES30.glUniform1f(progress,nowTime);
        GLES30.glUniform4f(imagePoint,effectBean.getPointBean().getWidePoint(),effectBean.getPointBean().getLongPoint(),effectBean.getPointBean().getWideTimes(),effectBean.getPointBean().getLongTimes());
        // The image goes on texture unit 1, and the logoTexture sampler is set to 1 to match.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), imageTexture);
        GLES30.glUniform1i(imageTextureHandle, 1);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
           // After six loads, all seven slots are deleted and filling restarts at slot 0. The
           // slots are then cleared to 0.
           if(textureIndex>5){
               textureIndex=0;
               GLES30.glDeleteTextures(textImage.length,textImage,0);
               Arrays.fill(textImage,0);
           }
    }

    @Override
    public void release() {
        super.release();
        // Clearing the array after deletion stops a later onFinish or release from deleting the
        // same names again.
        GLES30.glDeleteTextures(textImage.length,textImage,0);
        Arrays.fill(textImage,0);
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }


    /**
     * The bean constructor calls this; used on its own, it sets only the context, leaving path,
     * effectBean and the timing unset.
     */
    public FrameFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context=context;
    }
}
