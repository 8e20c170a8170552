/*
 * Calls newer View layout and matrix methods directly. On the first NoSuchMethodError for a
 * method, it clears that method's flag, so every later call is a silent no-op and never retries.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

public class ViewTransformUtils extends ViewUtilsBase {
    /**
     * The flags are static, so one failure disables a method for every instance in the process.
     */
    public static boolean hasTransformToGlobal = true;
    public static boolean hasTransformToLocal = true;
    public static boolean hasSetLeftTopRightBottom = true;
    public static boolean hasSetTransitionVisibility = true;

    /**
     * 设置视图的过渡可见性
     * 在 API 28 上交由父类处理
     */
    @Override
    public void setTransitionVisibility(int i, View view) {
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(i, view);
        } else if (hasSetTransitionVisibility) {
            try {
                view.setTransitionVisibility(i);
            } catch (NoSuchMethodError e) {
                hasSetTransitionVisibility = false;
            }
        }
    }

    /**
     * 设置视图的左上角和右下角坐标
     */
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // Once disabled, the view keeps its previous bounds and the caller gets no signal.
        if (hasSetLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                hasSetLeftTopRightBottom = false;
            }
        }
    }

    /**
     * 将本地坐标系下的矩阵转换为全局坐标系
     */
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        // Once disabled, the matrix is returned untouched, so the caller cannot tell that the
        // conversion was skipped.
        if (hasTransformToGlobal) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                hasTransformToGlobal = false;
            }
        }
    }

    /**
     * 将全局坐标系下的矩阵转换为本地坐标系
     */
    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (hasTransformToLocal) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                hasTransformToLocal = false;
            }
        }
    }
}
