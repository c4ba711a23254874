/*
 * Collects text as newline-terminated lines in a char buffer, and toString returns everything
 * written so far. The template overloads fill hutool "{}" placeholders, then delegate to the plain
 * methods.
 */
package dram.io;

import cn.hutool.core.util.StrUtil;

import jodd.buffer.FastCharBuffer;

public class BufferDram {

    private FastCharBuffer fb = new FastCharBuffer();

    public BufferDram append(String str) {
        // The leading newline is written only while the buffer is still empty, so it comes before
        // the first text, including text from appendLast. appendLast adds no newline.
        if (fb.isEmpty()) {
            fb.append("\n");
        }
        fb.append(str + "\n");
        return this;
    }

    public BufferDram append(CharSequence template, Object... params) {
        return append(StrUtil.format(template, params));
    }

    public BufferDram appendLast(String str) {
        fb.append(str);
        return this;
    }

    public BufferDram appendLast(CharSequence template, Object... params) {
        return appendLast(StrUtil.format(template, params));
    }

    @Override
    public String toString() {
        return fb.toString();
    }
}
