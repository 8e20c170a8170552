/*
 * Builds a slash-joined relative folder path from a URL. The path is the host with
 * filesystem-unfriendly characters replaced by '_', then the kept path segments, then the query
 * with those characters plus '=' and '&' replaced. A malformed URL yields null after the parser
 * message is printed to standard output.
 */
package com.taptap.instantgame.capability.dependency.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.MiscUtils;
import kotlin.collections.CollectionsKt;
import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ResourceUtils {
    public static final ResourceUtils INSTANCE = new ResourceUtils();

    private ResourceUtils() {
    }

    public final String urlToFolderPath(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            URL urlObj = new URL(url);
            String hostPart = urlObj.getHost();

            // 关键部分：处理主机名为合法目录名
            Pattern hostPattern = Pattern.compile("[/\\\\:*?\"<>|]"); // 匹配非法字符
            String safeHost = hostPattern.matcher(hostPart).replaceAll("_");

            // 关键部分：提取路径和参数
            String path = urlObj.getPath();
            Iterable<String> pathSegments = (Iterable<String>) StringUtils.split(path, 6, new String[]{"/"});
            List<String> cleanedPath = new ArrayList<>();
            for (String element : pathSegments) {
                // Drops the empty pieces that leading, trailing or doubled slashes produce,
                // as well as "." and ".." segments.
                if (element.length() > 0 && !element.equals(".") && !element.equals("..")) {
                    cleanedPath.add(element);
                }
            }

            // 合并为完整路径（例如：domain/path/params）
            List<String> result = new ArrayList<>();
            result.add(safeHost);
            result.addAll(cleanedPath);

            // 处理查询参数
            String query = urlObj.getQuery();
            // An empty query, as in a URL ending in '?', is not null, so it adds an empty last
            // segment and the result ends with '/'.
            if (query != null) {
                // The query becomes a single segment, so a '/' inside it never adds a directory
                // level, and "k=v&m=1" becomes "k_v_m_1".
                Pattern queryPattern = Pattern.compile("[/\\\\:*?\"<>|=&]");
                String safeQuery = queryPattern.matcher(query).replaceAll("_");
                result.add(safeQuery);
            }

            // A limit of -1 disables truncation, so every segment appears and the "..." marker is
            // never emitted.
            return CollectionsKt.joinToString(result, "/", "", "", -1, "...", null);
        } catch (MalformedURLException e) {
            String message = MiscUtils.concatStrings("URL解析失败: ", e.getMessage());
            System.out.println(message);
            // Unparsable input, such as a string without a scheme, returns null instead of
            // throwing.
            return null;
        }
    }
}
