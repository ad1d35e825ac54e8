/*
 * Estimates how much a drawable should be shrunk by drawing its alpha into a shared square bitmap
 * and measuring the visible area. computeScaleFactor records the first and last visible column of
 * each row and smooths both edges with interpolateEdge. It then compares the resulting area with
 * the shape's bounding box and with the whole drawn rectangle. A single static instance from
 * getInstance reuses its bitmap, canvas and arrays on every call, which is why computeScaleFactor
 * is synchronized.
 */
package dralalio.launcher.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IconScaleCalculator {
    private static final Object LOCK = new Object();
    private static IconScaleCalculator instance;

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final int size;
    private final byte[] pixels;
    /**
     * Per-row first and last visible column, or -1 for a row with no visible pixel. Entries at or
     * beyond the current height keep values from earlier calls and are not read.
     */
    private final float[] rowStarts;
    private final float[] rowEnds;

    // Smooths one edge of the shape into its convex hull between the given rows.
    private static void interpolateEdge(float[] edge, int sign, int topLimit, int bottomLimit) {
        float[] diffs = new float[edge.length - 1];
        final float WORST = Float.MAX_VALUE;

        int prevStart = topLimit;

        float prevDiff = WORST;
        // Rows marked -1 are skipped as sample points. The fill loop below still writes
        // interpolated values into them, so empty rows between topLimit and bottomLimit become
        // part of the shape.
        for (int i = topLimit + 1; i <= bottomLimit; i++) {
            if (edge[i] <= -1) {
                continue;
            }

            if (prevDiff == WORST) {
                prevStart = topLimit;
            } else {
                float smoothness = (edge[i] - edge[prevStart]) / (i - prevStart) - prevDiff;
                // sign is 1 for the left edge and -1 for the right. When the slope change has the
                // wrong sign, earlier rows are walked back until it holds or topLimit is reached,
                // and the span is then rewritten as a straight line.
                if (smoothness * sign < 0) {
                    while (prevStart > topLimit) {
                        prevStart--;
                        smoothness = (edge[i] - edge[prevStart]) / (i - prevStart) - diffs[prevStart];
                        if (smoothness * sign >= 0) {
                            break;
                        }
                    }
                }
            }

            prevDiff = (edge[i] - edge[prevStart]) / (i - prevStart);
            for (int k = prevStart; k < i; k++) {
                diffs[k] = prevDiff;
                edge[k] = edge[prevStart] + (k - prevStart) * prevDiff;
            }
            prevStart = i;
        }
    }

    public static IconScaleCalculator getInstance(int preferredSize) {
        synchronized (LOCK) {
            if (instance == null) {
                // Only the first call's preferredSize takes effect; later calls get the same
                // instance whatever size they pass.
                instance = new IconScaleCalculator(preferredSize);
            }
        }
        return instance;
    }

    private IconScaleCalculator(int preferredSize) {
        this.size = 2 * preferredSize;
        this.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        this.canvas = new Canvas(bitmap);

        int totalPixelCount = size * size;
        this.pixels = new byte[totalPixelCount];
        this.rowEnds = new float[size];
        this.rowStarts = new float[size];
    }

    // Returns the factor by which the drawable should be shrunk so that its visible area fits.
    public synchronized float computeScaleFactor(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            // Oversized drawables are scaled down keeping their aspect ratio: with size 96, a 200
            // by 100 drawable becomes 96 by 48. A non-positive intrinsic size falls back to size.
            if (width > size || height > size) {
                int max = Math.max(width, height);
                width = width * size / max;
                height = size * height / max;
            }
        } else {
            if (width > size || width <= 0) {
                width = size;
            }

            if (height > size || height <= 0) {
                height = size;
            }
        }

        bitmap.eraseColor(0x00000000);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        ByteBuffer buffer = ByteBuffer.wrap(pixels);
        ((Buffer) buffer).rewind();
        bitmap.copyPixelsToBuffer(buffer);

        int mostLeft = size + 1;
        int mostRight = -1;
        int mostTop = -1;
        int mostBottom = -1;

        // The scan treats each stored row as size bytes, so after width columns the index jumps
        // over the unused rest of the row.
        int skippedColumns = size - width;

        for (int row = 0, byteIndex = 0; row < height; row++) {
            int rowStart = -1;
            int rowEnd = -1;

            for (int col = 0; col < width; col++) {
                int alpha = ((int) pixels[byteIndex]) & 0xff;
                if (alpha > 0x28) {
                    if (rowStart == -1) {
                        rowStart = col;
                    }
                    rowEnd = col;
                }
                byteIndex++;
            }
            byteIndex += skippedColumns;

            rowStarts[row] = rowStart;
            rowEnds[row] = rowEnd;
            if (rowStart == -1) continue;

            if (mostTop == -1) {
                mostTop = row;
            }
            mostBottom = row;
            mostLeft = Math.min(mostLeft, rowStart);
            mostRight = Math.max(mostRight, rowEnd);
        }
        if (mostTop == -1 || mostRight == -1) {
            return 1.0f;
        }

        interpolateEdge(rowStarts, 1, mostTop, mostBottom);
        interpolateEdge(rowEnds, -1, mostTop, mostBottom);

        float sum = 0;
        for (int row = 0; row < height; row++) {
            if (rowStarts[row] <= -1) {
                continue;
            }
            sum += (rowEnds[row] - rowStarts[row] + 1);
        }

        float fitArea = (mostRight + 1 - mostLeft) * (mostBottom + 1 - mostTop);
        float fitAreaRatio = sum / fitArea;
        // The two branches meet at about 0.6597 when fitAreaRatio is 0.7853982. The floor falls to
        // 0.6232639 for a shape that fills its bounding box.
        float floor = fitAreaRatio < 0.7853982f
                ? 0.6597222f
                : (1 - fitAreaRatio) * 0.16988818f + 0.6232639f;
        float fitRatio = sum / (width * height);
        // Shrinks only when the shape covers more of the drawn rectangle than floor. A fully
        // opaque drawable gives fitRatio 1 and floor 0.6232639, so the factor is about 0.789.
        return fitRatio > floor ? (float) Math.sqrt(floor / fitRatio) : 1;
    }
}
