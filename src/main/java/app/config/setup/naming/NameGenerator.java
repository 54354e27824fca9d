package app.config.setup.naming;

/**
 * 命名生成器
 * <p>
 * 根据给定的url生成下载文件名
 */
public interface NameGenerator {

    /**
     * Must give the same name for the same URL, since resuming finds the temp file by that name.
     */
    String generateFileName(String url);

}
