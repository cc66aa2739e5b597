/*
 * Holds the custom permission name used for push messages.
 */
package fox.app;

public final class Manifest {
    
  public static final class permission {
    /** 通知服务权限
     */
    public static final String JPUSH_MESSAGE="com.example.livingbusiness.permission.JPUSH_MESSAGE";
  }
}
