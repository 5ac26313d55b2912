/*
 * Implements several UX benchmark tests as timed loops. Each test prepares its input once, then
 * hands a Round lambda to rate(), which repeats it until the budget has elapsed and returns units
 * per second. The test divides that rate by its own divisor to get points. Any exception, in setup
 * or in a round, lands in the test's catch. Most tests return their score; the tests for ids 21
 * and 22 instead pass it to jni.benchmarkProcessUX, and they do so even when the score is 0.
 */
package support;

import app.support.NanoTimer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import com.example.utils.jni;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import club.antutu.benchmark.R;

/**
 * The benchmark's UX tests that run in the app's own code: each repeats its work for BUDGET_NANOS and scores the
 * work done per second divided by the test's units per point. A test that fails scores 0.
 */
public class UxTestRunner {
    public static final long BUDGET_NANOS = 1_000_000_000L;

    /**
     * One unit of timed work; it returns how many units it did, and rate() adds these up.
     */
    public interface Round {
        long run() throws Exception;
    }

    /** Units of work per second over BUDGET_NANOS of rounds. */
    public static double rate(Round round) throws Exception {
        NanoTimer timer = new NanoTimer();
        long units = 0;
        timer.start();
        // A do-while, so at least one round always runs; the loop exits only once elapsed has
        // reached the budget, so the division below never divides by zero.
        do {
            units += round.run();
        } while (timer.elapsed() < BUDGET_NANOS);
        // Example: three standalone rounds of 5120 elements with 1.2e9 elapsed give 15360 * 1e9 /
        // 1.2e9 = 12800 units per second, which is 0.64 points after dividing by 2e4.
        return units * 1e9 / timer.elapsed();
    }

    /** Test 13: inflates, measures and lays out a list row; units are views laid out. */
    public double runContextTest(final Context context) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Rows are measured at most 1080 px wide and at whatever height they ask for.
            final int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
            return rate(() -> {
                // A fresh row is inflated in each round, so inflation itself is part of the timed
                // work.
                View row = inflater.inflate(R.layout.item_ux_list_news, null, false);
                row.measure(spec, View.MeasureSpec.UNSPECIFIED);
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                return 1;
            }) / 5;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Test 16: sorts random numbers and their text; units are elements sorted. */
    public double runStandaloneTest() {
        try {
            // The fixed seed makes the whole sequence of numbers identical on every run, while
            // each round still draws new numbers from it.
            final Random random = new Random(16L);
            return rate(() -> {
                int[] numbers = new int[4096];
                String[] texts = new String[1024];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = random.nextInt();
                }
                for (int i = 0; i < texts.length; i++) {
                    // Only the first 1024 numbers get a hex text, and strings sort character by
                    // character, not by numeric value.
                    texts[i] = Integer.toHexString(numbers[i]);
                }
                Arrays.sort(numbers);
                Arrays.sort(texts);
                return numbers.length + texts.length;
            }) / 2e4;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Test 14: pulls the asset's XML apart; units are elements read. */
    public double parseXml(Context context, String asset) {
        try {
            // The asset is read once, outside the timed rounds, so only parsing is measured.
            final byte[] data = readAsset(context, asset);
            return rate(() -> {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(data), "UTF-8");
                long elements = 0;
                // Only START_TAG events add a unit; text, end tags and other events just advance
                // the parser.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        elements++;
                    }
                }
                return elements;
            }) / 500;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Test 15: reads the asset's JSON into objects; units are values read. */
    public double parseJson(Context context, String asset) {
        try {
            final String text = new String(readAsset(context, asset), StandardCharsets.UTF_8);
            // The bytes are decoded to a String once, and each round tokenizes the whole text
            // again.
            return rate(() -> countValues(new JSONTokener(text).nextValue())) / 500;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Test 20: decodes the image; units are pixels decoded. */
    public double scoreImage(final Context context, final int imageRes) {
        try {
            return rate(() -> {
                // The bitmap is decoded and recycled in every round, so bitmaps don't pile up over
                // the second of rounds; a null result throws, and the catch returns 0.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);
                long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
                bitmap.recycle();
                return pixels;
            }) / 2e4;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Test 21: blurs the image's pixels and turns them grey; units are pixels processed. Records the score. */
    public void runImageProcessing(Context context, int imageRes) {
        double score = 0;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int[] pixels = new int[width * height];
            final int[] out = new int[pixels.length];
            // The pixels are copied out once; each round reads this array and writes into out,
            // leaving the bitmap untouched.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            score = rate(() -> {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int sum = 0;
                        int count = 0;
                        // A 3x3 neighbourhood clipped at the edges: a corner pixel averages 4
                        // values, an edge pixel 6 and an inner pixel 9. count is never 0, because
                        // the centre pixel is always inside.
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                int nx = x + dx;
                                int ny = y + dy;
                                if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                                    int p = pixels[ny * width + nx];
                                    // The weights 77 + 150 + 29 add up to 256, so the shift by 8
                                    // gives a weighted luminance from 0 to 255. For white, 255 *
                                    // 256 >> 8 = 255.
                                    sum += ((p >> 16 & 0xff) * 77 + (p >> 8 & 0xff) * 150 + (p & 0xff) * 29) >> 8;
                                    count++;
                                }
                            }
                        }
                        int grey = sum / count;
                        out[y * width + x] = 0xff000000 | grey << 16 | grey << 8 | grey;
                    }
                }
                return pixels.length;
            }) / 2e4;
            bitmap.recycle();
        } catch (Exception e) {
            score = 0;
        }
        // This call runs on both paths, so a failed run records 0 under test id 21.
        jni.benchmarkProcessUX(context, 21, score);
    }

    /** Test 22: draws the image scaled, turned and colour-filtered; units are pixels drawn. Records the score. */
    public void runImageRendering(Context context, int imageRes) {
        double score = 0;
        try {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);
            // The target is twice the image's size in each direction, matching the scale of 2
            // below.
            final Bitmap target = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(target);
            final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            ColorMatrix muted = new ColorMatrix();
            muted.setSaturation(0.3f);
            paint.setColorFilter(new ColorMatrixColorFilter(muted));
            final Matrix matrix = new Matrix();
            // A one-element array, so the lambda can change the angle from one round to the next.
            final int[] angle = {0};
            score = rate(() -> {
                matrix.reset();
                matrix.postScale(2f, 2f);
                // The scale is applied first, then the turn about the target's centre; the angle
                // grows by one degree each round and wraps after 359.
                matrix.postRotate(angle[0]++ % 360, target.getWidth() / 2f, target.getHeight() / 2f);
                canvas.drawBitmap(bitmap, matrix, paint);
                // Every target pixel counts as drawn, whatever part of the rotated image covers
                // it.
                return (long) target.getWidth() * target.getHeight();
            }) / 2e5;
            target.recycle();
            bitmap.recycle();
        } catch (Exception e) {
            score = 0;
        }
        jni.benchmarkProcessUX(context, 22, score);
    }

    private static long countValues(Object value) throws Exception {
        // Each value counts itself, containers included: {"a":[1,2]} counts the object, the array
        // and the two numbers, 4 in all.
        long count = 1;
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                count += countValues(object.get(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                count += countValues(array.get(i));
            }
        }
        return count;
    }

    private static byte[] readAsset(Context context, String asset) throws java.io.IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the > 0
            // test ends the loop only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
