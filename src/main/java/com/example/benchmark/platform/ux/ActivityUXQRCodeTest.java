/*
 * Runs six QR-code encode/decode timing tests one after another and turns their speed into a
 * single score. Each QRCodeTest value gets a ScanTask on the AsyncTask thread pool. The task
 * generates random content and encodes it with ZXing into a bitmap, shows that bitmap, then
 * decodes it and checks that the text survives. When a task ends, onPostExecute folds its counts
 * and timings into the shared score fields through onScanFinished, then starts the next task.
 * After the last task the activity sends the averaged score to BenchmarkService and finishes;
 * leaving the screen earlier sends an aborted report. Touch and back input are swallowed while it
 * runs.
 */
package com.example.benchmark.platform.ux;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkService;
import com.example.commonutil.widget.ScanView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.support.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Binarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.Result;
import app.support.Logger;
import androidx.annotation.NonNull;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import app.support.ScreenHelper;

/**
 * Each test index 0 to 5 owns one on-screen slot made of five views: QR image, scan animation,
 * result layout, value text and sub-value text. The slot helpers below pick the views for an index
 * with an if-chain.
 */
public class ActivityUXQRCodeTest extends BaseActivity {

    /**
     * The anonymous Object subclass is nested in this class, so getEnclosingClass yields
     * ActivityUXQRCodeTest itself. newIntent and TAG both use that class.
     */
    public static final Class ACTIVITY_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String TAG = ACTIVITY_CLASS.getSimpleName();
    public static final int LAYOUT_RES = R.layout.activity_ux_qr_code_test;

    /**
     * Ids for slot index 0; the groups that follow serve indices 1 to 5 in the same order.
     */
    public static final int IMAGE_VIEW_QR_1_ID = R.id.imageViewQR1;
    public static final int SCAN_VIEW_QR_1_ID = R.id.scanViewQR1;
    public static final int RESULT_LAYOUT_1_ID = R.id.constraintLayoutResult1;
    public static final int VALUE_TEXT_1_ID = R.id.textViewValue1;
    public static final int SUB_VALUE_TEXT_1_ID = R.id.textViewSubValue1;

    public static final int IMAGE_VIEW_QR_2_ID = R.id.imageViewQR2;
    public static final int SCAN_VIEW_QR_2_ID = R.id.scanViewQR2;
    public static final int RESULT_LAYOUT_2_ID = R.id.constraintLayoutResult2;
    public static final int VALUE_TEXT_2_ID = R.id.textViewValue2;
    public static final int SUB_VALUE_TEXT_2_ID = R.id.textViewSubValue2;

    public static final int IMAGE_VIEW_QR_3_ID = R.id.imageViewQR3;
    public static final int SCAN_VIEW_QR_3_ID = R.id.scanViewQR3;
    public static final int RESULT_LAYOUT_3_ID = R.id.constraintLayoutResult3;
    public static final int VALUE_TEXT_3_ID = R.id.textViewValue3;
    public static final int SUB_VALUE_TEXT_3_ID = R.id.textViewSubValue3;

    public static final int IMAGE_VIEW_QR_4_ID = R.id.imageViewQR4;
    public static final int SCAN_VIEW_QR_4_ID = R.id.scanViewQR4;
    public static final int RESULT_LAYOUT_4_ID = R.id.constraintLayoutResult4;
    public static final int VALUE_TEXT_4_ID = R.id.textViewValue4;
    public static final int SUB_VALUE_TEXT_4_ID = R.id.textViewSubValue4;

    public static final int IMAGE_VIEW_QR_5_ID = R.id.imageViewQR5;
    public static final int SCAN_VIEW_QR_5_ID = R.id.scanViewQR5;
    public static final int RESULT_LAYOUT_5_ID = R.id.constraintLayoutResult5;
    public static final int VALUE_TEXT_5_ID = R.id.textViewValue5;
    public static final int SUB_VALUE_TEXT_5_ID = R.id.textViewSubValue5;

    public static final int IMAGE_VIEW_QR_6_ID = R.id.imageViewQR6;
    public static final int SCAN_VIEW_QR_6_ID = R.id.scanViewQR6;
    public static final int RESULT_LAYOUT_6_ID = R.id.constraintLayoutResult6;
    public static final int VALUE_TEXT_6_ID = R.id.textViewValue6;
    public static final int SUB_VALUE_TEXT_6_ID = R.id.textViewSubValue6;

    /**
     * Weighted sum of per-test scores while tasks run. onScanFinished divides it by mTotalWeight
     * after the last task, and from then on it holds the final score.
     */
    public double mTotalRawScore;
    /**
     * Sum of getTotalScoreWeight over the tests finished so far; it is the divisor for the final
     * average.
     */
    public float mTotalWeight;
    /**
     * Every content byte array accepted by tryAddContent across all tasks. New candidates are
     * compared against all of them, so later tests search a growing list.
     */
    public List<byte[]> mQRCodeContentStringsGenerated;

    /**
     * Filled by bindViews; the suffix n belongs to slot index n-1.
     */
    public ImageView mImageView1;
    public ScanView mScanView1;
    public ConstraintLayout mResultLayout1;
    public TextView mValueText1;
    public TextView mSubValueText1;
    public ImageView mImageView2;
    public ScanView mScanView2;
    public ConstraintLayout mResultLayout2;
    public TextView mValueText2;
    public TextView mSubValueText2;
    public ImageView mImageView3;
    public ScanView mScanView3;
    public ConstraintLayout mResultLayout3;
    public TextView mValueText3;
    public TextView mSubValueText3;
    public ImageView mImageView4;
    public ScanView mScanView4;
    public ConstraintLayout mResultLayout4;
    public TextView mValueText4;
    public TextView mSubValueText4;
    public ImageView mImageView5;
    public ScanView mScanView5;
    public ConstraintLayout mResultLayout5;
    public TextView mValueText5;
    public TextView mSubValueText5;
    public ImageView mImageView6;
    public ScanView mScanView6;
    public ConstraintLayout mResultLayout6;
    public TextView mValueText6;
    public TextView mSubValueText6;

    /**
     * One ScanTask per QRCodeTest in enum order, each linked to the next by createScanTasks.
     */
    public List<ScanTask> mScanTasks;

    //============================================================================================//
    //                                                                                            //
    //                                      static INTERFACE                                      //
    //                                                                                            //
    //============================================================================================//

    public static Intent newIntent(Context _Context) {
        // Builds an explicit intent that starts this activity.
        return new Intent(_Context, ACTIVITY_CLASS);
    }

    /**
     * Compares bytes position by position over the length of the shorter array only, so trailing
     * bytes of the longer one never count. For example, {1,2,3} against {1,9,3,4} matches at two
     * of three positions and gives 2/3. The result lies in 0 to 1.
     */
    public static float qrCodeContentStringSimilarity(byte[] sourceByteArray, byte[] targetByteArray) {
        // A null array is treated as empty, so it gets the zero-length handling below.
        sourceByteArray = sourceByteArray != null ? sourceByteArray : new byte[0];
        targetByteArray = targetByteArray != null ? targetByteArray : new byte[0];
        byte[] shortByteArray =
                sourceByteArray.length > targetByteArray.length ? targetByteArray : sourceByteArray;
        byte[] longByteArray =
                sourceByteArray.length > targetByteArray.length ? sourceByteArray : targetByteArray;
        float count = 0;
        for (int index = 0; index < shortByteArray.length; index++) {
            if (shortByteArray[index] == longByteArray[index]) {
                count++;
            }
        }
        // Share of matching bytes within the overlapping (shorter) part
        float ret = count / shortByteArray.length;
        // When the shorter array is empty, 0/0 gives NaN, and this maps it to 0 so empty input
        // never looks similar.
        if (Float.isInfinite(ret) || Float.isNaN(ret)) {
            ret = 0;
        }
        return ret;
    }

    //============================================================================================//
    //                                                                                            //
    //                                     override INTERFACE                                     //
    //                                                                                            //
    //============================================================================================//

    @Override
    public void onCreate(Bundle args) {
        // Ensure custom flag is set.
        if (args == null) {
            // A null bundle is replaced so the full-screen flag can still be put into what
            // super.onCreate receives.
            args = new Bundle();
        }
        // The flag goes in before super.onCreate so the bundle handed to BaseActivity already
        // carries it.
        args.putBoolean("key_is_full_screen", true);

        super.onCreate(args);
        ScreenHelper.apply(this);
        this.setContentView(LAYOUT_RES);

        // Order matters. initState creates the lists that createScanTasks fills. bindViews must
        // run before createScanTasks because resetSlot touches the views. startFirstTask reads
        // mScanTasks.get(0), which exists only after createScanTasks.
        this.initState();
        this.bindViews();
        this.createScanTasks();
        this.startFirstTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _ActivityMenu) {
        // Defers to BaseActivity; this result decides whether the menu is shown.
        boolean _Result = super.onCreateOptionsMenu(_ActivityMenu);

        /**
         * We can return false, if we don't want to show menu items.
         */
        return _Result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _MenuItem) {
        // Defers to BaseActivity, which decides whether the item was handled.
        boolean _Result = super.onOptionsItemSelected(_MenuItem);

        /**
         * We can return false, if we don't want to process menu events.
         */
        return _Result;
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");

        super.onPause();
        // Leaving the screen aborts the run: it reports to the service with the flag true and a
        // zero score, cancels the running task and closes the activity. A run that finished
        // itself has reported its score already.
        if (!isFinishing()) {
            BenchmarkService.requestUx(this, true, 0d);
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the running task
        // never starts its successor. Tasks still pending in the chain therefore never run.
        this.cancelRunningTasks();
        this.finish();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returning true without calling super consumes every touch before any view sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent _MotionEvent) {
        //----------------------------------------------------------------------------------------//
        //  Intercept all touch event
        //----------------------------------------------------------------------------------------//
        return true;
    }

    /**
     * Without a call to super the back key does nothing, so the run cannot be left this way.
     */
    @Override
    public void onBackPressed() {
        //----------------------------------------------------------------------------------------//
        //  Intercept back event
        //----------------------------------------------------------------------------------------//
    }

    //============================================================================================//
    //                                                                                            //
    //                                      class INTERFACE                                       //
    //                                                                                            //
    //============================================================================================//

    public static class ScanTask extends AsyncTask<Void, Bitmap, SparseArray<Object>> {

        // Keys of the result array
        public static final int KEY_ENCODE_DURATION = 1;
        /**
         * The key values 1 to 4 match the literal keys that doInBackground writes and
         * onScanFinished reads.
         */
        public static final int KEY_ENCODE_COUNT = 2;
        public static final int KEY_DECODE_DURATION = 3;
        public static final int KEY_DECODE_COUNT = 4;

        /**
         * Started from onPostExecute once this task's result is processed; null marks the last
         * test.
         */
        public ScanTask mNextTask;
        /**
         * Slot index 0 to 5, passed to every slot helper of the activity.
         */
        public int mIndex;
        public ActivityUXQRCodeTest.QRCodeTest mQRCodeTest;
        /**
         * Held weakly so the background work does not keep the activity alive; the callbacks check
         * get() for null before touching slot views.
         */
        public WeakReference<ActivityUXQRCodeTest> mActivityWeakReference;

        public QRCodeWriter mEncoder;
        public Map<EncodeHintType, Object> mEncodeHints;
        public QRCodeReader mDecoder;
        public Map<DecodeHintType, Object> mDecodeHints;
        public Map<DecodeHintType, Object> mPureBarcodeDecodeHints;

        /**
         * The encoder, decoder and hint maps are built once per task and reused by every loop pass
         * in doInBackground.
         */
        public ScanTask(int _Index, ActivityUXQRCodeTest.QRCodeTest _QRCodeTest, ActivityUXQRCodeTest _Activity) {
            super();
            mIndex = _Index;
            mQRCodeTest = _QRCodeTest;
            mActivityWeakReference = new WeakReference<>(_Activity);
            mEncoder = new QRCodeWriter();
            mEncodeHints = new HashMap<>(3);
            // The encoder gets the same charset that doInBackground uses to turn bytes into a
            // String, so both sides map characters the same way.
            mEncodeHints.put(EncodeHintType.CHARACTER_SET, mQRCodeTest.getContentStringCharset().name());
            mEncodeHints.put(EncodeHintType.MARGIN, mQRCodeTest.getEncodeQRCodeMargin());
            // Error correction level H is the highest ZXing offers.
            mEncodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            mDecoder = new QRCodeReader();
            mDecodeHints = new HashMap<>(3);
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(1);
            formats.add(BarcodeFormat.QR_CODE);
            mDecodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            // TRY_HARDER tells the reader to trade speed for accuracy in both decode attempts.
            mDecodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // A copy of the normal hints plus PURE_BARCODE, tried first because the decoded image
            // is exactly the generated code with no surrounding scene. mDecodeHints stays
            // unchanged as the fallback.
            mPureBarcodeDecodeHints = new HashMap<>(mDecodeHints);
            mPureBarcodeDecodeHints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        }

        /**
         * Returns bytes in the range 33 to 126: nextInt(94) gives 0 to 93, and 33 is added. A new
         * Random is created on each call.
         */
        public static byte[] randomBytes(int length) {
            byte[] ret = null;
            ret = new byte[length];
            Random r1 = new Random();
            for (int i = 0; i < length; i++) {
                ret[i] = (byte) (r1.nextInt(94) + 33);
            }
            return ret;
        }

        /**
         * A null bitmap gives null. Otherwise the ARGB pixels are read row by row with a stride of
         * the width and passed to the int-array overload.
         */
        public static BinaryBitmap toBinaryImage(Bitmap _bitmap) {
            BinaryBitmap ret = null;
            if (_bitmap == null) {
                return null;
            }
            int _Width = _bitmap.getWidth();
            int _Height = _bitmap.getHeight();
            int[] _pixels = new int[_Width * _Height];
            _bitmap.getPixels(_pixels, 0, _Width, 0, 0, _Width, _Height);
            ret = toBinaryImage(_Width, _Height, _pixels);
            return ret;
        }

        public static BinaryBitmap toBinaryImage(int _Width, int _Height, int[] _pixels) {
            BinaryBitmap ret = null;
            // A null pixel array, or one whose length is not width times height, gives null
            // instead of a bitmap.
            if ((_pixels == null) || (_Width * _Height != _pixels.length)) {
                return null;
            }
            Binarizer _Binarizer = null;
            RGBLuminanceSource _PixelSource =
                    new RGBLuminanceSource(_Width, _Height, _pixels);
            // HybridBinarizer turns the luminance values into black and white using local
            // thresholds.
            _Binarizer = new HybridBinarizer(_PixelSource);
            ret = new BinaryBitmap(_Binarizer);
            return ret;
        }

        /**
         * If decoding the resource throws, the error is logged and the null bitmap makes
         * toBinaryImage return null.
         */
        public static BinaryBitmap loadBinaryImage(Resources _Resources, int _ResourcesId) {
            BinaryBitmap ret = null;
            Bitmap _Bitmap = null;
            try {
                _Bitmap = BitmapFactory.decodeResource(_Resources, _ResourcesId);
            } catch (Exception _e) {
                Logger.error(getTag(), "BitmapFactory.decodeResource(" + _ResourcesId + ") error...", _e);
            }
            ret = toBinaryImage(_Bitmap);
            return ret;
        }

        /**
         * Set modules become opaque black and clear ones opaque white, in row-major order. For
         * example, in a 512-wide matrix, x=3 and y=2 land at index 2*512+3 = 1027.
         */
        public static int[] toPixels(@NonNull BitMatrix encodeResult) {
            int[] ret = null;
            int width = encodeResult.getWidth();
            int height = encodeResult.getHeight();
            ret = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encodeResult.get(x, y)) {
                        ret[y * width + x] = 0xff000000;
                    } else {
                        ret[y * width + x] = 0xffffffff;
                    }
                }
            }
            return ret;
        }

        @Override
        public SparseArray<Object> doInBackground(Void... _Params) {
            // Durations hold only nanoseconds spent inside the encode and decode calls. Content
            // generation, bitmap building and the uniqueness search are not timed.
            long _EncodeDuration = 0;
            long _DecodeDuration = 0;
            int _EncodeCount = 0;
            int _DecodeCount = 0;
            long _Start = 0;
            SparseArray<Object> ret = null;

            if (isCancelled()) {
                return null;
            }

            // Loops until both timed totals reach their minimums, 0.5 s each by default. Since
            // both must be met, the phase that takes longer decides how many passes run.
            while ((_EncodeDuration < mQRCodeTest.getEncodeMinTestTimeNano())
                    || (_DecodeDuration < mQRCodeTest.getDecodeMinTestTimeNano())) {
                if (isCancelled()) {
                    return null;
                }
                byte[] qrCodeContentBytes = randomBytes(mQRCodeTest.getContentStringLength());
                // Up to 50 candidates are offered to tryAddContent. If all 50 are rejected, the
                // loop ends holding one more freshly drawn array that was never checked, and that
                // array is used.
                for (int index = 0; index < 50; index++) {
                    // If the activity has been collected, the task cancels itself, and the
                    // isCancelled check after the loop returns null.
                    if (mActivityWeakReference.get() == null) {
                        this.cancel(true);
                        break;
                    }
                    if (mActivityWeakReference.get().tryAddContent(qrCodeContentBytes)) {
                        break;
                    }
                    qrCodeContentBytes = randomBytes(mQRCodeTest.getContentStringLength());
                }
                if (isCancelled()) {
                    return null;
                }
                // ISO-8859-1 maps each byte to exactly one character, so the String has the test's
                // content length.
                String qrCodeContentString = new String(qrCodeContentBytes, mQRCodeTest.getContentStringCharset());
                BitMatrix _BitMatrix;
                _Start = System.nanoTime();
                try {
                    _BitMatrix = mEncoder.encode(qrCodeContentString, BarcodeFormat.QR_CODE, mQRCodeTest.getEncodeQRCodeWidth(), mQRCodeTest.getEncodeQRCodeHeight(), mEncodeHints);
                } catch (Exception _E) {
                    Logger.error(getTag(), " QRCode encode error...", _E);
                    _BitMatrix = null;
                }
                // The time is added even when encoding failed, so failed attempts still count
                // toward the minimum while adding nothing to the count.
                _EncodeDuration += (System.nanoTime() - _Start);
                if (_BitMatrix == null) {
                    Logger.debug(getTag(), "_BitMatrix == null, continue");
                    continue;
                }
                int _Width = _BitMatrix.getWidth();
                int _Height = _BitMatrix.getHeight();
                int[] _Pixels = toPixels(_BitMatrix);
                // The bitmap size comes from the BitMatrix, whose size the writer may pick and
                // which can differ from the requested width and height.
                Bitmap _Bitmap = Bitmap.createBitmap(_Width, _Height, Bitmap.Config.ARGB_8888);
                _Bitmap.setPixels(_Pixels, 0, _Width, 0, 0, _Width, _Height);
                ++_EncodeCount;

                if (isCancelled()) {
                    return null;
                }
                // Hands the bitmap to onProgressUpdate on the main thread to be shown in the slot.
                publishProgress(_Bitmap);

                BinaryBitmap _BinaryImage = toBinaryImage(_Bitmap);
                Result _DecodeResult;
                _Start = System.nanoTime();
                try {
                    // Pure-barcode mode is tried first. On any exception the reader is reset and
                    // decoding is tried again with the normal hints. The finally block resets the
                    // reader for the next pass, and the timed span covers both attempts.
                    _DecodeResult = mDecoder.decode(_BinaryImage, mPureBarcodeDecodeHints);
                } catch (Exception _E) {
                    Logger.debug(getTag(), "trying non PURE_BARCODE mode...");
                    mDecoder.reset();
                    try {
                        _DecodeResult = mDecoder.decode(_BinaryImage, mDecodeHints);
                    } catch (Exception _e) {
                        Logger.error(getTag(), "non PURE_BARCODE mode also failed...wtf", _e);
                        _DecodeResult = null;
                    }
                } finally {
                    mDecoder.reset();
                }
                _DecodeDuration += (System.nanoTime() - _Start);
                if (_DecodeResult == null) {
                    Logger.debug(getTag(), "_DecodeResult == null, continue");
                    continue;
                }
                // When the decoded text differs from the encoded content, the encode is taken back
                // out of the count, so both counts include only round trips that match exactly.
                if (!qrCodeContentString.equals(_DecodeResult.getText())) {
                    Logger.debug(getTag(), "!_QRCodeContentString.equals(_DecodeResult.getText()), continue");
                    --_EncodeCount;
                    continue;
                }
                ++_DecodeCount;
                if (isCancelled()) {
                    return null;
                }
            }
            // Durations are stored boxed as Long and counts as Integer. onScanFinished depends on
            // this when it casts them back with (long) and (int).
            ret = new SparseArray<>(1);
            ret.put(1, _EncodeDuration);
            ret.put(2, _EncodeCount);
            ret.put(3, _DecodeDuration);
            ret.put(4, _DecodeCount);

            return ret;
        }

        @Override
        public void onCancelled(SparseArray<Object> result) {
            // A cancelled task clears its slot back to the empty state set in createScanTasks.
            if (mActivityWeakReference.get() != null) {
                mActivityWeakReference.get().resetSlot(mIndex);
            }
        }

        @Override
        public void onPostExecute(SparseArray<Object> _SuccessQRCodeCount) {
            if (mActivityWeakReference.get() != null) {
                // The result layout shows the slot index as the value and the content length as
                // the sub-value.
                mActivityWeakReference.get().updateSlotResult(mIndex,
                        String.valueOf(mIndex),
                        String.valueOf(mQRCodeTest.getContentStringLength()));
            }

            // The last task calls onScanFinished with false, which computes the final score,
            // reports it and finishes. Every other task calls it with true and then starts its
            // successor. If the activity is gone, the resulting exception is caught and logged.
            if (mNextTask == null) {
                try {
                    mActivityWeakReference.get().onScanFinished(mQRCodeTest, _SuccessQRCodeCount, false);
                } catch (Exception _e) {
                    Logger.error(getTag(), "mActivityWeakReference.get().onAsyncTaskScanQRCodeFinished(mIndex, _ScanDuration) error...", _e);
                }
            } else {
                try {
                    mActivityWeakReference.get().onScanFinished(mQRCodeTest, _SuccessQRCodeCount, true);
                } catch (Exception _e) {
                    Logger.error(getTag(), "mActivityWeakReference.get().onAsyncTaskScanQRCodeFinished(mIndex, _ScanDuration) error...", _e);
                }
                // The next test starts only after this one's score is added, so the six tests run
                // strictly one after another on the thread pool.
                mNextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onProgressUpdate(Bitmap... _Bitmap) {
            if (mActivityWeakReference.get() != null) {
                // Only the first bitmap of each publishProgress call is shown.
                mActivityWeakReference.get().updateSlotImage(mIndex, _Bitmap[0]);
            }
        }

        /**
         * Called by createScanTasks to link each task to the one after it.
         */
        public void setNextTask(ScanTask _ScanTask) {
            mNextTask = _ScanTask;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground: it shows the scan animation and hides
            // the previous result.
            if (mActivityWeakReference.get() != null) {
                mActivityWeakReference.get().beginSlot(mIndex);
            }
        }
    }

    /**
     * Six tests that differ only in content length, from 64 to 384 bytes. All score scales and
     * weights are 1, so the final score is a plain mean of the six per-test scores.
     */
    public enum QRCodeTest {

        TEST_1(64, 1, 1, 1),
        TEST_2(96, 1, 1, 1),
        TEST_3(128, 1, 1, 1),
        TEST_4(192, 1, 1, 1),
        TEST_5(256, 1, 1, 1),
        TEST_6(384, 1, 1, 1);

        /**
         * A single-byte charset, so byte length and String length stay equal.
         */
        public static final String DEFAULT_CONTENT_STRING_CHARSET_NAME = "ISO-8859-1";

        /**
         * Requested size of the generated code in pixels; a margin of 0 asks for no quiet zone
         * around it.
         */
        public static final int DEFAULT_ENCODE_QR_CODE_WIDTH = 512;
        public static final int DEFAULT_ENCODE_QR_CODE_HEIGHT = 512;
        public static final int DEFAULT_ENCODE_QR_CODE_MARGIN = 0;

        /**
         * Minimum timed work per test for each phase: half a second of encoding and half a second
         * of decoding.
         */
        public static final long DEFAULT_ENCODE_MIN_TEST_TIME_NANO = 500000000;
        public static final long DEFAULT_DECODE_MIN_TEST_TIME_NANO = 500000000;
        /**
         * With 1 s as the unit, a test's score is successful operations per second of measured
         * time.
         */
        public static final long DEFAULT_ENCODE_SCORE_TIME_NANO = 1000000000;
        public static final long DEFAULT_DECODE_SCORE_TIME_NANO = 1000000000;

        public int mContentStringLength;
        public float mEncodeScoreScale;
        public float mDecodeScoreScale;
        public float mTotalScoreWeight;

        public Charset mContentStringCharset;
        public int mEncodeQRCodeWidth;
        public int mEncodeQRCodeHeight;
        public int mEncodeQRCodeMargin;

        public long mEncodeMinTestTimeNano;
        public long mDecodeMinTestTimeNano;
        public long mEncodeScoreTimeNano;
        public long mDecodeScoreTimeNano;

        /**
         * Shorter constructor used by every constant; it fills in all the defaults.
         */
        QRCodeTest(
                int qrCodeContentStringLength
                , float encodeScoreScale
                , float decodeScoreScale
                , float totalScoreWeight
        ) {
            this(qrCodeContentStringLength
                    , encodeScoreScale
                    , decodeScoreScale
                    , totalScoreWeight
                    , DEFAULT_CONTENT_STRING_CHARSET_NAME
                    , DEFAULT_ENCODE_QR_CODE_WIDTH
                    , DEFAULT_ENCODE_QR_CODE_HEIGHT
                    , DEFAULT_ENCODE_QR_CODE_MARGIN
                    , DEFAULT_ENCODE_MIN_TEST_TIME_NANO
                    , DEFAULT_DECODE_MIN_TEST_TIME_NANO
                    , DEFAULT_ENCODE_SCORE_TIME_NANO
                    , DEFAULT_DECODE_SCORE_TIME_NANO);
        }

        QRCodeTest(
                int qrCodeContentStringLength
                , float encodeScoreScale
                , float decodeScoreScale
                , float totalScoreWeight
                , String qrCodeContentStringCharsetName
                , int encodeQRCodeWidth
                , int encodeQRCodeHeight
                , int encodeQRCodeMargin
                , long encodeMinTestTimeNano
                , long decodeMinTestTimeNano
                , long encodeScoreTimeNano
                , long decodeScoreTimeNano
        ) {
            this.setContentStringLength(qrCodeContentStringLength);
            this.setEncodeScoreScale(encodeScoreScale);
            this.setDecodeScoreScale(decodeScoreScale);
            this.setTotalScoreWeight(totalScoreWeight);
            // Charset.forName throws for an unknown name, which would fail when the enum is
            // initialised.
            this.setContentStringCharset(Charset.forName(qrCodeContentStringCharsetName));
            this.setEncodeQRCodeWidth(encodeQRCodeWidth);
            this.setEncodeQRCodeHeight(encodeQRCodeHeight);
            this.setEncodeQRCodeMargin(encodeQRCodeMargin);
            this.setEncodeMinTestTimeNano(encodeMinTestTimeNano);
            this.setDecodeMinTestTimeNano(decodeMinTestTimeNano);
            this.setEncodeScoreTimeNano(encodeScoreTimeNano);
            this.setDecodeScoreTimeNano(decodeScoreTimeNano);
        }

        private void setContentStringLength(int qrCodeContentStringLength) {
            this.mContentStringLength = qrCodeContentStringLength;
        }

        private void setEncodeScoreScale(float encodeScoreScale) {
            this.mEncodeScoreScale = encodeScoreScale;
        }

        private void setDecodeScoreScale(float decodeScoreScale) {
            this.mDecodeScoreScale = decodeScoreScale;
        }

        private void setTotalScoreWeight(float totalScoreWeight) {
            this.mTotalScoreWeight = totalScoreWeight;
        }

        public Charset getContentStringCharset() {
            return mContentStringCharset;
        }

        private void setContentStringCharset(Charset contentStringCharset) {
            this.mContentStringCharset = contentStringCharset;
        }

        public int getEncodeQRCodeWidth() {
            return mEncodeQRCodeWidth;
        }

        private void setEncodeQRCodeWidth(int encodeQRCodeWidth) {
            this.mEncodeQRCodeWidth = encodeQRCodeWidth;
        }

        public int getEncodeQRCodeHeight() {
            return mEncodeQRCodeHeight;
        }

        private void setEncodeQRCodeHeight(int encodeQRCodeHeight) {
            this.mEncodeQRCodeHeight = encodeQRCodeHeight;
        }

        public int getEncodeQRCodeMargin() {
            return mEncodeQRCodeMargin;
        }

        private void setEncodeQRCodeMargin(int encodeQRCodeMargin) {
            this.mEncodeQRCodeMargin = encodeQRCodeMargin;
        }

        public long getEncodeMinTestTimeNano() {
            return mEncodeMinTestTimeNano;
        }

        private void setEncodeMinTestTimeNano(long encodeMinTestTimeNano) {
            this.mEncodeMinTestTimeNano = encodeMinTestTimeNano;
        }

        public long getDecodeMinTestTimeNano() {
            return mDecodeMinTestTimeNano;
        }

        private void setDecodeMinTestTimeNano(long decodeMinTestTimeNano) {
            this.mDecodeMinTestTimeNano = decodeMinTestTimeNano;
        }

        public long getEncodeScoreTimeNano() {
            return mEncodeScoreTimeNano;
        }

        private void setEncodeScoreTimeNano(long encodeScoreTimeNano) {
            this.mEncodeScoreTimeNano = encodeScoreTimeNano;
        }

        public long getDecodeScoreTimeNano() {
            return mDecodeScoreTimeNano;
        }

        private void setDecodeScoreTimeNano(long decodeScoreTimeNano) {
            this.mDecodeScoreTimeNano = decodeScoreTimeNano;
        }

        public int getContentStringLength() {
            return mContentStringLength;
        }

        public float getEncodeScoreScale() {
            return mEncodeScoreScale;
        }

        public float getDecodeScoreScale() {
            return mDecodeScoreScale;
        }

        public float getTotalScoreWeight() {
            return mTotalScoreWeight;
        }
    }

    /**
     * Resets the score accumulators and creates both lists before any task exists.
     */
    private void initState() {
        mTotalRawScore = 0;
        mTotalWeight = 0;
        mQRCodeContentStringsGenerated = new LinkedList<byte[]>();
        mScanTasks = new ArrayList<ScanTask>();
    }

    /**
     * Builds one task per enum value, clears its slot, and links the previous task to it. With six
     * tests, task 0 leads to task 1 and so on up to task 5, whose next task stays null.
     */
    private void createScanTasks() {
        QRCodeTest[] tests = QRCodeTest.values();
        int index = 0;
        ScanTask scanTask = null;
        for (int i = 0; i < tests.length; i++) {
            index = i;
            resetSlot(index);
            scanTask = new ScanTask(index, tests[i], this);
            if (index > 0) {
                mScanTasks.get(index - 1).setNextTask(scanTask);
            }
            mScanTasks.add(scanTask);
        }
    }

    /**
     * Caches all thirty slot views; the layout must already be set, or findViewById returns null.
     */
    private void bindViews() {
        mImageView1 = (ImageView) this.findViewById(IMAGE_VIEW_QR_1_ID);
        mScanView1 = (ScanView) this.findViewById(SCAN_VIEW_QR_1_ID);
        mResultLayout1 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_1_ID);
        mValueText1 = (TextView) this.findViewById(VALUE_TEXT_1_ID);
        mSubValueText1 = (TextView) this.findViewById(SUB_VALUE_TEXT_1_ID);
        mImageView2 = (ImageView) this.findViewById(IMAGE_VIEW_QR_2_ID);
        mScanView2 = (ScanView) this.findViewById(SCAN_VIEW_QR_2_ID);
        mResultLayout2 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_2_ID);
        mValueText2 = (TextView) this.findViewById(VALUE_TEXT_2_ID);
        mSubValueText2 = (TextView) this.findViewById(SUB_VALUE_TEXT_2_ID);
        mImageView3 = (ImageView) this.findViewById(IMAGE_VIEW_QR_3_ID);
        mScanView3 = (ScanView) this.findViewById(SCAN_VIEW_QR_3_ID);
        mResultLayout3 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_3_ID);
        mValueText3 = (TextView) this.findViewById(VALUE_TEXT_3_ID);
        mSubValueText3 = (TextView) this.findViewById(SUB_VALUE_TEXT_3_ID);
        mImageView4 = (ImageView) this.findViewById(IMAGE_VIEW_QR_4_ID);
        mScanView4 = (ScanView) this.findViewById(SCAN_VIEW_QR_4_ID);
        mResultLayout4 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_4_ID);
        mValueText4 = (TextView) this.findViewById(VALUE_TEXT_4_ID);
        mSubValueText4 = (TextView) this.findViewById(SUB_VALUE_TEXT_4_ID);
        mImageView5 = (ImageView) this.findViewById(IMAGE_VIEW_QR_5_ID);
        mScanView5 = (ScanView) this.findViewById(SCAN_VIEW_QR_5_ID);
        mResultLayout5 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_5_ID);
        mValueText5 = (TextView) this.findViewById(VALUE_TEXT_5_ID);
        mSubValueText5 = (TextView) this.findViewById(SUB_VALUE_TEXT_5_ID);
        mImageView6 = (ImageView) this.findViewById(IMAGE_VIEW_QR_6_ID);
        mScanView6 = (ScanView) this.findViewById(SCAN_VIEW_QR_6_ID);
        mResultLayout6 = (ConstraintLayout) this.findViewById(RESULT_LAYOUT_6_ID);
        mValueText6 = (TextView) this.findViewById(VALUE_TEXT_6_ID);
        mSubValueText6 = (TextView) this.findViewById(SUB_VALUE_TEXT_6_ID);
    }

    /**
     * Only tasks in the RUNNING state are cancelled. Pending tasks are left alone because only a
     * finished task starts its successor.
     */
    private void cancelRunningTasks() {
        for (ScanTask _ScanTask : mScanTasks) {
            if (_ScanTask != null && (_ScanTask.getStatus() == AsyncTask.Status.RUNNING)) {
                _ScanTask.cancel(true);
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Any index outside 0 to 5 matches no branch and changes nothing.
     */
    private void beginSlot(int index) {
        if (index == 0) {
            mScanView1.setVisibility(View.VISIBLE);
            mResultLayout1.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            mScanView2.setVisibility(View.VISIBLE);
            mResultLayout2.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            mScanView3.setVisibility(View.VISIBLE);
            mResultLayout3.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            mScanView4.setVisibility(View.VISIBLE);
            mResultLayout4.setVisibility(View.INVISIBLE);
        } else if (index == 4) {
            mScanView5.setVisibility(View.VISIBLE);
            mResultLayout5.setVisibility(View.INVISIBLE);
        } else if (index == 5) {
            mScanView6.setVisibility(View.VISIBLE);
            mResultLayout6.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rejects the candidate if it is more than 5% similar to any stored content. For example, with
     * 64 bytes, 4 matching positions give 0.0625 and a rejection, while 3 give about 0.047 and the
     * candidate is accepted and stored.
     */
    private boolean tryAddContent(byte[] qrCodeContentBytes) {
        for (byte[] content : mQRCodeContentStringsGenerated) {
            if (qrCodeContentStringSimilarity(content, qrCodeContentBytes) > 0.05) {
                return false;
            }
        }
        mQRCodeContentStringsGenerated.add(qrCodeContentBytes);
        return true;
    }

    /**
     * Shows the latest generated code in the slot's image view; an unknown index is ignored.
     */
    private void updateSlotImage(int index, Bitmap bitmap) {
        if (index == 0) {
            mImageView1.setImageBitmap(bitmap);
        } else if (index == 1) {
            mImageView2.setImageBitmap(bitmap);
        } else if (index == 2) {
            mImageView3.setImageBitmap(bitmap);
        } else if (index == 3) {
            mImageView4.setImageBitmap(bitmap);
        } else if (index == 4) {
            mImageView5.setImageBitmap(bitmap);
        } else if (index == 5) {
            mImageView6.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the scan animation and fills and shows the result layout for the slot.
     */
    private void updateSlotResult(int index, CharSequence value, CharSequence subValue) {
        if (index == 0) {
            mScanView1.setVisibility(View.INVISIBLE);
            mValueText1.setText(value);
            mSubValueText1.setText(subValue);
            mResultLayout1.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            mScanView2.setVisibility(View.INVISIBLE);
            mValueText2.setText(value);
            mSubValueText2.setText(subValue);
            mResultLayout2.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            mScanView3.setVisibility(View.INVISIBLE);
            mValueText3.setText(value);
            mSubValueText3.setText(subValue);
            mResultLayout3.setVisibility(View.VISIBLE);
        } else if (index == 3) {
            mScanView4.setVisibility(View.INVISIBLE);
            mValueText4.setText(value);
            mSubValueText4.setText(subValue);
            mResultLayout4.setVisibility(View.VISIBLE);
        } else if (index == 4) {
            mScanView5.setVisibility(View.INVISIBLE);
            mValueText5.setText(value);
            mSubValueText5.setText(subValue);
            mResultLayout5.setVisibility(View.VISIBLE);
        } else if (index == 5) {
            mScanView6.setVisibility(View.INVISIBLE);
            mValueText6.setText(value);
            mSubValueText6.setText(subValue);
            mResultLayout6.setVisibility(View.VISIBLE);
        }
    }

    private void onScanFinished(QRCodeTest QRCodeTestType, SparseArray<Object> result, boolean hasNextScanTask) {
        Logger.debug(TAG, "onAsyncTaskScanQRCodeFinished()...");
        Logger.debug(TAG, "QRCodeContentStringLength = " + QRCodeTestType.getContentStringLength() + ", Result = " + result);
        double _EncodeSuccessCount = 0;
        double _EncodeDuration = 0;
        double _DecodeSuccessCount = 0;
        double _DecodeDuration = 0;
        // Keys 1 to 4 hold encode time, encode count, decode time and decode count. The casts need
        // the boxed Long and Integer types that doInBackground stores.
        _EncodeDuration = (long) result.get(1);
        _EncodeSuccessCount = (int) result.get(2);
        _DecodeDuration = (long) result.get(3);
        _DecodeSuccessCount = (int) result.get(4);

        // The count is divided by the elapsed time in score units. For example, 50 encodes in
        // 0.5e9 ns with a 1e9 ns unit give 50 / 0.5 = 100. A zero duration would make this
        // infinite.
        double _EncodeScore =
                (
                        _EncodeSuccessCount /
                                (
                                        _EncodeDuration /
                                                QRCodeTestType.getEncodeScoreTimeNano()
                                )
                );
        double _DecodeScore =
                (
                        _DecodeSuccessCount /
                                (
                                        _DecodeDuration /
                                                QRCodeTestType.getDecodeScoreTimeNano()
                                )
                );
        Logger.debug(TAG, "Encode Raw Score = " + _EncodeScore);
        Logger.debug(TAG, "Decode Raw Score = " + _DecodeScore);
        // Each test adds its scaled encode and decode scores times its weight; the weight itself
        // goes into mTotalWeight for the later average.
        mTotalRawScore += ((_EncodeScore * QRCodeTestType.getEncodeScoreScale()
                + _DecodeScore * QRCodeTestType.getDecodeScoreScale()) * QRCodeTestType.getTotalScoreWeight());
        mTotalWeight += QRCodeTestType.getTotalScoreWeight();
        if (!hasNextScanTask) {
            // On the last task the weighted sum is divided by the summed weights, so with the six
            // weight-1 tests this is their mean, e.g. a sum of 600 over weight 6 gives 100.
            mTotalRawScore = mTotalRawScore / mTotalWeight;
            Logger.debug(TAG, "mTotalRawScore = " + mTotalRawScore);

            // Reports the final score with the flag false, then finishes. Because isFinishing is
            // then true, the onPause that follows skips the aborted report.
            BenchmarkService.requestUx(this, false, mTotalRawScore);
            finish();
        }
    }

    /**
     * Hides both the scan view and the result layout and clears the texts, leaving the slot blank
     * until its task begins.
     */
    private void resetSlot(int index) {
        if (index == 0) {
            mScanView1.setVisibility(View.INVISIBLE);
            mResultLayout1.setVisibility(View.INVISIBLE);
            mValueText1.setText("");
            mSubValueText1.setText("");
        } else if (index == 1) {
            mScanView2.setVisibility(View.INVISIBLE);
            mResultLayout2.setVisibility(View.INVISIBLE);
            mValueText2.setText("");
            mSubValueText2.setText("");
        } else if (index == 2) {
            mScanView3.setVisibility(View.INVISIBLE);
            mResultLayout3.setVisibility(View.INVISIBLE);
            mValueText3.setText("");
            mSubValueText3.setText("");
        } else if (index == 3) {
            mScanView4.setVisibility(View.INVISIBLE);
            mResultLayout4.setVisibility(View.INVISIBLE);
            mValueText4.setText("");
            mSubValueText4.setText("");
        } else if (index == 4) {
            mScanView5.setVisibility(View.INVISIBLE);
            mResultLayout5.setVisibility(View.INVISIBLE);
            mValueText5.setText("");
            mSubValueText5.setText("");
        } else if (index == 5) {
            mScanView6.setVisibility(View.INVISIBLE);
            mResultLayout6.setVisibility(View.INVISIBLE);
            mValueText6.setText("");
            mSubValueText6.setText("");
        }
    }

    private void startFirstTask() {
        // Only the first task is started here; each later one is started by its predecessor's
        // onPostExecute.
        mScanTasks.get(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
