// Stand-in for TinyPinyin (not served): a word dictionary.
package com.github.promeg.pinyinhelper;

public interface PinyinDict {
}
