/*
 * Draws one sticker bitmap through an inherited transform matrix and, in edit mode, outlines it
 * and shows delete and rotate handles on its corners. setBitmap or setImageResource resets the
 * matrix, then loadHandles derives scale limits from the bitmap's longer side and decodes the
 * handle icons. Each onDraw maps the bitmap's corners through the matrix, centres the handle
 * rectangles on them and writes the handle bounds and on-screen size back to inherited fields.
 * getBitmap renders the bitmap with the current matrix applied.
 */
package com.dralania.showtime.mememaker.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dralania.showtime.mememaker.R;

public class CustomStickerView extends BaseImageView{

    /**
     * main bitmap and handle bitmaps
     */
    private Bitmap mainBitmap, deleteBitmap, rotateBitmap, scaleBitmap, cornerBitmap;
    /**
     * handles rect
     */
    private Rect deleteRect = new Rect(), rotateRect = new Rect(), scaleRect = new Rect(), cornerRect = new Rect();

    /**
     * main bitmap size
     */
    private float bitmapWidth;

    /**
     * Reference size for the scale limits: loadHandles uses an eighth of it as the smallest side
     * and the whole of it as the largest.
     */
    private int viewSize;

    private float minScale, maxScale;
    /**
     * main bitmap diagonal length / 2
     */
    private double halfDiagonal;

    /**
     * When true, onDraw adds the outline and the delete and rotate handles; set through setInEdit.
     */
    private boolean inEdit;

    private Paint linePaint = new Paint();

    /**
     * Drawn handle sizes set by loadHandles; onDraw centres each handle rectangle on a corner
     * using half of each value.
     */
    private int deleteWidth, deleteHeight, rotateWidth, rotateHeight, scaleWidth, scaleHeight, cornerWidth,
            cornerHeight;


    private OperationListener operationListener;

    /**
     * Last id passed to setImageResource.
     */
    private int resourceId;



    /**
     * load handles(delete, rotate, scale, corner)
     */
    private void loadHandles() {
        // The longer side decides the limits. Example: viewSize 800 and a 400×200 bitmap give a
        // floor of 100, so minScale is 100/400 = 0.25 and maxScale is 800/400 = 2; a side already
        // under the floor gets minScale 1, and one wider than viewSize gets maxScale 1.
        if (mainBitmap.getWidth() >= mainBitmap.getHeight()) {
            // Integer division happens before the float conversion, so viewSize 801 still gives
            // 100.
            float maxMinWidth = viewSize/8;
            if (mainBitmap.getWidth() < maxMinWidth) {
                minScale = 1;
            } else {
                minScale = maxMinWidth * 1.0f / mainBitmap.getWidth();
            }
            if (mainBitmap.getWidth() > viewSize) {
                maxScale = 1;
            } else {
                maxScale = viewSize * 1.0f / mainBitmap.getWidth();
            }
        } else {
            float maxMinHeight = viewSize/8;
            if (mainBitmap.getHeight() < maxMinHeight) {
                minScale = 1;
            } else {
                minScale = maxMinHeight * 1.0f / mainBitmap.getHeight();
            }
            if (mainBitmap.getHeight() > viewSize) {
                maxScale = 1;
            } else {
                maxScale = viewSize * 1.0f / mainBitmap.getHeight();
            }
        }
        // The corner and scale handles decode the same drawable, so they share one icon and one
        // size.
        cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scaling);

        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_delete);
        scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scaling);
        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_rotate);


        /*
         * icon is big too much
         * scale it to 70%
         */
        deleteWidth = (int)(deleteBitmap.getWidth() * 0.7f);
        deleteHeight = (int)(deleteBitmap.getHeight() * 0.7f);
        rotateWidth = (int)(rotateBitmap.getWidth() * 0.7f);
        rotateHeight = (int)(rotateBitmap.getHeight() * 0.7f);
        scaleWidth = (int)(scaleBitmap.getWidth() * 0.7f);
        scaleHeight = (int)(scaleBitmap.getHeight() * 0.7f);
        cornerWidth = (int)(cornerBitmap.getWidth() * 0.7f);
        cornerHeight = (int)(cornerBitmap.getHeight() * 0.7f);
    }

    /**
     * update main bitmap diagonal value
     */
    private void updateDiagonal() {
        // For a 300×400 bitmap hypot is 500, so halfDiagonal is 250.
        halfDiagonal = Math.hypot(mainBitmap.getWidth(), mainBitmap.getHeight()) / 2;
    }

    @Override
    public Bitmap getBitmap() {
        // Returns a new bitmap of the whole main bitmap with the current matrix applied and
        // bilinear filtering on.
        Bitmap output = Bitmap.createBitmap(mainBitmap, 0, 0, mainBitmap.getWidth(), mainBitmap.getHeight(), matrix, true);
        return output;
    }

    /**
     * set the main bitmap
     * @param bitmap sticker bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // Resetting first means a replaced sticker starts untransformed at the view's origin.
        matrix.reset();
        mainBitmap = bitmap;
        updateDiagonal();
        // Must run after mainBitmap is assigned, because it reads the bitmap's size for the scale
        // limits.
        loadHandles();
        bitmapWidth = mainBitmap.getWidth();
        float bitmapHeight = mainBitmap.getHeight();
        invalidate();
    }

    @Override
    public float getPosX() {
        return posX;
    }

    @Override
    public float getPosY() {
        return posY;
    }

    @Override
    public void setImageResource(int resId) {
        resourceId = resId;
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a bitmap is set, nothing is drawn and the handle rectangles and inherited bounds
        // keep their old values.
        if (mainBitmap == null) {
            return;
        }
        /*
         * translated, rotated and scaled values
         */
        float[] f = new float[9];
        // f holds the 3×3 matrix row by row; each point below is mapped as x' = f[0]x + f[1]y +
        // f[2] and y' = f[3]x + f[4]y + f[5], ignoring the perspective row.
        matrix.getValues(f);
        /*
         * sticker point
         */
        float c_x = 0,c_y = 0, delete_x = 0, delete_y = 0, rotate_x = 0, rotate_y = 0,
                scale_x = 0, scale_y = 0;
        // Maps the bitmap's corners: c is (0,0), delete is (width,0), rotate is (width,height) and
        // scale is (0,height). With only a translation of (50,20) and a 100×80 bitmap, delete
        // lands at (150,20) and rotate at (150,100).
        c_x = (f[0]*0 + f[1]*0 + f[2]);
        c_y = (f[3]*0 + f[4]*0 + f[5]);
        delete_x = (f[0]*mainBitmap.getWidth() + f[1]*0 + f[2]);
        delete_y = (f[3]* mainBitmap.getWidth() + f[4]*0 +f[5]);

        rotate_x = (f[0] * mainBitmap.getWidth() + f[1]*mainBitmap.getHeight() + f[2]);
        rotate_y = (f[3] * mainBitmap.getWidth() + f[4]*mainBitmap.getHeight() + f[5]);

        scale_x = (f[0] * 0 + f[1]* mainBitmap.getHeight() + f[2]);
        scale_y = (f[3]*0 + f[4]* mainBitmap.getHeight() + f[5]);

        canvas.save();
        /*
         * draw main bitmap
         */
        canvas.drawBitmap(mainBitmap, matrix, null);

        // Each rectangle is centred on a mapped corner, with scaleRect on corner c and cornerRect
        // on the point named scale; the half sizes use integer division, so a width of 35 gives 17
        // on each side.
        deleteRect.left = (int)(delete_x - deleteWidth/2);
        deleteRect.right = (int)(delete_x + deleteWidth/2);
        deleteRect.top = (int)(delete_y - deleteHeight/2);
        deleteRect.bottom = (int)(delete_y + deleteHeight/2);

        rotateRect.left = (int)(rotate_x - rotateWidth/2);
        rotateRect.right = (int)(rotate_x + rotateWidth/2);
        rotateRect.top = (int)(rotate_y - rotateHeight/2);
        rotateRect.bottom = (int)(rotate_y + rotateHeight/2);


        scaleRect.left = (int)(c_x - scaleWidth/2);
        scaleRect.right = (int)(c_x + scaleWidth/2);
        scaleRect.top = (int)(c_y - scaleHeight/2);
        scaleRect.bottom = (int)(c_y + scaleHeight/2);

        cornerRect.left = (int)(scale_x - cornerWidth/2);
        cornerRect.right = (int)(scale_x + cornerWidth/2);
        cornerRect.top = (int)(scale_y - cornerHeight/2);
        cornerRect.bottom = (int)(scale_y + cornerHeight/2);

        // Smallest x among the four handle centres, kept in an inherited field.
        handleMinX = deleteRect.centerX();
        handleMinX = handleMinX > rotateRect.centerX() ? rotateRect.centerX() : handleMinX;
        handleMinX = handleMinX > scaleRect.centerX() ? scaleRect.centerX() : handleMinX;
        handleMinX = handleMinX > cornerRect.centerX() ? cornerRect.centerX() : handleMinX;

        // Largest y among the handle centres, starting from cornerRect's centre and compared with
        // the rotate and scale centres.
        handleMaxY = cornerRect.centerY();
        handleMaxY = handleMaxY < rotateRect.centerY() ? rotateRect.centerY() : handleMaxY;
        handleMaxY = handleMaxY < scaleRect.centerY() ? scaleRect.centerY() : handleMaxY;
        handleMaxY = handleMaxY < cornerRect.centerY() ? cornerRect.centerY() : handleMaxY;

        // Length of the top edge on screen, from the delete centre to the centre on corner c; with
        // scale 2, no rotation and a 100-wide bitmap it is 200.
        float dx = Math.abs(deleteRect.centerX() - scaleRect.centerX());
        float dy = Math.abs(deleteRect.centerY() - scaleRect.centerY());
        scaledWidth = (float) Math.sqrt((double) (dx * dx + dy * dy));

        // Length of the right edge on screen, from the delete centre to the rotate centre, giving
        // the sticker's drawn height.
        dx = Math.abs(rotateRect.centerX() - deleteRect.centerX());
        dy = Math.abs(rotateRect.centerY() - deleteRect.centerY());
        scaledHeight = (float) Math.sqrt((double) (dx * dx + dy * dy));

        if (inEdit) {
            /*
             * draw the border lines
             */

            canvas.drawLine(c_x, c_y, delete_x, delete_y, linePaint);
            canvas.drawLine(delete_x, delete_y, rotate_x, rotate_y, linePaint);

            canvas.drawLine(scale_x, scale_y, rotate_x, rotate_y, linePaint);

            canvas.drawLine(scale_x, scale_y, c_x, c_y, linePaint);


            /*
             * draw handles bitmap
             */


            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.drawBitmap(rotateBitmap, null, rotateRect, null);

        }
        canvas.restore();

    }

    public interface OperationListener {

    }


    /**
     * draw the sticker in edit model or not.
     * @param inEdit a signal
     */
    public void setInEdit(boolean inEdit) {
        // Redraws at once so the outline and handles appear or disappear.
        this.inEdit = inEdit;
        invalidate();
    }


    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

}
