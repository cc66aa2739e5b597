/*
 * Int constants for dialog show animations, restricted by @IntDef so lint flags other values where
 * the annotation is applied.
 */
package cn.lansatec;

import androidx.annotation.IntDef;

@IntDef({
        DialogAnimType.ANIM_ALPHA,
        DialogAnimType.ANIM_SCALE,
        DialogAnimType.ANIM_BOTTOM_TO_TOP,
        DialogAnimType.ANIM_TOP_TO_BOTTOM,
})
public @interface DialogAnimType {
    int ANIM_ALPHA = 0; //透明度动画
    int ANIM_SCALE = 1;  //缩放动画
    int ANIM_BOTTOM_TO_TOP = 2;  //底部到顶部
    int ANIM_TOP_TO_BOTTOM = 3;  //顶部到底部
}
