// Stand-in for the JPush push SDK: type of the alias callback (callers pass null).
package cn.jpush.android.api;

/**
 * JPush's real interface declares gotResult; this one declares none.
 */
public interface TagAliasCallback {
}
