/*
 * Stand-in for Luban's listener (top.zibin.luban, and me.shaohui.advancedluban's of the same
 * name), which the registries refused: see Luban.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
