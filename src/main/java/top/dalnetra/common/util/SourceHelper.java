package top.dalnetra.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import top.dalnetra.common.model.Content;

/**
 * Shared steps of the novel sources: a chapter text from its markup, as one content.
 */
public class SourceHelper {

    /**
     * Splits the text at each separator and joins the parts that are not blank, trimmed, one per
     * line.
     */
    public static String getCommonContent(String content, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String part : content.split(Pattern.quote(separator))) {
            part = part.replace("&nbsp;", " ").trim();
            if (!part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * The content list of a chapter whose whole text is this one content.
     */
    public static List<Content> getContentList(Content content) {
        List<Content> list = new ArrayList<>();
        content.setCur(0);
        list.add(content);
        return list;
    }
}
