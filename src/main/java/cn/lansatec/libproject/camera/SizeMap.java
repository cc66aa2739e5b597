/*
 * Groups preview sizes by aspect ratio, each group a TreeSet kept in Size's own ordering, so a
 * group's last element is its greatest.
 */
package cn.lansatec.libproject.camera;

import android.support.v4.util.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 尺寸映射
 */
class SizeMap {
    private final ArrayMap<AspectRatio, SortedSet<Size>> sizesByRatio = new ArrayMap<>();

    /**
     * 获取该比例下的所有尺寸
     */
    SortedSet<Size> getSizes(AspectRatio ratio) {
        return sizesByRatio.get(ratio);
    }

    void clear() {
        sizesByRatio.clear();
    }

    /**
     * 添加
     */
    public boolean add(Size size) {

        // A size joins the first existing ratio that matches it, and a duplicate there returns
        // false and changes nothing. Only when no ratio matches is a new group created, keyed by
        // AspectRatio.of the size's width and height.
        for (AspectRatio ratio : sizesByRatio.keySet()) {

            if (ratio.matches(size)) {

                final SortedSet<Size> sizes = sizesByRatio.get(ratio);

                if (sizes.contains(size)) {
                    return false;

                } else {
                    sizes.add(size);
                    return true;

                }
            }
        }

        SortedSet<Size> sizes = new TreeSet<>();

        sizes.add(size);
        sizesByRatio.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    boolean isEmpty() {
        return sizesByRatio.isEmpty();
    }

    /**
     * Returns the map's key set itself. Callers that index into the ratios copy it into a list
     * first.
     */
    Set<AspectRatio> getRatios() {
        return sizesByRatio.keySet();
    }

    public void remove(AspectRatio ratio) {
        sizesByRatio.remove(ratio);
    }
}
