// Stand-in for TinyPinyin (com.github.promeg:tinypinyin, not served): without its dictionary a Chinese character is
// kept as it is; other letters are upper-cased. Names still sort and group by their first letter.
package com.github.promeg.pinyinhelper;

public class Pinyin {

    public static class Config {
        public Config with(PinyinDict dict) {
            return this;
        }
    }

    public static Config newConfig() {
        return new Config();
    }

    public static void init(Config config) {
    }

    public static String toPinyin(char c) {
        return String.valueOf(Character.toUpperCase(c));
    }

    public static String toPinyin(String text, String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(toPinyin(text.charAt(i)));
        }
        return out.toString();
    }
}
