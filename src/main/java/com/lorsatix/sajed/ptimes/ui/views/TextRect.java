package com.lorsatix.sajed.ptimes.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a text into lines that fit a box width and draws them one below the other with a given
 * paint. Call prepare before draw.
 */
public class TextRect {

    private final Paint paint;
    private final List<String> lines = new ArrayList<>();
    private int lineHeight;
    private int baselineOffset;
    private int maxLines;

    public TextRect(Paint paint) {
        this.paint = paint;
    }

    /**
     * Breaks the text at spaces and at '\n'; a word wider than maxWidth is split by characters.
     * Lines that would pass maxHeight are dropped.
     *
     * @return the height of the prepared lines in pixels
     */
    public int prepare(String text, int maxWidth, int maxHeight) {
        lines.clear();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so the line height is, for example, 4 - (-12) = 16 pixels.
        lineHeight = metrics.descent - metrics.ascent;
        // drawText takes the baseline, which lies -ascent below the top of the line.
        baselineOffset = -metrics.ascent;
        // A null text or a zero-height font gives no lines and a height of 0, so draw then draws
        // nothing.
        if (text == null || lineHeight <= 0) {
            return 0;
        }
        // For example, a maxHeight of 50 with 16-pixel lines allows 3 lines; a partial fourth line
        // is dropped.
        maxLines = maxHeight / lineHeight;

        // A limit of -1 keeps trailing empty strings, so a trailing '\n' or an empty paragraph
        // still takes a line.
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                // Runs of spaces give empty words. Skipping them collapses the spacing to one.
                if (word.isEmpty()) {
                    continue;
                }
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (paint.measureText(candidate) <= maxWidth) {
                    line = candidate;
                    continue;
                }
                // Stops as soon as the box is full; the rest of the text is dropped.
                if (!line.isEmpty() && !addLine(line)) {
                    return lines.size() * lineHeight;
                }
                line = word;
                // A word wider than the box is cut into pieces that fit, at least one character
                // each, and the last piece starts the next line.
                while (line.length() > 1 && paint.measureText(line) > maxWidth) {
                    // breakText may return 0 when the first character is too wide, and max makes
                    // that 1. min leaves at least one character for the rest, so the loop always
                    // shrinks the word.
                    int count = Math.min(line.length() - 1,
                            Math.max(1, paint.breakText(line, true, maxWidth, null)));
                    if (!addLine(line.substring(0, count))) {
                        return lines.size() * lineHeight;
                    }
                    line = line.substring(count);
                }
            }
            // The paragraph's last line. A full box stops all further paragraphs.
            if (!addLine(line)) {
                break;
            }
        }
        return lines.size() * lineHeight;
    }

    /**
     * Draws the prepared lines; y is the top of the first line and x is passed to drawText as is,
     * so the paint's alignment decides how the lines sit around it.
     */
    public void draw(Canvas canvas, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), x, y + baselineOffset + i * lineHeight, paint);
        }
    }

    private boolean addLine(String line) {
        if (lines.size() >= maxLines) {
            return false;
        }
        lines.add(line);
        return true;
    }
}
