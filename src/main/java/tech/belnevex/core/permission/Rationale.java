/*
 * Lets a rationale prompt go on with the permission request or give it up.
 */
package tech.belnevex.core.permission;

/**
 * 向用户说明之后：继续申请或放弃
 */
public interface Rationale {
    void resume();

    void cancel();
}
