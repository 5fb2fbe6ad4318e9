/*
 * Stand-in for JPush's TagAliasCallback: told the outcome of JPushInterface.setAliasAndTags
 * (result 0 on success) with the alias and tags then in force.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int result, String alias, Set<String> tags);
}
