/*
 * One-method callback that receives an object to store as a view's tag.
 */
package tech.belnevex.core.glide;

/**
 * 页面占位图的视图标记
 */
public interface GlideCallback {
    void setViewTag(Object object);
}
