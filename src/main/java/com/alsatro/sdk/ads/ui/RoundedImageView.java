/*
 * Draws an ImageView clipped to a rounded rectangle whose four corners can each be switched on or
 * off. The radius comes from a dimension resource when the view is built. The clip path is rebuilt
 * on size changes and whenever the corners or the radius change, and onDraw clips to it before the
 * normal image drawing.
 */
package com.alsatro.sdk.ads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.R;

/**
 * 圆角ImageView
 * 用于显示圆角特效的图片
 */
public class RoundedImageView extends ImageView {

    public static final String TAG = "RoundedImageView->";

    /**
     * In pixels, as returned by getDimension. The same value is used for both the x and y radius
     * of each rounded corner.
     */
    public float cornerRadius = 0;
    /**
     * Created in initCornerRadius after the dimension is read. If that read throws, clipPath and
     * bounds stay null, updateClipPath then fails and logs, and onDraw draws without clipping.
     */
    public Path clipPath;
    public RectF bounds;

    // 控制哪些角需要圆角
    public boolean roundTopLeft = true;
    public boolean roundTopRight = true;
    public boolean roundBottomRight = true;
    public boolean roundBottomLeft = true;

    public RoundedImageView(Context context) {
        super(context);
        initCornerRadius(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius(context);
    }

    /**
     * 初始化圆角半径
     */
    public final void initCornerRadius(Context context) {
        try {
            // 从 dimens 获取 bx_img_rounding_radius
            cornerRadius = context.getResources().getDimension(
                    R.dimen.bx_img_rounding_radius);
            clipPath = new Path();
            bounds = new RectF();
        } catch (Exception e) {
            SdkLogger.error(TAG + "初始化圆角 ImageView 异常: " + e);
            // A fallback of 10 pixels, used only when reading the dimension resource throws.
            cornerRadius = 10; // 默认值
        }
    }

    /**
     * 设置哪些角需要圆角
     * @param topLeft 左上角
     * @param topRight 右上角
     * @param bottomRight 右下角
     * @param bottomLeft 左下角
     */
    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomRight = bottomRight;
        this.roundBottomLeft = bottomLeft;
        updateClipPath();
        invalidate();
    }

    /**
     * 更新裁剪路径
     */
    public final void updateClipPath() {
        try {
            clipPath.reset();
            // Before the first layout, width and height are 0, so the path is empty and onDraw
            // skips clipping until onSizeChanged rebuilds it.
            bounds.set(0, 0, getWidth(), getHeight());

            // 为每个角设置半径，如果不需要圆角则半径为0
            float[] radii = new float[8];
            // 左上角 (x, y)
            radii[0] = roundTopLeft ? cornerRadius : 0;
            radii[1] = roundTopLeft ? cornerRadius : 0;
            // 右上角 (x, y)
            radii[2] = roundTopRight ? cornerRadius : 0;
            radii[3] = roundTopRight ? cornerRadius : 0;
            // 右下角 (x, y)
            radii[4] = roundBottomRight ? cornerRadius : 0;
            radii[5] = roundBottomRight ? cornerRadius : 0;
            // 左下角 (x, y)
            radii[6] = roundBottomLeft ? cornerRadius : 0;
            radii[7] = roundBottomLeft ? cornerRadius : 0;

            // radii holds x,y pairs clockwise from top-left. Example: rounding only the top
            // corners with radius 12 gives [12,12,12,12,0,0,0,0].
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            clipPath.close();
        } catch (Exception e) {
            SdkLogger.error(TAG + "更新圆角路径异常: " + e);
        }
    }

    /**
     * 获取圆角半径
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 设置圆角半径
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        updateClipPath();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // An empty path would clip everything away, so clipping happens only when a real path
            // exists.
            if (clipPath != null && !clipPath.isEmpty()) {
                canvas.clipPath(clipPath);
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            SdkLogger.error(TAG + "绘制圆角图片异常: " + e);
            // 发生异常时正常绘制
            super.onDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change rebuilds the path from the new width and height; without this the clip
        // would keep the old size.
        updateClipPath();
    }
}
