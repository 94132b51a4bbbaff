/*
 * Composites one image over the input frame, moving and shearing it from a start quadrilateral to
 * an end quadrilateral during each TransformationBean's time window. createTexture decodes every
 * bean's image into bitmapArrayList at its bean's index. checkSetUp picks the first bean whose
 * window holds the current time, interpolates its corners into point and uploads a skewed copy of
 * the bitmap as watermark. onDrawFrameBegin turns point into the logoPoint offset and scale, and
 * binds watermark, or the nullpng.png texture when nothing matches.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES30;

import com.daasuu.epf.bean.TransformationBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class GlTransformationFilter extends GlFilter {
    /**
     * Current corners x0,y0..x3,y3 in a 720x1280 space. checkSetUp sets them, and setMatrix and
     * onDrawFrameBegin read them.
     */
    private float[] point;

    /**
     * Decoded images, indexed like transformationBeanArrayList.
     */
    private LinkedList<Bitmap> bitmapArrayList = new LinkedList<>();


    private Context context;
    private ArrayList<TransformationBean> transformationBeanArrayList;

    private int watermark;
    private int logoTextureHandle;
    private int logoPoint;
    private int nullImage;
    /**
     * Shifts x by logoPoint.r and scales it by logoPoint.b. It does the same to the flipped y with
     * logoPoint.g and logoPoint.a, then blends the image over the frame by its alpha.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture; \n" +
            "uniform vec4 logoPoint;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n" +
            "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n" +
            "\n" +
            "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n" +
            "\n" +
            "}";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";



    public GlTransformationFilter(Context context, ArrayList<TransformationBean> transformationBeanArrayList){
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.transformationBeanArrayList = transformationBeanArrayList;
    }

    public GlTransformationFilter(Context context, String vertexShader, String fragmentShader){
        super(context, vertexShader, fragmentShader);
    }

    /**
     * Converts the corners into per-axis scale and offset within a 720x1280 frame. Left comes from
     * points 0 and 2, top from 0 and 1, right from 1 and 3, and bottom from 2 and 3. Example: left
     * 180, right 540, top 320 and bottom 960 give scales 2,2 and offsets 0.25,0.25. The shader
     * then maps frame x 0.25 to image x 0 and 0.75 to 1.
     */
    private float[] getImagePoint(float[] position) {
        float bit_x =720f;
        float bit_y =1280f;
        float[] p = new float[]{0f, 0f, 0f, 0f};
        float left = Math.min(position[0], position[4]);
        float top = Math.min(position[1], position[3]);
        float right = Math.max(position[6], position[2]);
        float bottom = Math.max(position[7], position[5]);
        p[0] = bit_x /(right-left);
        p[1] = bit_y /(bottom-top);
        p[2] = left/bit_x;
        p[3] = top/bit_y;
        return p;
    }

    /**
     * Linear interpolation of all eight coordinates by the elapsed fraction of the window.
     * Example: start x 0 and end x 100 at the halfway point give 50. checkSetUp calls this only
     * inside the window, which keeps the fraction in 0..1.
     */
    private float[] getPoint(float[] startArr,float[] endArr,long startTime,long endTime){
        long thistime = GlFilter.thistime / 1000000L;
        float[] arr = new float[8];
        float point = (float)(thistime-startTime) / (endTime - startTime);
        for (int i = 0; i < 8; i++)
        {
            arr[i] = startArr[i] + (endArr[i] - startArr[i]) * point;
        }
        return arr;
    }

    /**
     * Parses "x,y;x,y;x,y;x,y" into {x0,y0,...,x3,y3} and ignores any entries past four. Fewer
     * entries throw ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
     */
    private float[] getPoint(String points){
        String[] res = points.split(";");
        String[] p0 = res[0].split(",");
        float x0 = Float.parseFloat(p0[0]);
        float y0 = Float.parseFloat(p0[1]);
        String[] p1 = res[1].split(",");
        float x1 = Float.parseFloat(p1[0]);
        float y1 = Float.parseFloat(p1[1]);
        String[] p2 = res[2].split(",");
        float x2 = Float.parseFloat(p2[0]);
        float y2 = Float.parseFloat(p2[1]);
        String[] p3 = res[3].split(",");
        float x3 = Float.parseFloat(p3[0]);
        float y3 = Float.parseFloat(p3[1]);
        float[] fArr = new float[]{x0,y0,x1,y1,x2,y2,x3,y3};
        return fArr;
    }

    /**
     * Shears the bitmap to follow the corners. kx is the x drift of point 2 per unit of y, and ky
     * is the y drift of point 1 per unit of x. Example: corners (0,0), (100,10) and (20,200) give
     * kx = 20/200 = 0.1 and ky = 10/100 = 0.1.
     */
    private Bitmap setMatrix(Bitmap bitmap){
        float p0 = point[2] - point[0];
        float p1 = point[3] - point[1];
        float p2 = point[4] - point[0];
        float p3 =  point[5] - point[1];
        Matrix matrix = new Matrix();
        matrix.setSkew(p2/p3,p1/p0);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix ,true);
        return bitmap1;
    }

    /**
     * Runs before the parent setup, so point and watermark match the current time. Only the first
     * bean whose inclusive window holds that time is used.
     */
    @Override
    protected void checkSetUp(){
        for(int i = 0; i < transformationBeanArrayList.size(); i++)
        {
            TransformationBean filterTypeBean = transformationBeanArrayList.get(i);
            float[] startPoint = getPoint(filterTypeBean.getStartPoint());
            float[] endPoint = getPoint(filterTypeBean.getEndPoint());

            long thistime = GlFilter.thistime / 1000000L;
            if (thistime >= filterTypeBean.getStartTime() && thistime <= filterTypeBean.getEndTime())
            {
                point = getPoint(startPoint, endPoint,filterTypeBean.getStartTime(),filterTypeBean.getEndTime());
                // Decodes the image again if its entry is missing or recycled.
                if(bitmapArrayList.get(i) == null || bitmapArrayList.get(i).isRecycled()){
                    bitmapArrayList.set(i,BitmapFactory.decodeFile(filterTypeBean.getImagePath()));
                }
                // Uploads a fresh skewed texture on every call made inside a window.
                watermark = AssetTextureLoader.loadBitmapTexture(context,
                        setMatrix(bitmapArrayList.get(i)));
                break;
            }
        }
        super.checkSetUp();
    }
    /**
     * Caches the uniform locations and loads the fallback texture. It then decodes the images in
     * bean order, which checkSetUp relies on when it indexes bitmapArrayList.
     */
    @Override
    public void createTexture(){
        super.createTexture();
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        logoPoint = GLES30.glGetUniformLocation(mProgramHandle, "logoPoint");
        nullImage = AssetTextureLoader.loadTexture(context,
                "nullpng.png");
        for(int i = 0; i < transformationBeanArrayList.size(); i++){
            Bitmap bitmap = BitmapFactory.decodeFile(transformationBeanArrayList.get(i).getImagePath());
            bitmapArrayList.add(i,bitmap);
        }
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.TRANSFORMATION;
    }

    /**
     * Each bean checked before the match binds the fallback texture with a zero logoPoint, and the
     * match then overrides it. With no match the fallback stays bound, and with an empty list
     * nothing is bound.
     */
    @Override
    public void onDrawFrameBegin(){
        super.onDrawFrameBegin();
        long thistime = GlFilter.thistime / 1000000L;
        for(int i = 0; i < transformationBeanArrayList.size(); i++)
        {
            TransformationBean filterTypeBean = transformationBeanArrayList.get(i);
            if (thistime >= filterTypeBean.getStartTime() && thistime <= filterTypeBean.getEndTime())
            {
                float[] position = getImagePoint (point);
                // Passes the offsets first and then the scales, matching how the shader uses
                // r,g,b,a.
                GLES30.glUniform4f(logoPoint, position[2], position[3], position[0], position[1]);
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                GLES30.glBindTexture(getTextureType(), watermark);
                // Set the sampler to texture unit 1
                GLES30.glUniform1i(logoTextureHandle, 1);

                break;
            }
            GLES30.glUniform4f(logoPoint, 0f, 0f, 0f, 0f);
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), nullImage);
            // Set the sampler to texture unit 1
            GLES30.glUniform1i(logoTextureHandle, 1);
        }
    }

    @Override
    protected void onFinish(){
        // Frees the last uploaded image texture and zeroes its name.
        super.onFinish();
        GLES30.glDeleteTextures(1, new int[]{watermark}, 0);
        watermark = 0;
    }
}
