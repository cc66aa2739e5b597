/*
 * Inherits all behaviour of the support-library FileProvider unchanged, as a separately named
 * provider class.
 */
package fox.core.proxy;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
