package fox.core.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 错误提示文本：信息(错误码)
     */
    public static String errorData(String code, String message) {
        return message + "(" + code + ")";
    }

    /**
     * 按 JSON 字符串规则转义（反斜杠、双引号、控制字符）
     *
     * @param escapeSingleQuote 为 true 时同时转义单引号，便于放入单引号包围的 JS 字符串
     */
    public static String stringJsonEscape(String text, boolean escapeSingleQuote) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append(escapeSingleQuote ? "\\'" : "'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
