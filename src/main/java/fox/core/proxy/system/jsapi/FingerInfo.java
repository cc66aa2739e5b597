/*
 * Declares an empty class with no fields or methods.
 */
package fox.core.proxy.system.jsapi;

public class FingerInfo{

}
