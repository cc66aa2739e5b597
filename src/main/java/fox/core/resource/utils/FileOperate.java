package fox.core.resource.utils;

/**
 * 路径转换
 */
public class FileOperate {

    private static final String FILE_SCHEME = "file://";

    /**
     * 相对路径（如 _www/index.html）转为应用私有目录下的绝对路径，绝对路径原样返回
     */
    public static String convert2AbsFullPath(String path) {
        if (path.startsWith(FILE_SCHEME)) {
            path = path.substring(FILE_SCHEME.length());
        }
        if (path.startsWith("/")) {
            return path;
        }
        if (BaseInfo.sBasePath == null) {
            BaseInfo.initPath();
        }
        // sBasePath ends in "/", so "_www/index.html" becomes sBasePath + "_www/index.html".
        return BaseInfo.sBasePath + path;
    }
}
