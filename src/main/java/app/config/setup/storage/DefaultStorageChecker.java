/*
 * Decides storage questions for downloads: whether a directory exists or can be made, whether the
 * free space exceeds a byte count, and whether a file's length matches the expected size.
 */
package app.config.setup.storage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 默认存储检查
 */
public class DefaultStorageChecker implements StorageChecker {

    /**
     * 判断磁盘是否有足够的空闲空间用于指定的文件
     */
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean hasEnoughSpace(File saveFile, long fileSize) {
        boolean res;
        // The directory is the path up to its last '/', so "/a/b/x.tmp" gives "/a/b"; the path
        // must contain a '/'.
        File dir = new File(saveFile.getPath().substring(0, saveFile.getPath().lastIndexOf('/')));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            res = dir.getUsableSpace() > fileSize;
        } else {
            StatFs statFs = new StatFs(dir.getPath());
            // Free space must strictly exceed fileSize. The long cast before multiplying keeps
            // block size times block count from overflowing int.
            res = (long) statFs.getBlockSize() * statFs.getAvailableBlocks() > fileSize;
        }
        return res;
    }

    /**
     * 判断指定的文件是否是完整的
     */
    @Override
    public boolean isComplete(File saveFile, DownloadInfo info) {
        // -1 marks an unknown size, and a file with that size is accepted as complete whatever its
        // length, even if it does not exist.
        if (info.getFileSize() == -1) {
            return true;
        } else if (saveFile.exists() && saveFile.isFile()) {
            return saveFile.length() == info.getFileSize();
        }
        return false;
    }

    /**
     * 确认路径是否有效
     */
    @Override
    public boolean ensureDirectory(String savePath) {
        File saveDir = new File(savePath);
        return saveDir.exists() || saveDir.mkdirs();
    }

}
