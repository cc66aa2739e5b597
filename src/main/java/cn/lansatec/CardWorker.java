/*
 * Contract for turning a detected card into recognized field data.
 */
package cn.lansatec;

public interface CardWorker {

    Object process(long handle, CardResult card, int orientation);

    void setCallback(PrepareListener callback);
}
