package app.config.setup.storage;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 存储检查接口
 */
public interface StorageChecker {

    // 判断磁盘是否有足够的空闲空间用于指定的文件
    boolean hasEnoughSpace(File file, long fileSize);

    // 判断指定的文件是否是完整的
    boolean isComplete(File file, DownloadInfo info);

    // 确认路径是否有效
    boolean ensureDirectory(String savePath);

}
